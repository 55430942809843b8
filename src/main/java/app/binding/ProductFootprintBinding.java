/*
 * Binds activity_product_footprint to a product list and an empty-state container. inflate creates
 * the tree and passes its root to bind. bind requires both children and returns a binding over the
 * RelativeLayout root, or throws naming whichever was missing first. The two fields are the only
 * child views it keeps.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.midero.homeschool.view.AdmireListView;

import net.yiqijiao.zxb.R;
import androidx.viewbinding.ViewBindings;

public final class ProductFootprintBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AdmireListView productList;

  @NonNull
  public final RelativeLayout emptyView;

  private ProductFootprintBinding(@NonNull RelativeLayout rootView,
      @NonNull AdmireListView productList, @NonNull RelativeLayout emptyView) {
    this.rootView = rootView;
    this.productList = productList;
    this.emptyView = emptyView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductFootprintBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the view without a parent, so it is not attached and gets no parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProductFootprintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_product_footprint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProductFootprintBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // productList is found under lvProduct; a null result ends the search before rlEmpty is
      // tried.
      AdmireListView productList = (AdmireListView) ViewBindings.findChildViewById(rootView, R.id.lvProduct);
      if (productList == null) {
        id = R.id.lvProduct;
        break missingId;
      }
      // emptyView comes from rlEmpty and has to be a RelativeLayout, or the cast fails.
      RelativeLayout emptyView = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.rlEmpty);
      if (emptyView == null) {
        id = R.id.rlEmpty;
        break missingId;
      }
      return new ProductFootprintBinding((RelativeLayout) rootView, productList, emptyView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
