package settlement

import com.midero.homeschool.paycenter.bean.PreSettlementInfo

/**
 * Pays a pre-settled order with the chosen payment method.
 */
interface SettlementListener {
    fun onPaymentTypeSelected(payType: Int, preSettlementInfo: PreSettlementInfo?)
}
