/*
 * Binds the card_dialog_vip_code_tips layout, exposing its AdmireImageView and its confirm text.
 * inflate creates the tree from the layout and passes the root to bind. bind checks both children
 * by ID and either returns a binding around the RelativeLayout root or throws naming the missing
 * ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.midero.homeschool.view.AdmireImageView;

import net.yiqijiao.zxb.R;
import androidx.viewbinding.ViewBindings;

public final class CardDialogVipCodeTipsBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AdmireImageView cardImage;

  @NonNull
  public final TextView okText;

  private CardDialogVipCodeTipsBinding(@NonNull RelativeLayout rootView,
      @NonNull AdmireImageView cardImage, @NonNull TextView okText) {
    this.rootView = rootView;
    this.cardImage = cardImage;
    this.okText = okText;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardDialogVipCodeTipsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets attach=false whatever the caller passes; attaching happens only through
    // the explicit addView when attachToParent is true.
    View root = inflater.inflate(R.layout.card_dialog_vip_code_tips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardDialogVipCodeTipsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Field names differ from the layout IDs: cardImage comes from ivContent and okText from
      // tvOk.
      AdmireImageView cardImage = (AdmireImageView) ViewBindings.findChildViewById(rootView, R.id.ivContent);
      if (cardImage == null) {
        id = R.id.ivContent;
        break missingId;
      }
      TextView okText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvOk);
      if (okText == null) {
        id = R.id.tvOk;
        break missingId;
      }
      return new CardDialogVipCodeTipsBinding((RelativeLayout) rootView, cardImage, okText);
    }
    // Reached only when a lookup breaks out of the block, with id holding the first ID not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
