/*
 * Binds R.layout.list_item_read, a FrameLayout-rooted list item, to typed fields. inflate passes
 * the detached root to bind. bind resolves eighteen child ids in a fixed order and, if any is
 * missing, throws a NullPointerException naming the first one. Otherwise it passes nineteen views
 * to the constructor, which keeps the root plus fifteen of them as public fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRatingBar;

import com.midero.homeschool.view.AdmireImageView;

import net.yiqijiao.zxb.R;
import androidx.viewbinding.ViewBindings;

public final class ReadListItemBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout bottomInfoBar;

  /**
   * Not found by id: bind fills contentRoot with the root itself, so contentRoot and getRoot()
   * return the same FrameLayout.
   */
  @NonNull
  public final FrameLayout contentRoot;

  @NonNull
  public final AdmireImageView head;

  /**
   * Holds the view with id ivTrend, not the one with id ivLike.
   */
  @NonNull
  public final ImageView like;

  @NonNull
  public final LinearLayout listenLayout;

  @NonNull
  public final LinearLayout othersLayout;

  @NonNull
  public final LinearLayout readLayout;

  @NonNull
  public final AppCompatRatingBar myRating;

  @NonNull
  public final RelativeLayout recommendHeadLayout;

  @NonNull
  public final TextView recommendText;

  @NonNull
  public final RelativeLayout ratingLayout;

  @NonNull
  public final TextView likeText;

  @NonNull
  public final TextView previewText;

  @NonNull
  public final TextView rankingText;

  /**
   * Filled from the view with id tvTitle.
   */
  @NonNull
  public final TextView titleText;

  /**
   * The argument order in bind must match this list exactly. Adjacent parameters often share a
   * type, such as the three ImageViews and the seven TextViews, so a swap would still compile but
   * bind the wrong view.
   */
  private ReadListItemBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout bottomInfoBar,
      @NonNull FrameLayout contentRoot, @NonNull AdmireImageView head, @NonNull ImageView ivLike,
      @NonNull ImageView ivRight, @NonNull ImageView like, @NonNull LinearLayout listenLayout,
      @NonNull LinearLayout othersLayout, @NonNull LinearLayout readLayout,
      @NonNull AppCompatRatingBar myRating, @NonNull RelativeLayout recommendHeadLayout,
      @NonNull TextView recommendText, @NonNull RelativeLayout ratingLayout,
      @NonNull TextView likeText, @NonNull TextView listenText, @NonNull TextView previewText,
      @NonNull TextView rankingText, @NonNull TextView tvRead, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.bottomInfoBar = bottomInfoBar;
    this.contentRoot = contentRoot;
    this.head = head;
    this.like = like;
    this.listenLayout = listenLayout;
    this.othersLayout = othersLayout;
    this.readLayout = readLayout;
    this.myRating = myRating;
    this.recommendHeadLayout = recommendHeadLayout;
    this.recommendText = recommendText;
    this.ratingLayout = ratingLayout;
    this.likeText = likeText;
    this.previewText = previewText;
    this.rankingText = rankingText;
    this.titleText = tvTitle;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReadListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_read, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // bottomInfoBarLayout is checked first, so a layout missing several views reports this id
      // before any later one.
      id = R.id.bottomInfoBarLayout;
      FrameLayout bottomInfoBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomInfoBar == null) {
        break missingId;
      }

      // No lookup is needed here. The cast throws ClassCastException, before any remaining check
      // runs, if the root is not a FrameLayout.
      FrameLayout contentRoot = (FrameLayout) rootView;

      id = R.id.ivHead;
      AdmireImageView head = ViewBindings.findChildViewById(rootView, id);
      if (head == null) {
        break missingId;
      }

      id = R.id.ivLike;
      ImageView ivLike = ViewBindings.findChildViewById(rootView, id);
      if (ivLike == null) {
        break missingId;
      }

      id = R.id.ivRight;
      ImageView ivRight = ViewBindings.findChildViewById(rootView, id);
      if (ivRight == null) {
        break missingId;
      }

      id = R.id.ivTrend;
      ImageView like = ViewBindings.findChildViewById(rootView, id);
      if (like == null) {
        break missingId;
      }

      id = R.id.llListen;
      LinearLayout listenLayout = ViewBindings.findChildViewById(rootView, id);
      if (listenLayout == null) {
        break missingId;
      }

      id = R.id.llOthers;
      LinearLayout othersLayout = ViewBindings.findChildViewById(rootView, id);
      if (othersLayout == null) {
        break missingId;
      }

      id = R.id.llRead;
      LinearLayout readLayout = ViewBindings.findChildViewById(rootView, id);
      if (readLayout == null) {
        break missingId;
      }

      // The typed local makes the view at myReadRating an AppCompatRatingBar or a subclass; any
      // other class throws ClassCastException here.
      id = R.id.myReadRating;
      AppCompatRatingBar myRating = ViewBindings.findChildViewById(rootView, id);
      if (myRating == null) {
        break missingId;
      }

      id = R.id.recommendHeadListView;
      RelativeLayout recommendHeadLayout = ViewBindings.findChildViewById(rootView, id);
      if (recommendHeadLayout == null) {
        break missingId;
      }

      id = R.id.recommendTxtView;
      TextView recommendText = ViewBindings.findChildViewById(rootView, id);
      if (recommendText == null) {
        break missingId;
      }

      id = R.id.rlRating;
      RelativeLayout ratingLayout = ViewBindings.findChildViewById(rootView, id);
      if (ratingLayout == null) {
        break missingId;
      }

      id = R.id.tvLike;
      TextView likeText = ViewBindings.findChildViewById(rootView, id);
      if (likeText == null) {
        break missingId;
      }

      id = R.id.tvListen;
      TextView listenText = ViewBindings.findChildViewById(rootView, id);
      if (listenText == null) {
        break missingId;
      }

      id = R.id.tvPreview;
      TextView previewText = ViewBindings.findChildViewById(rootView, id);
      if (previewText == null) {
        break missingId;
      }

      id = R.id.tvRanking;
      TextView rankingText = ViewBindings.findChildViewById(rootView, id);
      if (rankingText == null) {
        break missingId;
      }

      id = R.id.tvRead;
      TextView tvRead = ViewBindings.findChildViewById(rootView, id);
      if (tvRead == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast again for the rootView field; it is the same object already held in
      // contentRoot.
      return new ReadListItemBinding((FrameLayout) rootView, bottomInfoBar, contentRoot, head,
          ivLike, ivRight, like, listenLayout, othersLayout, readLayout, myRating,
          recommendHeadLayout, recommendText, ratingLayout, likeText, listenText, previewText,
          rankingText, tvRead, tvTitle);
    }
    // Reached only through a break, when id holds the first id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
