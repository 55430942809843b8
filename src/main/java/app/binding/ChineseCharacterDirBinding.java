/*
 * Binds activity_chinese_character_dir, a CoordinatorLayout screen with a cover image, a list and
 * header views. inflate creates the tree and passes its root to bind. bind checks eight children
 * by ID in a fixed order and derives one more view from the root. It returns a binding holding
 * four of those views plus the root, or throws naming the first ID not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.midero.homeschool.view.AdmireImageView;
import com.midero.homeschool.view.AdmireListView;

import net.yiqijiao.zxb.R;
import androidx.viewbinding.ViewBindings;

public final class ChineseCharacterDirBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AdmireImageView coverView;

  /**
   * Held as a plain View with no cast, so any widget type under listBoardTopView binds here.
   */
  @NonNull
  public final View listBoardTopView;

  @NonNull
  public final AdmireListView listView;

  @NonNull
  public final AppCompatTextView tvSelContentInfo;

  /**
   * Receives ten views, so every one that bind verified is passed along, but only coverView,
   * listBoardTopView, listView and tvSelContentInfo are kept with the root.
   */
  private ChineseCharacterDirBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CardView bookCoverViewLayout, @NonNull AdmireImageView coverView,
      @NonNull ImageView defineBtnBackView, @NonNull View headColorBlockView,
      @NonNull View listBoardTopView, @NonNull AdmireListView listView,
      @NonNull CoordinatorLayout scrollRoot, @NonNull AppCompatTextView tvSelContentInfo,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.coverView = coverView;
    this.listBoardTopView = listBoardTopView;
    this.listView = listView;
    this.tvSelContentInfo = tvSelContentInfo;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChineseCharacterDirBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChineseCharacterDirBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_chinese_character_dir, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChineseCharacterDirBinding bind(@NonNull View rootView) {
    int id;
    // Order matters for the error reported: book_cover_view_layout is checked first and tvTitle
    // last. With several IDs absent, only the earliest one in this sequence appears in the
    // exception.
    missingId: {
      CardView bookCoverViewLayout = (CardView) ViewBindings.findChildViewById(rootView, R.id.book_cover_view_layout);
      if (bookCoverViewLayout == null) {
        id = R.id.book_cover_view_layout;
        break missingId;
      }
      AdmireImageView coverView = (AdmireImageView) ViewBindings.findChildViewById(rootView, R.id.coverView);
      if (coverView == null) {
        id = R.id.coverView;
        break missingId;
      }
      ImageView defineBtnBackView = (ImageView) ViewBindings.findChildViewById(rootView, R.id.defineBtnBackView);
      if (defineBtnBackView == null) {
        id = R.id.defineBtnBackView;
        break missingId;
      }
      // No cast is applied here, so head_color_block_view only has to exist, whatever its type.
      View headColorBlockView = ViewBindings.findChildViewById(rootView, R.id.head_color_block_view);
      if (headColorBlockView == null) {
        id = R.id.head_color_block_view;
        break missingId;
      }
      View listBoardTopView = ViewBindings.findChildViewById(rootView, R.id.listBoardTopView);
      if (listBoardTopView == null) {
        id = R.id.listBoardTopView;
        break missingId;
      }
      AdmireListView listView = (AdmireListView) ViewBindings.findChildViewById(rootView, R.id.listView);
      if (listView == null) {
        id = R.id.listView;
        break missingId;
      }
      // The scroll root is the root view cast again, not a separate lookup, so it cannot cause the
      // missing-ID exception; a root of another type fails with ClassCastException.
      CoordinatorLayout scrollRoot = (CoordinatorLayout) rootView;
      AppCompatTextView tvSelContentInfo =
          (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.tvSelContentInfo);
      if (tvSelContentInfo == null) {
        id = R.id.tvSelContentInfo;
        break missingId;
      }
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvTitle);
      if (tvTitle == null) {
        id = R.id.tvTitle;
        break missingId;
      }
      return new ChineseCharacterDirBinding((CoordinatorLayout) rootView, bookCoverViewLayout,
          coverView, defineBtnBackView, headColorBlockView, listBoardTopView, listView, scrollRoot,
          tvSelContentInfo, tvTitle);
    }
    // Resolves the integer ID recorded by the failing branch into its resource name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
