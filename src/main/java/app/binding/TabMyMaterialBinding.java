/*
 * Binds the fragment_tab_my_material layout into typed fields. inflate creates the tree and hands
 * it to bind, which requires ten views under the root and checks them in a fixed order. If any is
 * missing, bind throws a NullPointerException naming the first missing id. The recycler view,
 * three linear layouts and the relative layout are kept as fields. Two other linear layouts and
 * three text views must be present but are not stored.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import net.yiqijiao.zxb.R;
import androidx.viewbinding.ViewBindings;

public final class TabMyMaterialBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView listUsed;

  @NonNull
  public final LinearLayout llBought;

  @NonNull
  public final LinearLayout llCollection;

  @NonNull
  public final LinearLayout llScan;

  @NonNull
  public final RelativeLayout rlEmpty;

  /**
   * llOption, optView and the three text views are accepted but not stored. Only the root and five
   * views become fields.
   */
  private TabMyMaterialBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView listUsed,
      @NonNull LinearLayout llBought, @NonNull LinearLayout llCollection,
      @NonNull LinearLayout llOption, @NonNull LinearLayout llScan, @NonNull LinearLayout optView,
      @NonNull RelativeLayout rlEmpty, @NonNull TextView tvBought, @NonNull TextView tvCollection,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.listUsed = listUsed;
    this.llBought = llBought;
    this.llCollection = llCollection;
    this.llScan = llScan;
    this.rlEmpty = rlEmpty;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabMyMaterialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. The view is attached below when asked, and parent
    // must then be non-null.
    View root = inflater.inflate(R.layout.fragment_tab_my_material, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabMyMaterialBinding bind(@NonNull View rootView) {
    // id holds the lookup in progress, so the message after the block names the view that was not
    // found.
    int id;
    missingId: {
      id = R.id.listUsed;
      RecyclerView listUsed = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (listUsed == null) {
        break missingId;
      }

      id = R.id.llBought;
      LinearLayout llBought = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llBought == null) {
        break missingId;
      }

      id = R.id.llCollection;
      LinearLayout llCollection = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llCollection == null) {
        break missingId;
      }

      // Resource ids mix underscore and camel-case forms, as with ll_option and llScan. Failure
      // messages use the resource name, so a missing option layout reports ll_option.
      id = R.id.ll_option;
      LinearLayout llOption = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llOption == null) {
        break missingId;
      }

      id = R.id.llScan;
      LinearLayout llScan = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llScan == null) {
        break missingId;
      }

      id = R.id.optView;
      LinearLayout optView = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (optView == null) {
        break missingId;
      }

      id = R.id.rlEmpty;
      RelativeLayout rlEmpty = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlEmpty == null) {
        break missingId;
      }

      id = R.id.tv_bought;
      TextView tvBought = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvBought == null) {
        break missingId;
      }

      id = R.id.tv_collection;
      TextView tvCollection = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCollection == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new TabMyMaterialBinding((LinearLayout) rootView, listUsed, llBought, llCollection,
          llOption, llScan, optView, rlEmpty, tvBought, tvCollection, tvTitle);
    }
    // Only a break reaches here. If rlEmpty is absent, for instance, id is R.id.rlEmpty and every
    // earlier lookup has already succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
