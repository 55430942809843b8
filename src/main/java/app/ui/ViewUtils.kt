package app.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.threeten.bp.DayOfWeek
import org.threeten.bp.temporal.WeekFields
import java.util.Locale

/**
 * Small view helpers shared by dialogs and lists.
 */
object ViewUtils {

    fun dpToPx(dp: Int, ctx: Context): Int = (dp * ctx.resources.displayMetrics.density + 0.5f).toInt()

    fun inflateView(parent: ViewGroup, layoutRes: Int, attachToRoot: Boolean): View =
        LayoutInflater.from(parent.context).inflate(layoutRes, parent, attachToRoot)

    fun hideView(view: View) {
        view.visibility = View.GONE
    }

    fun setTextColorRes(textView: TextView, colorRes: Int) {
        textView.setTextColor(textView.context.resources.getColor(colorRes))
    }

    /**
     * The seven days of a week, starting on the locale's first day (Monday for zh_CN).
     */
    fun getWeekDays(): Array<DayOfWeek> {
        val first = WeekFields.of(Locale.getDefault()).firstDayOfWeek
        return Array(7) { first.plus(it.toLong()) }
    }
}
