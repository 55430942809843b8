/*
 * Binds the new-word preview screen, a ScrollView holding read and write cards, a medal with a
 * CircleProgressBar, a Lottie animation, check boxes and text labels. The one-argument inflate
 * forwards to the three-argument one with no parent; that inflates the layout, attaches it if
 * asked, and passes the root to bind. bind resolves twenty children by id one after another and
 * constructs the binding only after every lookup succeeds, so a returned binding never holds a
 * null view. Fifteen of those views are exposed as public fields, and the root is exposed through
 * getRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.midero.toolkit.view.CircleProgressBar;

import net.yiqijiao.zxb.R;

public final class NewWordPreviewBinding {
  /**
   * The inflated root itself: bind takes it from its argument by a cast rather than by a lookup,
   * and getRoot returns it.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LottieAnimationView animView;

  @NonNull
  public final TextView btnReadView;

  @NonNull
  public final TextView btnWriteView;

  @NonNull
  public final ConstraintLayout canReadWordCardView;

  @NonNull
  public final ConstraintLayout canWriteWordCardView;

  @NonNull
  public final ImageView defineBtnBackView;

  @NonNull
  public final TextView hintTxtView;

  @NonNull
  public final ImageView medalView;

  @NonNull
  public final CircleProgressBar progressMedalView;

  @NonNull
  public final CheckBox readCompleteStatus;

  @NonNull
  public final TextView readUseTimeView;

  @NonNull
  public final TextView readWordCountView;

  @NonNull
  public final CheckBox writeCompleteStatus;

  @NonNull
  public final TextView writeUseTimeView;

  @NonNull
  public final TextView writeWordCountView;

  private NewWordPreviewBinding(@NonNull ScrollView rootView, @NonNull LottieAnimationView animView,
      @NonNull View bottomColorBlockView, @NonNull TextView btnReadView,
      @NonNull TextView btnWriteView, @NonNull ConstraintLayout canReadWordCardView,
      @NonNull ConstraintLayout canWriteWordCardView, @NonNull ImageView defineBtnBackView,
      @NonNull View headColorBlockView, @NonNull TextView hintTxtView, @NonNull ImageView medalView,
      @NonNull CircleProgressBar progressMedalView, @NonNull CheckBox readCompleteStatus,
      @NonNull TextView readTitleView, @NonNull TextView readUseTimeView,
      @NonNull TextView readWordCountView, @NonNull ScrollView rootScrollView,
      @NonNull TextView titleTxtView, @NonNull CheckBox writeCompleteStatus,
      @NonNull TextView writeTitleView, @NonNull TextView writeUseTimeView,
      @NonNull TextView writeWordCountView) {
    this.rootView = rootView;
    this.animView = animView;
    this.btnReadView = btnReadView;
    this.btnWriteView = btnWriteView;
    this.canReadWordCardView = canReadWordCardView;
    this.canWriteWordCardView = canWriteWordCardView;
    this.defineBtnBackView = defineBtnBackView;
    this.hintTxtView = hintTxtView;
    this.medalView = medalView;
    this.progressMedalView = progressMedalView;
    this.readCompleteStatus = readCompleteStatus;
    this.readUseTimeView = readUseTimeView;
    this.readWordCountView = readWordCountView;
    this.writeCompleteStatus = writeCompleteStatus;
    this.writeUseTimeView = writeUseTimeView;
    this.writeWordCountView = writeWordCountView;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static NewWordPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the layout's root gets no parent from which to build LayoutParams and
    // is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewWordPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent together with false lets the inflater build LayoutParams suited to parent
    // while leaving the add to the next step.
    View root = inflater.inflate(R.layout.activity_new_word_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field-name order and stop at the first miss, so the error names only that view.
   * If both medalView and titleTxtView are absent, the message names medalView and titleTxtView is
   * never searched.
   */
  @NonNull
  public static NewWordPreviewBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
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

      id = R.id.btnReadView;
      TextView btnReadView = ViewBindings.findChildViewById(rootView, id);
      if (btnReadView == null) {
        break missingId;
      }

      id = R.id.btnWriteView;
      TextView btnWriteView = ViewBindings.findChildViewById(rootView, id);
      if (btnWriteView == null) {
        break missingId;
      }

      id = R.id.canReadWordCardView;
      ConstraintLayout canReadWordCardView = ViewBindings.findChildViewById(rootView, id);
      if (canReadWordCardView == null) {
        break missingId;
      }

      id = R.id.canWriteWordCardView;
      ConstraintLayout canWriteWordCardView = ViewBindings.findChildViewById(rootView, id);
      if (canWriteWordCardView == null) {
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

      id = R.id.medalView;
      ImageView medalView = ViewBindings.findChildViewById(rootView, id);
      if (medalView == null) {
        break missingId;
      }

      id = R.id.progressMedalView;
      CircleProgressBar progressMedalView = ViewBindings.findChildViewById(rootView, id);
      if (progressMedalView == null) {
        break missingId;
      }

      id = R.id.readCompleteStatus;
      CheckBox readCompleteStatus = ViewBindings.findChildViewById(rootView, id);
      if (readCompleteStatus == null) {
        break missingId;
      }

      id = R.id.readTitleView;
      TextView readTitleView = ViewBindings.findChildViewById(rootView, id);
      if (readTitleView == null) {
        break missingId;
      }

      id = R.id.readUseTimeView;
      TextView readUseTimeView = ViewBindings.findChildViewById(rootView, id);
      if (readUseTimeView == null) {
        break missingId;
      }

      id = R.id.readWordCountView;
      TextView readWordCountView = ViewBindings.findChildViewById(rootView, id);
      if (readWordCountView == null) {
        break missingId;
      }

      // The root fills the rootScrollView slot with no lookup, so this step cannot report a
      // missing id, but the cast throws ClassCastException if the root is not a ScrollView.
      ScrollView rootScrollView = (ScrollView) rootView;

      id = R.id.titleTxtView;
      TextView titleTxtView = ViewBindings.findChildViewById(rootView, id);
      if (titleTxtView == null) {
        break missingId;
      }

      id = R.id.writeCompleteStatus;
      CheckBox writeCompleteStatus = ViewBindings.findChildViewById(rootView, id);
      if (writeCompleteStatus == null) {
        break missingId;
      }

      id = R.id.writeTitleView;
      TextView writeTitleView = ViewBindings.findChildViewById(rootView, id);
      if (writeTitleView == null) {
        break missingId;
      }

      id = R.id.writeUseTimeView;
      TextView writeUseTimeView = ViewBindings.findChildViewById(rootView, id);
      if (writeUseTimeView == null) {
        break missingId;
      }

      id = R.id.writeWordCountView;
      TextView writeWordCountView = ViewBindings.findChildViewById(rootView, id);
      if (writeWordCountView == null) {
        break missingId;
      }

      // Reached only after all twenty lookups return non-null, which is what lets every field
      // carry the NonNull annotation.
      return new NewWordPreviewBinding((ScrollView) rootView, animView, bottomColorBlockView,
          btnReadView, btnWriteView, canReadWordCardView, canWriteWordCardView, defineBtnBackView,
          headColorBlockView, hintTxtView, medalView, progressMedalView, readCompleteStatus,
          readTitleView, readUseTimeView, readWordCountView, rootScrollView, titleTxtView,
          writeCompleteStatus, writeTitleView, writeUseTimeView, writeWordCountView);
    }
    // id still holds the value set just before the failed lookup, so the resource name matches the
    // view that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
