/*
 * Inflates the activity_video_player layout and binds the single player view at
 * R.id.aliyunPlayerView. bind returns the binding or throws naming that id when the view is
 * absent. The root must be a LinearLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.midero.homeschool.mediaplayer.view.AliyunPlayerView;

import net.yiqijiao.zxb.R;

import androidx.viewbinding.ViewBindings;

public final class VideoPlayerBinding {

  @NonNull
  private final LinearLayout rootView;

  /**
   * Filled from R.id.aliyunPlayerView.
   */
  @NonNull
  public final AliyunPlayerView playerView;

  private VideoPlayerBinding(@NonNull LinearLayout rootView,
      @NonNull AliyunPlayerView playerView) {
    this.rootView = rootView;
    this.playerView = playerView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent, so the flag must stay false to avoid calling addView on null.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation means bind always receives the LinearLayout root.
    View root = inflater.inflate(R.layout.activity_video_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoPlayerBinding bind(@NonNull View rootView) {
    // id holds the lookup in progress so a missing view can be reported by its resource name.
    int id;
    // There is one lookup, so the missing-view message can only name aliyunPlayerView.
    missingId: {
      id = R.id.aliyunPlayerView;
      // The view's class must match the declared type, or this assignment throws
      // ClassCastException.
      AliyunPlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      // The root cast is checked only after the player view is found.
      return new VideoPlayerBinding((LinearLayout) rootView, playerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
