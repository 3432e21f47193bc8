package com.evvador.datas

/**
 * A booking offer (a service of the reservation module, /reservation/offer): the days of the
 * week it runs, Monday first, and its hours ("HH:mm:ss").
 */
class Offer(val id: Int, private val title: String, private val dayOfWeek: Array<Boolean>, private val startTime: String, private val endTime: String) {

    /** day: 0 for Monday to 6 for Sunday. */
    fun isActivateForDay(day: Int): Boolean = dayOfWeek[day]

    fun getEndTime(): String = endTime

    override fun toString(): String = title
}
