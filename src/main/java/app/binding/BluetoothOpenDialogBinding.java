/*
 * Binds the bluetooth_open_dialog layout to typed references for its two text views. inflate
 * creates the view tree and hands the root to bind. bind confirms that the card container and both
 * text views exist under the root, then builds the binding or throws naming the first ID it could
 * not find. The root is cast to LinearLayout, so the layout's top element has to be one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import net.yiqijiao.zxb.R;
import androidx.viewbinding.ViewBindings;

public final class BluetoothOpenDialogBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView noTipText;

  @NonNull
  public final TextView openText;

  /**
   * cardContent has to exist for bind to succeed, but it is not stored; callers see only the root
   * and the two text views.
   */
  private BluetoothOpenDialogBinding(@NonNull LinearLayout rootView,
      @NonNull CardView cardContent, @NonNull TextView noTipText, @NonNull TextView openText) {
    this.rootView = rootView;
    this.noTipText = noTipText;
    this.openText = openText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BluetoothOpenDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bluetooth_open_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BluetoothOpenDialogBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order cardContent, tvNoTip, tvOpen. For example, if the card exists but
    // tvNoTip does not, id becomes tvNoTip, tvOpen is never searched, and the exception names
    // tvNoTip.
    missingId: {
      CardView cardContent = (CardView) ViewBindings.findChildViewById(rootView, R.id.cardContent);
      if (cardContent == null) {
        id = R.id.cardContent;
        break missingId;
      }
      TextView noTipText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvNoTip);
      if (noTipText == null) {
        id = R.id.tvNoTip;
        break missingId;
      }
      TextView openText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvOpen);
      if (openText == null) {
        id = R.id.tvOpen;
        break missingId;
      }
      return new BluetoothOpenDialogBinding((LinearLayout) rootView, cardContent, noTipText,
          openText);
    }
    // This is reached only through a break; getResourceName turns the recorded integer ID into its
    // full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
