/*
 * Gives typed access to the views of the activity_set_not_login_grade layout: a continue button
 * and twelve grade checkboxes, plus nine other views that must also be present. Inflation passes
 * the new tree to bind, which looks up twenty-two views by id in a fixed order. bind throws a
 * NullPointerException naming the first id it cannot find; otherwise it constructs the binding.
 * Only the continue button and the checkboxes are kept as fields beside the root. The remaining
 * nine views (one image view, four text views, three grid layouts and one linear layout) must
 * exist but are not exposed.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.gridlayout.widget.GridLayout;

import net.yiqijiao.zxb.R;
import androidx.viewbinding.ViewBindings;

public final class SetNotLoginGradeBinding {
  /**
   * The ConstraintLayout that bind was given. Each field below is a view found somewhere under it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnContinueView;

  /**
   * Checkbox fields are declared in text order of their names, so cbGrade10 to cbGrade12 sit
   * between cbGrade1 and cbGrade2. The numeric suffix, not the position, identifies each one.
   */
  @NonNull
  public final CheckBox cbGrade1;

  @NonNull
  public final CheckBox cbGrade10;

  @NonNull
  public final CheckBox cbGrade11;

  @NonNull
  public final CheckBox cbGrade12;

  @NonNull
  public final CheckBox cbGrade2;

  @NonNull
  public final CheckBox cbGrade3;

  @NonNull
  public final CheckBox cbGrade4;

  @NonNull
  public final CheckBox cbGrade5;

  @NonNull
  public final CheckBox cbGrade6;

  @NonNull
  public final CheckBox cbGrade7;

  @NonNull
  public final CheckBox cbGrade8;

  @NonNull
  public final CheckBox cbGrade9;

  /**
   * Arguments follow the same order as the fields: 1, 10, 11, 12, then 2 through 9. All twelve
   * share the CheckBox type, so swapping two of them would still compile but would bind the wrong
   * boxes.
   */
  private SetNotLoginGradeBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnContinueView, @NonNull CheckBox cbGrade1, @NonNull CheckBox cbGrade10,
      @NonNull CheckBox cbGrade11, @NonNull CheckBox cbGrade12, @NonNull CheckBox cbGrade2,
      @NonNull CheckBox cbGrade3, @NonNull CheckBox cbGrade4, @NonNull CheckBox cbGrade5,
      @NonNull CheckBox cbGrade6, @NonNull CheckBox cbGrade7, @NonNull CheckBox cbGrade8,
      @NonNull CheckBox cbGrade9, @NonNull ImageView iconView,
      @NonNull GridLayout juniorContentView, @NonNull TextView juniorView,
      @NonNull GridLayout primaryContentView, @NonNull LinearLayout primaryLevelLayoutView,
      @NonNull TextView primaryLevelView, @NonNull GridLayout seniorContentView,
      @NonNull TextView seniorView, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.btnContinueView = btnContinueView;
    this.cbGrade1 = cbGrade1;
    this.cbGrade10 = cbGrade10;
    this.cbGrade11 = cbGrade11;
    this.cbGrade12 = cbGrade12;
    this.cbGrade2 = cbGrade2;
    this.cbGrade3 = cbGrade3;
    this.cbGrade4 = cbGrade4;
    this.cbGrade5 = cbGrade5;
    this.cbGrade6 = cbGrade6;
    this.cbGrade7 = cbGrade7;
    this.cbGrade8 = cbGrade8;
    this.cbGrade9 = cbGrade9;
  }

  /**
   * Returns the ConstraintLayout that was given to bind.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetNotLoginGradeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetNotLoginGradeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so the returned view is the layout root. If attachToParent is true,
    // parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.activity_set_not_login_grade, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetNotLoginGradeBinding bind(@NonNull View rootView) {
    // id tracks the current lookup, so the error after the block can name the view that was
    // missing.
    int id;
    // Breaking out of this block is the only way to reach the error path. Finishing it ends in a
    // return.
    missingId: {
      id = R.id.btnContinueView;
      TextView btnContinueView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (btnContinueView == null) {
        break missingId;
      }

      // The checkboxes are looked up in the same 1, 10, 11, 12, 2 order. If both cbGrade10 and
      // cbGrade2 were absent, the error would name cbGrade10, because it is looked up first.
      id = R.id.cbGrade1;
      CheckBox cbGrade1 = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (cbGrade1 == null) {
        break missingId;
      }

      id = R.id.cbGrade10;
      CheckBox cbGrade10 = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (cbGrade10 == null) {
        break missingId;
      }

      id = R.id.cbGrade11;
      CheckBox cbGrade11 = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (cbGrade11 == null) {
        break missingId;
      }

      id = R.id.cbGrade12;
      CheckBox cbGrade12 = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (cbGrade12 == null) {
        break missingId;
      }

      id = R.id.cbGrade2;
      CheckBox cbGrade2 = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (cbGrade2 == null) {
        break missingId;
      }

      id = R.id.cbGrade3;
      CheckBox cbGrade3 = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (cbGrade3 == null) {
        break missingId;
      }

      id = R.id.cbGrade4;
      CheckBox cbGrade4 = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (cbGrade4 == null) {
        break missingId;
      }

      id = R.id.cbGrade5;
      CheckBox cbGrade5 = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (cbGrade5 == null) {
        break missingId;
      }

      id = R.id.cbGrade6;
      CheckBox cbGrade6 = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (cbGrade6 == null) {
        break missingId;
      }

      id = R.id.cbGrade7;
      CheckBox cbGrade7 = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (cbGrade7 == null) {
        break missingId;
      }

      id = R.id.cbGrade8;
      CheckBox cbGrade8 = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (cbGrade8 == null) {
        break missingId;
      }

      id = R.id.cbGrade9;
      CheckBox cbGrade9 = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (cbGrade9 == null) {
        break missingId;
      }

      // The remaining nine lookups are presence checks only. Each must succeed, yet none of these
      // views is stored in a field.
      id = R.id.iconView;
      ImageView iconView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.juniorContentView;
      // A view with this id must be an androidx GridLayout. A platform GridLayout or any other
      // type fails this cast with ClassCastException.
      GridLayout juniorContentView = (GridLayout) ViewBindings.findChildViewById(rootView, id);
      if (juniorContentView == null) {
        break missingId;
      }

      id = R.id.juniorView;
      TextView juniorView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (juniorView == null) {
        break missingId;
      }

      id = R.id.primaryContentView;
      GridLayout primaryContentView = (GridLayout) ViewBindings.findChildViewById(rootView, id);
      if (primaryContentView == null) {
        break missingId;
      }

      id = R.id.primaryLevelLayoutView;
      LinearLayout primaryLevelLayoutView = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (primaryLevelLayoutView == null) {
        break missingId;
      }

      id = R.id.primaryLevelView;
      TextView primaryLevelView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (primaryLevelView == null) {
        break missingId;
      }

      id = R.id.seniorContentView;
      GridLayout seniorContentView = (GridLayout) ViewBindings.findChildViewById(rootView, id);
      if (seniorContentView == null) {
        break missingId;
      }

      id = R.id.seniorView;
      TextView seniorView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (seniorView == null) {
        break missingId;
      }

      id = R.id.titleView;
      TextView titleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // The root cast requires a ConstraintLayout. Any other root type throws ClassCastException
      // here rather than the missing-view error.
      return new SetNotLoginGradeBinding((ConstraintLayout) rootView, btnContinueView, cbGrade1,
          cbGrade10, cbGrade11, cbGrade12, cbGrade2, cbGrade3, cbGrade4, cbGrade5, cbGrade6,
          cbGrade7, cbGrade8, cbGrade9, iconView, juniorContentView, juniorView, primaryContentView,
          primaryLevelLayoutView, primaryLevelView, seniorContentView, seniorView, titleView);
    }
    // Every break leads here with id still set to the failed lookup. getResourceName turns that id
    // into the resource name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
