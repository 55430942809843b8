/*
 * Binds the unbind confirmation layout: a RelativeLayout root with a tip image, a LinearLayout
 * named llOption, and title, message, cancel and OK text views. inflate builds it, attaches it if
 * asked, and calls bind, which needs all six ids present and throws at the first absent one. Only
 * tvCancel and tvOk become fields, besides the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.yiqijiao.zxb.R;

public final class UnbindConfirmBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvOk;

  private UnbindConfirmBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivTip,
      @NonNull LinearLayout llOption, @NonNull TextView tvCancel, @NonNull TextView tvMessage,
      @NonNull TextView tvOk, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.tvCancel = tvCancel;
    this.tvOk = tvOk;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UnbindConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false keeps parent's LayoutParams without attaching; the manual add needs
    // parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_unbind_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checked in the order ivTip, llOption, tvCancel, tvMessage, tvOk, tvTitle. With tvMessage
   * absent, the error names tvMessage, and tvOk and tvTitle are never searched.
   */
  @NonNull
  public static UnbindConfirmBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.ivTip;
      ImageView ivTip = ViewBindings.findChildViewById(rootView, id);
      if (ivTip == null) {
        break missingId;
      }

      id = R.id.llOption;
      LinearLayout llOption = ViewBindings.findChildViewById(rootView, id);
      if (llOption == null) {
        break missingId;
      }

      id = R.id.tvCancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tvOk;
      TextView tvOk = ViewBindings.findChildViewById(rootView, id);
      if (tvOk == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed; the cast then requires the root to be a
      // RelativeLayout.
      return new UnbindConfirmBinding((RelativeLayout) rootView, ivTip, llOption, tvCancel,
          tvMessage, tvOk, tvTitle);
    }
    // The resource name comes from the id that failed, so the exception points straight at the
    // view to add to the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
