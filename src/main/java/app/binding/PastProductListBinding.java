/*
 * Binds R.layout.activity_past_product_list, exposing a ViewStub and a CompatSwipeRefreshLayout
 * under a LinearLayout root. inflate hands the detached root to bind. bind requires both ids to
 * resolve before it builds the immutable binding, and otherwise throws a NullPointerException with
 * the missing resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.midero.homeschool.view.CompatSwipeRefreshLayout;

import net.yiqijiao.zxb.R;
import androidx.viewbinding.ViewBindings;

public final class PastProductListBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ViewStub emptyView;

  @NonNull
  public final CompatSwipeRefreshLayout swipeRefresh;

  private PastProductListBinding(@NonNull LinearLayout rootView, @NonNull ViewStub emptyView,
      @NonNull CompatSwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.swipeRefresh = swipeRefresh;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PastProductListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PastProductListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_past_product_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PastProductListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.emptyView;
      // The field keeps the ViewStub object itself. Once the stub is inflated it is removed from
      // the hierarchy, so this reference no longer points at a view in the tree.
      ViewStub emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      // The field is named swipeRefresh but the layout id is swipeRefreshLayout, so this lookup
      // depends on that id name in the layout.
      id = R.id.swipeRefreshLayout;
      CompatSwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      return new PastProductListBinding((LinearLayout) rootView, emptyView, swipeRefresh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
