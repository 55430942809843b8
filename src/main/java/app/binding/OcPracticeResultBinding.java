/*
 * Binds the practice-result screen: a ConstraintLayout root with a ScrollView and its content
 * layout, a top ImageView, title and statistic labels, a LinearLayout named expressionListLayout,
 * and a bottom RelativeLayout with two TextView buttons. inflate without a parent delegates to the
 * full inflate, which builds the layout and passes the root to bind. bind checks fourteen ids in
 * turn and throws at the first absent one, naming it; only when all exist does it cast the root
 * and construct the binding. Eleven of the found views become public fields, alongside the root
 * from getRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import net.yiqijiao.zxb.R;

/**
 * A view binding class for the layout [R.layout.activity_oc_practice_result] resource file.
 */
public final class OcPracticeResultBinding {
  /**
   * Returned by getRoot; it is the same object passed to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout answerDesInfoView;

  @NonNull
  public final RelativeLayout bottomBtnLayout;

  @NonNull
  public final TextView btnPracticeOneMore;

  @NonNull
  public final TextView btnPracticeResultDone;

  @NonNull
  public final RelativeLayout contentTopRoundView;

  @NonNull
  public final LinearLayout expressionListLayout;

  @NonNull
  public final TextView practiceNameView;

  @NonNull
  public final TextView practiceTotalNumView;

  @NonNull
  public final TextView practiceUseTimeView;

  @NonNull
  public final TextView title1View;

  @NonNull
  public final ImageView topAnimView;

  private OcPracticeResultBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout answerDesInfoView, @NonNull RelativeLayout bottomBtnLayout,
      @NonNull TextView btnPracticeOneMore, @NonNull TextView btnPracticeResultDone,
      @NonNull RelativeLayout contentTopRoundView, @NonNull LinearLayout expressionListLayout,
      @NonNull TextView practiceNameView, @NonNull TextView practiceTotalNumView,
      @NonNull TextView practiceUseTimeView, @NonNull ConstraintLayout scrollContentLayout,
      @NonNull ScrollView scrollContentView, @NonNull TextView title1View,
      @NonNull TextView title2View, @NonNull ImageView topAnimView) {
    this.rootView = rootView;
    this.answerDesInfoView = answerDesInfoView;
    this.bottomBtnLayout = bottomBtnLayout;
    this.btnPracticeOneMore = btnPracticeOneMore;
    this.btnPracticeResultDone = btnPracticeResultDone;
    this.contentTopRoundView = contentTopRoundView;
    this.expressionListLayout = expressionListLayout;
    this.practiceNameView = practiceNameView;
    this.practiceTotalNumView = practiceTotalNumView;
    this.practiceUseTimeView = practiceUseTimeView;
    this.title1View = title1View;
    this.topAnimView = topAnimView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OcPracticeResultBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload for callers with no parent: the root is neither given parent-based
    // LayoutParams nor attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OcPracticeResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With parent passed but attachToParent false, the inflater only derives LayoutParams from
    // parent; the add below runs only when asked, and then parent must be non-null.
    View root = inflater.inflate(R.layout.activity_oc_practice_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findChildViewById searches the views beneath rootView, so views nested inside
   * scrollContentView are found as well. The order follows the field names, answerDesInfoView
   * first and topAnimView last, and the first miss decides the error.
   */
  @NonNull
  public static OcPracticeResultBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.answerDesInfoView;
      ConstraintLayout answerDesInfoView = ViewBindings.findChildViewById(rootView, id);
      if (answerDesInfoView == null) {
        break missingId;
      }

      id = R.id.bottomBtnLayout;
      RelativeLayout bottomBtnLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomBtnLayout == null) {
        break missingId;
      }

      id = R.id.btnPracticeOneMore;
      TextView btnPracticeOneMore = ViewBindings.findChildViewById(rootView, id);
      if (btnPracticeOneMore == null) {
        break missingId;
      }

      id = R.id.btnPracticeResultDone;
      TextView btnPracticeResultDone = ViewBindings.findChildViewById(rootView, id);
      if (btnPracticeResultDone == null) {
        break missingId;
      }

      id = R.id.contentTopRoundView;
      RelativeLayout contentTopRoundView = ViewBindings.findChildViewById(rootView, id);
      if (contentTopRoundView == null) {
        break missingId;
      }

      id = R.id.expressionListLayout;
      LinearLayout expressionListLayout = ViewBindings.findChildViewById(rootView, id);
      if (expressionListLayout == null) {
        break missingId;
      }

      id = R.id.practiceNameView;
      TextView practiceNameView = ViewBindings.findChildViewById(rootView, id);
      if (practiceNameView == null) {
        break missingId;
      }

      id = R.id.practiceTotalNumView;
      TextView practiceTotalNumView = ViewBindings.findChildViewById(rootView, id);
      if (practiceTotalNumView == null) {
        break missingId;
      }

      id = R.id.practiceUseTimeView;
      TextView practiceUseTimeView = ViewBindings.findChildViewById(rootView, id);
      if (practiceUseTimeView == null) {
        break missingId;
      }

      id = R.id.scrollContentLayout;
      ConstraintLayout scrollContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (scrollContentLayout == null) {
        break missingId;
      }

      id = R.id.scrollContentView;
      ScrollView scrollContentView = ViewBindings.findChildViewById(rootView, id);
      if (scrollContentView == null) {
        break missingId;
      }

      id = R.id.title1View;
      TextView title1View = ViewBindings.findChildViewById(rootView, id);
      if (title1View == null) {
        break missingId;
      }

      id = R.id.title2View;
      TextView title2View = ViewBindings.findChildViewById(rootView, id);
      if (title2View == null) {
        break missingId;
      }

      id = R.id.topAnimView;
      ImageView topAnimView = ViewBindings.findChildViewById(rootView, id);
      if (topAnimView == null) {
        break missingId;
      }

      // The cast is the last check: a root of another type passes all fourteen lookups and then
      // throws ClassCastException here.
      return new OcPracticeResultBinding((ConstraintLayout) rootView, answerDesInfoView,
          bottomBtnLayout, btnPracticeOneMore, btnPracticeResultDone, contentTopRoundView,
          expressionListLayout, practiceNameView, practiceTotalNumView, practiceUseTimeView,
          scrollContentLayout, scrollContentView, title1View, title2View, topAnimView);
    }
    // id was left at the failed lookup, so for a missing title2View the message ends with the
    // resource name of title2View.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
