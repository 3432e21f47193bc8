// Stand-in for the card payment SDK's observable state (com.zalsavel.android.commons.state), not
// served: a value whose observers hear it on registration and at each change.
package com.zalsavel.android.commons.state

fun interface StateObserver<T> {
    fun onChanged(value: T)
}

fun <T> stateObserver(onChanged: (T) -> Unit): StateObserver<T> = StateObserver { onChanged(it) }

class State<T>(initial: T) {
    private val observers = mutableListOf<StateObserver<T>>()

    var value: T = initial
        set(value) {
            field = value
            observers.toList().forEach { it.onChanged(value) }
        }

    fun addObserver(observer: StateObserver<T>) {
        observers.add(observer)
        observer.onChanged(value)
    }

    fun removeObserver(observer: StateObserver<T>) {
        observers.remove(observer)
    }
}
