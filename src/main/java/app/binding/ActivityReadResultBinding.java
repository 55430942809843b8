/*
 * Gives typed access to the views of the activity_read_result layout. Callers either inflate the
 * layout through one of the two inflate methods, which both end in bind, or call bind directly on
 * a view tree they already hold. bind resolves each required child id in a fixed order and
 * constructs the binding only after every lookup succeeds, so a returned instance holds a non-null
 * reference in each public field. The first failed lookup ends binding with a NullPointerException
 * naming that id. The fields are final and set once in the private constructor, and the class
 * keeps no other state.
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
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.midero.homeschool.main.ui.view.NestedScrollWebView;
import com.midero.homeschool.reading.ui.view.BuddhaLightView;
import com.midero.homeschool.reading.ui.view.LikeHeadView;
import com.midero.homeschool.view.AdmireImageView;

import net.yiqijiao.zxb.R;

/**
 * Holds references into one inflated activity_read_result tree; the private constructor means
 * instances come only from bind, which both inflate overloads call.
 */
public final class ActivityReadResultBinding {
  /**
   * Kept private and exposed through getRoot; unlike the public fields it is the view handed to
   * bind itself, not a child found by id.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout bottomBtnLayout;

  @NonNull
  public final RelativeLayout btnPlayRecord;

  @NonNull
  public final BuddhaLightView buddhaLightView;

  @NonNull
  public final RelativeLayout clickPLikeLayout;

  @NonNull
  public final View dashSpanLineView;

  /**
   * Resolved from the id getNo1Layout, whose name does not match this field.
   */
  @NonNull
  public final ConstraintLayout no1Layout;

  @NonNull
  public final AdmireImageView headBgImgView;

  @NonNull
  public final LottieAnimationView headLottieAnimView;

  @NonNull
  public final LottieAnimationView imgPlayStatusView;

  @NonNull
  public final LikeHeadView likeHead;

  @NonNull
  public final LikeHeadView likeHeadFirst;

  /**
   * Resolved from the id llShare1, and shareLayout2 likewise from llShare2.
   */
  @NonNull
  public final LinearLayout shareLayout1;

  @NonNull
  public final LinearLayout shareLayout2;

  @NonNull
  public final LinearLayout lottieLikeLayout;

  @NonNull
  public final LottieAnimationView lottieLikeView;

  @NonNull
  public final LinearLayout mainRankingInfoLayout;

  @NonNull
  public final TextView needLikeNumberHintView;

  @NonNull
  public final LikeHeadView nextRankLikeHead;

  @NonNull
  public final TextView rankHintView;

  @NonNull
  public final AppCompatRatingBar ratingInfoBar;

  @NonNull
  public final ConstraintLayout ratingInfoLayout;

  @NonNull
  public final LikeHeadView shadowLikeHead;

  @NonNull
  public final TextView shareBtnName;

  @NonNull
  public final TextView shareName2;

  /**
   * Resolved from the all-lowercase id slidingdrawer.
   */
  @NonNull
  public final NestedScrollView slidingDrawer;

  @NonNull
  public final TextView tvAudioLength;

  @NonNull
  public final TextView tvMyLike;

  @NonNull
  public final TextView tvNext;

  @NonNull
  public final TextView tvRatingText;

  @NonNull
  public final NestedScrollWebView webContent;

  /**
   * Receives the views bind resolved, in the same order as bind's lookups. Arguments are
   * positional, so any reordering here must be mirrored in the call inside bind, or same-typed
   * views such as the many TextViews or the four LikeHeadViews would be swapped without a compile
   * error.
   */
  private ActivityReadResultBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout bottomBtnLayout, @NonNull RelativeLayout btnPlayRecord,
      @NonNull BuddhaLightView buddhaLightView, @NonNull RelativeLayout clickPLikeLayout,
      @NonNull View dashSpanLineView, @NonNull ImageView defineBtnBackView,
      @NonNull RelativeLayout defineSlidingContentLayout, @NonNull ConstraintLayout no1Layout,
      @NonNull AdmireImageView headBgImgView, @NonNull LottieAnimationView headLottieAnimView,
      @NonNull LottieAnimationView imgPlayStatusView, @NonNull LikeHeadView likeHead,
      @NonNull LikeHeadView likeHeadFirst, @NonNull LinearLayout llMyLike,
      @NonNull LinearLayout shareLayout1, @NonNull LinearLayout shareLayout2,
      @NonNull LinearLayout lottieLikeLayout, @NonNull LottieAnimationView lottieLikeView,
      @NonNull LinearLayout mainRankingInfoLayout, @NonNull TextView needLikeNumberHintView,
      @NonNull LikeHeadView nextRankLikeHead, @NonNull TextView rankHintView,
      @NonNull AppCompatRatingBar ratingInfoBar, @NonNull ConstraintLayout ratingInfoLayout,
      @NonNull ImageView ratingInfoLeftImg, @NonNull ImageView ratingInfoRightImg,
      @NonNull RelativeLayout resultInfoBoardLayout, @NonNull RelativeLayout rlResult,
      @NonNull LikeHeadView shadowLikeHead, @NonNull TextView shareBtnName,
      @NonNull TextView shareName2, @NonNull NestedScrollView slidingDrawer,
      @NonNull TextView tvAudioLength, @NonNull TextView tvMyLike, @NonNull TextView tvNext,
      @NonNull TextView tvPlayAudio, @NonNull TextView tvRatingText, @NonNull TextView tvResult,
      @NonNull NestedScrollWebView webContent) {
    // Each field is assigned exactly once here; being final, a binding can never be repointed at
    // another view tree.
    this.rootView = rootView;
    this.bottomBtnLayout = bottomBtnLayout;
    this.btnPlayRecord = btnPlayRecord;
    this.buddhaLightView = buddhaLightView;
    this.clickPLikeLayout = clickPLikeLayout;
    this.dashSpanLineView = dashSpanLineView;
    this.no1Layout = no1Layout;
    this.headBgImgView = headBgImgView;
    this.headLottieAnimView = headLottieAnimView;
    this.imgPlayStatusView = imgPlayStatusView;
    this.likeHead = likeHead;
    this.likeHeadFirst = likeHeadFirst;
    this.shareLayout1 = shareLayout1;
    this.shareLayout2 = shareLayout2;
    this.lottieLikeLayout = lottieLikeLayout;
    this.lottieLikeView = lottieLikeView;
    this.mainRankingInfoLayout = mainRankingInfoLayout;
    this.needLikeNumberHintView = needLikeNumberHintView;
    this.nextRankLikeHead = nextRankLikeHead;
    this.rankHintView = rankHintView;
    this.ratingInfoBar = ratingInfoBar;
    this.ratingInfoLayout = ratingInfoLayout;
    this.shadowLikeHead = shadowLikeHead;
    this.shareBtnName = shareBtnName;
    this.shareName2 = shareName2;
    this.slidingDrawer = slidingDrawer;
    this.tvAudioLength = tvAudioLength;
    this.tvMyLike = tvMyLike;
    this.tvNext = tvNext;
    this.tvRatingText = tvRatingText;
    this.webContent = webContent;
  }

  /**
   * Returns the same view bind received, already typed as FrameLayout rather than plain View.
   */
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the new root gets no layout params from a
   * parent.
   */
  @NonNull
  public static ActivityReadResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes parent to the inflater with attachToRoot false: the parent still supplies layout
   * params, but the inflater returns the layout's own root instead of the parent, so bind sees the
   * FrameLayout it expects, and the explicit addView below does the attaching.
   */
  @NonNull
  public static ActivityReadResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_read_result, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree whose ids match, including one inflated elsewhere. Lookups run in a
   * fixed order, so when several children are absent only the first in that order is named: if
   * both tvNext and webContent are missing, the exception names tvNext, since the block breaks at
   * the tvNext check before reaching webContent.
   */
  @NonNull
  public static ActivityReadResultBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first missing one is reported by its resource name.
    int id;
    // id is set before each lookup and still holds the failing one when break leaves the labeled
    // block, so the single throw after the block can report whichever id failed without a separate
    // flag.
    missingId: {
      id = R.id.bottomBtnLayout;
      // findChildViewById returns null when no view under rootView carries the id; its generic
      // result is cast to the local's type, so a view of another class under the same id throws
      // ClassCastException here instead of returning null.
      LinearLayout bottomBtnLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomBtnLayout == null) {
        break missingId;
      }

      id = R.id.btnPlayRecord;
      RelativeLayout btnPlayRecord = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayRecord == null) {
        break missingId;
      }

      id = R.id.buddhaLightView;
      BuddhaLightView buddhaLightView = ViewBindings.findChildViewById(rootView, id);
      if (buddhaLightView == null) {
        break missingId;
      }

      id = R.id.clickPLikeLayout;
      RelativeLayout clickPLikeLayout = ViewBindings.findChildViewById(rootView, id);
      if (clickPLikeLayout == null) {
        break missingId;
      }

      id = R.id.dashSpanLineView;
      View dashSpanLineView = ViewBindings.findChildViewById(rootView, id);
      if (dashSpanLineView == null) {
        break missingId;
      }

      // defineBtnBackView, define_sliding_content_layout and several later ids have no public
      // field, yet each is still required: a missing one aborts binding exactly like an exposed
      // view.
      id = R.id.defineBtnBackView;
      ImageView defineBtnBackView = ViewBindings.findChildViewById(rootView, id);
      if (defineBtnBackView == null) {
        break missingId;
      }

      id = R.id.define_sliding_content_layout;
      RelativeLayout defineSlidingContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (defineSlidingContentLayout == null) {
        break missingId;
      }

      id = R.id.getNo1Layout;
      ConstraintLayout no1Layout = ViewBindings.findChildViewById(rootView, id);
      if (no1Layout == null) {
        break missingId;
      }

      id = R.id.headBgImgView;
      AdmireImageView headBgImgView = ViewBindings.findChildViewById(rootView, id);
      if (headBgImgView == null) {
        break missingId;
      }

      id = R.id.headLottieAnimView;
      LottieAnimationView headLottieAnimView = ViewBindings.findChildViewById(rootView, id);
      if (headLottieAnimView == null) {
        break missingId;
      }

      id = R.id.imgPlayStatusView;
      LottieAnimationView imgPlayStatusView = ViewBindings.findChildViewById(rootView, id);
      if (imgPlayStatusView == null) {
        break missingId;
      }

      id = R.id.likeHead;
      LikeHeadView likeHead = ViewBindings.findChildViewById(rootView, id);
      if (likeHead == null) {
        break missingId;
      }

      id = R.id.likeHeadFirst;
      LikeHeadView likeHeadFirst = ViewBindings.findChildViewById(rootView, id);
      if (likeHeadFirst == null) {
        break missingId;
      }

      id = R.id.llMyLike;
      LinearLayout llMyLike = ViewBindings.findChildViewById(rootView, id);
      if (llMyLike == null) {
        break missingId;
      }

      id = R.id.llShare1;
      LinearLayout shareLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (shareLayout1 == null) {
        break missingId;
      }

      id = R.id.llShare2;
      LinearLayout shareLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (shareLayout2 == null) {
        break missingId;
      }

      id = R.id.lottieLikeLayout;
      LinearLayout lottieLikeLayout = ViewBindings.findChildViewById(rootView, id);
      if (lottieLikeLayout == null) {
        break missingId;
      }

      id = R.id.lottieLikeView;
      LottieAnimationView lottieLikeView = ViewBindings.findChildViewById(rootView, id);
      if (lottieLikeView == null) {
        break missingId;
      }

      id = R.id.mainRankingInfoLayout;
      LinearLayout mainRankingInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainRankingInfoLayout == null) {
        break missingId;
      }

      id = R.id.needLikeNumberHintView;
      TextView needLikeNumberHintView = ViewBindings.findChildViewById(rootView, id);
      if (needLikeNumberHintView == null) {
        break missingId;
      }

      id = R.id.nextRankLikeHead;
      LikeHeadView nextRankLikeHead = ViewBindings.findChildViewById(rootView, id);
      if (nextRankLikeHead == null) {
        break missingId;
      }

      id = R.id.rankHintView;
      TextView rankHintView = ViewBindings.findChildViewById(rootView, id);
      if (rankHintView == null) {
        break missingId;
      }

      id = R.id.ratingInfoBar;
      AppCompatRatingBar ratingInfoBar = ViewBindings.findChildViewById(rootView, id);
      if (ratingInfoBar == null) {
        break missingId;
      }

      id = R.id.ratingInfoLayout;
      ConstraintLayout ratingInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (ratingInfoLayout == null) {
        break missingId;
      }

      id = R.id.rating_info_left_img;
      ImageView ratingInfoLeftImg = ViewBindings.findChildViewById(rootView, id);
      if (ratingInfoLeftImg == null) {
        break missingId;
      }

      id = R.id.rating_info_right_img;
      ImageView ratingInfoRightImg = ViewBindings.findChildViewById(rootView, id);
      if (ratingInfoRightImg == null) {
        break missingId;
      }

      id = R.id.resultInfoBoardLayout;
      RelativeLayout resultInfoBoardLayout = ViewBindings.findChildViewById(rootView, id);
      if (resultInfoBoardLayout == null) {
        break missingId;
      }

      id = R.id.rlResult;
      RelativeLayout rlResult = ViewBindings.findChildViewById(rootView, id);
      if (rlResult == null) {
        break missingId;
      }

      id = R.id.shadowLikeHead;
      LikeHeadView shadowLikeHead = ViewBindings.findChildViewById(rootView, id);
      if (shadowLikeHead == null) {
        break missingId;
      }

      id = R.id.shareBtnName;
      TextView shareBtnName = ViewBindings.findChildViewById(rootView, id);
      if (shareBtnName == null) {
        break missingId;
      }

      id = R.id.shareName2;
      TextView shareName2 = ViewBindings.findChildViewById(rootView, id);
      if (shareName2 == null) {
        break missingId;
      }

      id = R.id.slidingdrawer;
      NestedScrollView slidingDrawer = ViewBindings.findChildViewById(rootView, id);
      if (slidingDrawer == null) {
        break missingId;
      }

      id = R.id.tvAudioLength;
      TextView tvAudioLength = ViewBindings.findChildViewById(rootView, id);
      if (tvAudioLength == null) {
        break missingId;
      }

      id = R.id.tvMyLike;
      TextView tvMyLike = ViewBindings.findChildViewById(rootView, id);
      if (tvMyLike == null) {
        break missingId;
      }

      id = R.id.tvNext;
      TextView tvNext = ViewBindings.findChildViewById(rootView, id);
      if (tvNext == null) {
        break missingId;
      }

      id = R.id.tvPlayAudio;
      TextView tvPlayAudio = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayAudio == null) {
        break missingId;
      }

      id = R.id.tvRatingText;
      TextView tvRatingText = ViewBindings.findChildViewById(rootView, id);
      if (tvRatingText == null) {
        break missingId;
      }

      id = R.id.tvResult;
      TextView tvResult = ViewBindings.findChildViewById(rootView, id);
      if (tvResult == null) {
        break missingId;
      }

      // webContent is the last required child; passing this check means every lookup above
      // returned a view.
      id = R.id.webContent;
      NestedScrollWebView webContent = ViewBindings.findChildViewById(rootView, id);
      if (webContent == null) {
        break missingId;
      }

      // Reached only when no check broke out of the block, so every argument is non-null; the cast
      // succeeds only if the layout's top element is a FrameLayout, otherwise ClassCastException.
      return new ActivityReadResultBinding((FrameLayout) rootView, bottomBtnLayout, btnPlayRecord,
          buddhaLightView, clickPLikeLayout, dashSpanLineView, defineBtnBackView,
          defineSlidingContentLayout, no1Layout, headBgImgView, headLottieAnimView,
          imgPlayStatusView, likeHead, likeHeadFirst, llMyLike, shareLayout1, shareLayout2,
          lottieLikeLayout, lottieLikeView, mainRankingInfoLayout, needLikeNumberHintView,
          nextRankLikeHead, rankHintView, ratingInfoBar, ratingInfoLayout, ratingInfoLeftImg,
          ratingInfoRightImg, resultInfoBoardLayout, rlResult, shadowLikeHead, shareBtnName,
          shareName2, slidingDrawer, tvAudioLength, tvMyLike, tvNext, tvPlayAudio, tvRatingText,
          tvResult, webContent);
    }
    // getResourceName gives the id in package:type/entry form, so the message identifies the exact
    // resource even when ids from several packages are in play.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partially bound instance;
    // getResourceName either returns a name or throws itself, so concat always has a value.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
