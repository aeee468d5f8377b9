package model

import java.util.Date

/**
 * A weather warning (row of `warning` in RuntimeDatabase). `regionId` is the row id of its
 * `warningRegion` row; callers set it as `shownAt`. Other spellings: key = warningId,
 * description = title, startTime = start = timeStart, endTime = end = timeStop,
 * notified = isNotificationShown.
 */
class ItemRecord {
    var id: Int = 0
    var regionId: Long = 0
    var warningId: String? = null
    var level: Int = 0
    var text: String? = null
    var title: String? = null
    var timeStart: Date? = null
    var timeStop: Date? = null
    var isNotificationShown: Boolean = false

    var shownAt: Long by ::regionId
    var key: String? by ::warningId
    var description: String? by ::title
    var startTime: Date? by ::timeStart
    var endTime: Date? by ::timeStop
    var notified: Boolean by ::isNotificationShown
    val start: Date? get() = timeStart
    val end: Date? get() = timeStop
}
