// Stand-in for the card payment SDK's state extensions (com.zalsavel.android.commons.ext.state),
// not served.
package com.zalsavel.android.commons.ext.state

import androidx.lifecycle.LiveData
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.state.StateObserver

/** A LiveData that follows the state while it has active observers. */
fun <T> State<T>.toLiveData(): LiveData<T> = object : LiveData<T>() {
    private val observer = StateObserver<T> { postValue(it) }

    override fun onActive() = this@toLiveData.addObserver(observer)

    override fun onInactive() = this@toLiveData.removeObserver(observer)
}
