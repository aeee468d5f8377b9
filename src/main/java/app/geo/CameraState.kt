package app.geo

/**
 * Where a map camera looks: `target` reads `position`. Angles in degrees.
 */
data class CameraState(
    val position: GeoPoint,
    val bearing: Float,
    val tilt: Float,
    val zoom: Float
) {
    val target: GeoPoint get() = position
}
