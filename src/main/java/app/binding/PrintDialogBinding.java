/*
 * Inflates the print_dialog_layout layout and binds seven of its views to public fields. bind
 * requires nine ids in a fixed order and throws naming the first one absent. Only the
 * three-argument inflate is offered; it inflates detached, optionally attaches to the given
 * parent, and then calls bind. The root must be a LinearLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.yiqijiao.zxb.R;

import androidx.viewbinding.ViewBindings;

public final class PrintDialogBinding {

  @NonNull
  private final LinearLayout rootView;

  /**
   * Filled from R.id.copyUrl.
   */
  @NonNull
  public final LinearLayout copyUrlLayout;

  /**
   * Filled from R.id.ivClose.
   */
  @NonNull
  public final ImageView closeImage;

  /**
   * Filled from R.id.shareToQQ; shareWeChatLayout comes from R.id.shareToWechat, whose case
   * differs from the field name.
   */
  @NonNull
  public final LinearLayout shareQqLayout;

  @NonNull
  public final LinearLayout shareWeChatLayout;

  /**
   * Filled from R.id.tvPrintInfo.
   */
  @NonNull
  public final TextView printInfoText;

  /**
   * Filled from R.id.tvTitle, not from tvPopTitle or tv_share_title, which bind requires but does
   * not expose.
   */
  @NonNull
  public final TextView titleText;

  /**
   * Filled from R.id.tvUrl.
   */
  @NonNull
  public final TextView urlText;

  /**
   * TextView parameters alternate between kept and dropped. tvPopTitle comes before printInfoText
   * and tvShareTitle before titleText, matching the call in bind, so any reordering must change
   * both places.
   */
  private PrintDialogBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout copyUrlLayout, @NonNull ImageView closeImage,
      @NonNull LinearLayout shareQqLayout, @NonNull LinearLayout shareWeChatLayout,
      @NonNull TextView tvPopTitle, @NonNull TextView printInfoText,
      @NonNull TextView tvShareTitle, @NonNull TextView titleText, @NonNull TextView urlText) {
    this.rootView = rootView;
    this.copyUrlLayout = copyUrlLayout;
    this.closeImage = closeImage;
    this.shareQqLayout = shareQqLayout;
    this.shareWeChatLayout = shareWeChatLayout;
    this.printInfoText = printInfoText;
    this.titleText = titleText;
    this.urlText = urlText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrintDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind sees the layout root. A true attachToParent needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.print_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrintDialogBinding bind(@NonNull View rootView) {
    // id holds the lookup in progress so a missing view can be reported by its resource name.
    int id;
    // The nine lookups run in the order below, and id keeps the value of the failing step. A
    // missing tvTitle is reported only when the seven earlier ids are all present.
    missingId: {
      id = R.id.copyUrl;
      LinearLayout copyUrlLayout = ViewBindings.findChildViewById(rootView, id);
      if (copyUrlLayout == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView closeImage = ViewBindings.findChildViewById(rootView, id);
      if (closeImage == null) {
        break missingId;
      }

      id = R.id.shareToQQ;
      LinearLayout shareQqLayout = ViewBindings.findChildViewById(rootView, id);
      if (shareQqLayout == null) {
        break missingId;
      }

      id = R.id.shareToWechat;
      LinearLayout shareWeChatLayout = ViewBindings.findChildViewById(rootView, id);
      if (shareWeChatLayout == null) {
        break missingId;
      }

      id = R.id.tvPopTitle;
      TextView tvPopTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPopTitle == null) {
        break missingId;
      }

      id = R.id.tvPrintInfo;
      TextView printInfoText = ViewBindings.findChildViewById(rootView, id);
      if (printInfoText == null) {
        break missingId;
      }

      id = R.id.tv_share_title;
      TextView tvShareTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvShareTitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.tvUrl;
      TextView urlText = ViewBindings.findChildViewById(rootView, id);
      if (urlText == null) {
        break missingId;
      }

      // The LinearLayout cast follows the lookups, so a wrong root type gives ClassCastException
      // here.
      return new PrintDialogBinding((LinearLayout) rootView, copyUrlLayout, closeImage,
          shareQqLayout, shareWeChatLayout, tvPopTitle, printInfoText, tvShareTitle, titleText,
          urlText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
