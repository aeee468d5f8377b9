/*
 * Subscribes the installation to push-message topics through Firebase Messaging, or unsubscribes
 * it, and logs whether each request succeeded. One shared instance serves every caller.
 */
package app.topics

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import logging.Logger

/** Subscribes the installation to push-message topics and unsubscribes it. */
class TopicSubscriber private constructor() {

    fun subscribe(topic: String) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
            .addOnCompleteListener { Logger.info("Subscribed to $topic: ${it.isSuccessful}") }
    }

    fun unsubscribe(topic: String) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
            .addOnCompleteListener { Logger.info("Unsubscribed from $topic: ${it.isSuccessful}") }
    }

    companion object {
        private val instance = TopicSubscriber()

        /**
         * The context is not used, and each call returns the same instance.
         */
        fun get(context: Context): TopicSubscriber = instance
    }
}
