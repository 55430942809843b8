/*
 * Binds the fragment_hot_search layout, whose LinearLayout root holds a FlexboxLayout with id
 * lvHotWord. inflate builds the tree and hands its root to bind. bind returns the binding, or
 * throws NullPointerException naming lvHotWord when that child is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;

import net.yiqijiao.zxb.R;

public final class HotSearchBinding {
    private final LinearLayout rootView;

    public final FlexboxLayout hotWordLayout;

    private HotSearchBinding(LinearLayout rootView, FlexboxLayout hotWordLayout) {
        this.rootView = rootView;
        this.hotWordLayout = hotWordLayout;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * parent must be non-null when attachToParent is true. Otherwise it only supplies layout
     * params to the inflater.
     */
    public static HotSearchBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_hot_search, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static HotSearchBinding bind(View rootView) {
        // id holds the view being looked up, so a failed lookup can name it in the exception.
        int id;
        missingId: {
            id = R.id.lvHotWord;
            FlexboxLayout hotWordLayout = ViewBindings.findChildViewById(rootView, id);
            if (hotWordLayout == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the layout root is not a LinearLayout.
            return new HotSearchBinding((LinearLayout) rootView, hotWordLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
