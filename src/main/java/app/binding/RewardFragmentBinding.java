/*
 * Binds the fragment_reward layout, whose FrameLayout root contains a Lottie animation view.
 * inflate creates the tree and passes it to bind. bind requires the animView id and throws a
 * NullPointerException with its resource name if that view is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;

import net.yiqijiao.zxb.R;
import androidx.viewbinding.ViewBindings;

public final class RewardFragmentBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Found by id under the root; bind fails if it cannot be found.
   */
  @NonNull
  public final LottieAnimationView animView;

  /**
   * The same object as the root, so getRoot() and this field are interchangeable.
   */
  @NonNull
  public final FrameLayout frameLayout;

  private RewardFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull LottieAnimationView animView, @NonNull FrameLayout frameLayout) {
    this.rootView = rootView;
    this.animView = animView;
    this.frameLayout = frameLayout;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RewardFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind always receives the layout root. parent, when given, only
    // supplies layout params, and it must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_reward, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RewardFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.animView;
      LottieAnimationView animView = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
      if (animView == null) {
        break missingId;
      }

      // The root view doubles as the frame layout field.
      FrameLayout frameLayout = (FrameLayout) rootView;

      return new RewardFragmentBinding(frameLayout, animView, frameLayout);
    }
    // animView is the only lookup that can break out of the block, so this message always names
    // that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
