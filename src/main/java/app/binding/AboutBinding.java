/*
 * Holds typed references to the views of R.layout.activity_about. Either inflate overload inflates
 * that layout and hands the root to bind. bind looks up each required child id in a fixed order
 * and builds the binding only if every lookup succeeds. Otherwise it throws a NullPointerException
 * naming the first missing id. The resulting object is immutable, and the root is reached through
 * getRoot.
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

public final class AboutBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView appVersion;

  @NonNull
  public final RelativeLayout checkUpdateItem;

  @NonNull
  public final TextView privacyPolicy;

  @NonNull
  public final TextView redDotView;

  @NonNull
  public final TextView userAgreement;

  private AboutBinding(@NonNull LinearLayout rootView, @NonNull TextView appVersion,
      @NonNull RelativeLayout checkUpdateItem, @NonNull ImageView ivLogo,
      @NonNull TextView privacyPolicy, @NonNull TextView redDotView,
      @NonNull TextView userAgreement) {
    this.rootView = rootView;
    this.appVersion = appVersion;
    this.checkUpdateItem = checkUpdateItem;
    this.privacyPolicy = privacyPolicy;
    this.redDotView = redDotView;
    this.userAgreement = userAgreement;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent-derived layout params and is not
    // attached to any view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Always inflates with attachToRoot false and attaches by hand below, so the returned view is
    // the layout's own root rather than parent. parent is still passed so that its layout params
    // apply. When attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each lookup stores its id in id before searching, so after a break the variable holds
    // exactly the id that failed. For example, if appVersionVew is found but itemCheckUpdate is
    // not, id ends as R.id.itemCheckUpdate and the message names that id.
    missingId: {
      id = R.id.appVersionVew;
      TextView appVersion = ViewBindings.findChildViewById(rootView, id);
      if (appVersion == null) {
        break missingId;
      }

      id = R.id.itemCheckUpdate;
      RelativeLayout checkUpdateItem = ViewBindings.findChildViewById(rootView, id);
      if (checkUpdateItem == null) {
        break missingId;
      }

      id = R.id.ivLogo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.tvPrivacyPolicy;
      TextView privacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicy == null) {
        break missingId;
      }

      id = R.id.redDotView;
      TextView redDotView = ViewBindings.findChildViewById(rootView, id);
      if (redDotView == null) {
        break missingId;
      }

      id = R.id.tvUserAgreement;
      TextView userAgreement = ViewBindings.findChildViewById(rootView, id);
      if (userAgreement == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; a root of any other class throws
      // ClassCastException here, even after every child was found.
      return new AboutBinding((LinearLayout) rootView, appVersion, checkUpdateItem, ivLogo,
          privacyPolicy, redDotView, userAgreement);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
