/*
 * Binds the activity_sample_read layout: a LinearLayout root with a play or pause image, control,
 * read and retry containers, a SeekBar with current and end time texts, listen and read texts and
 * a CustomWebView. inflate builds the tree and passes the root to bind. bind resolves eleven ids
 * in order and returns a binding with nine public fields, or throws NullPointerException naming
 * the first id it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.midero.homeschool.main.ui.view.CustomWebView;

import net.yiqijiao.zxb.R;

/**
 * Only bind creates instances, through the private constructor, and only after every lookup has
 * succeeded.
 */
public final class SampleReadBinding {
    /**
     * bind casts the inflated root to LinearLayout, so a different root type throws
     * ClassCastException there.
     */
    private final LinearLayout rootView;

    public final ImageView playButton;

    public final LinearLayout controlLayout;

    public final LinearLayout readLayout;

    public final LinearLayout retryLayout;

    public final LinearLayout retryReadLayout;

    public final SeekBar progressSeekBar;

    public final TextView currentTimeText;

    public final TextView endTimeText;

    public final CustomWebView webContentView;

    /**
     * listenText and readText are passed in but get no field. bind still requires them to exist,
     * so a layout without tvListen or tvRead fails to bind.
     */
    private SampleReadBinding(LinearLayout rootView, ImageView playButton,
            LinearLayout controlLayout, LinearLayout readLayout, LinearLayout retryLayout,
            LinearLayout retryReadLayout, SeekBar progressSeekBar, TextView currentTimeText,
            TextView endTimeText, TextView listenText, TextView readText,
            CustomWebView webContentView) {
        this.rootView = rootView;
        this.playButton = playButton;
        this.controlLayout = controlLayout;
        this.readLayout = readLayout;
        this.retryLayout = retryLayout;
        this.retryReadLayout = retryReadLayout;
        this.progressSeekBar = progressSeekBar;
        this.currentTimeText = currentTimeText;
        this.endTimeText = endTimeText;
        this.webContentView = webContentView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Uses a null parent with no attach, so the root comes back detached and without layout params
     * taken from a parent.
     */
    public static SampleReadBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, because the root is then added with
     * addView. When it is false, parent only informs the inflater's layout params.
     */
    public static SampleReadBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_sample_read, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up eleven ids in a fixed order. The first one that returns null leaves the labeled
     * block with id still holding it. For example, if llRetry and tv_end are both absent, the
     * message names llRetry.
     */
    public static SampleReadBinding bind(View rootView) {
        // id holds the view being looked up, so a failed lookup can name it in the exception.
        int id;
        missingId: {
            id = R.id.ivPlayOrPause;
            ImageView playButton = ViewBindings.findChildViewById(rootView, id);
            if (playButton == null) {
                break missingId;
            }

            id = R.id.llControl;
            LinearLayout controlLayout = ViewBindings.findChildViewById(rootView, id);
            if (controlLayout == null) {
                break missingId;
            }

            id = R.id.llRead;
            LinearLayout readLayout = ViewBindings.findChildViewById(rootView, id);
            if (readLayout == null) {
                break missingId;
            }

            id = R.id.llRetry;
            LinearLayout retryLayout = ViewBindings.findChildViewById(rootView, id);
            if (retryLayout == null) {
                break missingId;
            }

            id = R.id.llRetryRead;
            LinearLayout retryReadLayout = ViewBindings.findChildViewById(rootView, id);
            if (retryReadLayout == null) {
                break missingId;
            }

            id = R.id.progress;
            // The generic lookup result is cast to SeekBar on assignment. A view of another type
            // under the progress id throws ClassCastException here rather than being reported as
            // missing.
            SeekBar progressSeekBar = ViewBindings.findChildViewById(rootView, id);
            if (progressSeekBar == null) {
                break missingId;
            }

            id = R.id.tv_current;
            TextView currentTimeText = ViewBindings.findChildViewById(rootView, id);
            if (currentTimeText == null) {
                break missingId;
            }

            id = R.id.tv_end;
            TextView endTimeText = ViewBindings.findChildViewById(rootView, id);
            if (endTimeText == null) {
                break missingId;
            }

            id = R.id.tvListen;
            TextView listenText = ViewBindings.findChildViewById(rootView, id);
            if (listenText == null) {
                break missingId;
            }

            id = R.id.tvRead;
            TextView readText = ViewBindings.findChildViewById(rootView, id);
            if (readText == null) {
                break missingId;
            }

            id = R.id.webContent;
            CustomWebView webContentView = ViewBindings.findChildViewById(rootView, id);
            if (webContentView == null) {
                break missingId;
            }

            // Reached only after all eleven lookups pass. The root cast assumes the layout's top
            // view is a LinearLayout.
            return new SampleReadBinding((LinearLayout) rootView, playButton, controlLayout,
                    readLayout, retryLayout, retryReadLayout, progressSeekBar, currentTimeText,
                    endTimeText, listenText, readText, webContentView);
        }
        // Turns the numeric id into its resource name, for example net.yiqijiao.zxb:id/webContent,
        // so the thrown message identifies the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
