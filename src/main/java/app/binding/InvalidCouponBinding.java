/*
 * Binds the invalid-coupon screen. inflate creates the view tree and passes it to bind, which
 * checks that four children exist and casts each one. The private constructor then stores the root
 * along with the content area, the coupon list and the empty-state stub. Callers reach the whole
 * tree through getRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ViewStubCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.midero.homeschool.view.AdmireListView;

import net.yiqijiao.zxb.R;

import androidx.viewbinding.ViewBindings;

public final class InvalidCouponBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CoordinatorLayout contentLayoutView;

  @NonNull
  public final AdmireListView couponListView;

  /**
   * Being a stub, this view leaves the tree once it is inflated. bind therefore has to run before
   * the stub is inflated, or the lookup by emptyStubView fails.
   */
  @NonNull
  public final ViewStubCompat emptyStubView;

  private InvalidCouponBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull CoordinatorLayout contentLayoutView,
      @NonNull AdmireListView couponListView, @NonNull ViewStubCompat emptyStubView) {
    this.rootView = rootView;
    this.contentLayoutView = contentLayoutView;
    this.couponListView = couponListView;
    this.emptyStubView = emptyStubView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InvalidCouponBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent-derived layout params and stays
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InvalidCouponBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only lets the inflater build layout params for the root; attaching is done by hand
    // below. If attachToParent is true and parent is null, the addView call throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_my_invalid_coupon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InvalidCouponBinding bind(@NonNull View rootView) {
    // Stops at the first missing child and reports its resource name.
    int id;
    // Each lookup sets id first, so a failed check leaves the missing view's id for the message,
    // and the first absent child ends the search. The root must be a LinearLayout, or the cast
    // before construction throws ClassCastException.
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.contentLayoutView;
      CoordinatorLayout contentLayoutView = (CoordinatorLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayoutView == null) {
        break missingId;
      }

      id = R.id.couponListView;
      AdmireListView couponListView = (AdmireListView) ViewBindings.findChildViewById(rootView, id);
      if (couponListView == null) {
        break missingId;
      }

      id = R.id.emptyStubView;
      ViewStubCompat emptyStubView = (ViewStubCompat) ViewBindings.findChildViewById(rootView, id);
      if (emptyStubView == null) {
        break missingId;
      }

      return new InvalidCouponBinding((LinearLayout) rootView, appBarLayout, contentLayoutView,
          couponListView, emptyStubView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
