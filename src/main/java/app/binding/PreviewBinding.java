/*
 * Exposes the children of the preview layout, R.layout.activity_preview, as typed fields. inflate
 * builds the tree and can attach it, and bind checks each required id in a fixed order. The object
 * is constructed only once all of them are found. Widgets from outside the platform, such as
 * CircleProgressBar and AdmireImageView, are resolved the same way as platform widgets. Their
 * types come from the variables the lookups are assigned to.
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

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;

import com.midero.homeschool.view.AdmireImageView;
import com.midero.toolkit.view.CircleProgressBar;

import net.yiqijiao.zxb.R;

public final class PreviewBinding {
  /**
   * Private and reached through getRoot, typed as the RelativeLayout that bind casts the root to.
   */
  private final RelativeLayout rootView;

  public final FrameLayout contentFrame;

  public final AdmireImageView contentImage;

  public final ImageView medalImage;

  public final ImageView playOrPauseImage;

  public final AdmireImageView tutorImage;

  public final FrameLayout controlLayout;

  public final LinearLayout playLayout;

  public final CircleProgressBar progressView;

  public final TextView durationView;

  public final TextView infoView;

  public final TextView titleView;

  /**
   * Declared as AppCompatTextView, so the view under R.id.tvTutor must be that class or a
   * subclass. A plain TextView there makes the assignment in bind throw ClassCastException.
   */
  public final AppCompatTextView tutorView;

  private PreviewBinding(RelativeLayout rootView, ImageView defineBtnBackView,
      FrameLayout contentFrame, AdmireImageView contentImage,
      ImageView medalImage, ImageView playOrPauseImage,
      ImageView tipImage, AdmireImageView tutorImage,
      FrameLayout controlLayout, LinearLayout playLayout,
      CircleProgressBar progressView, TextView durationView,
      TextView infoView, TextView titleView,
      AppCompatTextView tutorView) {
    this.rootView = rootView;
    this.contentFrame = contentFrame;
    this.contentImage = contentImage;
    this.medalImage = medalImage;
    this.playOrPauseImage = playOrPauseImage;
    this.tutorImage = tutorImage;
    this.controlLayout = controlLayout;
    this.playLayout = playLayout;
    this.progressView = progressView;
    this.durationView = durationView;
    this.infoView = infoView;
    this.titleView = titleView;
    this.tutorView = tutorView;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static PreviewBinding inflate(LayoutInflater inflater) {
    // Uses a null parent, so attachToParent must remain false. With true, addView would be called
    // on null.
    return inflate(inflater, null, false);
  }

  public static PreviewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params during inflation. Attaching is done
    // separately so that bind always receives the layout's own root.
    View root = inflater.inflate(R.layout.activity_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PreviewBinding bind(View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported.
    int id;
    missingId: {
      // The lookups start with defineBtnBackView, so a layout missing it fails before any other
      // view is checked, even if all the others are present.
      id = R.id.defineBtnBackView;
      ImageView defineBtnBackView = ViewBindings.findChildViewById(rootView, id);
      if (defineBtnBackView == null) {
        break missingId;
      }

      id = R.id.flContent;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.ivContent;
      AdmireImageView contentImage = ViewBindings.findChildViewById(rootView, id);
      if (contentImage == null) {
        break missingId;
      }

      id = R.id.ivMedal;
      ImageView medalImage = ViewBindings.findChildViewById(rootView, id);
      if (medalImage == null) {
        break missingId;
      }

      id = R.id.ivPlayOrPause;
      // R.id.ivPlayOrPause also appears in the player layout. findChildViewById searches only
      // among the views below this root, so each binding finds only its own copy.
      ImageView playOrPauseImage = ViewBindings.findChildViewById(rootView, id);
      if (playOrPauseImage == null) {
        break missingId;
      }

      id = R.id.ivTip;
      // Required like the rest, so a layout without R.id.ivTip cannot be bound.
      ImageView tipImage = ViewBindings.findChildViewById(rootView, id);
      if (tipImage == null) {
        break missingId;
      }

      id = R.id.ivTutor;
      AdmireImageView tutorImage = ViewBindings.findChildViewById(rootView, id);
      if (tutorImage == null) {
        break missingId;
      }

      id = R.id.llControl;
      FrameLayout controlLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlLayout == null) {
        break missingId;
      }

      id = R.id.llPlay;
      LinearLayout playLayout = ViewBindings.findChildViewById(rootView, id);
      if (playLayout == null) {
        break missingId;
      }

      id = R.id.progress;
      // Same id name as the player layout's SeekBar, but here the assignment target makes the
      // expected type CircleProgressBar.
      CircleProgressBar progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.tvDuration;
      TextView durationView = ViewBindings.findChildViewById(rootView, id);
      if (durationView == null) {
        break missingId;
      }

      id = R.id.tvInfo;
      TextView infoView = ViewBindings.findChildViewById(rootView, id);
      if (infoView == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.tvTutor;
      AppCompatTextView tutorView = ViewBindings.findChildViewById(rootView, id);
      if (tutorView == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, otherwise this cast throws ClassCastException after
      // every lookup has already succeeded.
      return new PreviewBinding((RelativeLayout) rootView, defineBtnBackView, contentFrame,
          contentImage, medalImage, playOrPauseImage, tipImage, tutorImage, controlLayout,
          playLayout, progressView, durationView, infoView, titleView, tutorView);
    }
    // For example, when only tvTutor is absent, every earlier lookup passes, id is left at
    // R.id.tvTutor, and the message ends with the package-qualified name ending in id/tvTutor.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
