/*
 * Every public entry point comes down to report with an id, a sub-event or source string (empty
 * when none is given) and a parameter list, so the variants differ only in name and parameter
 * types.
 */
package tracking

import stats.StatsReporter

/**
 * The app's one event tracker. Every call hands the event to StatsReporter (stored offline and
 * uploaded in batches); events before StatsReporter is started (no consent yet) are dropped.
 */
object EventTracker {
    fun onEvent(id: String) = report(id, "", emptyList())

    fun onEvent(id: String, params: List<String?>) = report(id, "", params)

    fun track(id: String, params: List<String?>) = report(id, "", params)

    fun track(id: String, sub: String, params: List<String>) = report(id, sub, params)

    fun trackItem(id: String, params: List<String>) = report(id, "", params)

    fun trackWithSource(id: String, source: String, params: List<String>) = report(id, source, params)

    fun trackPopClick(id: String) = report(id, "", emptyList())

    fun logEvent(id: String) = report(id, "", emptyList())

    /**
     * Event fixes the id, so callers can later report it with different sub-events.
     */
    fun event(id: String) = Event(id)

    class Event(private val id: String) {
        fun track(sub: String) = report(id, sub, emptyList())
    }

    private fun report(id: String, sub: String, params: List<String?>) {
        // A null StatsReporter.instance makes the call do nothing.
        StatsReporter.instance?.onEvent(id, sub, params, true)
    }
}
