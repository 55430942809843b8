/*
 * Binds the views of the parent-lock-clear layout to typed fields. inflate builds the layout,
 * attaches it to the parent only when asked, then passes the root to bind; bind looks up each
 * required view by ID and either returns the binding or throws naming the first ID it could not
 * find. Callers reach the views through the public fields and the root through getRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.yiqijiao.zxb.R;

import androidx.viewbinding.ViewBindings;

/**
 * Views of R.layout.activity_parent_lock_clear: the masked phone, the code input and its two
 * buttons.
 */
public final class ActivityParentLockClearBinding {
    private final LinearLayout rootView;

    public final TextView tvPhone;

    public final EditText etVerifyView;

    public final TextView btnVerify;

    public final TextView btnClearPwd;

    private ActivityParentLockClearBinding(LinearLayout rootView, TextView tvPhone,
            EditText etVerifyView, TextView btnVerify, TextView btnClearPwd) {
        this.rootView = rootView;
        this.tvPhone = tvPhone;
        this.etVerifyView = etVerifyView;
        this.btnVerify = btnVerify;
        this.btnClearPwd = btnClearPwd;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityParentLockClearBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityParentLockClearBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach false and adding the view by hand gives the root the parent's
        // layout params while still returning the layout's own root, which bind needs.
        View root = inflater.inflate(R.layout.activity_parent_lock_clear, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityParentLockClearBinding bind(View rootView) {
        int id;
        // id is set before each lookup, so a break leaves it holding the ID of the view that was
        // missing.
        missingId: {
            id = R.id.tvPhone;
            TextView tvPhone = ViewBindings.findChildViewById(rootView, id);
            if (tvPhone == null) {
                break missingId;
            }

            id = R.id.et_verify_view;
            EditText etVerifyView = ViewBindings.findChildViewById(rootView, id);
            if (etVerifyView == null) {
                break missingId;
            }

            id = R.id.btn_verify;
            TextView btnVerify = ViewBindings.findChildViewById(rootView, id);
            if (btnVerify == null) {
                break missingId;
            }

            id = R.id.btnClearPwd;
            TextView btnClearPwd = ViewBindings.findChildViewById(rootView, id);
            if (btnClearPwd == null) {
                break missingId;
            }

            // The root is cast to LinearLayout, so a layout with another root class throws
            // ClassCastException here.
            return new ActivityParentLockClearBinding((LinearLayout) rootView, tvPhone,
                    etVerifyView, btnVerify, btnClearPwd);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
