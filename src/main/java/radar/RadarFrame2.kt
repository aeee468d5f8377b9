/*
 * Holds one radar frame's timestamp, radar image bitmap and optional overlay bitmap.
 */
package radar

import android.graphics.Bitmap
import java.util.Date

/**
 * The overlay may be null, so a frame can carry only its radar image.
 */
class RadarFrame2(
    val timestamp: Date,
    val radarImage: Bitmap,
    val overlay: Bitmap?,
)
