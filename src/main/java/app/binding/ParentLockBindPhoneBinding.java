/*
 * Inflates the parent-lock bind-phone fragment layout with a ConstraintLayout root and resolves
 * two text views by id, exposing only the one found under tvBindPhone. bind checks both before it
 * builds the binding, so a layout lacking either one fails with a NullPointerException naming the
 * missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import net.yiqijiao.zxb.R;

import androidx.viewbinding.ViewBindings;

public final class ParentLockBindPhoneBinding {
    private final ConstraintLayout rootView;

    public final TextView bindPhoneText;

    private ParentLockBindPhoneBinding(ConstraintLayout rootView, TextView bindPhoneText,
            TextView phoneText) {
        this.rootView = rootView;
        this.bindPhoneText = bindPhoneText;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ParentLockBindPhoneBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_parent_lock_bind_phone, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ParentLockBindPhoneBinding bind(View rootView) {
        // Looks up each required child in order and reports the first missing id.
        int id;
        missingId: {
            id = R.id.tvBindPhone;
            TextView bindPhoneText = ViewBindings.findChildViewById(rootView, id);
            if (bindPhoneText == null) {
                break missingId;
            }

            // tvPhone has to be present for bind to succeed, but the constructor keeps no
            // reference to it, so code that needs it must look it up from getRoot().
            id = R.id.tvPhone;
            TextView phoneText = ViewBindings.findChildViewById(rootView, id);
            if (phoneText == null) {
                break missingId;
            }

            return new ParentLockBindPhoneBinding((ConstraintLayout) rootView, bindPhoneText,
                    phoneText);
        }
        // getResourceName turns the int id back into its full package:type/name form for the
        // message; it throws Resources.NotFoundException if these resources do not know the id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
