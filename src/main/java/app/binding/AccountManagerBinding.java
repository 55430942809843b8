/*
 * Inflates the activity_account_manager layout and binds its views to typed fields, so callers
 * need no findViewById calls or casts. Each inflate overload builds the view tree and passes it to
 * bind. bind checks twenty-two required ids in a fixed order, then either builds the binding or
 * throws on the first id that is absent. The root must be a FrameLayout, and getRoot and the
 * public rootFrame field return that same object. Only ten of the looked-up views, all TextViews,
 * are kept as public fields for callers to fill or attach listeners to.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.yiqijiao.zxb.R;

import androidx.viewbinding.ViewBindings;

public final class AccountManagerBinding {

  /**
   * Holds the same instance as rootFrame, because bind passes the cast root for both constructor
   * arguments.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Filled from R.id.tvBindPhone; bindQqText and bindWeChatText come from tvBindQQ and
   * tvBindWeChat in the same way.
   */
  @NonNull
  public final TextView bindPhoneText;

  @NonNull
  public final TextView bindQqText;

  @NonNull
  public final TextView bindWeChatText;

  @NonNull
  public final FrameLayout rootFrame;

  @NonNull
  public final TextView modifyPassText;

  @NonNull
  public final TextView modifyPhoneText;

  /**
   * Bound to R.id.tvPhone. It is not bound to tvPhoneLabel, although bind also requires that view.
   */
  @NonNull
  public final TextView phoneText;

  /**
   * Bound to R.id.tvUID.
   */
  @NonNull
  public final TextView uidText;

  /**
   * The three unbind fields come from tvUnBindPhone, tvUnBindQQ and tvUnBindWeChat, in that order.
   */
  @NonNull
  public final TextView unbindPhoneText;

  @NonNull
  public final TextView unbindQqText;

  @NonNull
  public final TextView unbindWeChatText;

  /**
   * Arguments are positional, and most of them share the type TextView. Swapping two in bind would
   * still compile but would wire the wrong view to a field, so change this list and the call
   * together. Only the parameters assigned below are kept.
   */
  private AccountManagerBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout rootFrame,
      @NonNull ImageView ivPass, @NonNull ImageView ivPhone, @NonNull ImageView ivQQ,
      @NonNull ImageView ivWeChat, @NonNull RelativeLayout rlPassword,
      @NonNull RelativeLayout rlPhone, @NonNull RelativeLayout rlQQ,
      @NonNull RelativeLayout rlWeChat, @NonNull TextView bindPhoneText,
      @NonNull TextView bindQqText, @NonNull TextView bindWeChatText,
      @NonNull TextView modifyPassText, @NonNull TextView modifyPhoneText, @NonNull TextView tvPass,
      @NonNull TextView phoneText, @NonNull TextView tvPhoneLabel, @NonNull TextView tvQQ,
      @NonNull TextView uidText, @NonNull TextView unbindPhoneText, @NonNull TextView unbindQqText,
      @NonNull TextView unbindWeChatText, @NonNull TextView tvWeChat) {
    this.rootView = rootView;
    this.rootFrame = rootFrame;
    this.bindPhoneText = bindPhoneText;
    this.bindQqText = bindQqText;
    this.bindWeChatText = bindWeChatText;
    this.modifyPassText = modifyPassText;
    this.modifyPhoneText = modifyPhoneText;
    this.phoneText = phoneText;
    this.uidText = uidText;
    this.unbindPhoneText = unbindPhoneText;
    this.unbindQqText = unbindQqText;
    this.unbindWeChatText = unbindWeChatText;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater creates no LayoutParams for the root, and nothing is attached.
   * The caller must add the root to a container itself, for example through setContentView.
   */
  @NonNull
  public static AccountManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and attaches by hand afterwards. Attaching through the inflater
    // would return the parent instead of the layout root, and bind needs the root.
    View root = inflater.inflate(R.layout.activity_account_manager, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountManagerBinding bind(@NonNull View rootView) {
    // The cast runs before any lookup. A root that is not a FrameLayout therefore fails with
    // ClassCastException, not with the missing-view exception.
    FrameLayout rootFrame = (FrameLayout) rootView;

    // id holds the lookup in progress so a missing view can be reported by its resource name.
    int id;
    // Each step stores the id first and then breaks out of this labeled block on null. The block's
    // only normal exit is the return, so any code after the block runs only when a view was
    // absent. Lookups run in the order below, so only the first missing id is reported. If
    // tvBindQQ and tvUID are both absent, id still holds R.id.tvBindQQ at the break, and the
    // message names tvBindQQ only.
    missingId: {
      id = R.id.ivPass;
      ImageView ivPass = ViewBindings.findChildViewById(rootView, id);
      if (ivPass == null) {
        break missingId;
      }

      id = R.id.ivPhone;
      ImageView ivPhone = ViewBindings.findChildViewById(rootView, id);
      if (ivPhone == null) {
        break missingId;
      }

      id = R.id.ivQQ;
      ImageView ivQQ = ViewBindings.findChildViewById(rootView, id);
      if (ivQQ == null) {
        break missingId;
      }

      id = R.id.ivWeChat;
      ImageView ivWeChat = ViewBindings.findChildViewById(rootView, id);
      if (ivWeChat == null) {
        break missingId;
      }

      id = R.id.rlPassword;
      RelativeLayout rlPassword = ViewBindings.findChildViewById(rootView, id);
      if (rlPassword == null) {
        break missingId;
      }

      id = R.id.rlPhone;
      RelativeLayout rlPhone = ViewBindings.findChildViewById(rootView, id);
      if (rlPhone == null) {
        break missingId;
      }

      id = R.id.rlQQ;
      RelativeLayout rlQQ = ViewBindings.findChildViewById(rootView, id);
      if (rlQQ == null) {
        break missingId;
      }

      id = R.id.rlWeChat;
      RelativeLayout rlWeChat = ViewBindings.findChildViewById(rootView, id);
      if (rlWeChat == null) {
        break missingId;
      }

      id = R.id.tvBindPhone;
      TextView tvBindPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvBindPhone == null) {
        break missingId;
      }

      id = R.id.tvBindQQ;
      TextView tvBindQQ = ViewBindings.findChildViewById(rootView, id);
      if (tvBindQQ == null) {
        break missingId;
      }

      id = R.id.tvBindWeChat;
      TextView tvBindWeChat = ViewBindings.findChildViewById(rootView, id);
      if (tvBindWeChat == null) {
        break missingId;
      }

      id = R.id.tvModifyPass;
      TextView tvModifyPass = ViewBindings.findChildViewById(rootView, id);
      if (tvModifyPass == null) {
        break missingId;
      }

      id = R.id.tvModifyPhone;
      TextView tvModifyPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvModifyPhone == null) {
        break missingId;
      }

      id = R.id.tvPass;
      TextView tvPass = ViewBindings.findChildViewById(rootView, id);
      if (tvPass == null) {
        break missingId;
      }

      id = R.id.tvPhone;
      TextView tvPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvPhone == null) {
        break missingId;
      }

      id = R.id.tvPhoneLabel;
      TextView tvPhoneLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneLabel == null) {
        break missingId;
      }

      id = R.id.tvQQ;
      TextView tvQQ = ViewBindings.findChildViewById(rootView, id);
      if (tvQQ == null) {
        break missingId;
      }

      id = R.id.tvUID;
      TextView tvUID = ViewBindings.findChildViewById(rootView, id);
      if (tvUID == null) {
        break missingId;
      }

      id = R.id.tvUnBindPhone;
      TextView tvUnBindPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvUnBindPhone == null) {
        break missingId;
      }

      id = R.id.tvUnBindQQ;
      TextView tvUnBindQQ = ViewBindings.findChildViewById(rootView, id);
      if (tvUnBindQQ == null) {
        break missingId;
      }

      id = R.id.tvUnBindWeChat;
      TextView tvUnBindWeChat = ViewBindings.findChildViewById(rootView, id);
      if (tvUnBindWeChat == null) {
        break missingId;
      }

      id = R.id.tvWeChat;
      TextView tvWeChat = ViewBindings.findChildViewById(rootView, id);
      if (tvWeChat == null) {
        break missingId;
      }

      // rootFrame is passed twice, once for the private root and once for the public rootFrame
      // field.
      return new AccountManagerBinding(rootFrame, rootFrame, ivPass, ivPhone, ivQQ,
          ivWeChat, rlPassword, rlPhone, rlQQ, rlWeChat, tvBindPhone, tvBindQQ, tvBindWeChat,
          tvModifyPass, tvModifyPhone, tvPass, tvPhone, tvPhoneLabel, tvQQ, tvUID, tvUnBindPhone,
          tvUnBindQQ, tvUnBindWeChat, tvWeChat);
    }
    // Resolves the stored int to its full package:type/entry name, such as one ending in
    // id/tvBindQQ, for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is unchecked and thrown during bind, so a layout that lacks a view fails at
    // inflation rather than when a field is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
