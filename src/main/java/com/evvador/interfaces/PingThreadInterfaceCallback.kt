/*
 * Callback that reports a ping result, tagged with which kind of peer answered.
 */
package com.evvador.interfaces

interface PingThreadInterfaceCallback {
    fun onNewPing(whoResponded: WhoResponded, address: String, ping: String)

    enum class WhoResponded constructor(description: String) {
        PRINTER("printer"),
        DEVICE("device"),
        SOLVOVEX("solvovex")
    }
}
