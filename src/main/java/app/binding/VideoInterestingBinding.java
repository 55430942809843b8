/*
 * Binds R.layout.activity_video_interesting, which has a RelativeLayout root. bind resolves five
 * ids in order and throws a NullPointerException naming the first missing one. On success the
 * constructor keeps the root and three of the five views, exposed as content, medal and title.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.midero.homeschool.view.AdmireImageView;

import net.yiqijiao.zxb.R;
import androidx.viewbinding.ViewBindings;

public final class VideoInterestingBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * content is the AdmireImageView with id ivContent; medal and title below come from ivMedal and
   * tvTitle.
   */
  @NonNull
  public final AdmireImageView content;

  @NonNull
  public final ImageView medal;

  @NonNull
  public final TextView title;

  private VideoInterestingBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView defineBtnBackView, @NonNull RelativeLayout flContent,
      @NonNull AdmireImageView ivContent, @NonNull ImageView ivMedal, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.content = ivContent;
    this.medal = ivMedal;
    this.title = tvTitle;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoInterestingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoInterestingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_video_interesting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoInterestingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // defineBtnBackView and flContent are checked first, so their absence is reported before any
      // problem with the exposed views.
      id = R.id.defineBtnBackView;
      ImageView defineBtnBackView = ViewBindings.findChildViewById(rootView, id);
      if (defineBtnBackView == null) {
        break missingId;
      }

      id = R.id.flContent;
      // The layout must use a RelativeLayout or subclass for flContent, or this assignment throws
      // ClassCastException.
      RelativeLayout flContent = ViewBindings.findChildViewById(rootView, id);
      if (flContent == null) {
        break missingId;
      }

      id = R.id.ivContent;
      AdmireImageView ivContent = ViewBindings.findChildViewById(rootView, id);
      if (ivContent == null) {
        break missingId;
      }

      id = R.id.ivMedal;
      ImageView ivMedal = ViewBindings.findChildViewById(rootView, id);
      if (ivMedal == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Casting rootView to RelativeLayout ties this binding to layouts whose root has that class.
      return new VideoInterestingBinding((RelativeLayout) rootView, defineBtnBackView, flContent,
          ivContent, ivMedal, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
