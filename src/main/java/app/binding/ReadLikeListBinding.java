/*
 * Binds activity_read_like_list, a ConstraintLayout screen with a title bar, an app bar, a sliding
 * directory list and bottom buttons. inflate creates the tree and passes its root to bind. bind
 * looks up twelve children by ID in a fixed order and stops at the first one missing. On success,
 * the binding keeps the root and five children; the rest are only checked for presence.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.midero.homeschool.view.AdmireListView;
import com.midero.homeschool.view.SlidingView;

import net.yiqijiao.zxb.R;
import androidx.viewbinding.ViewBindings;

public final class ReadLikeListBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Held as a plain View because its lookup applies no cast.
   */
  @NonNull
  public final View dirListHeaderFlag;

  @NonNull
  public final SlidingView dirList;

  @NonNull
  public final TextView emptyHint;

  @NonNull
  public final TextView change;

  @NonNull
  public final TextView read;

  /**
   * Thirteen views come in, but only dirListHeaderFlag, dirList, emptyHint, change and read are
   * stored with the root; the layout containers and the title are verified by bind and then
   * discarded.
   */
  private ReadLikeListBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout bottomBtnLayout, @NonNull AppBarLayout contentAppBarLayout,
      @NonNull CoordinatorLayout contentListLayout, @NonNull View dirListHeaderFlag,
      @NonNull SlidingView dirList, @NonNull TextView emptyHint, @NonNull FrameLayout flChange,
      @NonNull AdmireListView listView, @NonNull RelativeLayout rlTitle, @NonNull TextView change,
      @NonNull TextView read, @NonNull TextView titleTxtView) {
    this.rootView = rootView;
    this.dirListHeaderFlag = dirListHeaderFlag;
    this.dirList = dirList;
    this.emptyHint = emptyHint;
    this.change = change;
    this.read = read;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadLikeListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReadLikeListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_read_like_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadLikeListBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run from bottom_btn_layout through tvTitle; for example, if flChange and tvRead are
    // both absent, flChange is reported because it comes earlier in the sequence.
    missingId: {
      FrameLayout bottomBtnLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.bottom_btn_layout);
      if (bottomBtnLayout == null) {
        id = R.id.bottom_btn_layout;
        break missingId;
      }
      AppBarLayout contentAppBarLayout =
          (AppBarLayout) ViewBindings.findChildViewById(rootView, R.id.contentAppBarLayout);
      if (contentAppBarLayout == null) {
        id = R.id.contentAppBarLayout;
        break missingId;
      }
      CoordinatorLayout contentListLayout =
          (CoordinatorLayout) ViewBindings.findChildViewById(rootView, R.id.contentListLayout);
      if (contentListLayout == null) {
        id = R.id.contentListLayout;
        break missingId;
      }
      // Field and ID names differ: dirListHeaderFlag is dirListHeaderFlagView, dirList is
      // dirListView and emptyHint is emptyHintView.
      View dirListHeaderFlag = ViewBindings.findChildViewById(rootView, R.id.dirListHeaderFlagView);
      if (dirListHeaderFlag == null) {
        id = R.id.dirListHeaderFlagView;
        break missingId;
      }
      SlidingView dirList = (SlidingView) ViewBindings.findChildViewById(rootView, R.id.dirListView);
      if (dirList == null) {
        id = R.id.dirListView;
        break missingId;
      }
      TextView emptyHint = (TextView) ViewBindings.findChildViewById(rootView, R.id.emptyHintView);
      if (emptyHint == null) {
        id = R.id.emptyHintView;
        break missingId;
      }
      FrameLayout flChange = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.flChange);
      if (flChange == null) {
        id = R.id.flChange;
        break missingId;
      }
      AdmireListView listView = (AdmireListView) ViewBindings.findChildViewById(rootView, R.id.listView);
      if (listView == null) {
        id = R.id.listView;
        break missingId;
      }
      RelativeLayout rlTitle = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.rlTitle);
      if (rlTitle == null) {
        id = R.id.rlTitle;
        break missingId;
      }
      // change comes from tvChange and read from tvRead; both are cast to TextView.
      TextView change = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvChange);
      if (change == null) {
        id = R.id.tvChange;
        break missingId;
      }
      TextView read = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvRead);
      if (read == null) {
        id = R.id.tvRead;
        break missingId;
      }
      // The local titleTxtView is looked up under tvTitle; it only has to exist and is not kept.
      TextView titleTxtView = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvTitle);
      if (titleTxtView == null) {
        id = R.id.tvTitle;
        break missingId;
      }
      return new ReadLikeListBinding((ConstraintLayout) rootView, bottomBtnLayout,
          contentAppBarLayout, contentListLayout, dirListHeaderFlag, dirList, emptyHint, flChange,
          listView, rlTitle, change, read, titleTxtView);
    }
    // Reached only through a break, with id set to the first missing view; getResourceName expands
    // it to its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
