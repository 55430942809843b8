/*
 * Binds the personal tab's view tree. inflate builds the tree from its layout and passes it to
 * bind. bind checks twenty-nine children in a fixed order, casts each to its expected type and
 * then calls the private constructor. The constructor stores the RelativeLayout root, which
 * getRoot returns, and final public fields for the views callers work with.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.midero.homeschool.view.AdmireImageView;

import net.yiqijiao.zxb.R;

import androidx.viewbinding.ViewBindings;

/**
 * Instances come only from bind, since the constructor is private. Every field is final and set
 * once, so a binding stays tied to the tree it was made from.
 */
public final class PersonalTabBinding {
  /**
   * Held as a RelativeLayout because bind casts the inflated root to that type before
   * construction.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView btnBell;

  @NonNull
  public final ImageView btnSetting;

  @NonNull
  public final TextView gradeView;

  /**
   * Typed as a plain View, since bind does not cast it. Only View methods are available without a
   * cast.
   */
  @NonNull
  public final View headBgColorLayout;

  /**
   * Cast to AdmireImageView in bind. If the layout puts another view class under headImageView,
   * bind throws ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final AdmireImageView headImageView;

  @NonNull
  public final RelativeLayout itemHelper;

  @NonNull
  public final RelativeLayout itemOnlineCustomerService;

  @NonNull
  public final ImageView ivChinese;

  @NonNull
  public final ImageView ivMath;

  @NonNull
  public final ImageView ivMistake;

  /**
   * A ConstraintLayout container; bind separately requires its icon and label ids in the same tree
   * before it gets this far.
   */
  @NonNull
  public final ConstraintLayout myFavoritesView;

  @NonNull
  public final ConstraintLayout myFootprintView;

  @NonNull
  public final TextView nameView;

  @NonNull
  public final ConstraintLayout personInfoView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView titleView;

  /**
   * Needs the to_cc_icon and to_cc_txt lookups in bind to succeed as well, since every child is
   * checked before construction.
   */
  @NonNull
  public final ConstraintLayout toChineseCharacter;

  /**
   * A plain ImageView. A view under vipCenterView that does not derive from ImageView makes bind
   * throw ClassCastException.
   */
  @NonNull
  public final ImageView vipCenterView;

  /**
   * Parameters follow the order of the lookups in bind. Any change to one list has to be mirrored
   * in the other and in the constructor call at the end of bind.
   */
  private PersonalTabBinding(@NonNull RelativeLayout rootView,
                             @NonNull ConstraintLayout accountView, @NonNull ImageView arrowView1,
                             @NonNull ImageView btnBell, @NonNull ImageView btnSetting,
                             @NonNull TextView gradeView, @NonNull View headBgColorLayout,
                             @NonNull AdmireImageView headImageView, @NonNull RelativeLayout itemHelper,
                             @NonNull RelativeLayout itemOnlineCustomerService, @NonNull ImageView ivChinese,
                             @NonNull ImageView ivMath, @NonNull ImageView ivMistake,
                             @NonNull ImageView myFavoritesIconView, @NonNull TextView myFavoritesLabelView,
                             @NonNull ConstraintLayout myFavoritesView,
                             @NonNull ImageView myFootprintIconView, @NonNull TextView myFootprintLabelView,
                             @NonNull ConstraintLayout myFootprintView, @NonNull TextView nameView,
                             @NonNull ConstraintLayout personInfoView, @NonNull NestedScrollView scrollView,
                             @NonNull TextView titleView, @NonNull ImageView toCcIcon,
                             @NonNull TextView toCcTxt,
                             @NonNull ConstraintLayout toChineseCharacter,
                             @NonNull LinearLayout toOpeningSoon1, @NonNull LinearLayout toOpeningSoon2,
                             @NonNull TextView tvAppVersion,
                             @NonNull ImageView vipCenterView) {
    this.rootView = rootView;
    this.btnBell = btnBell;
    this.btnSetting = btnSetting;
    this.gradeView = gradeView;
    this.headBgColorLayout = headBgColorLayout;
    this.headImageView = headImageView;
    this.itemHelper = itemHelper;
    this.itemOnlineCustomerService = itemOnlineCustomerService;
    this.ivChinese = ivChinese;
    this.ivMath = ivMath;
    this.ivMistake = ivMistake;
    this.myFavoritesView = myFavoritesView;
    this.myFootprintView = myFootprintView;
    this.nameView = nameView;
    this.personInfoView = personInfoView;
    this.scrollView = scrollView;
    this.titleView = titleView;
    this.toChineseCharacter = toChineseCharacter;
    this.vipCenterView = vipCenterView;
  }

  /**
   * Returns the root that bind received. If inflate was asked to attach, this root has already
   * been added to parent.
   */
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * parent supplies layout params during inflation, while attachment is left to the explicit
   * addView below. A true attachToParent with a null parent throws a NullPointerException there.
   */
  @NonNull
  public static PersonalTabBinding inflate(@NonNull LayoutInflater inflater,
                                           @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_tab_personal, parent, false);
    // Attaching after inflation, not through the inflater, keeps the inflated view itself as root.
    // This way bind searches the layout's own tree rather than parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first of the twenty-nine ids not found, checked top to
   * bottom; views found earlier are discarded. The root must be a RelativeLayout, or the final
   * cast throws ClassCastException.
   */
  @NonNull
  public static PersonalTabBinding bind(@NonNull View rootView) {
    // Stops at the first missing child and reports its resource name.
    int id;
    // Any break lands after this block with id still set to the lookup that failed. For example,
    // if every view up to nameView is found but personInfoView is absent, id equals
    // R.id.personInfoView and the message ends with id/personInfoView.
    missingId: {
      id = R.id.accountView;
      ConstraintLayout accountView = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (accountView == null) {
        break missingId;
      }

      id = R.id.arrowView1;
      ImageView arrowView1 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (arrowView1 == null) {
        break missingId;
      }

      id = R.id.btnBell;
      ImageView btnBell = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (btnBell == null) {
        break missingId;
      }

      id = R.id.btnSetting;
      ImageView btnSetting = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (btnSetting == null) {
        break missingId;
      }

      id = R.id.gradeView;
      TextView gradeView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (gradeView == null) {
        break missingId;
      }

      // No cast here, so any view class carrying this id passes.
      id = R.id.headBgColorLayout;
      View headBgColorLayout = ViewBindings.findChildViewById(rootView, id);
      if (headBgColorLayout == null) {
        break missingId;
      }

      id = R.id.headImageView;
      AdmireImageView headImageView = (AdmireImageView) ViewBindings.findChildViewById(rootView, id);
      if (headImageView == null) {
        break missingId;
      }

      id = R.id.itemHelper;
      RelativeLayout itemHelper = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (itemHelper == null) {
        break missingId;
      }

      id = R.id.itemOnlineCustomerService;
      RelativeLayout itemOnlineCustomerService = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (itemOnlineCustomerService == null) {
        break missingId;
      }

      id = R.id.ivChinese;
      ImageView ivChinese = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivChinese == null) {
        break missingId;
      }

      id = R.id.ivMath;
      ImageView ivMath = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivMath == null) {
        break missingId;
      }

      id = R.id.ivMistake;
      ImageView ivMistake = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivMistake == null) {
        break missingId;
      }

      id = R.id.my_favorites_icon_view;
      ImageView myFavoritesIconView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (myFavoritesIconView == null) {
        break missingId;
      }

      id = R.id.my_favorites_label_view;
      TextView myFavoritesLabelView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (myFavoritesLabelView == null) {
        break missingId;
      }

      id = R.id.myFavoritesView;
      ConstraintLayout myFavoritesView = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (myFavoritesView == null) {
        break missingId;
      }

      id = R.id.my_footprint_icon_view;
      ImageView myFootprintIconView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (myFootprintIconView == null) {
        break missingId;
      }

      id = R.id.my_footprint_label_view;
      TextView myFootprintLabelView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (myFootprintLabelView == null) {
        break missingId;
      }

      id = R.id.myFootprintView;
      ConstraintLayout myFootprintView = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (myFootprintView == null) {
        break missingId;
      }

      id = R.id.nameView;
      TextView nameView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nameView == null) {
        break missingId;
      }

      id = R.id.personInfoView;
      ConstraintLayout personInfoView = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (personInfoView == null) {
        break missingId;
      }

      id = com.daasuu.bl.R.id.scrollView;
      NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.titleView;
      TextView titleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.to_cc_icon;
      ImageView toCcIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (toCcIcon == null) {
        break missingId;
      }

      id = R.id.to_cc_txt;
      TextView toCcTxt = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (toCcTxt == null) {
        break missingId;
      }

      id = R.id.toChineseCharacter;
      ConstraintLayout toChineseCharacter = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (toChineseCharacter == null) {
        break missingId;
      }

      id = R.id.toOpeningSoon1;
      LinearLayout toOpeningSoon1 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (toOpeningSoon1 == null) {
        break missingId;
      }

      id = R.id.toOpeningSoon2;
      LinearLayout toOpeningSoon2 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (toOpeningSoon2 == null) {
        break missingId;
      }

      id = R.id.tv_app_version;
      TextView tvAppVersion = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAppVersion == null) {
        break missingId;
      }

      // This is the last lookup, so a failure here means every other child was found.
      id = R.id.vipCenterView;
      ImageView vipCenterView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (vipCenterView == null) {
        break missingId;
      }

      // Every local here is non-null, because each null check above breaks out before this return
      // is reached.
      return new PersonalTabBinding((RelativeLayout) rootView, accountView, arrowView1, btnBell,
          btnSetting, gradeView, headBgColorLayout, headImageView, itemHelper,
          itemOnlineCustomerService, ivChinese, ivMath, ivMistake, myFavoritesIconView,
          myFavoritesLabelView, myFavoritesView, myFootprintIconView, myFootprintLabelView,
          myFootprintView, nameView, personInfoView, scrollView, titleView, toCcIcon, toCcTxt,
          toChineseCharacter, toOpeningSoon1, toOpeningSoon2, tvAppVersion, vipCenterView);
    }
    // getResourceName gives the package-qualified name of id, such as one ending in id/btnBell.
    // The message therefore names the view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
