/*
 * Wraps the date-selection layout so callers reach its views through typed fields instead of
 * repeated lookups. inflate builds the view tree and hands its root to bind, and bind can also be
 * called directly on a tree built elsewhere. bind looks up six required children by id in a fixed
 * order and builds the binding only when all are present; otherwise it throws, naming the first id
 * it could not find. The root must be a LinearLayout because bind casts it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.kizitonwose.calendarview.CalendarView;

import net.yiqijiao.zxb.R;

public final class DateSelectBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnOk;

  @NonNull
  public final CalendarView calendarView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final TextView tvDateCount;

  @NonNull
  public final TextView tvTitle;

  private DateSelectBinding(@NonNull LinearLayout rootView, @NonNull TextView btnOk,
      @NonNull CalendarView calendarView, @NonNull ImageView ivBack, @NonNull TextView tvCancel,
      @NonNull TextView tvDateCount, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.calendarView = calendarView;
    this.ivBack = ivBack;
    this.tvDateCount = tvDateCount;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The layout is inflated with attachToParent false, so parent only supplies fitting
   * LayoutParams; the add happens below, and only on request. parent must therefore be non-null
   * whenever attachToParent is true.
   */
  @NonNull
  public static DateSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_date_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DateSelectBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Each failed lookup breaks out of this block to the throw below; only the return at its end
    // leaves the method normally. tvCancel is required here like the other five.
    missingId: {
      id = R.id.btnOk;
      TextView btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.calendarView;
      CalendarView calendarView = ViewBindings.findChildViewById(rootView, id);
      if (calendarView == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.tvCancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tvDateCount;
      TextView tvDateCount = ViewBindings.findChildViewById(rootView, id);
      if (tvDateCount == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new DateSelectBinding((LinearLayout) rootView, btnOk, calendarView, ivBack, tvCancel,
          tvDateCount, tvTitle);
    }
    // getResourceName turns the int id into a readable name of the form package:id/entry, for
    // example net.yiqijiao.zxb:id/tvCancel, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
