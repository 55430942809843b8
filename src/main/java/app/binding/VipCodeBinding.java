/*
 * Inflates the activity_vip_code layout and binds its code input and confirm text to public
 * fields. bind requires etCode and then tvOk, and throws naming the first one absent. The root
 * must be a LinearLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.midero.homeschool.view.EditTextWithDel;

import net.yiqijiao.zxb.R;

import androidx.viewbinding.ViewBindings;

public final class VipCodeBinding {

  @NonNull
  private final LinearLayout rootView;

  /**
   * Filled from R.id.etCode and typed as EditTextWithDel. A plain EditText at that id makes bind
   * throw ClassCastException.
   */
  @NonNull
  public final EditTextWithDel codeInput;

  /**
   * Filled from R.id.tvOk.
   */
  @NonNull
  public final TextView okText;

  private VipCodeBinding(@NonNull LinearLayout rootView, @NonNull EditTextWithDel codeInput,
      @NonNull TextView okText) {
    this.rootView = rootView;
    this.codeInput = codeInput;
    this.okText = okText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VipCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching. The caller adds the root to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VipCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaches by hand after a detached inflate, so a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_vip_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VipCodeBinding bind(@NonNull View rootView) {
    // id holds the lookup in progress so a missing view can be reported by its resource name.
    int id;
    // etCode is checked first, so it is the one reported when both ids are absent.
    missingId: {
      id = R.id.etCode;
      EditTextWithDel codeInput = ViewBindings.findChildViewById(rootView, id);
      if (codeInput == null) {
        break missingId;
      }

      id = R.id.tvOk;
      TextView okText = ViewBindings.findChildViewById(rootView, id);
      if (okText == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after both lookups succeed.
      return new VipCodeBinding((LinearLayout) rootView, codeInput, okText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
