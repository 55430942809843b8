/*
 * Wraps one calendar-style day cell: bind looks up the day label and the round background under a
 * FrameLayout root, then hands both to the private constructor, which keeps them as final fields.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.yiqijiao.zxb.R;

import androidx.viewbinding.ViewBindings;

public final class DayCellBinding {
  @NonNull
  public final TextView dayTextView;

  @NonNull
  public final View roundBackgroundView;

  private DayCellBinding(@NonNull FrameLayout rootView, @NonNull TextView dayTextView,
      @NonNull View roundBackgroundView) {
    this.dayTextView = dayTextView;
    this.roundBackgroundView = roundBackgroundView;
  }

  @NonNull
  public static DayCellBinding bind(@NonNull View rootView) {
    // Stops at the first missing child and reports its resource name.
    int id;
    // A break from this block carries id, the last id tried, to the throw below. For example, if
    // dayText is found but roundBgView is not, the message ends with id/roundBgView.
    missingId: {
      id = R.id.dayText;
      TextView dayTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dayTextView == null) {
        break missingId;
      }

      id = R.id.roundBgView;
      View roundBackgroundView = ViewBindings.findChildViewById(rootView, id);
      if (roundBackgroundView == null) {
        break missingId;
      }

      return new DayCellBinding((FrameLayout) rootView, dayTextView, roundBackgroundView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
