/*
 * Binds activity_read_list, a NestedScrollView screen with an animation, a medal image, a progress
 * ring, a hint and a RecyclerView. inflate creates the tree and passes the root to bind. bind
 * checks nine children by ID and derives the scroll root from the root view. It returns a binding
 * that exposes five children, or throws naming the first missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.midero.toolkit.view.CircleProgressBar;

import net.yiqijiao.zxb.R;
import androidx.viewbinding.ViewBindings;

public final class ReadListBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final LottieAnimationView animView;

  @NonNull
  public final TextView hintTxtView;

  @NonNull
  public final ImageView ivMedal;

  @NonNull
  public final RecyclerView lvContent;

  @NonNull
  public final CircleProgressBar progressMedal;

  /**
   * Takes eleven views, but only animView, hintTxtView, ivMedal, lvContent and progressMedal are
   * stored with the root; the color blocks, back button, scroll root and title are dropped.
   */
  private ReadListBinding(@NonNull NestedScrollView rootView, @NonNull LottieAnimationView animView,
      @NonNull View bottomColorBlockView, @NonNull ImageView defineBtnBackView,
      @NonNull View headColorBlockView, @NonNull TextView hintTxtView, @NonNull ImageView ivMedal,
      @NonNull RecyclerView lvContent, @NonNull CircleProgressBar progressMedal,
      @NonNull NestedScrollView scrollRoot, @NonNull TextView titleTxtView) {
    this.rootView = rootView;
    this.animView = animView;
    this.hintTxtView = hintTxtView;
    this.ivMedal = ivMedal;
    this.lvContent = lvContent;
    this.progressMedal = progressMedal;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReadListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attach is fixed at false here; the view joins the parent only through addView when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_read_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadListBinding bind(@NonNull View rootView) {
    int id;
    // The check order is animView, bottom_color_block_view, defineBtnBackView,
    // head_color_block_view, hintTxtView, ivMedal, lvContent, progressMedal, tvTitle, and the
    // first null ends the search.
    missingId: {
      LottieAnimationView animView = (LottieAnimationView) ViewBindings.findChildViewById(rootView, R.id.animView);
      if (animView == null) {
        id = R.id.animView;
        break missingId;
      }
      // The two color block views are plain Views with no cast, so only their presence is
      // required.
      View bottomColorBlockView = ViewBindings.findChildViewById(rootView, R.id.bottom_color_block_view);
      if (bottomColorBlockView == null) {
        id = R.id.bottom_color_block_view;
        break missingId;
      }
      ImageView defineBtnBackView = (ImageView) ViewBindings.findChildViewById(rootView, R.id.defineBtnBackView);
      if (defineBtnBackView == null) {
        id = R.id.defineBtnBackView;
        break missingId;
      }
      View headColorBlockView = ViewBindings.findChildViewById(rootView, R.id.head_color_block_view);
      if (headColorBlockView == null) {
        id = R.id.head_color_block_view;
        break missingId;
      }
      TextView hintTxtView = (TextView) ViewBindings.findChildViewById(rootView, R.id.hintTxtView);
      if (hintTxtView == null) {
        id = R.id.hintTxtView;
        break missingId;
      }
      ImageView ivMedal = (ImageView) ViewBindings.findChildViewById(rootView, R.id.ivMedal);
      if (ivMedal == null) {
        id = R.id.ivMedal;
        break missingId;
      }
      RecyclerView lvContent = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.lvContent);
      if (lvContent == null) {
        id = R.id.lvContent;
        break missingId;
      }
      CircleProgressBar progressMedal = (CircleProgressBar) ViewBindings.findChildViewById(rootView, R.id.progressMedal);
      if (progressMedal == null) {
        id = R.id.progressMedal;
        break missingId;
      }
      // scrollRoot is the root itself, not a lookup, so it cannot trigger the missing-ID path; a
      // root that is not a NestedScrollView fails with ClassCastException.
      NestedScrollView scrollRoot = (NestedScrollView) rootView;
      // The title local is found under tvTitle, not under an ID matching its name.
      TextView titleTxtView = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvTitle);
      if (titleTxtView == null) {
        id = R.id.tvTitle;
        break missingId;
      }
      return new ReadListBinding((NestedScrollView) rootView, animView, bottomColorBlockView,
          defineBtnBackView, headColorBlockView, hintTxtView, ivMedal, lvContent, progressMedal,
          scrollRoot, titleTxtView);
    }
    // Turns the integer ID recorded by the failing branch into its resource name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
