/*
 * Resolves the views of the activity_my_coupon layout into typed fields, from either a fresh
 * inflation or an existing view tree. Inflation always hands the new root to bind, which checks
 * six ids one after another. If an id is missing, bind throws a NullPointerException carrying the
 * first missing id's resource name; otherwise it constructs the binding. Of the six views, all
 * except the app bar are kept as public fields next to the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ViewStubCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.midero.homeschool.view.AdmireListView;

import net.yiqijiao.zxb.R;
import androidx.viewbinding.ViewBindings;

public final class MyCouponBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout btnSeeInvalidCoupon;

  @NonNull
  public final CoordinatorLayout contentLayoutView;

  @NonNull
  public final TextView couponListSizeView;

  @NonNull
  public final AdmireListView couponListView;

  /**
   * Bound as a ViewStubCompat, that is, as the stub before it is inflated. Once the stub is
   * inflated it is replaced in the hierarchy, so this reference then points to a view no longer in
   * the tree.
   */
  @NonNull
  public final ViewStubCompat emptyStubView;

  /**
   * Only the app bar is dropped; the other arguments are stored as given, alongside the root.
   */
  private MyCouponBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appBarLayout,
      @NonNull LinearLayout btnSeeInvalidCoupon, @NonNull CoordinatorLayout contentLayoutView,
      @NonNull TextView couponListSizeView, @NonNull AdmireListView couponListView,
      @NonNull ViewStubCompat emptyStubView) {
    this.rootView = rootView;
    this.btnSeeInvalidCoupon = btnSeeInvalidCoupon;
    this.contentLayoutView = contentLayoutView;
    this.couponListSizeView = couponListSizeView;
    this.couponListView = couponListView;
    this.emptyStubView = emptyStubView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyCouponBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyCouponBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the returned view is the layout root and not the parent. Here
    // parent only supplies layout params.
    View root = inflater.inflate(R.layout.activity_my_coupon, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyCouponBinding bind(@NonNull View rootView) {
    // id always holds the id being looked up, so the failure message after the block names exactly
    // the view whose lookup broke out.
    int id;
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.btnSeeInvalidCoupon;
      LinearLayout btnSeeInvalidCoupon = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (btnSeeInvalidCoupon == null) {
        break missingId;
      }

      id = R.id.contentLayoutView;
      CoordinatorLayout contentLayoutView = (CoordinatorLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayoutView == null) {
        break missingId;
      }

      id = R.id.couponListSizeView;
      TextView couponListSizeView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (couponListSizeView == null) {
        break missingId;
      }

      id = R.id.couponListView;
      AdmireListView couponListView = (AdmireListView) ViewBindings.findChildViewById(rootView, id);
      if (couponListView == null) {
        break missingId;
      }

      id = R.id.emptyStubView;
      // A view with this id that is not a ViewStubCompat fails the cast with ClassCastException
      // instead of the missing-view error.
      ViewStubCompat emptyStubView = (ViewStubCompat) ViewBindings.findChildViewById(rootView, id);
      if (emptyStubView == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new MyCouponBinding((LinearLayout) rootView, appBarLayout, btnSeeInvalidCoupon,
          contentLayoutView, couponListSizeView, couponListView, emptyStubView);
    }
    // Reachable only through a break, with id still holding the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
