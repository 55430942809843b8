/*
 * Binds the study directory selection screen: a ConstraintLayout root holding a SlidingView, a
 * header layout with a flag view, and an AdmireListView for the list content. inflate creates the
 * layout and forwards the root to bind, which resolves four children by id and throws, naming the
 * first one absent. The root appears twice, through getRoot and as contentLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.midero.homeschool.view.AdmireListView;
import com.midero.homeschool.view.SlidingView;

import net.yiqijiao.zxb.R;

public final class StudyDirListSelBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView; bind fills it by casting the root rather than by a lookup.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final AdmireListView dirListContentView;

  @NonNull
  public final View dirListHeaderFlagView;

  @NonNull
  public final ConstraintLayout dirListHeaderView;

  @NonNull
  public final SlidingView dirListView;

  private StudyDirListSelBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull AdmireListView dirListContentView,
      @NonNull View dirListHeaderFlagView, @NonNull ConstraintLayout dirListHeaderView,
      @NonNull SlidingView dirListView) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.dirListContentView = dirListContentView;
    this.dirListHeaderFlagView = dirListHeaderFlagView;
    this.dirListHeaderView = dirListHeaderView;
    this.dirListView = dirListView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StudyDirListSelBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given parent-derived LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StudyDirListSelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and adding by hand keeps parent's LayoutParams while attaching only on
    // request; a true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_study_dir_list_sel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StudyDirListSelBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root of the wrong type throws ClassCastException
      // before any missing id can be reported. findChildViewById searches only below the root,
      // which is why the root is taken directly.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.dirListContentView;
      AdmireListView dirListContentView = ViewBindings.findChildViewById(rootView, id);
      if (dirListContentView == null) {
        break missingId;
      }

      id = R.id.dirListHeaderFlagView;
      View dirListHeaderFlagView = ViewBindings.findChildViewById(rootView, id);
      if (dirListHeaderFlagView == null) {
        break missingId;
      }

      id = R.id.dirListHeaderView;
      ConstraintLayout dirListHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (dirListHeaderView == null) {
        break missingId;
      }

      id = R.id.dirListView;
      SlidingView dirListView = ViewBindings.findChildViewById(rootView, id);
      if (dirListView == null) {
        break missingId;
      }

      // The root goes in twice, once as rootView and once as contentLayout.
      return new StudyDirListSelBinding((ConstraintLayout) rootView, contentLayout,
          dirListContentView, dirListHeaderFlagView, dirListHeaderView, dirListView);
    }
    // id still holds the last id tried, so the message names the view that was missing, for
    // example the resource name of dirListHeaderFlagView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
