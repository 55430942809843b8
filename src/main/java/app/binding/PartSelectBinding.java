/*
 * Binds the part-selection layout R.layout.activity_part_secect to typed fields. Inflation passes
 * the root to bind, which requires eight child views in order, from appbar to tvTitle, and throws
 * a NullPointerException naming the first absent id. On success the immutable binding exposes the
 * LinearLayout root and six of those views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.appbar.AppBarLayout;
import com.midero.homeschool.view.AdmireListView;

import net.yiqijiao.zxb.R;
import androidx.viewbinding.ViewBindings;

public final class PartSelectBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbAll;

  @NonNull
  public final AdmireListView lvContent;

  @NonNull
  public final TextView tvAuthor;

  @NonNull
  public final TextView tvOk;

  @NonNull
  public final TextView tvSelect;

  @NonNull
  public final TextView tvTitle;

  private PartSelectBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull CheckBox cbAll, @NonNull LinearLayout llTitle, @NonNull AdmireListView lvContent,
      @NonNull TextView tvAuthor, @NonNull TextView tvOk, @NonNull TextView tvSelect,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.cbAll = cbAll;
    this.lvContent = lvContent;
    this.tvAuthor = tvAuthor;
    this.tvOk = tvOk;
    this.tvSelect = tvSelect;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PartSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached, so parent serves only for layout params. Attaching is then
    // done with addView, which requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_part_secect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartSelectBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in declaration order and stop at the first null, so a failure reports only one
    // missing view even when several are absent.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.cbAll;
      CheckBox cbAll = ViewBindings.findChildViewById(rootView, id);
      if (cbAll == null) {
        break missingId;
      }

      id = R.id.llTitle;
      LinearLayout llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }

      id = R.id.lvContent;
      // findChildViewById is generic, so the layout's view with this id must be an AdmireListView
      // or a subclass, or the assignment throws ClassCastException.
      AdmireListView lvContent = ViewBindings.findChildViewById(rootView, id);
      if (lvContent == null) {
        break missingId;
      }

      id = R.id.tvAuthor;
      TextView tvAuthor = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthor == null) {
        break missingId;
      }

      id = R.id.tvOk;
      TextView tvOk = ViewBindings.findChildViewById(rootView, id);
      if (tvOk == null) {
        break missingId;
      }

      id = R.id.tvSelect;
      TextView tvSelect = ViewBindings.findChildViewById(rootView, id);
      if (tvSelect == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout to match the root field's type, so bind also fails when
      // it is handed a root of another class.
      return new PartSelectBinding((LinearLayout) rootView, appbar, cbAll, llTitle, lvContent,
          tvAuthor, tvOk, tvSelect, tvTitle);
    }
    // getResourceName turns the numeric id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
