package com.vivo.analytics

import android.util.Log

/**
 * Stand-in for the phone maker's analytics SDK (package com.vivo.analytics, whose web bridge
 * pieces sit in com.vivo.analytics.web). There is no analytics server: each event handed over is
 * written as one log line and kept in a list that tests read.
 */
object AnalyticsAgent {
    private const val TAG = "AnalyticsAgent"

    /** One event as the app handed it over: its id and its parameters. */
    data class Event(val id: String, val params: Map<String, String>)

    private val events = ArrayList<Event>()

    /** Records one event. */
    @JvmStatic
    fun onEvent(id: String, params: Map<String, String>) {
        val event = Event(id, LinkedHashMap(params))
        synchronized(events) {
            events.add(event)
        }
        Log.i(TAG, "event $id $params")
    }

    /** The events recorded so far, oldest first. */
    @JvmStatic
    fun getEvents(): List<Event> = synchronized(events) { ArrayList(events) }

    /** Forgets the recorded events. */
    @JvmStatic
    fun clear() {
        synchronized(events) {
            events.clear()
        }
    }
}
