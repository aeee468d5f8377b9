// Stand-in for the connectivity measurement SDK's database table helper (the SDK is not served
// here): reads a text column of the cursor's current row.
package app.connectivity;

import android.database.Cursor;

public class DatabaseTable {
  public String getStringOrNull(String column, Cursor cursor) {
    int index = cursor.getColumnIndex(column);
    return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
  }
}
