/*
 * Supplies nine hard-coded stations and looks one up by id.
 */
package app.consent.mode

object StationRepository {

    fun getStations(): List<Station> {
        return arrayListOf(
            Station("11816", 0.03f, 0.80f),
            Station("11826", 0.17f, 0.50f),
            Station("11934", 0.60f, 0.22f),
            Station("11858", 0.20f, 0.95f),
            Station("11903", 0.39f, 0.50f),
            Station("11927", 0.48f, 0.75f),
            Station("11841", 0.35f, 0.20f),
            Station("11968", 0.78f, 0.55f),
            Station("11976", 0.85f, 0.20f)
        )
    }

    /**
     * Rebuilds the list on each call and scans it; an unknown id returns null.
     */
    fun findById(id: String): Station? {
        return getStations().find { it.id == id }
    }
}
