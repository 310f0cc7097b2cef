// Stand-in for the app's API server (see StandInServer.kt): the small HTTP router its domain files
// register on. A handler returns the reply's data, which goes out as {"success":true,"data":...};
// an ApiError goes out as {"success":false,"errorCode":N,"errorMessage":"..."}; a Raw reply goes
// out as it is (files, web pages).
package stubserver

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder

class ApiError(val code: Int, message: String) : RuntimeException(message)

class Raw(val contentType: String, val bytes: ByteArray, val status: Int = 200)

class Part(val name: String, val filename: String?, val contentType: String?, val bytes: ByteArray) {
    /** Retrofit sends a non-RequestBody @Part through its Gson converter, as a JSON value. */
    val text: String
        get() {
            val raw = String(bytes, Charsets.UTF_8)
            if (contentType?.contains("json") != true) return raw
            val value = JsonParser.parseString(raw)
            return if (value.isJsonPrimitive) value.asString else raw
        }
}

class Request(
    val method: String,
    val path: String,
    val ticket: String?,
    val guid: String?,
    private val fields: Map<String, List<String>>,
    val parts: List<Part>,
    val body: ByteArray,
    val agent: String? = null
) {
    /** A query, form or multipart value; "name[]" lists are read under either name. */
    fun params(name: String): List<String> =
        fields[name] ?: fields["$name[]"] ?: parts.filter { it.filename == null && it.name == name }.map { it.text }

    fun param(name: String): String? = params(name).firstOrNull()
    fun need(name: String): String = param(name)?.takeIf { it.isNotEmpty() } ?: throw ApiError(ErrorCode.BadRequest, "$name is missing")
    fun bool(name: String): Boolean? = param(name)?.toBoolean()
    fun int(name: String): Int? = param(name)?.toIntOrNull()
    fun long(name: String): Long? = param(name)?.toLongOrNull()
    fun double(name: String): Double? = param(name)?.toDoubleOrNull()
    val names: Set<String> get() = fields.keys
    fun file(): Part? = parts.firstOrNull { it.filename != null }
}

class Router(private val lock: Any) {
    private val gson = Gson()
    private val routes = HashMap<String, (Request) -> Any?>()

    fun get(path: String, handler: (Request) -> Any?) = add("GET $path", handler)
    fun post(path: String, handler: (Request) -> Any?) = add("POST $path", handler)

    /** One handler an endpoint: a second one for it is a slip, told on stderr; the first one registered answers. */
    private fun add(route: String, handler: (Request) -> Any?) {
        if (routes.putIfAbsent(route, handler) != null) System.err.println("[stand-in] two handlers for $route: the second is ignored")
    }

    fun handle(exchange: HttpExchange) {
        val reply: Any? = try {
            val request = read(exchange)
            val handler = routes["${request.method} ${request.path}"]
                ?: routes["${request.method} ${request.path.substringBeforeLast('/')}/*"]
            if (handler == null) Raw("text/plain", "no such endpoint".toByteArray(), 404)
            else synchronized(lock) { handler(request) }.let { if (it is Raw) it else Envelope(true, it ?: emptyMap<String, Any>()) }
        } catch (e: ApiError) {
            Envelope(false, null, e.code, e.message)
        } catch (e: Exception) {
            e.printStackTrace()
            Envelope(false, null, ErrorCode.ServiceUnavailable, e.toString())
        }
        val raw = reply as? Raw ?: Raw("application/json; charset=utf-8", gson.toJson(reply).toByteArray())
        exchange.responseHeaders.set("Content-Type", raw.contentType)
        exchange.sendResponseHeaders(raw.status, if (raw.bytes.isEmpty()) -1 else raw.bytes.size.toLong())
        exchange.responseBody.use { it.write(raw.bytes) }
    }

    private class Envelope(val success: Boolean, val data: Any?, val errorCode: Int? = null, val errorMessage: String? = null)

    private fun read(exchange: HttpExchange): Request {
        val body = exchange.requestBody.use { it.readBytes() }
        val fields = LinkedHashMap<String, MutableList<String>>()
        fun addAll(encoded: String?) = encoded?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            val name = URLDecoder.decode(it.substringBefore('='), "UTF-8")
            fields.getOrPut(name) { mutableListOf() }.add(URLDecoder.decode(it.substringAfter('=', ""), "UTF-8"))
        }
        addAll(exchange.requestURI.rawQuery)
        val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        val parts = when {
            type.startsWith("application/x-www-form-urlencoded") -> { addAll(String(body, Charsets.UTF_8)); emptyList() }
            type.startsWith("multipart/") -> multipart(body, type.substringAfter("boundary=").trim('"'))
            else -> emptyList()
        }
        return Request(exchange.requestMethod, exchange.requestURI.path, exchange.requestHeaders.getFirst("ticket"),
            exchange.requestHeaders.getFirst("guid"), fields, parts, body, exchange.requestHeaders.getFirst("User-Agent"))
    }

    private fun multipart(body: ByteArray, boundary: String): List<Part> {
        val text = String(body, Charsets.ISO_8859_1) // one char a byte, so indexes are byte offsets
        return text.split("--$boundary").drop(1).filter { !it.startsWith("--") }.mapNotNull { chunk ->
            val headerEnd = chunk.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: return@mapNotNull null
            val headers = chunk.substring(0, headerEnd).lines().map { it.trim() }
            val disposition = headers.firstOrNull { it.startsWith("Content-Disposition", true) } ?: ""
            fun attr(name: String) = Regex("(?<![A-Za-z])$name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
            val content = chunk.substring(headerEnd + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            Part(attr("name") ?: "", attr("filename"), headers.firstOrNull { it.startsWith("Content-Type", true) }
                ?.substringAfter(':')?.trim(), content)
        }
    }
}
