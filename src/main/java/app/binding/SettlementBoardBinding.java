/*
 * Binds settlement_board_layout, whose RelativeLayout root contains a required opt_board_view
 * child. inflate creates the tree and passes the root to bind. bind checks for that child and
 * builds a binding whose exposed optBoardBackView is the root itself, or throws naming the missing
 * ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.yiqijiao.zxb.R;
import androidx.viewbinding.ViewBindings;

public final class SettlementBoardBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout optBoardBackView;

  /**
   * optBoardView is accepted but not stored; only the root and optBoardBackView become fields, and
   * bind passes the same object for both.
   */
  private SettlementBoardBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout optBoardView, @NonNull RelativeLayout optBoardBackView) {
    this.rootView = rootView;
    this.optBoardBackView = optBoardBackView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettlementBoardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettlementBoardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settlement_board_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettlementBoardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This is the only lookup: if opt_board_view is absent, control jumps to the throw, and the
      // root cast is never reached.
      RelativeLayout optBoardView = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.opt_board_view);
      if (optBoardView == null) {
        id = R.id.opt_board_view;
        break missingId;
      }
      // The root layout doubles as the board's back view
      return new SettlementBoardBinding((RelativeLayout) rootView, optBoardView,
          (RelativeLayout) rootView);
    }
    // Reached only when opt_board_view is missing, so the exception message can name only that ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
