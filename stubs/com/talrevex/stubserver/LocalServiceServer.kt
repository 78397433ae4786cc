// Stand-in for the app's two remote services, served on loopback: the popularity script
// (ApiInterface.getHashtagInfo, GET /macros/s/<script>/exec?hashtag=x) answering a Tag from the
// tags.tsv it ships (unknown tags count 0), and Cloud Vision's POST /v1/images:annotate answering
// labelAnnotations computed by PixelLabeller. start() points the app's base-URL settings
// (System properties hashtagify.api.url and hashtagify.vision.url) at it.
package com.talrevex.stubserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.zip.GZIPInputStream

object LocalServiceServer {

    const val API_URL_PROPERTY = "hashtagify.api.url"
    const val VISION_URL_PROPERTY = "hashtagify.vision.url"

    private var server: HttpServer? = null
    private var url: String? = null
    private val gson = Gson()

    /** name (lowercase) to (count, banned), from tags.tsv: name, count, banned per line. */
    private val tags: Map<String, Pair<Int, Boolean>> by lazy {
        LocalServiceServer::class.java.getResourceAsStream("tags.tsv")!!.bufferedReader().useLines { lines ->
            lines.filter { it.isNotBlank() && !it.startsWith("#") }
                    .map { it.split("\t") }
                    .associate { it[0].lowercase() to Pair(it[1].toInt(), it[2].toBoolean()) }
        }
    }

    /**
     * Starts the server on a free loopback port (once; later calls return the same URL), sets the
     * two URL properties to it and returns its base URL, e.g. "http://127.0.0.1:40123/".
     */
    @JvmStatic
    @Synchronized
    fun start(): String {
        url?.let { return it }
        val started = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        started.createContext("/macros/s/") { exchange -> answer(exchange) { hashtagInfo(exchange) } }
        started.createContext("/v1/images:annotate") { exchange -> answer(exchange) { annotate(exchange) } }
        started.start()
        val base = "http://127.0.0.1:${started.address.port}/"
        server = started
        url = base
        System.setProperty(API_URL_PROPERTY, base)
        System.setProperty(VISION_URL_PROPERTY, base)
        return base
    }

    @JvmStatic
    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
        url = null
    }

    /** Sends what handler gives as (status, JSON body). */
    private fun answer(exchange: HttpExchange, handler: () -> Pair<Int, JsonObject>) {
        val (status, body) = try {
            handler()
        } catch (e: Exception) {
            Pair(400, error(400, e.toString()))
        }
        val bytes = gson.toJson(body).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun error(code: Int, message: String) = JsonObject().apply {
        add("error", JsonObject().apply {
            addProperty("code", code)
            addProperty("message", message)
        })
    }

    private fun hashtagInfo(exchange: HttpExchange): Pair<Int, JsonObject> {
        if (exchange.requestMethod != "GET" || !exchange.requestURI.path.endsWith("/exec")) {
            return Pair(404, error(404, "Not found"))
        }
        val hashtag = (exchange.requestURI.rawQuery ?: "").split("&")
                .map { it.split("=", limit = 2) }
                .firstOrNull { it[0] == "hashtag" && it.size == 2 }
                ?.let { URLDecoder.decode(it[1], "UTF-8") }
                ?: return Pair(400, error(400, "hashtag is required"))
        val known = tags[hashtag.removePrefix("#").lowercase()]
        val updatedAt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
        return Pair(200, JsonObject().apply {
            addProperty("name", hashtag)
            addProperty("count", known?.first ?: 0)
            addProperty("isBanned", known?.second ?: false)
            addProperty("updatedAt", updatedAt)
        })
    }

    /**
     * Unlike Cloud Vision, no API key or credential is checked. Each label carries only a
     * description and, as its score, the share of sampled pixels in that colour family, with no
     * mid or topicality.
     */
    private fun annotate(exchange: HttpExchange): Pair<Int, JsonObject> {
        if (exchange.requestMethod != "POST") {
            return Pair(404, error(404, "Not found"))
        }
        val body = if (exchange.requestHeaders.getFirst("Content-Encoding") == "gzip") {
            GZIPInputStream(exchange.requestBody)
        } else {
            exchange.requestBody
        }
        val request = body.bufferedReader(Charsets.UTF_8).use { gson.fromJson(it, JsonObject::class.java) }
        val responses = JsonArray()
        for (item in request.getAsJsonArray("requests")) {
            val annotateRequest = item.asJsonObject
            // The client sends the image base64 URL-safe; the decoder takes the plain alphabet.
            val content = annotateRequest.getAsJsonObject("image").get("content").asString
                    .replace('-', '+').replace('_', '/')
            val feature = annotateRequest.getAsJsonArray("features")?.map { it.asJsonObject }
                    ?.firstOrNull { it.get("type")?.asString == "LABEL_DETECTION" }
            val maxResults = feature?.get("maxResults")?.asInt ?: 10
            val colours = PixelLabeller.label(Base64.getMimeDecoder().decode(content))
            responses.add(JsonObject().apply {
                if (colours == null) {
                    add("error", JsonObject().apply {
                        addProperty("code", 3)
                        addProperty("message", "Bad image data.")
                    })
                } else if (feature != null) {
                    add("labelAnnotations", JsonArray().apply {
                        colours.take(maxResults).forEach { (name, share) ->
                            add(JsonObject().apply {
                                addProperty("description", name.lowercase())
                                addProperty("score", share)
                            })
                        }
                    })
                }
            })
        }
        return Pair(200, JsonObject().apply { add("responses", responses) })
    }
}
