/*
 * Abstract base DAO whose static requiredConverters returns an empty list.
 */
package app.weather.dao;

import java.util.Collections;
import java.util.List;

public abstract class BaseWarningDao implements BaseDao {
    public static List requiredConverters() {
        return Collections.emptyList();
    }
}
