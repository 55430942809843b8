/*
 * Looks up the views of R.layout.fragment_account_password_layout once and keeps them in public
 * final fields, so callers reach them without further searches. inflate builds the view tree,
 * optionally adds it to a parent, and hands the root to bind. bind checks each required id in a
 * fixed order and either constructs the binding or throws an exception naming the first id it
 * could not find. A binding returned by bind therefore holds a non-null reference in every field,
 * and getRoot returns the same top view that bind received.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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

/**
 * Instances come only from bind, since the constructor is private; each one is tied to a single
 * inflated tree and never searches it again.
 */
public final class AccountPasswordLayoutBinding {
  /**
   * The layout's top view, cast from the View given to bind and returned unchanged by getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnOk;

  @NonNull
  public final FrameLayout btnOkLayout;

  @NonNull
  public final CheckBox btnPwdEye;

  @NonNull
  public final TextView codeFaqHintView;

  @NonNull
  public final EditTextWithDel etPwdView;

  @NonNull
  public final LinearLayout llPasswordView;

  @NonNull
  public final LinearLayout llVerifyView;

  @NonNull
  public final ProgressBar loadingView;

  @NonNull
  public final View mask;

  @NonNull
  public final TextView pageTitleView;

  @NonNull
  public final TextView phoneNumberView;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final LinearLayout subFunLayoutView;

  @NonNull
  public final TextView subFunTvLeftView;

  @NonNull
  public final TextView subFunTvRightView;

  private AccountPasswordLayoutBinding(@NonNull FrameLayout rootView, @NonNull TextView btnOk,
      @NonNull FrameLayout btnOkLayout, @NonNull CheckBox btnPwdEye,
      @NonNull TextView btnVerify, @NonNull TextView codeFaqHintView,
      @NonNull EditTextWithDel etPwdView, @NonNull EditTextWithDel etVerifyView,
      @NonNull LinearLayout llPasswordView, @NonNull LinearLayout llVerifyView,
      @NonNull ProgressBar loadingView, @NonNull View mask, @NonNull TextView pageTitleView,
      @NonNull TextView phoneNumberView, @NonNull ScrollView scrollView,
      @NonNull LinearLayout subFunLayoutView, @NonNull TextView subFunTvLeftView,
      @NonNull TextView subFunTvRightView) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.btnOkLayout = btnOkLayout;
    this.btnPwdEye = btnPwdEye;
    this.codeFaqHintView = codeFaqHintView;
    this.etPwdView = etPwdView;
    this.llPasswordView = llPasswordView;
    this.llVerifyView = llVerifyView;
    this.loadingView = loadingView;
    this.mask = mask;
    this.pageTitleView = pageTitleView;
    this.phoneNumberView = phoneNumberView;
    this.scrollView = scrollView;
    this.subFunLayoutView = subFunLayoutView;
    this.subFunTvLeftView = subFunTvLeftView;
    this.subFunTvRightView = subFunTvRightView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountPasswordLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToParent is false lets the inflater build layout params for the
    // root from parent but leaves the adding to the next step, so the root is added at most once.
    View root = inflater.inflate(R.layout.fragment_account_password_layout, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view inflated from this layout. The lookups go through
   * ViewBindings.findChildViewById, which searches below rootView and returns null when no view
   * carries the id.
   */
  @NonNull
  public static AccountPasswordLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // id is assigned before each lookup, so after a break it still holds the id that failed. For
    // example, if btnOk and btnOkLayout are found but btnPwdEye is not, id equals R.id.btnPwdEye
    // when control reaches the throw, and the later ids are never searched.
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

      id = R.id.btnPwdEye;
      CheckBox btnPwdEye = ViewBindings.findChildViewById(rootView, id);
      if (btnPwdEye == null) {
        break missingId;
      }

      id = R.id.btn_verify;
      TextView btnVerify = ViewBindings.findChildViewById(rootView, id);
      if (btnVerify == null) {
        break missingId;
      }

      id = R.id.codeFaqHintView;
      TextView codeFaqHintView = ViewBindings.findChildViewById(rootView, id);
      if (codeFaqHintView == null) {
        break missingId;
      }

      id = R.id.etPwdView;
      EditTextWithDel etPwdView = ViewBindings.findChildViewById(rootView, id);
      if (etPwdView == null) {
        break missingId;
      }

      id = R.id.et_verify_view;
      EditTextWithDel etVerifyView = ViewBindings.findChildViewById(rootView, id);
      if (etVerifyView == null) {
        break missingId;
      }

      id = R.id.llPasswordView;
      LinearLayout llPasswordView = ViewBindings.findChildViewById(rootView, id);
      if (llPasswordView == null) {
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

      id = R.id.mask;
      View mask = ViewBindings.findChildViewById(rootView, id);
      if (mask == null) {
        break missingId;
      }

      id = R.id.pageTitleView;
      TextView pageTitleView = ViewBindings.findChildViewById(rootView, id);
      if (pageTitleView == null) {
        break missingId;
      }

      id = R.id.phoneNumberView;
      TextView phoneNumberView = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberView == null) {
        break missingId;
      }

      // This id is read from com.daasuu.bl.R, not from net.yiqijiao.zxb.R, and the lookup matches
      // any view under rootView that carries that integer value.
      id = com.daasuu.bl.R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.subFunLayoutView;
      LinearLayout subFunLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (subFunLayoutView == null) {
        break missingId;
      }

      id = R.id.subFunTvLeftView;
      TextView subFunTvLeftView = ViewBindings.findChildViewById(rootView, id);
      if (subFunTvLeftView == null) {
        break missingId;
      }

      id = R.id.subFunTvRightView;
      TextView subFunTvRightView = ViewBindings.findChildViewById(rootView, id);
      if (subFunTvRightView == null) {
        break missingId;
      }

      // Reached only when every lookup found its view. The cast then requires the layout's top
      // view to be a FrameLayout, or a ClassCastException is thrown.
      return new AccountPasswordLayoutBinding((FrameLayout) rootView, btnOk, btnOkLayout, btnPwdEye,
          btnVerify, codeFaqHintView, etPwdView, etVerifyView, llPasswordView, llVerifyView,
          loadingView, mask, pageTitleView, phoneNumberView, scrollView, subFunLayoutView,
          subFunTvLeftView, subFunTvRightView);
    }
    // getResourceName turns the integer id into a name of the form package:id/entry, such as one
    // ending in id/btnPwdEye, so the message shows which layout entry is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, rather than returning null, means callers never receive a partly filled
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
