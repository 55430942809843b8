/*
 * Builds and shows a themed alert dialog with a title, a message and up to two text buttons. The
 * Builder setters only store strings, listeners and a width. create() inflates dialog_layout2,
 * looks up the title, message and button views, and fills them in. It hides any button that has no
 * text and wires each click to dismiss the dialog before calling that button's listener. The
 * companion helpers chain these calls for common cases and return early when the activity is
 * absent or finishing. They restyle the positive button after create() through the views the
 * builder keeps.
 */
package com.midero.homeschool.main.ui.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.LinearLayout
import android.widget.TextView
import com.midero.homeschool.R

/**
 * 通用提醒窗。
 */
class CustomDialog2(context: Context, theme: Int) : Dialog(context, theme) {

    /**
     * Helper class for creating a custom dialog
     */
    class Builder {
        private val context: Context
        private var title: String? = null
        private var message: String? = null
        private var positiveText: String? = null
        private var negativeText: String? = null
        private var customView: View? = null
        private var positiveListener: DialogInterface.OnClickListener? = null
        private var negativeListener: DialogInterface.OnClickListener? = null
        /**
         * Null until create() runs. Each create() call replaces these and the lateinit views below
         * with those of the newest dialog, and reading a lateinit view before create() throws.
         */
        var positiveButton: TextView? = null
            private set
        var negativeButton: TextView? = null
            private set
        lateinit var titleView: TextView
        lateinit var messageView: TextView
        lateinit var contentLayout: LinearLayout
        /**
         * Window width in pixels used by create(). The default of 0 means full parent width, so
         * setWidth must be called before create() to take effect.
         */
        private var width = 0

        constructor(context: Context) {
            this.context = context
        }

        /**
         * Set the Dialog title from String
         */
        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        /**
         * Set the Dialog title from resource
         */
        fun setTitleRes(title: Int): Builder {
            // getText returns a CharSequence, so this cast only succeeds for plain string
            // resources; styled text comes back as a non-String type and throws. The same holds
            // for every Res setter below.
            this.title = context.getText(title) as String
            return this
        }

        /**
         * Set the Dialog message from String
         */
        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        /**
         * Set the Dialog message from resource
         */
        fun setMessageRes(message: Int): Builder {
            this.message = context.getText(message) as String
            return this
        }

        /**
         * Set the negative button text and click listener.
         */
        fun setNegativeButton(negativeButtonText: String, listener: DialogInterface.OnClickListener?): Builder {
            negativeText = negativeButtonText
            negativeListener = listener
            return this
        }

        /**
         * Set the negative button resource and click listener.
         */
        fun setNegativeButtonRes(negativeRes: Int, listener: DialogInterface.OnClickListener?): Builder {
            negativeText = context.getText(negativeRes) as String
            negativeListener = listener
            return this
        }

        /**
         * Set the positive button text and click listener.
         */
        fun setPositiveButton(positiveButtonText: String, listener: DialogInterface.OnClickListener): Builder {
            positiveText = positiveButtonText
            positiveListener = listener
            return this
        }

        /**
         * Set the positive button resource and click listener.
         */
        fun setPositiveButtonRes(positiveRes: Int, listener: DialogInterface.OnClickListener): Builder {
            positiveText = context.getText(positiveRes) as String
            positiveListener = listener
            return this
        }

        /**
         * Create the custom dialog
         */
        fun create(): CustomDialog2 {
            val inflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // instantiate the dialog with the custom Theme
            val dialog = CustomDialog2(context, R.style.Dialog)
            val layout = inflater.inflate(
                R.layout.dialog_layout2,
                null
            )
            dialog.addContentView(
                layout, LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
                )
            )
            val window = dialog.window!!
            // Uses MATCH_PARENT when no width was set; for example, setWidth(600) gives a 600
            // pixel wide window. The height always wraps the content.
            window.setLayout(
                if (width == 0) LayoutParams.MATCH_PARENT else width,
                LayoutParams.WRAP_CONTENT
            )
            positiveButton = layout.findViewById<View>(R.id.btn_positive) as TextView
            negativeButton = layout.findViewById<View>(R.id.btn_negative) as TextView
            contentLayout = layout.findViewById<View>(R.id.ll_content) as LinearLayout
            titleView = layout.findViewById<View>(R.id.tv_title) as TextView
            messageView = layout.findViewById<View>(R.id.tv_message) as TextView
            // The title is applied even when none was given, so a dialog built without a title
            // leaves the title view with no text.
            titleView.setText(title)
            if (positiveText != null) {
                positiveButton!!.setText(positiveText)
                // Dismisses first, then calls the listener with the dialog and BUTTON_POSITIVE, so
                // the listener runs after dismiss() and needs no dismiss of its own.
                positiveButton!!.setOnClickListener {
                    dialog.dismiss()
                    if (positiveListener != null) {
                        positiveListener!!.onClick(
                            dialog,
                            DialogInterface.BUTTON_POSITIVE
                        )
                    }
                }
            } else {
                // A button without text is set to GONE; this is how the one-button dialogs below
                // end up with a single button.
                positiveButton!!.visibility = View.GONE
            }
            if (negativeText != null) {
                negativeButton!!.setText(negativeText)
                negativeButton!!.setOnClickListener {
                    dialog.dismiss()
                    if (negativeListener != null) {
                        negativeListener!!.onClick(
                            dialog,
                            DialogInterface.BUTTON_NEGATIVE
                        )
                    }
                }
            } else {
                negativeButton!!.visibility = View.GONE
            }
            if (message != null) {
                messageView.text = message
            } else if (customView != null) {
                contentLayout.removeAllViews()
                contentLayout.addView(
                    customView, LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT
                    )
                )
            }
            dialog.setContentView(layout)
            return dialog
        }

        fun setWidth(width: Int) {
            this.width = width
        }
    }

    companion object {
        /**
         * Shows a two-button dialog from string resources. isPositiveFront gives the positive
         * button the primary selector background when true and the caution one when false.
         */
        fun showResDialog(activity: Activity?, titleRes: Int, messageRes: Int, positiveRes: Int, negativeRes: Int, listener1: DialogInterface.OnClickListener, negativeListener: DialogInterface.OnClickListener?, isPositiveFront: Boolean = true) {
            // No dialog is built for a missing or finishing activity, so calls made during
            // teardown do nothing.
            if (activity == null || activity.isFinishing) {
                return
            }
            val builder = Builder(activity)
            builder.setTitleRes(titleRes)
            builder.setMessageRes(messageRes)
            builder.setPositiveButtonRes(positiveRes, listener1)
            builder.setNegativeButtonRes(negativeRes, negativeListener)
            val dialog = builder.create()
            val resId = if (isPositiveFront) R.drawable.selector_btn_primary else R.drawable.selector_btn_caution
            // The background can only be changed after create(), because positiveButton is looked
            // up there.
            builder.positiveButton!!.setBackgroundResource(resId)
            // Outside taps do not close the dialog; the back key still can, since cancelable keeps
            // its default.
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }

        /**
         * Same flow as showResDialog, but with literal strings.
         */
        fun showTextDialog(activity: Activity?, title: String, message: String, positive: String, negative: String, listener1: DialogInterface.OnClickListener, negativeListener: DialogInterface.OnClickListener?, isPositiveFront: Boolean = true) {
            if (activity == null || activity.isFinishing) {
                return
            }
            val builder = Builder(activity)
            builder.setTitle(title)
            builder.setMessage(message)
            builder.setPositiveButton(positive, listener1)
            builder.setNegativeButton(negative, negativeListener)
            val dialog = builder.create()
            val resId = if (isPositiveFront) R.drawable.selector_btn_primary else R.drawable.selector_btn_caution
            builder.positiveButton!!.setBackgroundResource(resId)
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }

        /**
         * A titleRes of -1 skips the title, which leaves the title view empty.
         */
        fun showSingleButtonResDialog(activity: Activity?, titleRes: Int, messageRes: Int, positiveRes: Int, listenter: DialogInterface.OnClickListener) {
            if (activity == null || activity.isFinishing) {
                return
            }
            val builder = Builder(activity)
            if (titleRes != -1) {
                builder.setTitleRes(titleRes)
            }
            builder.setMessageRes(messageRes)
            // The single button uses the negative slot. The positive button therefore has no text
            // and is hidden by create(), and the shown button keeps its layout background because
            // no selector is applied.
            builder.setNegativeButtonRes(positiveRes, listenter)

            val dialog = builder.create()
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }

        /**
         * String version of showSingleButtonResDialog. The one button again sits in the negative
         * slot, and its listener receives BUTTON_NEGATIVE.
         */
        fun showSingleButtonDialog(activity: Activity?, title: String, message: String, btn_txt: String, listenter: DialogInterface.OnClickListener) {
            if (activity == null || activity.isFinishing) {
                return
            }
            val builder = Builder(activity)
            builder.setTitle(title)
            builder.setMessage(message)
            builder.setNegativeButton(btn_txt, listenter)

            val dialog = builder.create()
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }
    }
}
