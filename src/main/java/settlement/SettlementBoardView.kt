package settlement

import com.midero.homeschool.user.bean.ProductPayInfoBean
import com.midero.homeschool.user.bean.SettlementOnlineBookBean

/**
 * The settlement board as its view model drives it.
 */
interface SettlementBoardView {
    fun showLoading()
    fun hideLoading()
    fun updateConsume(payInfo: ProductPayInfoBean?)
    fun onBookInfoLoaded(bookInfo: SettlementOnlineBookBean)
}
