package com.evvador.fragments.devices

import com.solvovex.utility.CoinAcceptorModel

/**
 * Connects the cash recycler at the IP and port of its server.
 */
class EditRenvovexFragment : EditCashKeeper() {

    override val model = CoinAcceptorModel.RENVOVEX_1F
}
