/*
 * Binds the third-party payment chooser: a ConstraintLayout root with three option layouts
 * (itemAliPay, itemQQPay, itemWechatPay), icon and text views for each option, and a cancel
 * button. inflate builds the layout and hands the root to bind, which needs ten children by id and
 * throws, naming the first one absent. The binding exposes the three option layouts, the cancel
 * button and the root; the root is reachable both through getRoot and as containerLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import net.yiqijiao.zxb.R;

public final class ThirdpartyPayBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnCancelView;

  @NonNull
  public final ConstraintLayout itemAliPay;

  @NonNull
  public final ConstraintLayout itemQQPay;

  @NonNull
  public final ConstraintLayout itemWechatPay;

  /**
   * Always the same object as rootView, because bind sets it by casting the root.
   */
  @NonNull
  public final ConstraintLayout containerLayout;

  private ThirdpartyPayBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView aliPayIconView, @NonNull TextView aliPayTxtView,
      @NonNull TextView btnCancelView, @NonNull ConstraintLayout itemAliPay,
      @NonNull ConstraintLayout itemQQPay, @NonNull ConstraintLayout itemWechatPay,
      @NonNull ImageView qqPayIconView, @NonNull TextView qqPayTxtView,
      @NonNull ConstraintLayout containerLayout, @NonNull ImageView wechatPayIconView,
      @NonNull TextView wechatPayTxtView) {
    this.rootView = rootView;
    this.btnCancelView = btnCancelView;
    this.itemAliPay = itemAliPay;
    this.itemQQPay = itemQQPay;
    this.itemWechatPay = itemWechatPay;
    this.containerLayout = containerLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ThirdpartyPayBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ThirdpartyPayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, if given, only shapes the LayoutParams; the addView below runs only when
    // attachToParent is true and then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_thirdparty_pay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookup order follows the view names, so the underscore ids are interleaved with the camel-case
   * ones: ali_pay views first, then btnCancelView and the three item layouts, then qq_pay, then
   * wechat_pay.
   */
  @NonNull
  public static ThirdpartyPayBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.ali_pay_icon_view;
      ImageView aliPayIconView = ViewBindings.findChildViewById(rootView, id);
      if (aliPayIconView == null) {
        break missingId;
      }

      id = R.id.ali_pay_txt_view;
      TextView aliPayTxtView = ViewBindings.findChildViewById(rootView, id);
      if (aliPayTxtView == null) {
        break missingId;
      }

      id = R.id.btnCancelView;
      TextView btnCancelView = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelView == null) {
        break missingId;
      }

      id = R.id.itemAliPay;
      ConstraintLayout itemAliPay = ViewBindings.findChildViewById(rootView, id);
      if (itemAliPay == null) {
        break missingId;
      }

      id = R.id.itemQQPay;
      ConstraintLayout itemQQPay = ViewBindings.findChildViewById(rootView, id);
      if (itemQQPay == null) {
        break missingId;
      }

      id = R.id.itemWechatPay;
      ConstraintLayout itemWechatPay = ViewBindings.findChildViewById(rootView, id);
      if (itemWechatPay == null) {
        break missingId;
      }

      id = R.id.qq_pay_icon_view;
      ImageView qqPayIconView = ViewBindings.findChildViewById(rootView, id);
      if (qqPayIconView == null) {
        break missingId;
      }

      id = R.id.qq_pay_txt_view;
      TextView qqPayTxtView = ViewBindings.findChildViewById(rootView, id);
      if (qqPayTxtView == null) {
        break missingId;
      }

      // This cast sits between the qq_pay and wechat_pay lookups, so a root that is not a
      // ConstraintLayout throws ClassCastException only after the first eight ids are found; if
      // one of those is absent, the missing-view error comes first.
      ConstraintLayout containerLayout = (ConstraintLayout) rootView;

      id = R.id.wechat_pay_icon_view;
      ImageView wechatPayIconView = ViewBindings.findChildViewById(rootView, id);
      if (wechatPayIconView == null) {
        break missingId;
      }

      id = R.id.wechat_pay_txt_view;
      TextView wechatPayTxtView = ViewBindings.findChildViewById(rootView, id);
      if (wechatPayTxtView == null) {
        break missingId;
      }

      return new ThirdpartyPayBinding((ConstraintLayout) rootView, aliPayIconView, aliPayTxtView,
          btnCancelView, itemAliPay, itemQQPay, itemWechatPay, qqPayIconView, qqPayTxtView,
          containerLayout, wechatPayIconView, wechatPayTxtView);
    }
    // Builds the message from the id of the failed lookup, for example the resource name of
    // wechat_pay_txt_view when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
