package app.config

import android.os.CountDownTimer

/**
 * Countdown timer that notifies a listener when it finishes.
 */
class RefreshTimer(
    listener: TimerListener,
    milliseconds: Int,
) {

    private val timer: CountDownTimer

    init {
        timer = CountdownFinishTimer(listener, milliseconds.toLong())
    }

    /**
     * Called when the countdown finishes.
     */
    fun interface TimerListener {

        fun onFinished()
    }

    /**
     * Ticks every 1000 ms, but the ticks are ignored. The listener runs once when the time has
     * fully elapsed, unless cancel() is called first.
     */
    private class CountdownFinishTimer(private val listener: TimerListener, milliseconds: Long) :
        CountDownTimer(milliseconds, 1000) {

        override fun onTick(millisUntilFinished: Long) {
            // not used
        }

        override fun onFinish() {
            listener.onFinished()
        }
    }

    /**
     * Calling start again restarts the countdown from the full duration.
     */
    fun start() {
        timer.start()
    }

    fun cancel() {
        timer.cancel()
    }
}
