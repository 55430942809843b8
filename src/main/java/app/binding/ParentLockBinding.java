/*
 * Binds the parent-lock screen, whose ConstraintLayout root holds a lock button view, a
 * SwitchCompat toggle, a TextView and a RelativeLayout. inflate builds the layout, attaches it if
 * asked, and calls bind, which requires all four ids and throws, naming the first one absent. Only
 * the lock view and the switch are exposed as fields, next to the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import net.yiqijiao.zxb.R;

public final class ParentLockBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as a plain View, so callers get View methods such as click listeners, and anything more
   * specific needs a cast.
   */
  @NonNull
  public final View btnLockView;

  @NonNull
  public final SwitchCompat parentLockSwitchView;

  private ParentLockBinding(@NonNull ConstraintLayout rootView, @NonNull View btnLockView,
      @NonNull RelativeLayout fragmentTargetView, @NonNull SwitchCompat parentLockSwitchView,
      @NonNull TextView parentLockView) {
    this.rootView = rootView;
    this.btnLockView = btnLockView;
    this.parentLockSwitchView = parentLockSwitchView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParentLockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParentLockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies LayoutParams here; attaching happens in the next step, and only when
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_parent_lock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParentLockBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.btnLockView;
      View btnLockView = ViewBindings.findChildViewById(rootView, id);
      if (btnLockView == null) {
        break missingId;
      }

      id = R.id.fragmentTargetView;
      RelativeLayout fragmentTargetView = ViewBindings.findChildViewById(rootView, id);
      if (fragmentTargetView == null) {
        break missingId;
      }

      id = R.id.parentLockSwitchView;
      SwitchCompat parentLockSwitchView = ViewBindings.findChildViewById(rootView, id);
      if (parentLockSwitchView == null) {
        break missingId;
      }

      id = R.id.parentLockView;
      TextView parentLockView = ViewBindings.findChildViewById(rootView, id);
      if (parentLockView == null) {
        break missingId;
      }

      // All four lookups succeeded; the cast still throws ClassCastException if the root is not a
      // ConstraintLayout.
      return new ParentLockBinding((ConstraintLayout) rootView, btnLockView, fragmentTargetView,
          parentLockSwitchView, parentLockView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
