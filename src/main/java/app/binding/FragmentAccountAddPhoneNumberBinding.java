/*
 * Binds the fragment_account_add_phone_number layout to typed references for its button, loading,
 * mask, phone entry and scroll views. Unlike the two activity bindings it offers only the
 * three-argument inflate, so a caller must state the parent and whether to attach. bind checks
 * each id in sequence, returns a binding only when all are found, and otherwise throws a
 * NullPointerException naming the first absent id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.midero.homeschool.view.EditTextWithDel;

import net.yiqijiao.zxb.R;

public final class FragmentAccountAddPhoneNumberBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnOk;

  @NonNull
  public final FrameLayout btnOkLayout;

  @NonNull
  public final ProgressBar loadingView;

  @NonNull
  public final View maskView;

  @NonNull
  public final EditTextWithDel phoneNumberView;

  @NonNull
  public final ScrollView scrollView;

  /**
   * Parameters follow bind's lookup order; the two EditTextWithDel arguments and several TextView
   * arguments share types, so a reordering not mirrored in bind would swap views without a compile
   * error.
   */
  private FragmentAccountAddPhoneNumberBinding(@NonNull FrameLayout rootView,
      @NonNull TextView btnOk, @NonNull FrameLayout btnOkLayout, @NonNull TextView btnVerify,
      @NonNull EditTextWithDel etVerifyView, @NonNull LinearLayout llVerifyView,
      @NonNull ProgressBar loadingView, @NonNull View maskView, @NonNull TextView pageTitleView,
      @NonNull LinearLayout phoneLayout, @NonNull EditTextWithDel phoneNumberView,
      @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.btnOkLayout = btnOkLayout;
    this.loadingView = loadingView;
    this.maskView = maskView;
    this.phoneNumberView = phoneNumberView;
    this.scrollView = scrollView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false; inflating with attachToRoot false keeps
   * the returned view as the layout's own root, which bind then casts to FrameLayout.
   */
  @NonNull
  public static FragmentAccountAddPhoneNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_account_add_phone_number, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAccountAddPhoneNumberBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.btnOk;
      TextView btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.btnOkLayout;
      FrameLayout btnOkLayout = ViewBindings.findChildViewById(rootView, id);
      if (btnOkLayout == null) {
        break missingId;
      }

      // btn_verify, et_verify_view, llVerifyView, pageTitleView and phone_layout are required by
      // bind even though no public field exposes them.
      id = R.id.btn_verify;
      TextView btnVerify = ViewBindings.findChildViewById(rootView, id);
      if (btnVerify == null) {
        break missingId;
      }

      id = R.id.et_verify_view;
      EditTextWithDel etVerifyView = ViewBindings.findChildViewById(rootView, id);
      if (etVerifyView == null) {
        break missingId;
      }

      id = R.id.llVerifyView;
      LinearLayout llVerifyView = ViewBindings.findChildViewById(rootView, id);
      if (llVerifyView == null) {
        break missingId;
      }

      id = R.id.loadingView;
      ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.maskView;
      View maskView = ViewBindings.findChildViewById(rootView, id);
      if (maskView == null) {
        break missingId;
      }

      id = R.id.pageTitleView;
      TextView pageTitleView = ViewBindings.findChildViewById(rootView, id);
      if (pageTitleView == null) {
        break missingId;
      }

      id = R.id.phone_layout;
      LinearLayout phoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneLayout == null) {
        break missingId;
      }

      id = R.id.phoneNumberView;
      EditTextWithDel phoneNumberView = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberView == null) {
        break missingId;
      }

      // The scrollView id is taken from the com.daasuu.bl R class; the lookup succeeds only if a
      // view under the root carries that integer id.
      id = com.daasuu.bl.R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeed; the root cast throws ClassCastException if
      // the layout's top element is not a FrameLayout.
      return new FragmentAccountAddPhoneNumberBinding((FrameLayout) rootView, btnOk, btnOkLayout,
          btnVerify, etVerifyView, llVerifyView, loadingView, maskView, pageTitleView, phoneLayout,
          phoneNumberView, scrollView);
    }
    // With maskView absent but everything before it present, id still holds R.id.maskView when the
    // block is left, so the message names that resource, and pageTitleView and later ids are never
    // searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
