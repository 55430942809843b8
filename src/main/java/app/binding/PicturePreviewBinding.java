/*
 * Inflates the activity_picture_preview layout and checks seven required views, but exposes only
 * the IndicatorView and the RelativeLayout root. bind looks the views up in a fixed order. It
 * builds the binding when all are present and otherwise throws naming the first missing resource.
 * Both inflate overloads end in bind, and the one-argument form inflates with no parent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.midero.homeschool.picturepreview.view.HackyViewPager;
import com.midero.homeschool.picturepreview.view.IndicatorView;

import net.yiqijiao.zxb.R;

import androidx.viewbinding.ViewBindings;

public final class PicturePreviewBinding {

  @NonNull
  private final RelativeLayout rootView;

  /**
   * Filled from R.id.indicatorView. It is the only child view a caller can reach through this
   * binding.
   */
  @NonNull
  public final IndicatorView indicatorView;

  /**
   * Receives all seven looked-up views but keeps only the root and indicatorView. The argument
   * order must still match the call in bind.
   */
  private PicturePreviewBinding(@NonNull RelativeLayout rootView,
      @NonNull IndicatorView indicatorView, @NonNull ImageView ivDownload,
      @NonNull ImageView ivIsSelectPic, @NonNull RelativeLayout layoutClose,
      @NonNull RelativeLayout layoutPicPreviewTitle,
      @NonNull RelativeLayout layoutPicPreviewTitleRight,
      @NonNull HackyViewPager picsPager) {
    this.rootView = rootView;
    this.indicatorView = indicatorView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PicturePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PicturePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches manually afterwards. A true attachToParent therefore needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_picture_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PicturePreviewBinding bind(@NonNull View rootView) {
    // id holds the lookup in progress so a missing view can be reported by its resource name.
    int id;
    // Lookups go from indicatorView to vPagerPics. If both iv_download and layout_close are
    // absent, the message names iv_download.
    missingId: {
      id = R.id.indicatorView;
      IndicatorView indicatorView = ViewBindings.findChildViewById(rootView, id);
      if (indicatorView == null) {
        break missingId;
      }

      id = R.id.iv_download;
      ImageView ivDownload = ViewBindings.findChildViewById(rootView, id);
      if (ivDownload == null) {
        break missingId;
      }

      id = R.id.iv_is_select_pic;
      ImageView ivIsSelectPic = ViewBindings.findChildViewById(rootView, id);
      if (ivIsSelectPic == null) {
        break missingId;
      }

      id = R.id.layout_close;
      RelativeLayout layoutClose = ViewBindings.findChildViewById(rootView, id);
      if (layoutClose == null) {
        break missingId;
      }

      id = R.id.layout_pic_preview_title;
      RelativeLayout layoutPicPreviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutPicPreviewTitle == null) {
        break missingId;
      }

      id = R.id.layout_pic_preview_title_right;
      RelativeLayout layoutPicPreviewTitleRight = ViewBindings.findChildViewById(rootView, id);
      if (layoutPicPreviewTitleRight == null) {
        break missingId;
      }

      id = R.id.vPagerPics;
      // The view at vPagerPics must be a HackyViewPager; another class makes this assignment throw
      // ClassCastException.
      HackyViewPager picsPager = ViewBindings.findChildViewById(rootView, id);
      if (picsPager == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after all seven lookups pass.
      return new PicturePreviewBinding((RelativeLayout) rootView, indicatorView, ivDownload,
          ivIsSelectPic, layoutClose, layoutPicPreviewTitle, layoutPicPreviewTitleRight, picsPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
