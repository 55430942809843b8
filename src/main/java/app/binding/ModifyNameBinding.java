/*
 * Inflates the modify-name fragment layout and binds its name input, header bar and OK text view
 * under a LinearLayout root. inflate and bind share one path: inflate builds the tree with the
 * parent's layout params, optionally adds it, and then bind resolves etName, head and tvOk in that
 * order and throws on the first one absent. There is no parent-less inflate overload here, so
 * callers pass a parent, or null with attachToParent false.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midero.homeschool.view.EditTextWithDel;
import com.midero.homeschool.view.HeadBarView;

import net.yiqijiao.zxb.R;

import androidx.viewbinding.ViewBindings;

public final class ModifyNameBinding {
    private final LinearLayout rootView;

    public final EditTextWithDel nameEditText;

    public final HeadBarView headBar;

    public final TextView okButton;

    private ModifyNameBinding(LinearLayout rootView, EditTextWithDel nameEditText, HeadBarView headBar,
            TextView okButton) {
        this.rootView = rootView;
        this.nameEditText = nameEditText;
        this.headBar = headBar;
        this.okButton = okButton;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * parent may be null only when attachToParent is false; with true, addView on a null parent
     * throws.
     */
    public static ModifyNameBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_modify_name, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ModifyNameBinding bind(View rootView) {
        // Looks up each required child in order and reports the first missing id.
        int id;
        missingId: {
            id = R.id.etName;
            EditTextWithDel nameEditText = ViewBindings.findChildViewById(rootView, id);
            if (nameEditText == null) {
                break missingId;
            }

            // head is looked up after etName, so when both are missing the message names etName.
            id = R.id.head;
            HeadBarView headBar = ViewBindings.findChildViewById(rootView, id);
            if (headBar == null) {
                break missingId;
            }

            id = R.id.tvOk;
            TextView okButton = ViewBindings.findChildViewById(rootView, id);
            if (okButton == null) {
                break missingId;
            }

            // All three children are stored as fields, so callers can rely on each being non-null
            // once bind returns.
            return new ModifyNameBinding((LinearLayout) rootView, nameEditText, headBar, okButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
