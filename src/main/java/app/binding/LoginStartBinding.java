/*
 * Inflates the login start fragment layout and binds it by looking up three required child views
 * by id, exposing the two button rows as fields. Inflation always ends in bind, so a layout
 * missing any required id fails at once instead of leaving a null field. The root must be a
 * FrameLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.yiqijiao.zxb.R;

import androidx.viewbinding.ViewBindings;

public final class LoginStartBinding {
    private final FrameLayout rootView;

    public final LinearLayout phoneButton;

    public final LinearLayout wechatButton;

    private LoginStartBinding(FrameLayout rootView, LinearLayout phoneButton,
            LinearLayout wechatButton, LinearLayout titleLayout) {
        this.rootView = rootView;
        this.phoneButton = phoneButton;
        this.wechatButton = wechatButton;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static LoginStartBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attachToRoot false returns the new root itself while still letting
        // parent, if given, supply its layout params; attaching is then done by hand. When
        // attachToParent is true, parent must be non-null or addView throws.
        View root = inflater.inflate(R.layout.fragment_login_start, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LoginStartBinding bind(View rootView) {
        // Looks up each required child in order and reports the first missing id.
        int id;
        // Each failed lookup breaks out with id still set to the view being sought; for example,
        // if btnPhone is found but btnWechat is not, the message names btnWechat and title_layout
        // is never checked.
        missingId: {
            id = R.id.btnPhone;
            LinearLayout phoneButton = ViewBindings.findChildViewById(rootView, id);
            if (phoneButton == null) {
                break missingId;
            }

            id = R.id.btnWechat;
            LinearLayout wechatButton = ViewBindings.findChildViewById(rootView, id);
            if (wechatButton == null) {
                break missingId;
            }

            // title_layout must exist for bind to succeed, even though no field exposes it.
            id = R.id.title_layout;
            LinearLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
            if (titleLayout == null) {
                break missingId;
            }

            return new LoginStartBinding((FrameLayout) rootView, phoneButton, wechatButton,
                    titleLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
