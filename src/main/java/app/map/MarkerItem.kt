package app.map

import com.google.android.gms.maps.model.LatLng
import q2.b_2

class MarkerItem(
    private val position: LatLng,
    private val title: String,
    private val snippet: String?,
    val value: Double
) : b_2 {

    /**
     * The snippet may be null.
     */
    override fun a(): String? = snippet
    override fun getPosition(): LatLng = position
    /**
     * None of these overrides read value.
     */
    override fun getTitle(): String = title
}
