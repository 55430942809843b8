/*
 * Binds R.layout.activity_recite_main. inflate builds the tree and optionally adds it to a parent,
 * bind finds each required id in a fixed order, and the private constructor keeps the found views
 * in public final fields. bind stops at the first absent id and throws an exception naming it;
 * otherwise it casts the root to LinearLayout. One of the required views is a ViewStub, so binding
 * has to happen while that stub is still in the tree.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.midero.homeschool.main.ui.view.CustomWebView;
import com.midero.homeschool.prestudy.ui.voiceanimation.VoiceAnimator;

import net.yiqijiao.zxb.R;

/**
 * Instances are built only through bind; getRoot returns the top LinearLayout.
 */
public final class ReciteMainBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LottieAnimationView animView;

  @NonNull
  public final FrameLayout flGuide;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivVoice;

  @NonNull
  public final RelativeLayout rlStarOrEnd;

  @NonNull
  public final TextView tvOption;

  @NonNull
  public final TextView tvTip;

  @NonNull
  public final VoiceAnimator voiceLeft;

  @NonNull
  public final VoiceAnimator voiceRight;

  @NonNull
  public final CustomWebView webContent;

  /**
   * The parameter order matches the lookup order in bind and its argument list, so the three must
   * change together.
   */
  private ReciteMainBinding(@NonNull LinearLayout rootView,
      @NonNull LottieAnimationView animView, @NonNull FrameLayout flContent,
      @NonNull FrameLayout flGuide, @NonNull ImageView ivBack, @NonNull ImageView ivVoice,
      @NonNull ViewStub outConfirmView, @NonNull RelativeLayout rlStarOrEnd,
      @NonNull TextView tvAuthor, @NonNull TextView tvOption, @NonNull TextView tvTip,
      @NonNull TextView tvTitle, @NonNull VoiceAnimator voiceLeft,
      @NonNull VoiceAnimator voiceRight, @NonNull CustomWebView webContent) {
    this.rootView = rootView;
    this.animView = animView;
    this.flGuide = flGuide;
    this.ivBack = ivBack;
    this.ivVoice = ivVoice;
    this.rlStarOrEnd = rlStarOrEnd;
    this.tvOption = tvOption;
    this.tvTip = tvTip;
    this.voiceLeft = voiceLeft;
    this.voiceRight = voiceRight;
    this.webContent = webContent;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReciteMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attaching, so the root's layout_ attributes produce no layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReciteMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach; attaching is done by addView below, so the root joins
    // parent at most once.
    View root = inflater.inflate(R.layout.activity_recite_main, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must come from this layout and be a LinearLayout, or the cast at the end throws
   * ClassCastException after all lookups succeed.
   */
  @NonNull
  public static ReciteMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.animView;
      // LottieAnimationView comes from the com.airbnb.lottie library and is found like any other
      // view.
      LottieAnimationView animView = ViewBindings.findChildViewById(rootView, id);
      if (animView == null) {
        break missingId;
      }

      id = R.id.flContent;
      FrameLayout flContent = ViewBindings.findChildViewById(rootView, id);
      if (flContent == null) {
        break missingId;
      }

      id = R.id.flGuide;
      FrameLayout flGuide = ViewBindings.findChildViewById(rootView, id);
      if (flGuide == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivVoice;
      ImageView ivVoice = ViewBindings.findChildViewById(rootView, id);
      if (ivVoice == null) {
        break missingId;
      }

      // A ViewStub removes itself from its parent when inflated, so this lookup yields a ViewStub
      // only while outConfirmView has not been inflated. Binding a tree after that point fails
      // here.
      id = R.id.outConfirmView;
      ViewStub outConfirmView = ViewBindings.findChildViewById(rootView, id);
      if (outConfirmView == null) {
        break missingId;
      }

      id = R.id.rlStarOrEnd;
      RelativeLayout rlStarOrEnd = ViewBindings.findChildViewById(rootView, id);
      if (rlStarOrEnd == null) {
        break missingId;
      }

      id = R.id.tvAuthor;
      TextView tvAuthor = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthor == null) {
        break missingId;
      }

      id = R.id.tvOption;
      TextView tvOption = ViewBindings.findChildViewById(rootView, id);
      if (tvOption == null) {
        break missingId;
      }

      id = R.id.tvTip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // voiceLeft and voiceRight share the VoiceAnimator type and are told apart only by their
      // ids.
      id = R.id.voiceLeft;
      VoiceAnimator voiceLeft = ViewBindings.findChildViewById(rootView, id);
      if (voiceLeft == null) {
        break missingId;
      }

      id = R.id.voiceRight;
      VoiceAnimator voiceRight = ViewBindings.findChildViewById(rootView, id);
      if (voiceRight == null) {
        break missingId;
      }

      // AllActivityBinding also uses R.id.webContent; the two bindings read different layouts, so
      // the same id can appear in both.
      id = R.id.webContent;
      CustomWebView webContent = ViewBindings.findChildViewById(rootView, id);
      if (webContent == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the LinearLayout cast makes the root type a
      // precondition.
      return new ReciteMainBinding((LinearLayout) rootView, animView, flContent, flGuide, ivBack,
          ivVoice, outConfirmView, rlStarOrEnd, tvAuthor, tvOption, tvTip, tvTitle, voiceLeft,
          voiceRight, webContent);
    }
    // getResourceName gives a package:id/entry name for the id that failed, for example one ending
    // in id/outConfirmView, and the message below includes it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
