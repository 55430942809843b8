/*
 * Binds the welcome layout, R.layout.activity_welcome. inflate builds the tree, and bind finds the
 * ad frame, the ad image, the ad text and the skip text by id. bind throws a NullPointerException
 * naming the first of these that is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.midero.homeschool.view.AdmireImageView;

import net.yiqijiao.zxb.R;

public final class WelcomeBinding {
  /**
   * Private and returned by getRoot, typed as the LinearLayout that bind casts to.
   */
  private final LinearLayout rootView;

  public final FrameLayout adContentFrame;

  public final AdmireImageView adImage;

  public final TextView adTextView;

  public final TextView skipTextView;

  private WelcomeBinding(LinearLayout rootView, FrameLayout adContentFrame,
      AdmireImageView adImage, TextView adTextView,
      TextView skipTextView) {
    this.rootView = rootView;
    this.adContentFrame = adContentFrame;
    this.adImage = adImage;
    this.adTextView = adTextView;
    this.skipTextView = skipTextView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static WelcomeBinding inflate(LayoutInflater inflater) {
    // Null parent, so attachToParent stays false. With true, addView would be called on null.
    return inflate(inflater, null, false);
  }

  public static WelcomeBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. The explicit addView keeps the returned view
    // equal to the layout root that bind expects.
    View root = inflater.inflate(R.layout.activity_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static WelcomeBinding bind(View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported.
    int id;
    missingId: {
      id = R.id.flAdContent;
      // The lookups run in the order flAdContent, ivAd, tvAd, tvSkip. With ivAd and tvSkip both
      // missing, the break at ivAd fires first, so the message names only ivAd.
      FrameLayout adContentFrame = ViewBindings.findChildViewById(rootView, id);
      if (adContentFrame == null) {
        break missingId;
      }

      id = R.id.ivAd;
      AdmireImageView adImage = ViewBindings.findChildViewById(rootView, id);
      if (adImage == null) {
        break missingId;
      }

      id = R.id.tvAd;
      TextView adTextView = ViewBindings.findChildViewById(rootView, id);
      if (adTextView == null) {
        break missingId;
      }

      id = R.id.tvSkip;
      TextView skipTextView = ViewBindings.findChildViewById(rootView, id);
      if (skipTextView == null) {
        break missingId;
      }

      // Requires the root to be a LinearLayout, otherwise this cast throws ClassCastException.
      return new WelcomeBinding((LinearLayout) rootView, adContentFrame, adImage, adTextView,
          skipTextView);
    }
    // Reached only by a break, with id left at the first lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
