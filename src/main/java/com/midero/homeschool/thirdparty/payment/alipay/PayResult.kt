/*
 * Parses the Alipay pay answer into a key-to-value map read by three getters.
 */
package com.midero.homeschool.thirdparty.payment.alipay

/**
 * The answer of PayTask.pay, "resultStatus={..};memo={..};result={..}", split into its parts.
 */
class PayResult(rawResult: String?) {
    private val values = HashMap<String, String>()

    init {
        rawResult?.split(";")?.forEach { part ->
            val eq = part.indexOf("={")
            // Parts lacking "={" or a closing brace are dropped; "memo={ok}" stores memo mapped to
            // ok.
            if (eq > 0 && part.endsWith("}")) {
                values[part.substring(0, eq)] = part.substring(eq + 2, part.length - 1)
            }
        }
    }

    fun resultStatus(): String? = values["resultStatus"]

    fun memo(): String? = values["memo"]

    fun result(): String? = values["result"]
}
