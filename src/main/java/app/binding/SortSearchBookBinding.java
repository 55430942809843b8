/*
 * Binds the sort-search book screen. inflate creates the tree from its layout and hands it to
 * bind, which checks fourteen children in a fixed order, casts each one and passes them all to the
 * private constructor. The constructor keeps the RelativeLayout root, returned by getRoot, plus
 * public fields for the empty-state stub, the search field, the past-section views, the swipe
 * refresh layout and four text views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.midero.homeschool.view.CompatSwipeRefreshLayout;
import com.midero.homeschool.view.EditTextWithDel;

import net.yiqijiao.zxb.R;

import androidx.viewbinding.ViewBindings;

public final class SortSearchBookBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * bind must run before this stub is inflated. An inflated ViewStub leaves the tree, so its id
   * can no longer be found there.
   */
  @NonNull
  public final ViewStub emptyView;

  /**
   * Cast to EditTextWithDel in bind; a different view class under etSearch throws
   * ClassCastException.
   */
  @NonNull
  public final EditTextWithDel etSearch;

  @NonNull
  public final LinearLayout llPast;

  @NonNull
  public final RelativeLayout rlPast;

  @NonNull
  public final CompatSwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvCategory;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final TextView tvPastTitle;

  /**
   * Parameters follow the lookup order in bind. Adding or removing a view means changing this
   * list, the lookups and the final constructor call together.
   */
  private SortSearchBookBinding(@NonNull RelativeLayout rootView, @NonNull ViewStub emptyView,
      @NonNull EditTextWithDel etSearch, @NonNull RelativeLayout headBarLayout,
      @NonNull View headSpanLineView, @NonNull ImageView ivPast, @NonNull ImageView ivRight,
      @NonNull LinearLayout llPast, @NonNull LinearLayout llSearch,
      @NonNull RelativeLayout rlPast,
      @NonNull CompatSwipeRefreshLayout swipeRefreshLayout, @NonNull TextView tvCancel,
      @NonNull TextView tvCategory, @NonNull TextView tvCount, @NonNull TextView tvPastTitle) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.etSearch = etSearch;
    this.llPast = llPast;
    this.rlPast = rlPast;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.tvCancel = tvCancel;
    this.tvCategory = tvCategory;
    this.tvCount = tvCount;
    this.tvPastTitle = tvPastTitle;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SortSearchBookBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is unattached and gets no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SortSearchBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes layout params here; attachment happens through addView below. A true
    // attachToParent with a null parent throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_sort_search_book, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SortSearchBookBinding bind(@NonNull View rootView) {
    // Stops at the first missing child and reports its resource name.
    int id;
    // The first missing child ends the search with id still set. For example, if emptyView and
    // etSearch are found but head_bar_layout is absent, the message ends with id/head_bar_layout.
    missingId: {
      id = R.id.emptyView;
      ViewStub emptyView = (ViewStub) ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.etSearch;
      EditTextWithDel etSearch = (EditTextWithDel) ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.head_bar_layout;
      RelativeLayout headBarLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (headBarLayout == null) {
        break missingId;
      }

      // No cast, so any view class with head_span_line_view passes this check.
      id = R.id.head_span_line_view;
      View headSpanLineView = ViewBindings.findChildViewById(rootView, id);
      if (headSpanLineView == null) {
        break missingId;
      }

      id = R.id.iv_past;
      ImageView ivPast = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivPast == null) {
        break missingId;
      }

      id = R.id.iv_right;
      ImageView ivRight = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivRight == null) {
        break missingId;
      }

      id = R.id.llPast;
      LinearLayout llPast = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llPast == null) {
        break missingId;
      }

      id = R.id.llSearch;
      LinearLayout llSearch = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llSearch == null) {
        break missingId;
      }

      id = R.id.rlPast;
      RelativeLayout rlPast = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlPast == null) {
        break missingId;
      }

      // A view under swipeRefreshLayout that is not a CompatSwipeRefreshLayout throws
      // ClassCastException, not the missing-view error.
      id = R.id.swipeRefreshLayout;
      CompatSwipeRefreshLayout swipeRefreshLayout = (CompatSwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.tvCancel;
      TextView tvCancel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tvCategory;
      TextView tvCategory = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCategory == null) {
        break missingId;
      }

      id = R.id.tvCount;
      TextView tvCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      id = R.id.tvPastTitle;
      TextView tvPastTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvPastTitle == null) {
        break missingId;
      }

      // All fourteen locals are non-null here. The root must be a RelativeLayout, or this cast
      // throws ClassCastException.
      return new SortSearchBookBinding((RelativeLayout) rootView, emptyView, etSearch,
          headBarLayout, headSpanLineView, ivPast, ivRight, llPast, llSearch, rlPast,
          swipeRefreshLayout, tvCancel, tvCategory, tvCount, tvPastTitle);
    }
    // Turns the failed id into its package-qualified resource name, such as one ending in
    // id/tvCount, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
