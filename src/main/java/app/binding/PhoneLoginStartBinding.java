/*
 * Inflates the phone login start fragment layout and binds nine children under a FrameLayout root:
 * the continue button and its container, a hint text, a progress bar, a mask view, the phone input
 * and its row, a scroll view and a title row. bind looks them up in a fixed order and throws a
 * NullPointerException for the first missing id, so a successful binding means all nine exist. Six
 * of them become public fields; the hint, the phone row and the title row are required as well but
 * are not exposed.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.midero.homeschool.view.EditTextWithDel;

import net.yiqijiao.zxb.R;

import androidx.viewbinding.ViewBindings;

public final class PhoneLoginStartBinding {
    private final FrameLayout rootView;

    public final FrameLayout continueLayout;

    public final TextView continueButton;

    public final ProgressBar loadingProgress;

    public final View maskView;

    public final EditTextWithDel phoneNumberEdit;

    public final ScrollView scrollView;

    private PhoneLoginStartBinding(FrameLayout rootView, FrameLayout continueLayout,
            TextView continueButton, TextView hintView, ProgressBar loadingProgress, View maskView,
            LinearLayout phoneLayout, EditTextWithDel phoneNumberEdit, ScrollView scrollView,
            LinearLayout titleLayout) {
        this.rootView = rootView;
        this.continueLayout = continueLayout;
        this.continueButton = continueButton;
        this.loadingProgress = loadingProgress;
        this.maskView = maskView;
        this.phoneNumberEdit = phoneNumberEdit;
        this.scrollView = scrollView;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static PhoneLoginStartBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_phone_login_start, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PhoneLoginStartBinding bind(View rootView) {
        // Looks up each required child in order and reports the first missing id.
        int id;
        missingId: {
            // The container is checked before its button; if the whole continue block is missing,
            // the message names btnContinueLayout.
            id = R.id.btnContinueLayout;
            FrameLayout continueLayout = ViewBindings.findChildViewById(rootView, id);
            if (continueLayout == null) {
                break missingId;
            }

            id = R.id.btnContinueView;
            TextView continueButton = ViewBindings.findChildViewById(rootView, id);
            if (continueButton == null) {
                break missingId;
            }

            id = R.id.hint_view;
            TextView hintView = ViewBindings.findChildViewById(rootView, id);
            if (hintView == null) {
                break missingId;
            }

            // A missing progress bar is found only after both continue views and the hint are
            // present; with the hint also missing, hint_view is reported instead.
            id = R.id.loadingView;
            ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
            if (loadingProgress == null) {
                break missingId;
            }

            id = R.id.maskView;
            View maskView = ViewBindings.findChildViewById(rootView, id);
            if (maskView == null) {
                break missingId;
            }

            id = R.id.phone_layout;
            LinearLayout phoneLayout = ViewBindings.findChildViewById(rootView, id);
            if (phoneLayout == null) {
                break missingId;
            }

            id = R.id.phoneNumberView;
            EditTextWithDel phoneNumberEdit = ViewBindings.findChildViewById(rootView, id);
            if (phoneNumberEdit == null) {
                break missingId;
            }

            // This id constant comes from another package's generated R class, not the app's; the
            // search uses whatever int it holds, and the message shows whatever name the resources
            // map that int to.
            id = com.daasuu.bl.R.id.scrollView;
            ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            // The same title_layout id is required by LoginStartBinding; here it is the last
            // check, reached only once all eight earlier views are found.
            id = R.id.title_layout;
            LinearLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
            if (titleLayout == null) {
                break missingId;
            }

            // The FrameLayout cast comes last, so a wrong root type is reported only when every
            // child exists. The arguments follow the lookup order, and the constructor keeps the
            // six exposed views.
            return new PhoneLoginStartBinding((FrameLayout) rootView, continueLayout,
                    continueButton, hintView, loadingProgress, maskView, phoneLayout,
                    phoneNumberEdit, scrollView, titleLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
