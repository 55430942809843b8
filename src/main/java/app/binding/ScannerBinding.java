/*
 * Inflates the scanner activity layout under a FrameLayout root and binds four children: a back
 * image, a light-control row, the QR scanner view and a checkbox for the light. Every view that
 * bind finds is stored as a field, so a returned binding has all four non-null. bind checks
 * ivback, llLight, scannerView and tb_light in that order and throws a NullPointerException naming
 * the first one absent. Both inflate overloads end in bind, so inflating a layout without these
 * ids fails immediately.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.midero.homeschool.qrcode.ui.view.QrScannerView;

import net.yiqijiao.zxb.R;

import androidx.viewbinding.ViewBindings;

public final class ScannerBinding {
    private final FrameLayout rootView;

    public final ImageView backView;

    public final LinearLayout lightLayout;

    public final QrScannerView scannerView;

    public final CheckBox lightToggle;

    private ScannerBinding(FrameLayout rootView, ImageView backView, LinearLayout lightLayout,
            QrScannerView scannerView, CheckBox lightToggle) {
        this.rootView = rootView;
        this.backView = backView;
        this.lightLayout = lightLayout;
        this.scannerView = scannerView;
        this.lightToggle = lightToggle;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Creates a detached tree: the parent is null and attachToParent is false, so the caller
     * places getRoot() into a hierarchy.
     */
    public static ScannerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ScannerBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // With attachToRoot false, the returned view is the inflated root rather than parent,
        // which is what bind needs to cast to FrameLayout.
        View root = inflater.inflate(R.layout.activity_scanner, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ScannerBinding bind(View rootView) {
        // Looks up each required child in order and reports the first missing id.
        int id;
        missingId: {
            id = R.id.ivback;
            ImageView backView = ViewBindings.findChildViewById(rootView, id);
            if (backView == null) {
                break missingId;
            }

            id = R.id.llLight;
            LinearLayout lightLayout = ViewBindings.findChildViewById(rootView, id);
            if (lightLayout == null) {
                break missingId;
            }

            // The scanner view is found by id from below the root, and its lookup runs only after
            // the back image and light row are found.
            id = R.id.scannerView;
            QrScannerView scannerView = ViewBindings.findChildViewById(rootView, id);
            if (scannerView == null) {
                break missingId;
            }

            // tb_light is the last check, so a layout lacking both the light row and its checkbox
            // reports llLight.
            id = R.id.tb_light;
            CheckBox lightToggle = ViewBindings.findChildViewById(rootView, id);
            if (lightToggle == null) {
                break missingId;
            }

            // Every view that bind finds is passed on and stored; the root is cast only after all
            // four lookups succeed.
            return new ScannerBinding((FrameLayout) rootView, backView, lightLayout, scannerView,
                    lightToggle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
