/*
 * Binds activity_chinese_character_chapter to typed references for its card list container and its
 * title text. inflate creates the tree and hands the root to bind. bind looks up three children by
 * ID and treats the root itself as the scroll container. The result is a binding over the
 * ScrollView root, or an exception naming the first missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import net.yiqijiao.zxb.R;
import androidx.viewbinding.ViewBindings;

public final class ChineseCharacterChapterBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayoutCompat cardListView;

  @NonNull
  public final TextView titleText;

  /**
   * Takes five views, but only cardListView and titleText are kept alongside the root;
   * defineBtnBackView and scrollRoot are checked or derived and then dropped.
   */
  private ChineseCharacterChapterBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayoutCompat cardListView, @NonNull ImageView defineBtnBackView,
      @NonNull ScrollView scrollRoot, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.cardListView = cardListView;
    this.titleText = titleText;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ChineseCharacterChapterBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the view is created detached and without parent-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChineseCharacterChapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_chinese_character_chapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChineseCharacterChapterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      LinearLayoutCompat cardListView =
          (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, R.id.cardListView);
      if (cardListView == null) {
        id = R.id.cardListView;
        break missingId;
      }
      ImageView defineBtnBackView = (ImageView) ViewBindings.findChildViewById(rootView, R.id.defineBtnBackView);
      if (defineBtnBackView == null) {
        id = R.id.defineBtnBackView;
        break missingId;
      }
      // scrollRoot is the root itself cast, not a looked-up child, so it has no missing-ID check;
      // a root that is not a ScrollView fails here with a ClassCastException instead.
      ScrollView scrollRoot = (ScrollView) rootView;
      // The titleText reference is found under the titleTxtView ID, not an ID matching the field
      // name.
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, R.id.titleTxtView);
      if (titleText == null) {
        id = R.id.titleTxtView;
        break missingId;
      }
      return new ChineseCharacterChapterBinding((ScrollView) rootView, cardListView,
          defineBtnBackView, scrollRoot, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
