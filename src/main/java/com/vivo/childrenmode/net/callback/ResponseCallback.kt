package com.vivo.childrenmode.net.callback

/**
 * The answer to one request to the content server, told on the main thread: the envelope's data
 * read into the request's bean, or the envelope's error code and message (a code below zero: the
 * server could not be reached or its answer not read).
 */
interface ResponseCallback {
    fun onResponse(responseBean: Any)

    fun onError(errorCode: Int, message: String?)
}
