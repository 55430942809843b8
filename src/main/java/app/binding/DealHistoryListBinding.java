/*
 * Binds view_deal_history_list, exposing its single AdmireListView. inflate creates the tree and
 * passes the root to bind, which requires the listView child and wraps the RelativeLayout root. If
 * the list is absent, bind throws a NullPointerException carrying the list's resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.midero.homeschool.view.AdmireListView;

import net.yiqijiao.zxb.R;
import androidx.viewbinding.ViewBindings;

public final class DealHistoryListBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AdmireListView listView;

  private DealHistoryListBinding(@NonNull RelativeLayout rootView,
      @NonNull AdmireListView listView) {
    this.rootView = rootView;
    this.listView = listView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DealHistoryListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds to the parent only when attachToParent is true, so a non-null
    // parent is needed in that case.
    View root = inflater.inflate(R.layout.view_deal_history_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DealHistoryListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This is the only required child; if it is missing, id is set and control skips to the
      // throw below.
      AdmireListView listView = (AdmireListView) ViewBindings.findChildViewById(rootView, R.id.listView);
      if (listView == null) {
        id = R.id.listView;
        break missingId;
      }
      return new DealHistoryListBinding((RelativeLayout) rootView, listView);
    }
    // Because the break can happen at only one point, the message can name only listView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
