/*
 * Holds typed references to the views of the activity_modify_wrong_topic layout. The binding is
 * built either by inflating that layout or by binding a view tree that already exists. Both
 * inflate overloads end in bind, which looks up eleven views by id under the root. If any is
 * missing, bind throws a NullPointerException naming the first id it cannot find; otherwise it
 * passes them all to the private constructor. Six of those views are kept as public final fields,
 * along with the root; the other five are only checked for presence.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.midero.homeschool.view.AdmireImageView;

import net.yiqijiao.zxb.R;
import androidx.viewbinding.ViewBindings;

public final class ModifyWrongTopicBinding {
  /**
   * Root of the bound tree. bind casts the given view to RelativeLayout, so a root of any other
   * type throws ClassCastException before this field is set.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout addPicBtn;

  @NonNull
  public final RelativeLayout answerPicReviewLayout;

  @NonNull
  public final AdmireImageView answerPicReviewView;

  @NonNull
  public final EditText answerTxtEditView;

  @NonNull
  public final ImageView delPicBtn;

  @NonNull
  public final TextView saveBtnView;

  /**
   * Receives every view that bind looked up but stores only the root and six of them. The add
   * icon, hint, two define views and header bar cannot be reached through this binding.
   */
  private ModifyWrongTopicBinding(@NonNull RelativeLayout rootView, @NonNull ImageView addIcon,
      @NonNull RelativeLayout addPicBtn, @NonNull TextView addPicHint,
      @NonNull RelativeLayout answerPicReviewLayout, @NonNull AdmireImageView answerPicReviewView,
      @NonNull EditText answerTxtEditView, @NonNull TextView defineBtnBackView,
      @NonNull TextView defineTitleView, @NonNull ImageView delPicBtn,
      @NonNull LinearLayout headBarLayout, @NonNull TextView saveBtnView) {
    this.rootView = rootView;
    this.addPicBtn = addPicBtn;
    this.answerPicReviewLayout = answerPicReviewLayout;
    this.answerPicReviewView = answerPicReviewView;
    this.answerTxtEditView = answerTxtEditView;
    this.delPicBtn = delPicBtn;
    this.saveBtnView = saveBtnView;
  }

  /**
   * Returns the exact view that was given to bind.
   */
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the layout root gets no layout params from a parent and nothing is
   * attached.
   */
  @NonNull
  public static ModifyWrongTopicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModifyWrongTopicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params from parent without adding
    // the view. That way the call returns the layout root itself rather than the parent, and bind
    // receives the right view.
    View root = inflater.inflate(R.layout.activity_modify_wrong_topic, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModifyWrongTopicBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after any break it still names the view that was
    // not found.
    int id;
    // Each break out of this labelled block means one required view is missing. The method returns
    // normally only if every lookup succeeds and the constructor call is reached.
    missingId: {
      id = R.id.add_icon;
      // findChildViewById returns null when no matching view exists under the root. A view with
      // this id but a different type throws ClassCastException at the cast instead.
      ImageView addIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (addIcon == null) {
        break missingId;
      }

      id = R.id.addPicBtn;
      RelativeLayout addPicBtn = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (addPicBtn == null) {
        break missingId;
      }

      id = R.id.add_pic_hint;
      TextView addPicHint = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (addPicHint == null) {
        break missingId;
      }

      id = R.id.answerPicReviewLayout;
      RelativeLayout answerPicReviewLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (answerPicReviewLayout == null) {
        break missingId;
      }

      id = R.id.answerPicReviewView;
      AdmireImageView answerPicReviewView = (AdmireImageView) ViewBindings.findChildViewById(rootView, id);
      if (answerPicReviewView == null) {
        break missingId;
      }

      id = R.id.answerTxtEditView;
      EditText answerTxtEditView = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (answerTxtEditView == null) {
        break missingId;
      }

      id = R.id.defineBtnBackView;
      TextView defineBtnBackView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (defineBtnBackView == null) {
        break missingId;
      }

      id = R.id.defineTitleView;
      TextView defineTitleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (defineTitleView == null) {
        break missingId;
      }

      id = R.id.delPicBtn;
      ImageView delPicBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (delPicBtn == null) {
        break missingId;
      }

      id = R.id.head_bar_layout;
      LinearLayout headBarLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (headBarLayout == null) {
        break missingId;
      }

      id = R.id.saveBtnView;
      TextView saveBtnView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (saveBtnView == null) {
        break missingId;
      }

      // The root must be a RelativeLayout for this cast to succeed.
      return new ModifyWrongTopicBinding((RelativeLayout) rootView, addIcon, addPicBtn, addPicHint,
          answerPicReviewLayout, answerPicReviewView, answerTxtEditView, defineBtnBackView,
          defineTitleView, delPicBtn, headBarLayout, saveBtnView);
    }
    // getResourceName turns the numeric id into its full package:type/name resource name. For
    // example, a missing delete button is reported by the resource name of R.id.delPicBtn rather
    // than by a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
