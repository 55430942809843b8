/*
 * Binds the player screen layout, R.layout.activity_play_main, to typed fields. inflate creates
 * the view tree and bind resolves every required child by id. One child is an included panel,
 * which is handed to LrcPanelBinding.bind and stored as that nested binding instead of as a raw
 * view. The constructor runs only after every lookup has succeeded. A caller therefore gets either
 * a fully populated object or a NullPointerException that names the first id not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.midero.homeschool.view.AdmireImageView;
import com.midero.homeschool.view.AdmireListView;

import net.yiqijiao.zxb.R;

public final class PlayMainBinding {
  /**
   * Private and exposed through getRoot, typed as the LinearLayout that bind casts the root to.
   */
  private final LinearLayout rootView;

  public final Button btnRefresh;

  public final ConstraintLayout headInfoBoard;

  public final RelativeLayout headInfoEmpty;

  public final AdmireImageView albumCoverView;

  public final ImageView nextView;

  public final ImageView playOrPauseView;

  public final ImageView previousView;

  public final ImageView speedView;

  public final LinearLayout emptyLayout;

  public final LinearLayout lrcLayout;

  public final LinearLayout speedLayout;

  /**
   * Holds the nested binding for the included panel rather than the view itself, so that panel's
   * children are reached through LrcPanelBinding's own fields.
   */
  public final LrcPanelBinding lrcBoardView;

  public final ImageView lrcOpenStatusView;

  public final AdmireListView playList;

  /**
   * Resolved from R.id.progress, the same id name the preview layout uses for a CircleProgressBar.
   * The SeekBar type here comes only from this layout.
   */
  public final SeekBar progressBar;

  public final TextView albumTitleView;

  public final TextView currentTimeView;

  public final TextView endTimeView;

  public final TextView playListTitleLeftView;

  public final TextView playListTitleRightView;

  public final TextView speedTextView;

  /**
   * Receives the views in the same order bind resolves them, with the included panel already
   * wrapped in its binding.
   */
  private PlayMainBinding(LinearLayout rootView, Button btnRefresh,
      ConstraintLayout headInfoBoard, RelativeLayout headInfoEmpty,
      AdmireImageView albumCoverView, ImageView nextView,
      ImageView playOrPauseView, ImageView previousView,
      ImageView speedView, ConstraintLayout listTitleLayout,
      LinearLayout emptyLayout, LinearLayout lrcLayout,
      LinearLayout speedLayout, LrcPanelBinding lrcBoardView,
      ImageView lrcOpenStatusView, AdmireListView playList,
      SeekBar progressBar, TextView albumTitleView,
      TextView albumTitleDescView, TextView currentTimeView, TextView endTimeView,
      TextView playListTitleLeftView, TextView playListTitleRightView,
      TextView speedTextView, View view1, View view2) {
    // Each assignment copies a reference that bind has already checked for null, so no field of a
    // constructed object is ever null.
    this.rootView = rootView;
    this.btnRefresh = btnRefresh;
    this.headInfoBoard = headInfoBoard;
    this.headInfoEmpty = headInfoEmpty;
    this.albumCoverView = albumCoverView;
    this.nextView = nextView;
    this.playOrPauseView = playOrPauseView;
    this.previousView = previousView;
    this.speedView = speedView;
    this.emptyLayout = emptyLayout;
    this.lrcLayout = lrcLayout;
    this.speedLayout = speedLayout;
    this.lrcBoardView = lrcBoardView;
    this.lrcOpenStatusView = lrcOpenStatusView;
    this.playList = playList;
    this.progressBar = progressBar;
    this.albumTitleView = albumTitleView;
    this.currentTimeView = currentTimeView;
    this.endTimeView = endTimeView;
    this.playListTitleLeftView = playListTitleLeftView;
    this.playListTitleRightView = playListTitleRightView;
    this.speedTextView = speedTextView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static PlayMainBinding inflate(LayoutInflater inflater) {
    // Passes a null parent, so attachToParent is fixed to false. Passing true with a null parent
    // would throw at addView.
    return inflate(inflater, null, false);
  }

  public static PlayMainBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // With attachToRoot false, the parent only supplies layout params, and the returned view is
    // the layout's own root. The bind call below depends on that, because it expects this root
    // rather than the parent.
    View root = inflater.inflate(R.layout.activity_play_main, parent, false);
    if (attachToParent) {
      // addView appends the root as the parent's last child. The root keeps the layout params that
      // were generated from that same parent during inflation.
      parent.addView(root);
    }
    return bind(root);
  }

  public static PlayMainBinding bind(View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported.
    int id;
    missingId: {
      // The order of these lookups decides which id is reported. If both ivSpeed and tvEnd are
      // absent, the break at ivSpeed fires first, and only ivSpeed appears in the message.
      id = R.id.btnRefresh;
      Button btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.headInfoBoard;
      ConstraintLayout headInfoBoard = ViewBindings.findChildViewById(rootView, id);
      if (headInfoBoard == null) {
        break missingId;
      }

      id = R.id.headInfoEmpty;
      RelativeLayout headInfoEmpty = ViewBindings.findChildViewById(rootView, id);
      if (headInfoEmpty == null) {
        break missingId;
      }

      id = R.id.ivAlbumCover;
      AdmireImageView albumCoverView = ViewBindings.findChildViewById(rootView, id);
      if (albumCoverView == null) {
        break missingId;
      }

      id = R.id.ivNext;
      ImageView nextView = ViewBindings.findChildViewById(rootView, id);
      if (nextView == null) {
        break missingId;
      }

      id = R.id.ivPlayOrPause;
      ImageView playOrPauseView = ViewBindings.findChildViewById(rootView, id);
      if (playOrPauseView == null) {
        break missingId;
      }

      id = R.id.ivPrevious;
      ImageView previousView = ViewBindings.findChildViewById(rootView, id);
      if (previousView == null) {
        break missingId;
      }

      id = R.id.ivSpeed;
      ImageView speedView = ViewBindings.findChildViewById(rootView, id);
      if (speedView == null) {
        break missingId;
      }

      id = R.id.list_title_layout;
      ConstraintLayout listTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (listTitleLayout == null) {
        break missingId;
      }

      id = R.id.llEmpty;
      LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.llLrc;
      LinearLayout lrcLayout = ViewBindings.findChildViewById(rootView, id);
      if (lrcLayout == null) {
        break missingId;
      }

      id = R.id.llSpeed;
      LinearLayout speedLayout = ViewBindings.findChildViewById(rootView, id);
      if (speedLayout == null) {
        break missingId;
      }

      id = R.id.lrcBoardView;
      // Looked up as a plain View, since the nested binding deals with its concrete type. The null
      // check runs before LrcPanelBinding.bind, so that method is only ever given a view that was
      // found.
      View lrcBoardView = ViewBindings.findChildViewById(rootView, id);
      if (lrcBoardView == null) {
        break missingId;
      }
      // The nested bind runs in the middle of the sequence, so the lookups below run only once it
      // has returned.
      LrcPanelBinding binding_lrcBoardView = LrcPanelBinding.bind(lrcBoardView);

      id = R.id.lrcOpenStatusView;
      ImageView lrcOpenStatusView = ViewBindings.findChildViewById(rootView, id);
      if (lrcOpenStatusView == null) {
        break missingId;
      }

      id = R.id.playList;
      AdmireListView playList = ViewBindings.findChildViewById(rootView, id);
      if (playList == null) {
        break missingId;
      }

      id = R.id.progress;
      // findChildViewById takes its return type from the variable it is assigned to. A view with
      // this id that is not a SeekBar throws ClassCastException here rather than being skipped.
      SeekBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvAlbumTitle;
      TextView albumTitleView = ViewBindings.findChildViewById(rootView, id);
      if (albumTitleView == null) {
        break missingId;
      }

      id = R.id.tvAlbumTitleDesc;
      TextView albumTitleDescView = ViewBindings.findChildViewById(rootView, id);
      if (albumTitleDescView == null) {
        break missingId;
      }

      id = R.id.tvCurrent;
      TextView currentTimeView = ViewBindings.findChildViewById(rootView, id);
      if (currentTimeView == null) {
        break missingId;
      }

      id = R.id.tvEnd;
      TextView endTimeView = ViewBindings.findChildViewById(rootView, id);
      if (endTimeView == null) {
        break missingId;
      }

      id = R.id.tvPlayListTitleLeft;
      TextView playListTitleLeftView = ViewBindings.findChildViewById(rootView, id);
      if (playListTitleLeftView == null) {
        break missingId;
      }

      id = R.id.tvPlayListTitleRight;
      TextView playListTitleRightView = ViewBindings.findChildViewById(rootView, id);
      if (playListTitleRightView == null) {
        break missingId;
      }

      id = R.id.tvSpeed;
      TextView speedTextView = ViewBindings.findChildViewById(rootView, id);
      if (speedTextView == null) {
        break missingId;
      }

      id = R.id.view1;
      // view1 and view2 are checked like every other child, so a layout that lacks either of them
      // makes bind throw.
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      id = R.id.view2;
      View view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      // Requires the root of the bound tree to be a LinearLayout, the type getRoot returns.
      return new PlayMainBinding((LinearLayout) rootView, btnRefresh, headInfoBoard, headInfoEmpty,
          albumCoverView, nextView, playOrPauseView, previousView, speedView, listTitleLayout,
          emptyLayout, lrcLayout, speedLayout, binding_lrcBoardView, lrcOpenStatusView, playList,
          progressBar, albumTitleView, albumTitleDescView, currentTimeView,
          endTimeView, playListTitleLeftView, playListTitleRightView, speedTextView, view1, view2);
    }
    // The break leaves id at the lookup that failed. getResourceName can itself throw
    // Resources.NotFoundException if the root's resources do not know that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
