/*
 * Binds R.layout.activity_use_vip_code, whose LinearLayout root holds an IndicatorView and a
 * SolidViewPager. inflate forwards the detached root to bind. bind needs tabView and then vpView,
 * throws a NullPointerException with the resource name of whichever is missing first, and
 * otherwise builds an immutable binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.midero.homeschool.main.ui.view.SolidViewPager;
import com.midero.homeschool.view.IndicatorView;

import net.yiqijiao.zxb.R;
import androidx.viewbinding.ViewBindings;

public final class UseVipCodeBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IndicatorView tabView;

  @NonNull
  public final SolidViewPager vpView;

  private UseVipCodeBinding(@NonNull LinearLayout rootView, @NonNull IndicatorView tabView,
      @NonNull SolidViewPager vpView) {
    this.rootView = rootView;
    this.tabView = tabView;
    this.vpView = vpView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UseVipCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UseVipCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the layout root. The addView
    // call below then attaches it, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_use_vip_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UseVipCodeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.tabView;
      IndicatorView tabView = ViewBindings.findChildViewById(rootView, id);
      if (tabView == null) {
        break missingId;
      }

      id = R.id.vpView;
      SolidViewPager vpView = ViewBindings.findChildViewById(rootView, id);
      if (vpView == null) {
        break missingId;
      }

      // If rootView is not a LinearLayout this cast throws, even though both children were found.
      return new UseVipCodeBinding((LinearLayout) rootView, tabView, vpView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
