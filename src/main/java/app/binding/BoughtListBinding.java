/*
 * Inflates the activity_bought_list layout and binds the RecyclerView at R.id.lvBoughtProduct and
 * the RelativeLayout at R.id.rlEmpty to public fields. The one-argument inflate passes a null
 * parent and asks for no attaching. The three-argument inflate builds the tree and hands it to
 * bind, which returns the binding or throws naming the first absent id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import net.yiqijiao.zxb.R;

import androidx.viewbinding.ViewBindings;

public final class BoughtListBinding {

  @NonNull
  private final RelativeLayout rootView;

  /**
   * Comes from R.id.lvBoughtProduct; emptyLayout comes from R.id.rlEmpty.
   */
  @NonNull
  public final RecyclerView boughtProductList;

  @NonNull
  public final RelativeLayout emptyLayout;

  private BoughtListBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView boughtProductList, @NonNull RelativeLayout emptyLayout) {
    this.rootView = rootView;
    this.boughtProductList = boughtProductList;
    this.emptyLayout = emptyLayout;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BoughtListBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing false with a null parent is required, because a true flag would call addView on
    // null.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BoughtListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaches through addView after inflating, so bind always receives the inflated layout root.
    View root = inflater.inflate(R.layout.activity_bought_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BoughtListBinding bind(@NonNull View rootView) {
    // id holds the lookup in progress so a missing view can be reported by its resource name.
    int id;
    // lvBoughtProduct is checked before rlEmpty, so the error names it when both are missing.
    missingId: {
      id = R.id.lvBoughtProduct;
      RecyclerView boughtProductList = ViewBindings.findChildViewById(rootView, id);
      if (boughtProductList == null) {
        break missingId;
      }

      id = R.id.rlEmpty;
      RelativeLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      // The RelativeLayout cast runs after both lookups, so a mismatched root fails with
      // ClassCastException at this point.
      return new BoughtListBinding((RelativeLayout) rootView, boughtProductList, emptyLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
