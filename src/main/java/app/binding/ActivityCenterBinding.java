/*
 * Binds the activity_center layout to typed view references. inflate builds the view tree and
 * passes its root to bind, which looks up three required children by ID. bind either returns a
 * binding or throws, naming the first ID it could not find. The binding keeps the root
 * LinearLayout and the tab strip; the fragment container and the title bar are checked for
 * presence but not stored.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;

import net.yiqijiao.zxb.R;
import androidx.viewbinding.ViewBindings;

public final class ActivityCenterBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TabLayout tabTitle;

  /**
   * Receives all three looked-up children so that bind passes every view it checked, but only the
   * root and tabTitle become fields.
   */
  private ActivityCenterBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout flFragment,
      @NonNull RelativeLayout rlTabTitleBar, @NonNull TabLayout tabTitle) {
    this.rootView = rootView;
    this.tabTitle = tabTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCenterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach fixed at false lets a given parent supply layout params without adding
    // the view; the addView below attaches it only when attachToParent is true, so a non-null
    // parent is required in that case.
    View root = inflater.inflate(R.layout.activity_center, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCenterBinding bind(@NonNull View rootView) {
    int id;
    // A lookup that returns null records its ID and breaks out of this block, so only the first
    // missing view in the order fl_fragment, rl_tab_title_bar, tabTitle is reported.
    missingId: {
      FrameLayout flFragment = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.fl_fragment);
      if (flFragment == null) {
        id = R.id.fl_fragment;
        break missingId;
      }
      RelativeLayout rlTabTitleBar = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.rl_tab_title_bar);
      if (rlTabTitleBar == null) {
        id = R.id.rl_tab_title_bar;
        break missingId;
      }
      TabLayout tabTitle = (TabLayout) ViewBindings.findChildViewById(rootView, R.id.tabTitle);
      if (tabTitle == null) {
        id = R.id.tabTitle;
        break missingId;
      }
      return new ActivityCenterBinding((LinearLayout) rootView, flFragment, rlTabTitleBar, tabTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
