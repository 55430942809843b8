/*
 * Collects the views of the web page screen, R.layout.activity_web_view, into typed fields. These
 * include a CustomWebView, a PullRefreshView, a LottieAnimationView and a DragView. inflate
 * creates the tree, and bind resolves each id in order, throwing at the first one that is not
 * found. Only a fully resolved set of views reaches the constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.midero.homeschool.main.ui.view.CustomWebView;
import com.midero.homeschool.main.ui.view.DragView;
import com.midero.homeschool.view.PullRefreshView;

import net.yiqijiao.zxb.R;

public final class WebViewBinding {
  /**
   * Private and exposed through getRoot, typed as the ConstraintLayout that bind casts the root
   * to.
   */
  private final ConstraintLayout rootView;

  public final DragView dragPlayView;

  public final ImageView floatCloseImage;

  public final ImageView playImage;

  /**
   * A Lottie animation view. bind only locates it, and whatever the caller does with it happens
   * through this field.
   */
  public final LottieAnimationView loadAnimView;

  public final ConstraintLayout loadingAnimLayout;

  public final PullRefreshView pullRefreshView;

  public final TextView titleView;

  public final CustomWebView webContentView;

  private WebViewBinding(ConstraintLayout rootView,
      RelativeLayout dirListHeaderView, DragView dragPlayView,
      RelativeLayout fragmentTargetLayout, ImageView floatCloseImage,
      ImageView playImage, TextView loadAnimTxtView,
      LottieAnimationView loadAnimView, ConstraintLayout loadingAnimLayout,
      PullRefreshView pullRefreshView, TextView titleView,
      CustomWebView webContentView) {
    this.rootView = rootView;
    this.dragPlayView = dragPlayView;
    this.floatCloseImage = floatCloseImage;
    this.playImage = playImage;
    this.loadAnimView = loadAnimView;
    this.loadingAnimLayout = loadingAnimLayout;
    this.pullRefreshView = pullRefreshView;
    this.titleView = titleView;
    this.webContentView = webContentView;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static WebViewBinding inflate(LayoutInflater inflater) {
    // Null parent, so attachToParent is fixed to false. Attaching to null would throw at addView.
    return inflate(inflater, null, false);
  }

  public static WebViewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the returned view is the layout root rather than the parent, which
    // is what bind and the ConstraintLayout cast expect.
    View root = inflater.inflate(R.layout.activity_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static WebViewBinding bind(View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported.
    int id;
    missingId: {
      // dirListHeaderView is checked first, so its absence is reported ahead of every other
      // missing view.
      id = R.id.dirListHeaderView;
      RelativeLayout dirListHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (dirListHeaderView == null) {
        break missingId;
      }

      id = R.id.dragPlay;
      DragView dragPlayView = ViewBindings.findChildViewById(rootView, id);
      if (dragPlayView == null) {
        break missingId;
      }

      id = R.id.fragment_target_layout;
      // Must resolve to a RelativeLayout. A different container type under this id throws
      // ClassCastException at the assignment.
      RelativeLayout fragmentTargetLayout = ViewBindings.findChildViewById(rootView, id);
      if (fragmentTargetLayout == null) {
        break missingId;
      }

      id = R.id.ivFloatClose;
      ImageView floatCloseImage = ViewBindings.findChildViewById(rootView, id);
      if (floatCloseImage == null) {
        break missingId;
      }

      id = R.id.ivPlay;
      ImageView playImage = ViewBindings.findChildViewById(rootView, id);
      if (playImage == null) {
        break missingId;
      }

      id = R.id.loadAnimTxtView;
      TextView loadAnimTxtView = ViewBindings.findChildViewById(rootView, id);
      if (loadAnimTxtView == null) {
        break missingId;
      }

      id = R.id.loadAnimView;
      LottieAnimationView loadAnimView = ViewBindings.findChildViewById(rootView, id);
      if (loadAnimView == null) {
        break missingId;
      }

      id = R.id.loadingAnimLayout;
      ConstraintLayout loadingAnimLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingAnimLayout == null) {
        break missingId;
      }

      id = R.id.pullRefreshView;
      PullRefreshView pullRefreshView = ViewBindings.findChildViewById(rootView, id);
      if (pullRefreshView == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      // R.id.tvTitle is also used by the preview layout. Each binding searches only its own tree,
      // so the two never clash.
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.webContentView;
      // This is the last lookup, so getting past it means every required id was found.
      CustomWebView webContentView = ViewBindings.findChildViewById(rootView, id);
      if (webContentView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new WebViewBinding((ConstraintLayout) rootView, dirListHeaderView, dragPlayView,
          fragmentTargetLayout, floatCloseImage, playImage, loadAnimTxtView, loadAnimView,
          loadingAnimLayout, pullRefreshView, titleView, webContentView);
    }
    // id still holds the failing lookup. getResourceName turns it into the readable name used in
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
