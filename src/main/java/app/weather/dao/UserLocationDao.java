/*
 * Declares location storage as three abstract operations (observe, insert and delete), with
 * default methods getAll, insert and storeSelection that forward straight to them.
 */
package app.weather.dao;

import androidx.lifecycle.LiveData;

import model.UserLocation;

import java.util.List;

public interface UserLocationDao {

    LiveData<List<UserLocation>> observeLocations();

    void insertLocation(UserLocation location);

    void deleteLocation(int id);

    default LiveData<List<UserLocation>> getAll() { return observeLocations(); }

    default void insert(UserLocation location) { insertLocation(location); }

    // The location dialog confirms removing the chosen location.
    default void storeSelection(int id) { deleteLocation(id); }

}
