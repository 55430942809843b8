/*
 * Gives typed access to a month label and a year label under a LinearLayout root. There is only
 * bind, which finds both views by id and throws, naming the first one that is missing; the root is
 * not kept.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.yiqijiao.zxb.R;

public final class MonthYearBinding {
  @NonNull
  public final TextView monthText;

  @NonNull
  public final TextView yearText;

  private MonthYearBinding(@NonNull LinearLayout rootView, @NonNull TextView monthText,
      @NonNull TextView yearText) {
    this.monthText = monthText;
    this.yearText = yearText;
  }

  @NonNull
  public static MonthYearBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.monthText;
      TextView monthText = ViewBindings.findChildViewById(rootView, id);
      if (monthText == null) {
        break missingId;
      }

      id = R.id.yearText;
      TextView yearText = ViewBindings.findChildViewById(rootView, id);
      if (yearText == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout, or a ClassCastException is thrown even
      // when both labels exist.
      return new MonthYearBinding((LinearLayout) rootView, monthText, yearText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
