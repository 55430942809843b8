/*
 * Inflates the main activity layout with a ConstraintLayout root and binds its bottom tab bar, a
 * custom view pager and a shadow view. An instance is only made through bind. bind checks the
 * three ids in a fixed order and throws a NullPointerException naming the first one absent. All
 * three views become public fields, so a returned binding has each of them non-null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.tabs.TabLayout;
import com.midero.homeschool.main.ui.view.SolidViewPager;

import net.yiqijiao.zxb.R;

import androidx.viewbinding.ViewBindings;

public final class MainBinding {
    private final ConstraintLayout rootView;

    public final TabLayout bottomTabs;

    public final SolidViewPager mainViewPager;

    public final View shadowView;

    private MainBinding(ConstraintLayout rootView, TabLayout bottomTabs,
            ConstraintLayout mainRoot, SolidViewPager mainViewPager, View shadowView) {
        this.rootView = rootView;
        this.bottomTabs = bottomTabs;
        this.mainViewPager = mainViewPager;
        this.shadowView = shadowView;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Shorthand for inflating with no parent; attachToParent is false, so the null parent is never
     * used.
     */
    public static MainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MainBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MainBinding bind(View rootView) {
        // Looks up each required child in order and reports the first missing id.
        int id;
        missingId: {
            id = R.id.bootomTabLayout;
            TabLayout bottomTabs = ViewBindings.findChildViewById(rootView, id);
            if (bottomTabs == null) {
                break missingId;
            }

            // The root cast sits between lookups, so a root of another type fails with
            // ClassCastException only once bootomTabLayout is found; if that tab layout is
            // missing, the missing-id exception comes first.
            ConstraintLayout mainRoot = (ConstraintLayout) rootView;

            id = R.id.mainViewLayout;
            SolidViewPager mainViewPager = ViewBindings.findChildViewById(rootView, id);
            if (mainViewPager == null) {
                break missingId;
            }

            id = R.id.shadowView;
            View shadowView = ViewBindings.findChildViewById(rootView, id);
            if (shadowView == null) {
                break missingId;
            }

            // mainRoot is the same object as the cast root, passed a second time; the constructor
            // keeps only the first.
            return new MainBinding((ConstraintLayout) rootView, bottomTabs, mainRoot, mainViewPager,
                    shadowView);
        }
        // id still holds the id of the lookup that failed, because each assignment is followed
        // directly by its own check.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
