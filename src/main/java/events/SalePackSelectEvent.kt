package events

import com.midero.homeschool.user.bean.SettlementOnlineBookBean

/**
 * A sale pack was opened to choose among its catalogs.
 */
class SalePackSelectEvent(val bookDirs: SettlementOnlineBookBean.SalesPacksBean)
