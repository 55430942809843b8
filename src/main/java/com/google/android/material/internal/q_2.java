/*
 * Static helpers for views, chiefly for padding a view by its system window insets. a reads three
 * boolean flags from the Insets styleable and builds a callback that adds the chosen insets to a
 * padding value. It passes that callback to b, which records the view's current relative padding
 * and installs an insets listener that hands every pass a fresh copy of that padding. b then calls
 * j so that an inset pass is requested now, or on first attach. The other helpers find a content
 * root and its overlay, sum ancestor elevation, test layout direction, map tint mode values and
 * show the soft keyboard.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.R;

public class q_2 {

    // Adds the system window insets enabled by the Insets attributes to the view's padding.
    public static void a(View view, AttributeSet attributeSet, int defStyleAttr, int defStyleRes, final e_2 windowInsetsListener) {
        // The flags are read once and captured as finals, so every later inset pass uses the same
        // choices, and the TypedArray can be recycled before any callback runs.
        TypedArray obtainStyledAttributes = view.getContext().obtainStyledAttributes(attributeSet, R.styleable.Insets, defStyleAttr, defStyleRes);
        final boolean paddingBottom = obtainStyledAttributes.getBoolean(R.styleable.Insets_paddingBottomSystemWindowInsets, false);
        final boolean paddingLeft = obtainStyledAttributes.getBoolean(R.styleable.Insets_paddingLeftSystemWindowInsets, false);
        final boolean paddingRight = obtainStyledAttributes.getBoolean(R.styleable.Insets_paddingRightSystemWindowInsets, false);
        obtainStyledAttributes.recycle();
        b(view, new e_2() {
            @Override
            public WindowInsetsCompat a(View view, WindowInsetsCompat windowInsetsCompat, f_2 relativePadding) {
                if (paddingBottom) {
                    relativePadding.d += windowInsetsCompat.getSystemWindowInsetBottom();
                }
                // Padding is kept as start/end rather than left/right. In RTL the left inset goes
                // to end (c) and the right inset goes to start (a). Example: RTL, start 16, end 8,
                // left inset 24 gives end 32 and leaves start at 16.
                boolean isRtl = q_2.h(view);
                if (paddingLeft) {
                    if (isRtl) {
                        relativePadding.c += windowInsetsCompat.getSystemWindowInsetLeft();
                    } else {
                        relativePadding.a += windowInsetsCompat.getSystemWindowInsetLeft();
                    }
                }
                if (paddingRight) {
                    if (isRtl) {
                        relativePadding.a += windowInsetsCompat.getSystemWindowInsetRight();
                    } else {
                        relativePadding.c += windowInsetsCompat.getSystemWindowInsetRight();
                    }
                }
                // The padding is applied before the caller's listener runs, so that listener sees
                // the adjusted values; the insets returned are the caller's result, or the input
                // insets unchanged.
                relativePadding.a(view);
                e_2 listener = windowInsetsListener;
                return listener != null ? listener.a(view, windowInsetsCompat, relativePadding) : windowInsetsCompat;
            }
        });
    }

    public static void b(final View view, final e_2 windowInsetsListener) {
        // The base padding is captured only once, here. Because each pass mutates a copy, repeated
        // passes do not add up: a bottom of 8 with an inset of 48 gives 56 on every pass, never
        // 104.
        final f_2 relativePadding = new f_2(ViewCompat.getPaddingStart(view), view.getPaddingTop(), ViewCompat.getPaddingEnd(view), view.getPaddingBottom());
        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            // Every inset pass starts from a copy of the padding captured above.
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
                return windowInsetsListener.a(view, windowInsetsCompat, new f_2(relativePadding));
            }
        });
        // Requests a pass so the new listener runs for the current insets.
        j(view);
    }

    // Converts dp to pixels.
    public static float c(Context context, int i) {
        return TypedValue.applyDimension(1, (float) i, context.getResources().getDisplayMetrics());
    }

    /**
     * Returns the root's android.R.id.content view if it has one, and otherwise the root itself
     * when it is a ViewGroup other than the view. It returns null for a null view, or when the
     * root is the view itself or is not a ViewGroup.
     */
    public static ViewGroup d(View view) {
        if (view == null) {
            return null;
        }
        View rootView = view.getRootView();
        ViewGroup viewGroup = (ViewGroup) rootView.findViewById(android.R.id.content);
        if (viewGroup != null) {
            return viewGroup;
        }
        if (rootView == view || !(rootView instanceof ViewGroup)) {
            return null;
        }
        return (ViewGroup) rootView;
    }

    public static ViewOverlayImpl e(View view) {
        // A null from d passes straight through f as null.
        return f(d(view));
    }

    public static ViewOverlayImpl f(View view) {
        if (view == null) {
            return null;
        }
        // API 18 and above wrap the view in ViewOverlayApi18; older levels go through
        // ViewOverlayApi14.createFrom.
        if (Build.VERSION.SDK_INT >= 18) {
            return new ViewOverlayApi18(view);
        }
        return ViewOverlayApi14.createFrom(view);
    }

    // Sums the elevation of all ancestor views.
    public static float g(View view) {
        float f = 0.0f;
        ViewParent parent = view.getParent();
        // The loop ends at the first parent that is not a View, which is the top of the hierarchy.
        // The view's own elevation is not counted.
        while (parent instanceof View) {
            f += ViewCompat.getElevation((View) parent);
            parent = parent.getParent();
        }
        return f;
    }

    public static boolean h(View view) {
        // True only when the layout direction value is 1, the right-to-left direction.
        return ViewCompat.getLayoutDirection(view) == 1;
    }

    // Maps a tint mode attribute value to a PorterDuff mode, falling back to the given mode.
    public static PorterDuff.Mode i(int i, PorterDuff.Mode mode) {
        // Traced mapping: 3 gives SRC_OVER, 5 gives SRC_IN, 9 gives SRC_ATOP, 14 gives MULTIPLY,
        // 15 gives SCREEN and 16 gives ADD. Any other value, including 0 or a negative number,
        // returns the fallback mode.
        if (i == 3) {
            return PorterDuff.Mode.SRC_OVER;
        }
        if (i != 5) {
            if (i != 9) {
                switch (i) {
                    case 14:
                        return PorterDuff.Mode.MULTIPLY;
                    case 15:
                        return PorterDuff.Mode.SCREEN;
                    case 16:
                        return PorterDuff.Mode.ADD;
                    default:
                        return mode;
                }
            } else {
                return PorterDuff.Mode.SRC_ATOP;
            }
        } else {
            return PorterDuff.Mode.SRC_IN;
        }
    }

    // Requests insets now if attached, otherwise as soon as the view gets attached.
    public static void j(final View view) {
        if (ViewCompat.isAttachedToWindow(view)) {
            ViewCompat.requestApplyInsets(view);
        } else {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    // The listener removes itself first, so the request is made on the first
                    // attach only.
                    view.removeOnAttachStateChangeListener(this);
                    ViewCompat.requestApplyInsets(view);
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                }
            });
        }
    }

    public static void k(final View view) {
        // Focus is requested at once, while the keyboard request is posted to run later on the
        // view's message queue rather than inline.
        view.requestFocus();
        view.post(new Runnable() {
            @Override
            public void run() {
                ((InputMethodManager) view.getContext().getSystemService("input_method")).showSoftInput(view, 1);
            }
        });
    }

    /**
     * Callback for one inset pass: it gets the view, the insets and a mutable padding copy it may
     * change, and returns the insets to pass on.
     */
    public interface e_2 {
        WindowInsetsCompat a(View view, WindowInsetsCompat windowInsetsCompat, f_2 relativePadding);
    }

    /**
     * Mutable relative padding. Its fields are named a–d, but the constructor takes them in the
     * order start, top, end, bottom.
     */
    public static class f_2 {
        // bottom
        public int d;
        // end
        public int c;
        // start
        public int a;
        // top
        public int b;

        public f_2(int start, int top, int end, int bottom) {
            this.a = start;
            this.b = top;
            this.c = end;
            this.d = bottom;
        }

        public void a(View view) {
            // Set as relative padding, so start and end follow the view's layout direction.
            ViewCompat.setPaddingRelative(view, this.a, this.b, this.c, this.d);
        }

        /**
         * Copy constructor; b relies on it so that each inset pass changes its own instance and
         * never the captured base.
         */
        public f_2(f_2 relativePadding) {
            this.a = relativePadding.a;
            this.b = relativePadding.b;
            this.c = relativePadding.c;
            this.d = relativePadding.d;
        }
    }
}
