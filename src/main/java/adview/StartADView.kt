package adview

import android.widget.TextView
import com.midero.homeschool.view.AdmireImageView

/**
 * The splash screen as the start ad presenter drives it.
 */
interface StartADView {

    fun startCountdown()

    fun cancelCountdown()

    fun goToNextPage()

    fun showAdView()

    fun hideAdView()

    fun getAdImageView(): AdmireImageView

    fun getSkipView(): TextView
}
