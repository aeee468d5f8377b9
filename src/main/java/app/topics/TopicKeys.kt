package app.topics

/** The push-message topics the app listens to (see MyPushMessagingService). */
object TopicKeys {
    /** Warning updates: subscribed only while warning notifications are on. */
    const val mainTopic = "warningsUpdate"

    /** The topics every installation listens to. */
    val allTopics = listOf("appUpdate", "globalSimple", "globalSimpleDelayed", "remoteConfigInstantUpdate")
}
