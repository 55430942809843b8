package httpresult

class HttpResponse {
    var code: Int = 0
    var body: ByteArray? = null
    var message: String? = null
    var headers: HashMap<String, String> = HashMap()
    var url: String? = null

    fun bodyString(): String = body?.let { String(it, Charsets.UTF_8) } ?: ""

    /**
     * Header names are matched ignoring case, as HTTP defines them.
     */
    fun getHeader(name: String): String? = headers.entries.firstOrNull { it.key.equals(name, true) }?.value
}
