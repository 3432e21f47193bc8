/*
 * Weather conditions, each with a numeric id, an icon and a label resource. Ids skip 5 and 6 (snow
 * is 7 but ordinal 4), so look up by id, not ordinal.
 */
package com.evvador.datas

import com.evvador.R

enum class Weather(val id: Int, val drawable: Int, val string: Int) {
    sun(1, R.drawable.ic_weather_soleil, R.string.ic_weather_soleil), few_cloudy(2, R.drawable.ic_weather_nuageux, R.string.ic_weather_nuageux), cloudy(3, R.drawable.ic_weather_eclaircies, R.string.ic_weather_eclaircies), rain(4, R.drawable.ic_weather_averses, R.string.ic_weather_averses), snow(7, R.drawable.ic_weather_neige, R.string.ic_weather_neige);

    companion object {
        const val TAG = "Weather"
    }
}
