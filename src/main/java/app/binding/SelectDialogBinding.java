/*
 * Binds the selection dialog layout, R.layout.select_dialog_layout, to typed fields. It has only
 * the three-argument inflate, so callers always choose whether to attach, and must pass a parent
 * when they do. bind checks each required child in turn and builds the object only if all are
 * present.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import net.yiqijiao.zxb.R;

public final class SelectDialogBinding {
  /**
   * Private and read through getRoot, typed as the LinearLayout that bind casts to.
   */
  private final LinearLayout rootView;

  public final TextView btnOk;

  public final ImageView closeImage;

  public final RecyclerView optionsList;

  public final TextView optionNameView;

  private SelectDialogBinding(LinearLayout rootView, TextView btnOk,
      ImageView closeImage, RecyclerView optionsList,
      TextView optionNameView, TextView optionTypeView) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.closeImage = closeImage;
    this.optionsList = optionsList;
    this.optionNameView = optionNameView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static SelectDialogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching happens through addView below, so
    // passing true for attachToParent with a null parent throws NullPointerException there.
    View root = inflater.inflate(R.layout.select_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SelectDialogBinding bind(View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported.
    int id;
    missingId: {
      id = R.id.btnOk;
      TextView btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView closeImage = ViewBindings.findChildViewById(rootView, id);
      if (closeImage == null) {
        break missingId;
      }

      id = R.id.lvOptions;
      // Typed as RecyclerView, so the view under R.id.lvOptions must be a RecyclerView or a
      // subclass for the assignment to succeed.
      RecyclerView optionsList = ViewBindings.findChildViewById(rootView, id);
      if (optionsList == null) {
        break missingId;
      }

      id = R.id.tvOptionName;
      TextView optionNameView = ViewBindings.findChildViewById(rootView, id);
      if (optionNameView == null) {
        break missingId;
      }

      id = R.id.tvOptionType;
      // tvOptionType must be present for bind to succeed, so a layout without it fails here, after
      // the four earlier lookups have passed.
      TextView optionTypeView = ViewBindings.findChildViewById(rootView, id);
      if (optionTypeView == null) {
        break missingId;
      }

      // Requires the root itself to be a LinearLayout, matching the type of getRoot.
      return new SelectDialogBinding((LinearLayout) rootView, btnOk, closeImage, optionsList,
          optionNameView, optionTypeView);
    }
    // id holds the last lookup attempted, which is the one that broke out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
