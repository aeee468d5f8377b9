package widget.calbevex

import android.content.Context
import android.graphics.Bitmap
import app.config.AppUtils
import java.util.Date

class CalbevexSnapshot(private val image: Bitmap, dateTime: Date) {
    // Defensive copy so later changes to the caller's Date don't leak in
    private val dateTime = Date(dateTime.time)

    /**
     * Returns the internal copy itself, so mutating the result changes this snapshot.
     */
    fun getDateTime(): Date {
        return dateTime
    }

    fun formatDateTime(context: Context): String {
        return AppUtils.formatRelativeTime(context, dateTime.time)
    }

    fun getImage(): Bitmap {
        return image
    }
}
