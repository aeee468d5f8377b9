package app.config

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import timber.log.Timber
import java.util.concurrent.atomic.AtomicBoolean

open class SingleEventLiveData<T> : MutableLiveData<T>() {

    // set on every new value, cleared once an observer has been notified
    private val pending = AtomicBoolean(false)

    /**
     * Resets the value to null.
     */
    fun clearValue() {
        // This goes through setValue, so it also sets pending and delivers null to the observer.
        value = null
    }

    /**
     * Adds the specified observer to the list of observers. The observer is notified only of
     * values set since the last notification.
     */
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // All wrappers share one pending flag, so the first observer notified clears it and the
        // others never see that value.
        if (hasActiveObservers()) {
            Timber.w("Multiple observers registered but only one will be notified of changes.")
        }

        // Observe the internal Live-Data
        super.observe(owner, Observer {
            // fire, if value was set
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(it)
            }
        })
    }

    /**
     * Posts a task to a main thread to set the given value.
     *
     * If you called this method multiple times before a main thread executed a posted task, only
     * the last value is notified to observers.
     *
     * @param value The new value.
     */
    override fun postValue(value: T?) {
        // The flag is set before the value is stored, so the observer callback already sees it
        // set.
        pending.set(true)
        super.postValue(value)
    }

    /**
     * Sets the value and notifies an active observer.
     */
    override fun setValue(value: T?) {
        // The flag must be set first because super.setValue notifies observers synchronously.
        pending.set(true)
        super.setValue(value)
    }
}
