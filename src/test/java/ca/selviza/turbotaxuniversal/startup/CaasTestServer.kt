package ca.selviza.turbotaxuniversal.startup

import ca.selviza.turbotaxuniversal.appshell.utils.Configuration
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Signed remote config for the splash: {host}/APP_ID_PLACEHOLDER/{profile}.json and its .json.sig
 * (HMAC-SHA256, version "2.0.0"), signed with a test secret handed to the app's Configuration.CAAS_SECRETS.
 * [config] is served for the "android" profile; status != 200 makes every request fail.
 */
class CaasTestServer(var config: String = "{}", var status: Int = 200) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    var requests = 0
        private set

    init {
        server.createContext("/") { ex ->
            requests++
            val path = ex.requestURI.path
            val profile = path.substringAfterLast('/').substringBefore(".json")
            val data = if (profile == "android") config else "{}"
            val body = if (path.endsWith(".sig")) "{\"2.0.0\":\"${hmac(data)}\"}" else data
            val bytes = body.toByteArray()
            ex.sendResponseHeaders(status, if (status == 200) bytes.size.toLong() else -1)
            if (status == 200) ex.responseBody.use { it.write(bytes) } else ex.close()
        }
        server.start()
        System.setProperty("intuit.config.host", "http://127.0.0.1:${server.address.port}/")
        Configuration.CAAS_SECRETS = arrayOf(SECRET)
    }

    fun stop() {
        server.stop(0)
        System.clearProperty("intuit.config.host")
    }

    private fun hmac(data: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(SECRET.toByteArray(), "HmacSHA256"))
        return mac.doFinal(data.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    companion object {
        const val SECRET = "caas-test-secret"
    }
}
