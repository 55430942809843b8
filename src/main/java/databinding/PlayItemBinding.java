/*
 * View binding for the audio row layout. inflate builds the layout and hands its root to bind,
 * which looks up the four child views by id and wraps them with the root in one binding object.
 * The root LinearLayout serves as both getRoot and llItem. A missing child view stops bind with a
 * NullPointerException that names the id it could not find.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.yiqijiao.zxb.R;

/**
 * Views of one audio row of the play list, R.layout.list_item_play_audio; the root is llItem.
 */
public final class PlayItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llItem;

  @NonNull
  public final ImageView ivEqualizer;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final ImageView ivStatus;

  private PlayItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivEqualizer,
      @NonNull TextView tvTitle, @NonNull TextView tvDuration, @NonNull ImageView ivStatus) {
    this.rootView = rootView;
    this.llItem = rootView;
    this.ivEqualizer = ivEqualizer;
    this.tvTitle = tvTitle;
    this.tvDuration = tvDuration;
    this.ivStatus = ivStatus;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and then added by hand, because inflating with
    // attachToRoot true returns the parent, while bind needs the row's own root.
    View root = inflater.inflate(R.layout.list_item_play_audio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayItemBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching, so breaking out of this block leaves id set to the
    // first view that was not found, and the code after the block reports it.
    missingId: {
      id = R.id.iv_equalizer;
      ImageView ivEqualizer = ViewBindings.findChildViewById(rootView, id);
      if (ivEqualizer == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_duration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.iv_status;
      ImageView ivStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivStatus == null) {
        break missingId;
      }

      // The cast holds only while the layout's root element is a LinearLayout.
      return new PlayItemBinding((LinearLayout) rootView, ivEqualizer, tvTitle, tvDuration,
          ivStatus);
    }
    // Turns the numeric id into its resource name, such as "package:id/tv_title", for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
