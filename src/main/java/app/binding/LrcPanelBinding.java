/*
 * Binds the lyrics panel layout to typed fields. bind looks up five required child views by id
 * under the given root and throws a NullPointerException naming the resource of the first one it
 * cannot find. The root is cast to LinearLayout without a check. The content title, lyric list and
 * close button are kept as fields; the head and title views must be present but are not stored.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.midero.homeschool.mediaplayer.lrc.LrcView;

import net.yiqijiao.zxb.R;
import androidx.viewbinding.ViewBindings;

public final class LrcPanelBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView lrcContentTitleView;

  @NonNull
  public final LrcView lrcListView;

  @NonNull
  public final ImageView navLrcClose;

  /**
   * Takes all five views found by bind, but keeps only three of them.
   */
  private LrcPanelBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout lrcBoardHeadView, @NonNull TextView lrcContentTitleView,
      @NonNull LrcView lrcListView, @NonNull TextView lrcTitleView, @NonNull ImageView navLrcClose) {
    this.rootView = rootView;
    this.lrcContentTitleView = lrcContentTitleView;
    this.lrcListView = lrcListView;
    this.navLrcClose = navLrcClose;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LrcPanelBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup records its id and breaks out of this block, so the code after it runs
    // only when a view is missing; when all five are found, the method returns from inside the
    // block.
    missingId: {
      RelativeLayout lrcBoardHeadView =
          (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.lrc_board_head_view);
      if (lrcBoardHeadView == null) {
        id = R.id.lrc_board_head_view;
        break missingId;
      }
      TextView lrcContentTitleView = (TextView) ViewBindings.findChildViewById(rootView, R.id.lrc_content_title_view);
      if (lrcContentTitleView == null) {
        id = R.id.lrc_content_title_view;
        break missingId;
      }
      LrcView lrcListView = (LrcView) ViewBindings.findChildViewById(rootView, R.id.lrc_list_view);
      if (lrcListView == null) {
        id = R.id.lrc_list_view;
        break missingId;
      }
      TextView lrcTitleView = (TextView) ViewBindings.findChildViewById(rootView, R.id.lrc_title_view);
      if (lrcTitleView == null) {
        id = R.id.lrc_title_view;
        break missingId;
      }
      ImageView navLrcClose = (ImageView) ViewBindings.findChildViewById(rootView, R.id.nav_lrc_close);
      if (navLrcClose == null) {
        id = R.id.nav_lrc_close;
        break missingId;
      }
      return new LrcPanelBinding((LinearLayout) rootView, lrcBoardHeadView, lrcContentTitleView,
          lrcListView, lrcTitleView, navLrcClose);
    }
    // Turns the numeric id into its "package:type/name" resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
