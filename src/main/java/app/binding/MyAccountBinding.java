/*
 * Gives typed access to the views of the activity_my_account layout, either by inflating it first
 * or by binding a tree that already exists. Both paths reach bind, which resolves seven views by
 * id in a fixed order. bind stops at the first absent view and throws a NullPointerException
 * naming it; otherwise it builds the binding. The app bar and main content layout must be present
 * but are not kept. The balance board, pay button, tab indicator, pager and balance text are
 * exposed, along with the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.midero.homeschool.main.ui.view.SolidViewPager;
import com.midero.homeschool.view.IndicatorView;

import net.yiqijiao.zxb.R;
import androidx.viewbinding.ViewBindings;

public final class MyAccountBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout balanceBoardView;

  @NonNull
  public final TextView btnGoToPay;

  @NonNull
  public final IndicatorView dealHistoryTabView;

  @NonNull
  public final SolidViewPager dealHistoryVpView;

  @NonNull
  public final TextView myAccountBalanceView;

  /**
   * Stores the root and five views. The app bar and content layout arguments are accepted, but no
   * field keeps them.
   */
  private MyAccountBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appBarLayout,
      @NonNull LinearLayout balanceBoardView, @NonNull TextView btnGoToPay,
      @NonNull IndicatorView dealHistoryTabView, @NonNull SolidViewPager dealHistoryVpView,
      @NonNull CoordinatorLayout mainContentLayout, @NonNull TextView myAccountBalanceView) {
    this.rootView = rootView;
    this.balanceBoardView = balanceBoardView;
    this.btnGoToPay = btnGoToPay;
    this.dealHistoryTabView = dealHistoryTabView;
    this.dealHistoryVpView = dealHistoryVpView;
    this.myAccountBalanceView = myAccountBalanceView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent, so nothing is attached and no parent-derived
    // layout params are applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached. When attachToParent is true, the root is added
    // afterward, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_my_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyAccountBinding bind(@NonNull View rootView) {
    // id is updated before each lookup so the code after the block can report which one failed.
    // For example, if balanceBoardView is absent, the break leaves id equal to
    // R.id.balanceBoardView, and the app bar check has already passed.
    int id;
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.balanceBoardView;
      LinearLayout balanceBoardView = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (balanceBoardView == null) {
        break missingId;
      }

      id = R.id.btnGoToPay;
      TextView btnGoToPay = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (btnGoToPay == null) {
        break missingId;
      }

      id = R.id.dealHistoryTabView;
      IndicatorView dealHistoryTabView = (IndicatorView) ViewBindings.findChildViewById(rootView, id);
      if (dealHistoryTabView == null) {
        break missingId;
      }

      id = R.id.dealHistoryVpView;
      // A SolidViewPager is expected here. A different view type with this id fails the cast with
      // ClassCastException rather than producing the missing-view error.
      SolidViewPager dealHistoryVpView = (SolidViewPager) ViewBindings.findChildViewById(rootView, id);
      if (dealHistoryVpView == null) {
        break missingId;
      }

      id = R.id.main_content_layout;
      CoordinatorLayout mainContentLayout = (CoordinatorLayout) ViewBindings.findChildViewById(rootView, id);
      if (mainContentLayout == null) {
        break missingId;
      }

      id = R.id.myAccountBalanceView;
      TextView myAccountBalanceView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (myAccountBalanceView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so the layout's top element must be one.
      return new MyAccountBinding((LinearLayout) rootView, appBarLayout, balanceBoardView,
          btnGoToPay, dealHistoryTabView, dealHistoryVpView, mainContentLayout, myAccountBalanceView);
    }
    // Reached only through a break. The message appends the resource name of the id that was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
