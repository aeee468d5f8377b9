package app.model

/**
 * A message for the user, with an optional id and link.
 */
data class UserMessage(val content: String?, val id: Int?, val link: String?)
