/*
 * Acts as a per-row cursor callback that appends each row's non-null task_name value to the list
 * supplied by the caller. It changes that list in place.
 */
package app.connectivity

import android.database.Cursor

class TaskNameCollector(
    private val dbHelper: DatabaseTable,
    private val taskNames: ArrayList<String>
) : (Cursor) -> Unit {

    private val taskNameColumn = "task_name"

    override fun invoke(cursor: Cursor) {
        dbHelper.getStringOrNull(taskNameColumn, cursor)?.also { name ->
            taskNames.add(name)
        }
    }
}
