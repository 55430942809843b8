/*
 * Inflates the login activity layout and wraps its root, which must be a FrameLayout, giving
 * callers typed access to that root and no child views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Objects;

import net.yiqijiao.zxb.R;

public final class LoginBinding {
    private final FrameLayout rootView;

    private LoginBinding(FrameLayout rootView, FrameLayout loginRoot) {
        this.rootView = rootView;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and attachToParent false, so the null parent is never dereferenced
     * and the root stays detached.
     */
    public static LoginBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LoginBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Only checks that the view is non-null and is a FrameLayout; a null view throws
     * NullPointerException with message rootView, and another root type throws ClassCastException.
     */
    public static LoginBinding bind(View rootView) {
        Objects.requireNonNull(rootView, "rootView");
        FrameLayout loginRoot = (FrameLayout) rootView;
        return new LoginBinding(loginRoot, loginRoot);
    }
}
