/*
 * Inflates the activity_person_info layout, whose root must be a LinearLayout, and binds the views
 * needed to show and edit a profile row set. bind looks up eleven ids in order, mixing snake_case
 * and camelCase names that must match the layout exactly. It returns the binding when all eleven
 * are found and otherwise throws naming the first absent one. Seven of the found views are exposed
 * as public fields; the three right-side ImageViews and tvUID must exist but get no field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.midero.homeschool.view.AdmireImageView;

import net.yiqijiao.zxb.R;

import androidx.viewbinding.ViewBindings;

public final class PersonInfoBinding {

  @NonNull
  private final LinearLayout rootView;

  /**
   * Filled from R.id.fl_fragment.
   */
  @NonNull
  public final FrameLayout fragmentContainer;

  /**
   * Filled from R.id.ivHead. The view must be an AdmireImageView, not a plain ImageView.
   */
  @NonNull
  public final AdmireImageView headImage;

  /**
   * The three RelativeLayout fields map to rl_follow_class, rl_name and rl_photo.
   */
  @NonNull
  public final RelativeLayout followClassLayout;

  @NonNull
  public final RelativeLayout nameLayout;

  @NonNull
  public final RelativeLayout photoLayout;

  /**
   * Text fields map to tvFollowClass and tvName.
   */
  @NonNull
  public final TextView followClassText;

  @NonNull
  public final TextView nameText;

  /**
   * Arguments are positional, and several neighbours share a type. Reordering here without
   * changing the call in bind would attach views to the wrong fields.
   */
  private PersonInfoBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout fragmentContainer,
      @NonNull ImageView ivFollowClassRight, @NonNull AdmireImageView headImage,
      @NonNull ImageView ivNameRight, @NonNull ImageView ivPhotoRight,
      @NonNull RelativeLayout followClassLayout, @NonNull RelativeLayout nameLayout,
      @NonNull RelativeLayout photoLayout, @NonNull TextView followClassText,
      @NonNull TextView nameText, @NonNull TextView tvUid) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.headImage = headImage;
    this.followClassLayout = followClassLayout;
    this.nameLayout = nameLayout;
    this.photoLayout = photoLayout;
    this.followClassText = followClassText;
    this.nameText = nameText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PersonInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PersonInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind receives the root itself. Attaching happens by hand and needs
    // a non-null parent when the flag is true.
    View root = inflater.inflate(R.layout.activity_person_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PersonInfoBinding bind(@NonNull View rootView) {
    // id holds the lookup in progress so a missing view can be reported by its resource name.
    int id;
    // Lookups break out on the first null with id still set. The thrown message therefore names
    // the earliest missing id in this order, such as fl_fragment before ivHead.
    missingId: {
      id = R.id.fl_fragment;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.iv_follow_class_right;
      ImageView ivFollowClassRight = ViewBindings.findChildViewById(rootView, id);
      if (ivFollowClassRight == null) {
        break missingId;
      }

      id = R.id.ivHead;
      // The target type comes from this assignment. If the layout puts a different view class at
      // ivHead, a ClassCastException is thrown here instead of the missing-view error.
      AdmireImageView ivHead = ViewBindings.findChildViewById(rootView, id);
      if (ivHead == null) {
        break missingId;
      }

      id = R.id.iv_name_right;
      ImageView ivNameRight = ViewBindings.findChildViewById(rootView, id);
      if (ivNameRight == null) {
        break missingId;
      }

      id = R.id.iv_photo_right;
      ImageView ivPhotoRight = ViewBindings.findChildViewById(rootView, id);
      if (ivPhotoRight == null) {
        break missingId;
      }

      id = R.id.rl_follow_class;
      RelativeLayout rlFollowClass = ViewBindings.findChildViewById(rootView, id);
      if (rlFollowClass == null) {
        break missingId;
      }

      id = R.id.rl_name;
      RelativeLayout rlName = ViewBindings.findChildViewById(rootView, id);
      if (rlName == null) {
        break missingId;
      }

      id = R.id.rl_photo;
      RelativeLayout rlPhoto = ViewBindings.findChildViewById(rootView, id);
      if (rlPhoto == null) {
        break missingId;
      }

      id = R.id.tvFollowClass;
      TextView tvFollowClass = ViewBindings.findChildViewById(rootView, id);
      if (tvFollowClass == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // Removing tvUID from the layout makes bind throw, even though no public field exposes it.
      id = R.id.tvUID;
      TextView tvUID = ViewBindings.findChildViewById(rootView, id);
      if (tvUID == null) {
        break missingId;
      }

      // The LinearLayout cast is checked only after every lookup succeeds.
      return new PersonInfoBinding((LinearLayout) rootView, fragmentContainer, ivFollowClassRight,
          ivHead, ivNameRight, ivPhotoRight, rlFollowClass, rlName, rlPhoto, tvFollowClass, tvName,
          tvUID);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
