/*
 * Binds the feedback editing layout. inflate builds R.layout.activity_faq_feedback_edit,
 * optionally adds it to a parent, and passes the root to bind. bind looks up every required id in
 * a fixed order, from bottomBtnLayout through sel_label_name_view, and stops at the first absent
 * one by throwing an exception that names it. When all lookups succeed, it casts the root to
 * RelativeLayout and passes the found views to the private constructor, which stores them in
 * public final fields. Callers then reach the EditText inputs, the BubbleLayout and the
 * CustomScrollView directly through those fields, without searching the tree again.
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
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.daasuu.bl.BubbleLayout;
import com.midero.homeschool.view.AdmireImageView;
import com.midero.homeschool.view.CustomScrollView;

import net.yiqijiao.zxb.R;

/**
 * One instance covers one inflated tree. The fields are final, so if a view in the tree is later
 * replaced, the binding still points at the old one.
 */
public final class FaqFeedbackEditBinding {
  /**
   * The top RelativeLayout of the layout, returned by getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout bottomBtnLayout;

  @NonNull
  public final TextView btnCommitView;

  @NonNull
  public final ImageView bubbleLayoutCloseView;

  @NonNull
  public final EditText faqContactInputView;

  @NonNull
  public final RelativeLayout faqContactLabelLayoutView;

  @NonNull
  public final TextView faqContactMustFlagView;

  @NonNull
  public final RelativeLayout faqDesLabelLayoutView;

  @NonNull
  public final TextView faqDesMustFlagView;

  @NonNull
  public final TextView faqDesTxtCountView;

  @NonNull
  public final EditText faqDesTxtInputView;

  @NonNull
  public final ImageView faqUploadImageBgView;

  @NonNull
  public final AdmireImageView faqUploadImageItemView;

  @NonNull
  public final ConstraintLayout faqUploadImageLabelLayoutView;

  @NonNull
  public final TextView faqUploadImageLabelView;

  @NonNull
  public final TextView faqUploadImageMustFlagView;

  @NonNull
  public final ImageView labelHelpBubbleIconView;

  @NonNull
  public final TextView labelHelpBubbleTxtView;

  /**
   * A BubbleLayout from the com.daasuu.bl library. labelHelpBubbleIconView, labelHelpBubbleTxtView
   * and bubbleLayoutCloseView are separate fields, each found by its own id rather than through
   * this view.
   */
  @NonNull
  public final BubbleLayout labelHelpBubbleView;

  @NonNull
  public final View scrollBottomSpanView;

  @NonNull
  public final CustomScrollView scrollView;

  @NonNull
  public final ImageView selLabelCancelView;

  @NonNull
  public final LinearLayout selLabelNameLayoutView;

  @NonNull
  public final TextView selLabelNameView;

  /**
   * The parameters follow the same order as the lookups in bind and the argument list there.
   * Adding a view means adding a lookup, a parameter in the matching position and an assignment;
   * arguments of the same type placed in the wrong slot would still compile.
   */
  private FaqFeedbackEditBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout bottomBtnLayout, @NonNull TextView btnCommitView,
      @NonNull ImageView bubbleLayoutCloseView, @NonNull EditText faqContactInputView,
      @NonNull RelativeLayout faqContactLabelLayoutView, @NonNull TextView faqContactLabelView,
      @NonNull TextView faqContactMustFlagView, @NonNull RelativeLayout faqDesLabelLayoutView,
      @NonNull TextView faqDesLabelView, @NonNull TextView faqDesMustFlagView,
      @NonNull TextView faqDesTxtCountView, @NonNull EditText faqDesTxtInputView,
      @NonNull ImageView faqUploadImageBgView, @NonNull AdmireImageView faqUploadImageItemView,
      @NonNull ConstraintLayout faqUploadImageLabelLayoutView,
      @NonNull TextView faqUploadImageLabelView, @NonNull TextView faqUploadImageMustFlagView,
      @NonNull ImageView labelHelpBubbleIconView, @NonNull TextView labelHelpBubbleTxtView,
      @NonNull BubbleLayout labelHelpBubbleView,
      @NonNull LinearLayoutCompat optListLayoutView, @NonNull View scrollBottomSpanView,
      @NonNull CustomScrollView scrollView, @NonNull ImageView selLabelCancelView,
      @NonNull LinearLayout selLabelNameLayoutView, @NonNull TextView selLabelNameView) {
    // Each field is written once here and never reassigned.
    this.rootView = rootView;
    this.bottomBtnLayout = bottomBtnLayout;
    this.btnCommitView = btnCommitView;
    this.bubbleLayoutCloseView = bubbleLayoutCloseView;
    this.faqContactInputView = faqContactInputView;
    this.faqContactLabelLayoutView = faqContactLabelLayoutView;
    this.faqContactMustFlagView = faqContactMustFlagView;
    this.faqDesLabelLayoutView = faqDesLabelLayoutView;
    this.faqDesMustFlagView = faqDesMustFlagView;
    this.faqDesTxtCountView = faqDesTxtCountView;
    this.faqDesTxtInputView = faqDesTxtInputView;
    this.faqUploadImageBgView = faqUploadImageBgView;
    this.faqUploadImageItemView = faqUploadImageItemView;
    this.faqUploadImageLabelLayoutView = faqUploadImageLabelLayoutView;
    this.faqUploadImageLabelView = faqUploadImageLabelView;
    this.faqUploadImageMustFlagView = faqUploadImageMustFlagView;
    this.labelHelpBubbleIconView = labelHelpBubbleIconView;
    this.labelHelpBubbleTxtView = labelHelpBubbleTxtView;
    this.labelHelpBubbleView = labelHelpBubbleView;
    this.scrollBottomSpanView = scrollBottomSpanView;
    this.scrollView = scrollView;
    this.selLabelCancelView = selLabelCancelView;
    this.selLabelNameLayoutView = selLabelNameLayoutView;
    this.selLabelNameView = selLabelNameView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FaqFeedbackEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root's layout_ attributes are not
    // turned into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FaqFeedbackEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always passed as false to the inflater; any attaching is done by the
    // explicit addView below, so the root is added at most once.
    View root = inflater.inflate(R.layout.activity_faq_feedback_edit, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the top view inflated from this layout; bind can also be called directly on
   * such a view when it was inflated elsewhere.
   */
  @NonNull
  public static FaqFeedbackEditBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Because the lookups run in order, a missing faq_contact_input_view is reported only after
    // bottomBtnLayout, btn_commit_view and bubblelayout_close_view have been found, and views
    // after it, such as scroll_view, are never searched.
    missingId: {
      id = R.id.bottomBtnLayout;
      // findChildViewById is generic, and its result is cast to the declared type on assignment. A
      // view with the right id but the wrong type therefore throws ClassCastException here instead
      // of breaking out of the block.
      RelativeLayout bottomBtnLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomBtnLayout == null) {
        break missingId;
      }

      // Ids in the layout are in snake_case while fields use camelCase; R.id.btn_commit_view ends
      // up in btnCommitView, so a search by id name will not find the field name.
      id = R.id.btn_commit_view;
      TextView btnCommitView = ViewBindings.findChildViewById(rootView, id);
      if (btnCommitView == null) {
        break missingId;
      }

      // The id spells bubblelayout in lowercase, while the field capitalises it as
      // bubbleLayoutCloseView.
      id = R.id.bubblelayout_close_view;
      ImageView bubbleLayoutCloseView = ViewBindings.findChildViewById(rootView, id);
      if (bubbleLayoutCloseView == null) {
        break missingId;
      }

      id = R.id.faq_contact_input_view;
      EditText faqContactInputView = ViewBindings.findChildViewById(rootView, id);
      if (faqContactInputView == null) {
        break missingId;
      }

      id = R.id.faq_contact_label_layout_view;
      RelativeLayout faqContactLabelLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (faqContactLabelLayoutView == null) {
        break missingId;
      }

      id = R.id.faq_contact_label_view;
      TextView faqContactLabelView = ViewBindings.findChildViewById(rootView, id);
      if (faqContactLabelView == null) {
        break missingId;
      }

      id = R.id.faq_contact_must_flag_view;
      TextView faqContactMustFlagView = ViewBindings.findChildViewById(rootView, id);
      if (faqContactMustFlagView == null) {
        break missingId;
      }

      id = R.id.faq_des_label_layout_view;
      RelativeLayout faqDesLabelLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (faqDesLabelLayoutView == null) {
        break missingId;
      }

      id = R.id.faq_des_label_view;
      TextView faqDesLabelView = ViewBindings.findChildViewById(rootView, id);
      if (faqDesLabelView == null) {
        break missingId;
      }

      id = R.id.faq_des_must_flag_view;
      TextView faqDesMustFlagView = ViewBindings.findChildViewById(rootView, id);
      if (faqDesMustFlagView == null) {
        break missingId;
      }

      id = R.id.faq_des_txt_count_view;
      TextView faqDesTxtCountView = ViewBindings.findChildViewById(rootView, id);
      if (faqDesTxtCountView == null) {
        break missingId;
      }

      id = R.id.faq_des_txt_input_view;
      EditText faqDesTxtInputView = ViewBindings.findChildViewById(rootView, id);
      if (faqDesTxtInputView == null) {
        break missingId;
      }

      id = R.id.faq_upload_image_bg_view;
      ImageView faqUploadImageBgView = ViewBindings.findChildViewById(rootView, id);
      if (faqUploadImageBgView == null) {
        break missingId;
      }

      id = R.id.faq_upload_image_item_view;
      AdmireImageView faqUploadImageItemView = ViewBindings.findChildViewById(rootView, id);
      if (faqUploadImageItemView == null) {
        break missingId;
      }

      id = R.id.faq_upload_image_label_layout_view;
      // The local type must match the view class in the layout; here it is the androidx
      // ConstraintLayout.
      ConstraintLayout faqUploadImageLabelLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (faqUploadImageLabelLayoutView == null) {
        break missingId;
      }

      id = R.id.faq_upload_image_label_view;
      TextView faqUploadImageLabelView = ViewBindings.findChildViewById(rootView, id);
      if (faqUploadImageLabelView == null) {
        break missingId;
      }

      id = R.id.faq_upload_image_must_flag_view;
      TextView faqUploadImageMustFlagView = ViewBindings.findChildViewById(rootView, id);
      if (faqUploadImageMustFlagView == null) {
        break missingId;
      }

      id = R.id.label_help_bubble_icon_view;
      ImageView labelHelpBubbleIconView = ViewBindings.findChildViewById(rootView, id);
      if (labelHelpBubbleIconView == null) {
        break missingId;
      }

      id = R.id.label_help_bubble_txt_view;
      TextView labelHelpBubbleTxtView = ViewBindings.findChildViewById(rootView, id);
      if (labelHelpBubbleTxtView == null) {
        break missingId;
      }

      id = R.id.label_help_bubble_view;
      BubbleLayout labelHelpBubbleView = ViewBindings.findChildViewById(rootView, id);
      if (labelHelpBubbleView == null) {
        break missingId;
      }

      id = R.id.opt_list_layout_view;
      LinearLayoutCompat optListLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (optListLayoutView == null) {
        break missingId;
      }

      id = R.id.scroll_bottom_span_view;
      View scrollBottomSpanView = ViewBindings.findChildViewById(rootView, id);
      if (scrollBottomSpanView == null) {
        break missingId;
      }

      // This scroll view's id comes from the app's own R class, as R.id.scroll_view.
      id = R.id.scroll_view;
      CustomScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.selLabelCancelView;
      ImageView selLabelCancelView = ViewBindings.findChildViewById(rootView, id);
      if (selLabelCancelView == null) {
        break missingId;
      }

      id = R.id.sel_label_name_layout_view;
      LinearLayout selLabelNameLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (selLabelNameLayoutView == null) {
        break missingId;
      }

      id = R.id.sel_label_name_view;
      TextView selLabelNameView = ViewBindings.findChildViewById(rootView, id);
      if (selLabelNameView == null) {
        break missingId;
      }

      // Reached only after every lookup succeeded. The cast requires the layout's top view to be a
      // RelativeLayout.
      return new FaqFeedbackEditBinding((RelativeLayout) rootView, bottomBtnLayout, btnCommitView,
          bubbleLayoutCloseView, faqContactInputView, faqContactLabelLayoutView,
          faqContactLabelView, faqContactMustFlagView, faqDesLabelLayoutView, faqDesLabelView,
          faqDesMustFlagView, faqDesTxtCountView, faqDesTxtInputView, faqUploadImageBgView,
          faqUploadImageItemView, faqUploadImageLabelLayoutView, faqUploadImageLabelView,
          faqUploadImageMustFlagView, labelHelpBubbleIconView, labelHelpBubbleTxtView,
          labelHelpBubbleView, optListLayoutView, scrollBottomSpanView, scrollView,
          selLabelCancelView, selLabelNameLayoutView, selLabelNameView);
    }
    // getResourceName gives a name of the form package:id/entry for the id that failed, for
    // example one ending in id/faq_contact_input_view.
    String missingId = rootView.getResources().getResourceName(id);
    // The NullPointerException carries that name, so the absent layout entry can be found without
    // a debugger.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
