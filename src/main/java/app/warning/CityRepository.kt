/*
 * Supplies a fixed table of City records, each built from a two-letter id, a display name and a
 * GeoPoint with two coordinates, and answers lookups by id. The table lives only inside
 * createCities, so getCities and findCityById each rebuild it on every call instead of sharing one
 * cached list. Nothing is stored between calls, so no call order is needed and callers can't
 * affect each other through the lists they receive.
 */
package app.warning

import app.geo.GeoPoint
import app.model.City

/**
 * Stateless singleton whose two public functions are the only way to reach the city table.
 */
object CityRepository {

    /**
     * Allocates a new ArrayList and new City and GeoPoint objects each time it runs, so two calls
     * return equal-looking but distinct instances. Entries come back in the order written here.
     * When adding a district, its id must not repeat an existing one, because findCityById stops
     * at the first match and would never reach a later duplicate.
     */
    private fun createCities(): List<City> = arrayListOf(
        City("BA", "Bratislava",        GeoPoint(48.156, 17.105)),
        City("BB", "Banská Bystrica",   GeoPoint(48.730, 19.150)),
        City("BJ", "Bardejov",          GeoPoint(49.294, 21.276)),
        City("BN", "Bánovce nad Bebravou", GeoPoint(48.730, 18.260)),
        City("BR", "Brezno",            GeoPoint(48.790, 19.640)),
        City("BS", "Banská Štiavnica",  GeoPoint(48.450, 18.920)),
        City("BY", "Bytča",             GeoPoint(49.220, 18.550)),
        City("CA", "Čadca",             GeoPoint(49.440, 18.780)),
        City("DK", "Dolný Kubín",       GeoPoint(49.200, 19.300)),
        City("DS", "Dunajská Streda",   GeoPoint(47.992, 17.618)),
        City("DT", "Detva",             GeoPoint(48.550, 19.420)),
        City("GA", "Galanta",           GeoPoint(48.200, 17.720)),
        City("GL", "Gelnica",           GeoPoint(48.850, 20.930)),
        City("HC", "Hlohovec",          GeoPoint(48.430, 17.800)),
        City("HE", "Humenné",           GeoPoint(49.031, 21.785)),
        City("IL", "Ilava",             GeoPoint(49.000, 18.230)),
        City("KA", "Krupina",           GeoPoint(48.350, 19.070)),
        City("KE", "Košice mesto",      GeoPoint(48.724, 21.253)),
        City("KK", "Kežmarok",          GeoPoint(49.140, 20.430)),
        City("KM", "Kysucké Nové Mesto",GeoPoint(49.300, 18.780)),
        City("KN", "Komárno",           GeoPoint(47.770, 18.130)),
        City("KS", "Košice okolie",     GeoPoint(48.700, 21.000)),
        City("LC", "Lučenec",           GeoPoint(48.329, 19.669)),
        City("LE", "Levoča",            GeoPoint(49.020, 20.590)),
        City("LM", "Liptovský Mikuláš", GeoPoint(49.085, 19.624)),
        City("LV", "Levice",            GeoPoint(48.220, 18.600)),
        City("MA", "Malacky",           GeoPoint(48.430, 17.020)),
        City("MI", "Michalovce",        GeoPoint(48.751, 21.919)),
        City("ML", "Medzilaborce",      GeoPoint(49.270, 21.900)),
        City("MT", "Martin",            GeoPoint(49.070, 18.920)),
        City("MY", "Myjava",            GeoPoint(48.750, 17.550)),
        City("NR", "Nitra",             GeoPoint(48.316, 18.091)),
        City("NM", "Nové Mesto nad Váhom", GeoPoint(48.760, 17.830)),
        City("NO", "Námestovo",         GeoPoint(49.400, 19.500)),
        City("NZ", "Nové Zámky",        GeoPoint(47.990, 18.170)),
        City("PB", "Považská Bystrica", GeoPoint(49.120, 18.450)),
        City("PD", "Prievidza",         GeoPoint(48.770, 18.600)),
        City("PE", "Partizánske",       GeoPoint(48.630, 18.370)),
        City("PK", "Pezinok",           GeoPoint(48.300, 17.270)),
        City("PN", "Piešťany",          GeoPoint(48.592, 17.822)),
        City("PO", "Prešov",            GeoPoint(49.000, 21.250)),
        City("PP", "Poprad",            GeoPoint(49.054, 20.299)),
        City("PT", "Poltár",            GeoPoint(48.430, 19.790)),
        City("PU", "Púchov",            GeoPoint(49.120, 18.310)),
        City("RA", "Revúca",            GeoPoint(48.680, 20.110)),
        City("RK", "Ružomberok",        GeoPoint(49.080, 19.290)),
        City("RS", "Rimavská Sobota",   GeoPoint(48.380, 20.020)),
        City("RV", "Rožňava",           GeoPoint(48.660, 20.530)),
        City("SA", "Šaľa",              GeoPoint(48.150, 17.870)),
        City("SB", "Sabinov",           GeoPoint(49.105, 21.103)),
        City("SC", "Senec",             GeoPoint(48.220, 17.410)),
        City("SE", "Senica",            GeoPoint(48.680, 17.370)),
        City("SI", "Skalica",           GeoPoint(48.850, 17.230)),
        City("SK", "Svidník",           GeoPoint(49.310, 21.570)),
        City("SL", "Stará Ľubovňa",     GeoPoint(49.300, 20.690)),
        City("SN", "Spišská Nová Ves",  GeoPoint(48.920, 20.540)),
        City("SO", "Sobrance",          GeoPoint(48.750, 22.180)),
        City("SP", "Stropkov",          GeoPoint(49.201, 21.654)),
        City("SV", "Snina",             GeoPoint(48.990, 22.160)),
        City("TT", "Trnava",            GeoPoint(48.370, 17.600)),
        City("TN", "Trenčín",           GeoPoint(48.900, 18.030)),
        City("TO", "Topoľčany",         GeoPoint(48.570, 18.180)),
        City("TR", "Turčianske Teplice",GeoPoint(48.861, 18.864)),
        City("TS", "Tvrdošín",          GeoPoint(49.330, 19.560)),
        City("TV", "Trebišov",          GeoPoint(48.627, 21.720)),
        City("VK", "Veľký Krtíš",       GeoPoint(48.200, 19.350)),
        City("VT", "Vranov nad Topľou", GeoPoint(48.890, 21.680)),
        City("ZA", "Žilina",            GeoPoint(49.218, 18.742)),
        City("ZC", "Žarnovica",         GeoPoint(48.480, 18.720)),
        City("ZH", "Žiar nad Hronom",   GeoPoint(48.590, 18.850)),
        City("ZM", "Zlaté Moravce",     GeoPoint(48.380, 18.400)),
        City("ZV", "Zvolen",            GeoPoint(48.580, 19.140))
    )

    /**
     * Returns a fresh list per call, so a caller holding one sees no later edits to this table,
     * and two calls never hand back the same list object.
     */
    fun getCities(): List<City> = createCities()

    /**
     * Linear scan over a freshly built list that compares ids with case-sensitive ==. For example,
     * "ZA" yields the Žilina entry, while "za" or an unknown id yields null, so callers must
     * handle a missing city.
     */
    fun findCityById(id: String): City? = createCities().find { it.id == id }
}
