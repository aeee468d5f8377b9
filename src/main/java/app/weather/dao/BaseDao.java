package app.weather.dao;

/**
 * Marker of the DAO bases.
 */
public interface BaseDao {
}
