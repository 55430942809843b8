/*
 * Inflates the activity_base_card_dialog layout, whose root must be a LinearLayout, and binds a
 * CardView and a close ImageView to fields. Only the three-argument inflate exists, so callers
 * always choose the parent and whether to attach. bind checks cardContent and then ivClose, and
 * throws naming the first one missing.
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

import net.yiqijiao.zxb.R;

import androidx.viewbinding.ViewBindings;

public final class BaseCardDialogBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView cardContent;

  /**
   * Filled from R.id.ivClose.
   */
  @NonNull
  public final ImageView closeImage;

  private BaseCardDialogBinding(@NonNull LinearLayout rootView, @NonNull CardView cardContent,
      @NonNull ImageView closeImage) {
    this.rootView = rootView;
    this.cardContent = cardContent;
    this.closeImage = closeImage;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseCardDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and attached by hand, so bind gets the layout root and not the parent. A
    // true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_base_card_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseCardDialogBinding bind(@NonNull View rootView) {
    // id holds the lookup in progress so a missing view can be reported by its resource name.
    int id;
    // If both ids are absent, cardContent is checked first and is the one named in the exception.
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

      // The LinearLayout cast runs only after both lookups succeed. A wrong root type therefore
      // surfaces as ClassCastException, not as the missing-view error.
      return new BaseCardDialogBinding((LinearLayout) rootView, cardContent, closeImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
