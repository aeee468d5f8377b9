package app.weather.dao;

import app.model.Locality;

import java.util.List;

/**
 * The bundled meteogram localities, with the user's favourite flag and widget id on each.
 */
public interface CalbevexStore {
    int count();

    void insertAll(List<Locality> localities);

    List<Locality> getAll();

    void deleteAll();

    Locality getItem(int id);

    void remove(int id);

    void setFavorite(int id, boolean favorite);

    void setWidgetId(int id, int widgetId);

    /**
     * Localities whose name contains the given text, ignoring ASCII case.
     */
    List<Locality> search(String text);

    default void setFlag(int id, boolean flag) { setFavorite(id, flag); }

    default List<Locality> getLocalities() { return getAll(); }
}
