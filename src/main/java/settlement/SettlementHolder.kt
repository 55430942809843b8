/*
 * Immutable wrapper that carries one SettlementResultToH5 result.
 */
package settlement

import com.midero.homeschool.paycenter.bean.SettlementResultToH5

class SettlementHolder(
    val result: SettlementResultToH5,
)
