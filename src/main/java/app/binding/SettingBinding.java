/*
 * Binds the views of the activity_setting layout into typed fields, from either a new inflation or
 * an existing tree. bind looks up seven ids in order and throws a NullPointerException with the
 * first missing id's resource name. When all seven are found, every view except the
 * item_my_account_right_icon image view is stored on the binding next to the root.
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

import net.yiqijiao.zxb.R;
import androidx.viewbinding.ViewBindings;

public final class SettingBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnLoginOut;

  @NonNull
  public final RelativeLayout itemAbout;

  @NonNull
  public final RelativeLayout itemMyAccountManager;

  @NonNull
  public final RelativeLayout itemNotiSetting;

  @NonNull
  public final RelativeLayout itemResLockSetting;

  @NonNull
  public final TextView labelResLockSetting;

  /**
   * The image view argument is accepted but kept in no field; the other six views are stored as
   * given.
   */
  private SettingBinding(@NonNull LinearLayout rootView, @NonNull TextView btnLoginOut,
      @NonNull RelativeLayout itemAbout, @NonNull RelativeLayout itemMyAccountManager,
      @NonNull ImageView itemMyAccountRightIcon, @NonNull RelativeLayout itemNotiSetting,
      @NonNull RelativeLayout itemResLockSetting, @NonNull TextView labelResLockSetting) {
    this.rootView = rootView;
    this.btnLoginOut = btnLoginOut;
    this.itemAbout = itemAbout;
    this.itemMyAccountManager = itemMyAccountManager;
    this.itemNotiSetting = itemNotiSetting;
    this.itemResLockSetting = itemResLockSetting;
    this.labelResLockSetting = labelResLockSetting;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached, then added to parent only on request, so bind always sees the layout
    // root. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup and is still set after the labelled block, which is how
    // the error below knows which view failed.
    int id;
    missingId: {
      id = R.id.btnLoginOut;
      TextView btnLoginOut = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (btnLoginOut == null) {
        break missingId;
      }

      id = R.id.itemAbout;
      RelativeLayout itemAbout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (itemAbout == null) {
        break missingId;
      }

      id = R.id.itemMyAccountManager;
      RelativeLayout itemMyAccountManager = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (itemMyAccountManager == null) {
        break missingId;
      }

      // The resource id here is item_my_account_right_icon, so a failure at this lookup reports
      // that name in the message, not the camel-case local name.
      id = R.id.item_my_account_right_icon;
      ImageView itemMyAccountRightIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (itemMyAccountRightIcon == null) {
        break missingId;
      }

      id = R.id.itemNotiSetting;
      RelativeLayout itemNotiSetting = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (itemNotiSetting == null) {
        break missingId;
      }

      id = R.id.itemResLockSetting;
      RelativeLayout itemResLockSetting = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (itemResLockSetting == null) {
        break missingId;
      }

      id = R.id.labelResLockSetting;
      TextView labelResLockSetting = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelResLockSetting == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new SettingBinding((LinearLayout) rootView, btnLoginOut, itemAbout,
          itemMyAccountManager, itemMyAccountRightIcon, itemNotiSetting, itemResLockSetting,
          labelResLockSetting);
    }
    // Reached only through a break. For example, a missing itemAbout leaves id at R.id.itemAbout,
    // and the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
