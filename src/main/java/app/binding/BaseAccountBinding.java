/*
 * Gives typed access to the views of the fragment_base_account layout: phone, code and password
 * inputs with their containers, an agreement check box, a verify button, a continue area and two
 * texts. inflate builds the view tree and passes its root to bind. bind looks up each required
 * child by id and either returns a binding holding them or throws, naming the first id it could
 * not find. Callers then reach views through the public fields and attach getRoot() where they
 * need it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.midero.homeschool.view.EditTextWithDel;

import net.yiqijiao.zxb.R;

/**
 * The constructor is private, so instances come only from bind. Every field is set once there and
 * points into the tree under rootView.
 */
public final class BaseAccountBinding {
    /**
     * Holds the root of the inflated layout. bind casts the passed view to LinearLayout, so a
     * layout with any other root type fails there with ClassCastException.
     */
    private final LinearLayout rootView;

    public final FrameLayout continueLayout;

    public final TextView verifyButton;

    public final CheckBox agreeCheckBox;

    public final EditTextWithDel codeInput;

    public final LinearLayout passwordLayout;

    public final EditTextWithDel passwordInput;

    public final LinearLayout phoneLayout;

    public final EditTextWithDel phoneInput;

    public final TextView phoneText;

    public final TextView titleText;

    /**
     * continueText and codeLayout are passed in but get no field. Their only effect is that bind
     * refuses a tree that lacks them.
     */
    private BaseAccountBinding(LinearLayout rootView, FrameLayout continueLayout,
            TextView continueText, TextView verifyButton, CheckBox agreeCheckBox,
            LinearLayout codeLayout, EditTextWithDel codeInput, LinearLayout passwordLayout,
            EditTextWithDel passwordInput, LinearLayout phoneLayout, EditTextWithDel phoneInput,
            TextView phoneText, TextView titleText) {
        this.rootView = rootView;
        this.continueLayout = continueLayout;
        this.verifyButton = verifyButton;
        this.agreeCheckBox = agreeCheckBox;
        this.codeInput = codeInput;
        this.passwordLayout = passwordLayout;
        this.passwordInput = passwordInput;
        this.phoneLayout = phoneLayout;
        this.phoneInput = phoneInput;
        this.phoneText = phoneText;
        this.titleText = titleText;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Passing a non-null parent with attachToRoot false lets the inflater derive the root's layout
     * params from the parent without adding it. The root is added afterwards only when asked.
     * parent must be non-null whenever attachToParent is true, or addView throws.
     */
    public static BaseAccountBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_base_account, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks twelve ids in a fixed order inside the labeled block. A null lookup breaks out with
     * id still holding that view, so only the first missing one is reported. For example, if both
     * btnVerify and cbView are absent, the message names btnVerify.
     */
    public static BaseAccountBinding bind(View rootView) {
        // id holds the view being looked up, so a failed lookup can name it in the exception.
        int id;
        missingId: {
            id = R.id.btnContinueLayout;
            FrameLayout continueLayout = ViewBindings.findChildViewById(rootView, id);
            if (continueLayout == null) {
                break missingId;
            }

            id = R.id.btnContinueView;
            TextView continueText = ViewBindings.findChildViewById(rootView, id);
            if (continueText == null) {
                break missingId;
            }

            id = R.id.btnVerify;
            TextView verifyButton = ViewBindings.findChildViewById(rootView, id);
            if (verifyButton == null) {
                break missingId;
            }

            id = R.id.cbView;
            CheckBox agreeCheckBox = ViewBindings.findChildViewById(rootView, id);
            if (agreeCheckBox == null) {
                break missingId;
            }

            id = R.id.codeLayout;
            LinearLayout codeLayout = ViewBindings.findChildViewById(rootView, id);
            if (codeLayout == null) {
                break missingId;
            }

            id = R.id.codeView;
            EditTextWithDel codeInput = ViewBindings.findChildViewById(rootView, id);
            if (codeInput == null) {
                break missingId;
            }

            id = R.id.passwordLayout;
            LinearLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
            if (passwordLayout == null) {
                break missingId;
            }

            id = R.id.passwordView;
            EditTextWithDel passwordInput = ViewBindings.findChildViewById(rootView, id);
            if (passwordInput == null) {
                break missingId;
            }

            id = R.id.phoneLayout;
            LinearLayout phoneLayout = ViewBindings.findChildViewById(rootView, id);
            if (phoneLayout == null) {
                break missingId;
            }

            id = R.id.phoneNumberView;
            EditTextWithDel phoneInput = ViewBindings.findChildViewById(rootView, id);
            if (phoneInput == null) {
                break missingId;
            }

            id = R.id.tvPhone;
            TextView phoneText = ViewBindings.findChildViewById(rootView, id);
            if (phoneText == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // Reached only after all twelve lookups succeed. The cast assumes the layout root is a
            // LinearLayout.
            return new BaseAccountBinding((LinearLayout) rootView, continueLayout, continueText,
                    verifyButton, agreeCheckBox, codeLayout, codeInput, passwordLayout,
                    passwordInput, phoneLayout, phoneInput, phoneText, titleText);
        }
        // getResourceName turns the numeric id into the package:type/entry form, such as
        // net.yiqijiao.zxb:id/btnVerify, so the exception text identifies the view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
