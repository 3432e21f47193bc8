package com.evvador.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.evvador.utility.NumericKeyboardView

/**
 * The keypad page of the home tabs (portrait, where the home screen has no keypad of its own): the
 * number typed there (a table...) goes with the next note opened from a sale method.
 */
class KeyboardHomeFragment : Fragment() {

    private var keyboard: NumericKeyboardView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        keyboard = NumericKeyboardView(requireContext())
        return keyboard!!
    }

    /**
     * The number typed, or -99 when none is.
     */
    fun getValue(): Int {
        return keyboard?.inputText?.trim()?.toIntOrNull() ?: -99
    }

    fun reset() {
        keyboard?.setInputText("")
    }
}
