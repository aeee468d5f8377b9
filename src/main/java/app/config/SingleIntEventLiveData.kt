/*
 * Int version of the single-event LiveData, whose observer callback receives a plain Int and still
 * fires only once per set value.
 */
package app.config

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

class SingleIntEventLiveData : SingleEventLiveData<Int>() {

    fun interface IntObserver {  // non-null Observer
        fun onValue(t: Int)
    }

    fun observeInt(owner: LifecycleOwner, observer: IntObserver) {
        super.observe(owner, Observer { observer.onValue(it as Int) })
    }
}
