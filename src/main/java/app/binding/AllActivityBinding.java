/*
 * Binds R.layout.fragment_all_activity: inflate builds the tree and optionally attaches it, then
 * bind checks the required ids in order and throws, naming the first one that is missing. On
 * success it keeps the root and the CustomWebView in fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.midero.homeschool.main.ui.view.CustomWebView;

import net.yiqijiao.zxb.R;

public final class AllActivityBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CustomWebView webContent;

  private AllActivityBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout rootLayout,
      @NonNull ProgressBar pbWebLoadStates, @NonNull CustomWebView webContent) {
    this.rootView = rootView;
    this.webContent = webContent;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AllActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; it is attached in the next step, and only
    // when attachToParent is true, in which case it must be non-null.
    View root = inflater.inflate(R.layout.fragment_all_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AllActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root that is not a FrameLayout fails with
      // ClassCastException before any id is checked.
      FrameLayout rootLayout = (FrameLayout) rootView;

      id = R.id.pb_web_load_states;
      ProgressBar pbWebLoadStates = ViewBindings.findChildViewById(rootView, id);
      if (pbWebLoadStates == null) {
        break missingId;
      }

      id = R.id.webContent;
      CustomWebView webContent = ViewBindings.findChildViewById(rootView, id);
      if (webContent == null) {
        break missingId;
      }

      // rootLayout is passed both as the root and as the layout's top view; both refer to the same
      // object as rootView.
      return new AllActivityBinding(rootLayout, rootLayout, pbWebLoadStates, webContent
          );
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
