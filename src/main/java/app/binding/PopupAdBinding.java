/*
 * Inflates the popup_ad_layout layout, with a LinearLayout root, and binds a close ImageView and
 * an AdmireImageView. bind requires a CardView at cardContent as well, checking the three ids in
 * order and throwing on the first one absent. Only the three-argument inflate exists, so callers
 * must always pass a parent choice.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.midero.homeschool.view.AdmireImageView;

import net.yiqijiao.zxb.R;

import androidx.viewbinding.ViewBindings;

public final class PopupAdBinding {

  @NonNull
  private final LinearLayout rootView;

  /**
   * Filled from R.id.ivClose.
   */
  @NonNull
  public final ImageView closeImage;

  /**
   * Filled from R.id.ivPopupAd.
   */
  @NonNull
  public final AdmireImageView popupAdImage;

  /**
   * cardContent is taken so that bind can require it, but no field keeps it.
   */
  private PopupAdBinding(@NonNull LinearLayout rootView, @NonNull CardView cardContent,
      @NonNull ImageView closeImage, @NonNull AdmireImageView popupAdImage) {
    this.rootView = rootView;
    this.closeImage = closeImage;
    this.popupAdImage = popupAdImage;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupAdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates without attaching, then attaches through addView, which needs a non-null parent
    // when the flag is true.
    View root = inflater.inflate(R.layout.popup_ad_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupAdBinding bind(@NonNull View rootView) {
    // id holds the lookup in progress so a missing view can be reported by its resource name.
    int id;
    // cardContent, ivClose and ivPopupAd are checked in that order. The error reports the first of
    // them that is absent.
    missingId: {
      id = R.id.cardContent;
      CardView cardContent = ViewBindings.findChildViewById(rootView, id);
      if (cardContent == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView closeImage = ViewBindings.findChildViewById(rootView, id);
      if (closeImage == null) {
        break missingId;
      }

      id = R.id.ivPopupAd;
      // The view must be an AdmireImageView, or this assignment fails with ClassCastException.
      AdmireImageView popupAdImage = ViewBindings.findChildViewById(rootView, id);
      if (popupAdImage == null) {
        break missingId;
      }

      // The LinearLayout cast is checked only after every id has been found.
      return new PopupAdBinding((LinearLayout) rootView, cardContent, closeImage, popupAdImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
