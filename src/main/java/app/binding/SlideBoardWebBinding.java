/*
 * Binds the sliding web board screen. inflate builds the tree from its layout and passes it to
 * bind, which checks eleven children by id, casts each one and takes the root itself as
 * rootContainer. All of these go to the private constructor. The stored fields expose the bar
 * title, the sliding content area, the web view, the loading layout, the close button and the
 * sliding view, while getRoot returns the RelativeLayout root.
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
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.midero.homeschool.main.ui.view.CustomWebView;
import com.midero.homeschool.view.SlidingView;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import net.yiqijiao.zxb.R;

import androidx.viewbinding.ViewBindings;

public final class SlideBoardWebBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView barTitleView;

  @NonNull
  public final RelativeLayout defineSlidingContentLayout;

  /**
   * Holds the CustomWebView found under define_sliding_desc_layout. A view of another class under
   * that id makes bind throw ClassCastException.
   */
  @NonNull
  public final CustomWebView defineSlidingDescLayout;

  /**
   * A plain View; bind does not cast it, so any view class with headShadowView passes.
   */
  @NonNull
  public final View headShadowView;

  @NonNull
  public final ConstraintLayout loadingAnimLayout;

  /**
   * The same object as rootView, so rootContainer and getRoot return one layout instance.
   */
  @NonNull
  public final RelativeLayout rootContainer;

  @NonNull
  public final ImageView slideCloseView;

  /**
   * Cast to SlidingView in bind's last lookup. A missing slidingdrawer is reported only after the
   * other ten children were found.
   */
  @NonNull
  public final SlidingView slidingdrawer;

  /**
   * Parameters follow the order bind uses, with rootContainer between loadingAnimLayout and
   * slideCloseView. The call at the end of bind must match this order.
   */
  private SlideBoardWebBinding(@NonNull RelativeLayout rootView,
                               @NonNull MaterialProgressBar animationView,
                               @NonNull TextView barTitleView, @NonNull RelativeLayout defineSlidingBarLayout,
                               @NonNull RelativeLayout defineSlidingContentLayout,
                               @NonNull CustomWebView defineSlidingDescLayout, @NonNull View headShadowView,
                               @NonNull LottieAnimationView loadAnimView, @NonNull TextView loadTxtView,
                               @NonNull ConstraintLayout loadingAnimLayout,
                               @NonNull RelativeLayout rootContainer,
                               @NonNull ImageView slideCloseView, @NonNull SlidingView slidingdrawer) {
    this.rootView = rootView;
    this.barTitleView = barTitleView;
    this.defineSlidingContentLayout = defineSlidingContentLayout;
    this.defineSlidingDescLayout = defineSlidingDescLayout;
    this.headShadowView = headShadowView;
    this.loadingAnimLayout = loadingAnimLayout;
    this.rootContainer = rootContainer;
    this.slideCloseView = slideCloseView;
    this.slidingdrawer = slidingdrawer;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SlideBoardWebBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent-derived layout params and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SlideBoardWebBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only informs layout params here. A true attachToParent calls addView on parent
    // directly, so parent must be non-null or a NullPointerException follows.
    View root = inflater.inflate(R.layout.activity_slide_board_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SlideBoardWebBinding bind(@NonNull View rootView) {
    // Stops at the first missing child and reports its resource name.
    int id;
    // A break skips the return and leaves id at the failed lookup. For example, if animationView
    // through loadingAnimLayout are found but slide_close_view is not, the message ends with
    // id/slide_close_view.
    missingId: {
      id = R.id.animationView;
      MaterialProgressBar animationView = (MaterialProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.barTitleView;
      TextView barTitleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (barTitleView == null) {
        break missingId;
      }

      id = R.id.define_sliding_bar_layout;
      RelativeLayout defineSlidingBarLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (defineSlidingBarLayout == null) {
        break missingId;
      }

      id = R.id.define_sliding_content_layout;
      RelativeLayout defineSlidingContentLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (defineSlidingContentLayout == null) {
        break missingId;
      }

      id = R.id.define_sliding_desc_layout;
      CustomWebView defineSlidingDescLayout = (CustomWebView) ViewBindings.findChildViewById(rootView, id);
      if (defineSlidingDescLayout == null) {
        break missingId;
      }

      id = R.id.headShadowView;
      View headShadowView = ViewBindings.findChildViewById(rootView, id);
      if (headShadowView == null) {
        break missingId;
      }

      id = R.id.loadAnimView;
      LottieAnimationView loadAnimView = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
      if (loadAnimView == null) {
        break missingId;
      }

      id = R.id.loadTxtView;
      TextView loadTxtView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (loadTxtView == null) {
        break missingId;
      }

      id = R.id.loadingAnimLayout;
      ConstraintLayout loadingAnimLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (loadingAnimLayout == null) {
        break missingId;
      }

      // The root doubles as rootContainer with no lookup and no null check, so this step cannot
      // trigger the missing-view error. A root that is not a RelativeLayout throws
      // ClassCastException here, before the remaining lookups run.
      RelativeLayout rootContainer = (RelativeLayout) rootView;

      id = R.id.slide_close_view;
      ImageView slideCloseView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (slideCloseView == null) {
        break missingId;
      }

      id = R.id.slidingdrawer;
      SlidingView slidingdrawer = (SlidingView) ViewBindings.findChildViewById(rootView, id);
      if (slidingdrawer == null) {
        break missingId;
      }

      return new SlideBoardWebBinding((RelativeLayout) rootView, animationView, barTitleView,
          defineSlidingBarLayout, defineSlidingContentLayout, defineSlidingDescLayout, headShadowView,
          loadAnimView, loadTxtView, loadingAnimLayout, rootContainer, slideCloseView, slidingdrawer);
    }
    // id names the lookup that failed and never the root, since rootContainer needs no lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
