package app.weather.dao;

import androidx.lifecycle.LiveData;

import model.UserLocation;

import java.util.List;

/**
 * Saved user locations, observed as a list and changed one at a time.
 */
public interface UserLocationDao {

    LiveData<List<UserLocation>> observeLocations();

    void insertLocation(UserLocation location);

    void deleteLocation(int id);

}
