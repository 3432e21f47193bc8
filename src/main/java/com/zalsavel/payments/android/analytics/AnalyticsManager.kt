package com.zalsavel.payments.android.analytics

import android.content.Context
import com.zalsavel.android.commons.state.State as ObservableState

/**
 * Holds whether analytics events are being dispatched; the dispatch job waits for its change.
 */
internal class AnalyticsManager private constructor() {

    enum class State { IDLE, DISPATCHING }

    val state = ObservableState(State.IDLE)

    companion object {
        private var instance: AnalyticsManager? = null

        fun getInstance(context: Context): AnalyticsManager =
            instance ?: AnalyticsManager().also { instance = it }
    }
}
