package com.vivo.childrenmode.net

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.CategoriesSeriesBean
import com.vivo.childrenmode.bean.GamesListBean
import com.vivo.childrenmode.bean.HttpBaseResponseBean
import com.vivo.childrenmode.bean.RandomSeriesBean
import com.vivo.childrenmode.bean.VideoTagListBean
import com.vivo.childrenmode.manager.AccountManager
import com.vivo.childrenmode.manager.ThreadPoolManager
import com.vivo.childrenmode.model.BannerModel
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.net.callback.ResponseCallback
import com.vivo.childrenmode.util.LogUtil2
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The app's HTTP client for the content server. The server's address is the setting
 * content_server_url: the preference of that name when set, else the string resource. A request
 * is a GET, or a form POST, of a path under that address with the signed-in account's openId
 * added; the server answers with the envelope {code, msg, data} (HttpBaseResponseBean). Code 0
 * carries data, read into the request's bean type; any other code is an error (the content
 * server's own: 10000-10003 for a bad request, 20000 and up for content it has not). Requests run
 * on the shared pool; callbacks come on the main thread.
 */
object ContentNetClient {
    private const val TAG = "CM.ContentNetClient"
    const val SERVER_URL_KEY = "content_server_url"
    const val CODE_OK = 0
    /** The server could not be reached. */
    const val ERROR_NETWORK = -1
    /** The answer was not the envelope, or its data not the bean asked for. */
    const val ERROR_PARSE = -2
    private const val TIMEOUT_MS = 10000

    private val gson = Gson()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun serverUrl(): String {
        val app = ChildrenModeAppLication.getInstance()
        return PreferenceModel.getInstance().getStringValue(SERVER_URL_KEY, null) ?: app.getString(R.string.content_server_url)
    }

    /** The banners of an age group: ArrayList<BannerModel>. */
    fun requestBanner(kidsGroupId: Int, callback: ResponseCallback) {
        get("banner", mapOf("kidsGroupId" to kidsGroupId), object : TypeToken<ArrayList<BannerModel>>() {}.type, callback)
    }

    /** An age group's categories and the first [limit] series of each: CategoriesSeriesBean. */
    fun requestCategoriesSeries(groupId: Int, limit: Int, callback: ResponseCallback) {
        get("categories/series", mapOf("groupId" to groupId, "limit" to limit), CategoriesSeriesBean::class.java, callback)
    }

    /** The games recommended on the home tab: GamesListBean. */
    fun requestRecommendGames(callback: ResponseCallback) {
        get("games/recommend", emptyMap(), GamesListBean::class.java, callback)
    }

    /** The tags shown on series covers: VideoTagListBean, read from the whole envelope (its data). */
    fun requestVideoTags(callback: ResponseCallback) {
        get("video/tags", emptyMap(), VideoTagListBean::class.java, callback, true)
    }

    /** One parent-child activity series of an age group, picked by the server: RandomSeriesBean. */
    fun requestRandomSeries(groupId: Int, callback: ResponseCallback) {
        get("activity/random", mapOf("groupId" to groupId), RandomSeriesBean::class.java, callback)
    }

    fun get(path: String, params: Map<String, Any?>, type: Type, callback: ResponseCallback, wholeEnvelope: Boolean = false) {
        request("GET", path, params, type, callback, wholeEnvelope)
    }

    /** A form POST: the server keeps what it is sent. */
    fun post(path: String, params: Map<String, Any?>, type: Type, callback: ResponseCallback) {
        request("POST", path, params, type, callback, false)
    }

    private fun request(method: String, path: String, params: Map<String, Any?>, type: Type, callback: ResponseCallback, wholeEnvelope: Boolean) {
        val query = (params + ("openId" to AccountManager.getInstance().getOpenId())).entries
                .filter { it.value != null }
                .joinToString("&") { it.key + "=" + URLEncoder.encode(it.value.toString(), "UTF-8") }
        val url = serverUrl() + path
        ThreadPoolManager.getInstance().execute(Runnable {
            var code = ERROR_NETWORK
            var message: String? = null
            var bean: Any? = null
            try {
                val body = exchange(method, url, query)
                code = ERROR_PARSE
                val envelope = gson.fromJson(body, HttpBaseResponseBean::class.java)
                code = envelope.code
                message = envelope.msg
                if (code == CODE_OK) {
                    bean = gson.fromJson(gson.toJsonTree(if (wholeEnvelope) envelope else envelope.data), type)
                    if (bean == null) code = ERROR_PARSE
                }
            } catch (e: Exception) {
                LogUtil2.w(TAG, "$method $path failed", e)
                message = e.toString()
            }
            LogUtil2.d(TAG, "$method $path code=$code")
            mainHandler.post {
                if (bean != null) callback.onResponse(bean!!) else callback.onError(code, message)
            }
        })
    }

    private fun exchange(method: String, url: String, query: String): String {
        val connection = URL(if (method == "GET") "$url?$query" else url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            if (method == "POST") {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                connection.outputStream.use { it.write(query.toByteArray()) }
            }
            return connection.inputStream.use { String(it.readBytes(), Charsets.UTF_8) }
        } finally {
            connection.disconnect()
        }
    }
}
