package httpparams

import http.NameValuePair
import java.net.URLEncoder

object QueryBuilder {
    /**
     * "?name=value&..." with names and values URL-encoded; "" for no pairs.
     */
    fun buildQuery(params: List<NameValuePair<String, String>>?): String {
        if (params.isNullOrEmpty()) return ""
        return params.joinToString("&", "?") {
            URLEncoder.encode(it.name, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
        }
    }
}
