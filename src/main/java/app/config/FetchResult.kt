package app.config

/**
 * Outcome of a widget image fetch: the image was stored, or it was not.
 */
enum class FetchResult {
    RESULT_OK,
    RESULT_FAILED
}
