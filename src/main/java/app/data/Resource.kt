package app.data

/**
 * A loaded value with its state; an error carries a message, and any state may carry data.
 */
data class Resource<out T>(val status: ResourceStatus, val data: T?, val message: String?) {

    companion object {
        fun <T> success(data: T?): Resource<T> = Resource(ResourceStatus.SUCCESS, data, null)

        /** Nothing was found: a success whose data is null or empty. */
        fun <T> empty(data: T?): Resource<T> = success(data)

        fun <T> error(msg: String, data: T?): Resource<T> = Resource(ResourceStatus.ERROR, data, msg)

        fun <T> loading(data: T?): Resource<T> = Resource(ResourceStatus.LOADING, data, null)
    }
}
