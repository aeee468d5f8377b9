/*
 * The three states a Resource can carry: loaded, failed, or still loading.
 */
package app.data

enum class ResourceStatus {
    SUCCESS,
    ERROR,
    LOADING
}
