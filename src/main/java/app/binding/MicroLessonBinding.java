/*
 * Inflates the micro lesson activity layout, a LinearLayout holding a player view and a custom web
 * view, and binds both children by id. bind is the single path to an instance: inflate calls it on
 * the new tree, and it requires both ids to be present before the root is cast. Both views are
 * exposed as fields, so neither is null after binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.midero.homeschool.main.ui.view.CustomWebView;
import com.midero.homeschool.mediaplayer.view.AliyunPlayerView;

import net.yiqijiao.zxb.R;

import androidx.viewbinding.ViewBindings;

public final class MicroLessonBinding {
    private final LinearLayout rootView;

    public final AliyunPlayerView playerView;

    public final CustomWebView webView;

    private MicroLessonBinding(LinearLayout rootView, AliyunPlayerView playerView,
            CustomWebView webView) {
        this.rootView = rootView;
        this.playerView = playerView;
        this.webView = webView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Creates a detached tree; the caller has to place getRoot() into a hierarchy itself.
     */
    public static MicroLessonBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MicroLessonBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_micro_lesson, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MicroLessonBinding bind(View rootView) {
        // Looks up each required child in order and reports the first missing id.
        int id;
        missingId: {
            // The player view is checked first; if both views are missing, the error names the
            // player view's id, not webView.
            id = R.id.aliyunPlayerView;
            AliyunPlayerView playerView = ViewBindings.findChildViewById(rootView, id);
            if (playerView == null) {
                break missingId;
            }

            id = R.id.webView;
            CustomWebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            // The LinearLayout cast runs only after both lookups succeed, so a missing child is
            // reported ahead of a wrong root type.
            return new MicroLessonBinding((LinearLayout) rootView, playerView, webView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
