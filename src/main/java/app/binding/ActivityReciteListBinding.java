/*
 * Binds the activity_recite_list layout, whose top element is a NestedScrollView, to typed view
 * references. inflate builds the tree and hands it to bind, which checks each required id in order
 * and either constructs the binding or throws a NullPointerException naming the first absent id.
 * Only five children are exposed as public fields, but bind demands every id it looks up.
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
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.midero.toolkit.view.CircleProgressBar;

import net.yiqijiao.zxb.R;

public final class ActivityReciteListBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final LottieAnimationView animView;

  @NonNull
  public final TextView hintTxtView;

  @NonNull
  public final ImageView ivMedal;

  @NonNull
  public final RecyclerView lvCatalog;

  @NonNull
  public final CircleProgressBar progressMedal;

  /**
   * Parameters are positional and several share a type, such as the two plain Views and two
   * ImageViews, so their order must match the call in bind exactly.
   */
  private ActivityReciteListBinding(@NonNull NestedScrollView rootView,
      @NonNull LottieAnimationView animView, @NonNull View bottomColorBlockView,
      @NonNull ImageView defineBtnBackView, @NonNull View headColorBlockView,
      @NonNull TextView hintTxtView, @NonNull ImageView ivMedal, @NonNull RecyclerView lvCatalog,
      @NonNull CircleProgressBar progressMedal, @NonNull NestedScrollView root,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.animView = animView;
    this.hintTxtView = hintTxtView;
    this.ivMedal = ivMedal;
    this.lvCatalog = lvCatalog;
    this.progressMedal = progressMedal;
  }

  /**
   * Returns the NestedScrollView that bind received.
   */
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReciteListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReciteListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent for layout params but attaches manually, so bind receives the
    // NestedScrollView root rather than parent.
    View root = inflater.inflate(R.layout.activity_recite_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReciteListBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.animView;
      LottieAnimationView animView = ViewBindings.findChildViewById(rootView, id);
      if (animView == null) {
        break missingId;
      }

      id = R.id.bottom_color_block_view;
      View bottomColorBlockView = ViewBindings.findChildViewById(rootView, id);
      if (bottomColorBlockView == null) {
        break missingId;
      }

      id = R.id.defineBtnBackView;
      ImageView defineBtnBackView = ViewBindings.findChildViewById(rootView, id);
      if (defineBtnBackView == null) {
        break missingId;
      }

      id = R.id.head_color_block_view;
      View headColorBlockView = ViewBindings.findChildViewById(rootView, id);
      if (headColorBlockView == null) {
        break missingId;
      }

      id = R.id.hintTxtView;
      TextView hintTxtView = ViewBindings.findChildViewById(rootView, id);
      if (hintTxtView == null) {
        break missingId;
      }

      id = R.id.ivMedal;
      ImageView ivMedal = ViewBindings.findChildViewById(rootView, id);
      if (ivMedal == null) {
        break missingId;
      }

      id = R.id.lvCatalog;
      RecyclerView lvCatalog = ViewBindings.findChildViewById(rootView, id);
      if (lvCatalog == null) {
        break missingId;
      }

      id = R.id.progressMedal;
      CircleProgressBar progressMedal = ViewBindings.findChildViewById(rootView, id);
      if (progressMedal == null) {
        break missingId;
      }

      // The root is cast directly rather than looked up by id; a root that is not a
      // NestedScrollView throws ClassCastException here, before tvTitle is checked, even if
      // tvTitle is also missing.
      NestedScrollView root = (NestedScrollView) rootView;

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ActivityReciteListBinding((NestedScrollView) rootView, animView,
          bottomColorBlockView, defineBtnBackView, headColorBlockView, hintTxtView, ivMedal,
          lvCatalog, progressMedal, root, tvTitle);
    }
    // id holds the lookup that broke the block: a tree lacking ivMedal reports that id, and
    // lvCatalog and later ids are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
