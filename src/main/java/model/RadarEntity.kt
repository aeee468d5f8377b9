package model

import java.util.Date

/**
 * One radar frame (row of `radarFrameData` in RuntimeDatabase). The repository names the columns
 * by their role: fileName = imageId, url = imageUrl, localPath = imageUri = image = imagePath,
 * and the lightning (linet) overlay: overlayFileName, overlayUrl, overlayLocalPath =
 * lightningPath. `date` reads `timestamp`; `label` reads `imageId`.
 */
class RadarEntity {
    var id: Int = 0
    var timestamp: Date? = null
    var imageId: String? = null
    var imageUrl: String? = null
    var imagePath: String? = null
    var linetImageId: String? = null
    var linetImageUrl: String? = null
    var linetImagePath: String? = null

    var fileName: String? by ::imageId
    var url: String? by ::imageUrl
    var localPath: String? by ::imagePath
    var overlayFileName: String? by ::linetImageId
    var overlayUrl: String? by ::linetImageUrl
    var overlayLocalPath: String? by ::linetImagePath

    val lightningPath: String? get() = linetImagePath
    val imageUri: String? get() = imagePath
    val image: String? get() = imagePath
    val date: Date? get() = timestamp
    val label: String? get() = imageId
}
