/*
 * Stores scheduled tasks as rows in one database table through dataSource, keeps running tasks in
 * runningTaskDatasource, and keeps the last intensive run time in keyValueRepository. Every
 * scheduled-table method here takes synchronized(dataSource) except resetRunningScheduledTasks,
 * which relies on its caller holding the lock. Because the lock is re-entrant, nested calls such
 * as updateTask calling removeScheduledTask are fine. The constructor runs initialize, so rows
 * left in STARTED are moved back to WAITING_FOR_TRIGGERS before the instance is used. Adding or
 * updating a task deletes its rows by name and then inserts a fresh row. An AtomicBoolean records
 * whether a task with a SEND_MLVIS_LOGS job was added as running.
 */
package app.connectivity

import java.util.concurrent.atomic.AtomicBoolean

class DiskTaskRepository(
    val dataSource: TaskDataSource,
    val taskMapper: TaskMapper,
    val runningTaskDatasource: RunningTaskDatasource,
    val scheduledTasksTable: DbHelper,
    val keyValueRepository: KeyValueRepository
) :
    TaskRepository {

    companion object {
        private const val TAG = "DiskTaskRepository"
    }

    /**
     * Only addRunningTask sets this and only removeRunningTask clears it, and only for tasks that
     * usesMlvisLogs accepts.
     */
    val mlvisTaskRunning = AtomicBoolean(false)

    init {
        Logger.d(TAG, "init")
        initialize()
    }

    override fun setLastIntensiveRunTime(time: Long) {
        keyValueRepository.put("last_intensive_task_run_time", time)
    }

    /**
     * Deletes every row whose name column equals task.name and returns the Int from
     * dataSource.delete, which updateTask logs as the removed rows.
     */
    override fun removeScheduledTask(task: Task2): Int {
        Logger.d(TAG, "removeScheduledTask() called with: task = ${task.name}")
        return synchronized(dataSource) {
            dataSource.delete(
                table = scheduledTasksTable,
                key = "name",
                value = listOf(task.name)
            )
        }
    }

    override fun isMlvisTaskRunning(): Boolean {
        return mlvisTaskRunning.get()
    }

    /**
     * Loads every row and filters in memory, whereas getEventTasks asks the query for
     * schedule_type EVENT_BASED.
     */
    override fun getNonEventTasks(): List<Task2> {
        return synchronized(dataSource) {
            dataSource.query(scheduledTasksTable)
                .map { taskMapper.toTask(it) }.filter {
                    it.schedule.type != ScheduleType.EVENT_BASED
                }
        }
    }

    /**
     * Replaces the row instead of editing it: delete by name, then insert, under one lock so other
     * locked methods never see the task missing. The result is always 1L, whatever the insert
     * does.
     */
    override fun updateTask(task: Task2): Long {
        Logger.d(TAG, "updateTask() called with: task = ${task.name}")
        synchronized(dataSource) {
            val previousRows = removeScheduledTask(task)
            Logger.d(TAG, "${task.summary()} Removed rows: $previousRows")
            val row = taskMapper.toRow(task)
            dataSource.insert(scheduledTasksTable, scheduledTasksTable.toContentValues(row))
        }
        return 1L
    }

    override fun getLastIntensiveRunTime(): Long {
        return keyValueRepository.getLong("last_intensive_task_run_time", 0L)
    }

    /**
     * This is the same delete-then-insert as updateTask, so adding a name that already exists
     * replaces it instead of duplicating it.
     */
    override fun addScheduledTask(task: Task2): Long {
        Logger.d(TAG, "addScheduledTask() called with: task = ${task.name}")
        synchronized(dataSource) {
            removeScheduledTask(task)
            val row = taskMapper.toRow(task)
            dataSource.insert(scheduledTasksTable, scheduledTasksTable.toContentValues(row))
        }
        return 1L
    }

    override fun getExecutionCount(task: Task2): Int {
        Logger.d(TAG, "getExecutionCount() called with: task = ${task.name}")
        return synchronized(dataSource) {
            // The lookup here is by task.id, while most other lookups in this class match on name.
            val row: Task2Row? = dataSource.getById(scheduledTasksTable, task.id)
            Logger.d(TAG, "getExecutionCount() found item:  $row")
            // -1 when the task is not in the scheduled tasks table
            val count = row?.executionCount ?: -1
            Logger.d(TAG, "getExecutionCount() return:  $count")
            count
        }
    }

    override fun markInPipeline(task: Task2): Task2 {
        return updateScheduleInPipelineFlag(task, true)
    }

    override fun isScheduledTask(task: Task2): Boolean {
        return isPresentInTable(task, scheduledTasksTable)
    }

    /**
     * Counts, for each task, one match if the trigger is among its execute triggers
     * and one more if it is among its interruption triggers.
     */
    fun countTriggerMatches(list: List<Task2>, trigger: TriggerCondition): Int {
        return synchronized(dataSource) {
            var count = 0
            // A task whose execute and interruption lists both hold the trigger adds 2, and a
            // match in one list adds 1. Repeats within one list still add only 1, because only the
            // emptiness of the filter is checked.
            list.forEach {
                val executeMatches = it.executeTriggers.filter { it == trigger }
                if (executeMatches.isNotEmpty()) {
                    count++
                }
                val interruptMatches =
                    it.interruptionTriggers.filter { it == trigger }
                if (interruptMatches.isNotEmpty()) {
                    count++
                }
            }
            count
        }
    }

    /**
     * Adds the matches from running tasks to those from non-event scheduled tasks. A task present
     * in both sources is counted in each.
     */
    fun countTriggerUses(trigger: TriggerCondition): Int {
        return synchronized(dataSource) {
            countTriggerMatches(runningTaskDatasource.getAll(), trigger) +
                    countTriggerMatches(getNonEventTasks(), trigger)
        }
    }

    /**
     * Writes only when a row with task.name exists and returns the modified copy. Otherwise
     * nothing is written and the input is returned unchanged.
     */
    fun updateScheduleInPipelineFlag(task: Task2, isScheduledInPipeline: Boolean): Task2 {
        Logger.d(
            TAG,
            "updateScheduleInPipelineFlag() called with: " +
                    "task = ${task.name}, isScheduledInPipeline = $isScheduledInPipeline"
        )
        return synchronized(dataSource) {
            // getScheduledTask locks the same monitor again, which is allowed because the lock is
            // re-entrant.
            if (getScheduledTask(task) != null) {
                val modified = task.copy(isScheduledInPipeline = isScheduledInPipeline)
                val row = taskMapper.toRow(modified)
                dataSource.update(scheduledTasksTable, scheduledTasksTable.toContentValues(row), row.id)
                modified
            } else {
                Logger.e(
                    TAG,
                    "Task ${task.id} is not present in schedule task table. Returning."
                )
                task
            }
        }
    }

    fun isPresentInTable(
        task: Task2,
        table: DbHelper
    ): Boolean {
        return synchronized(dataSource) {
            // Reads every row of the given table and compares names in memory.
            val foundRows: List<Task2Row> = dataSource.query(table)
            val isTaskPresent = foundRows.any { it.name == task.name }
            Logger.d(
                TAG,
                "${task.summary()} Task ${task.name} present in table ${table.tableName()}: $isTaskPresent"
            )
            isTaskPresent
        }
    }

    // Puts tasks left in the STARTED state back to WAITING_FOR_TRIGGERS
    fun resetRunningScheduledTasks() {
        Logger.d(TAG, "resetRunningScheduledTasks() called")
        // This method takes no lock itself; initialize calls it while holding the dataSource lock.
        // Each matching row is copied with the new state and written back by its id.
        val foundRows: List<Task2Row> = dataSource.query(
            table = scheduledTasksTable,
            key = listOf("state"),
            value = listOf("STARTED")
        )
        Logger.d(TAG, "${foundRows.size} tasks to be reset.")
        foundRows
            .forEach {
                Logger.d(TAG, "Resetting task ${it.name}")
                val resetTask = it.copy(state = "WAITING_FOR_TRIGGERS")
                dataSource.update(
                    scheduledTasksTable,
                    scheduledTasksTable.toContentValues(resetTask),
                    resetTask.id
                )
            }
    }

    fun initialize() {
        synchronized(dataSource) {
            resetRunningScheduledTasks()
        }
    }

    fun getScheduledTask(task: Task2): Task2? {
        Logger.d(TAG, "getScheduledTask() called with: task = ${task.name}")
        return synchronized(dataSource) {
            val foundRows = dataSource.query(
                table = scheduledTasksTable,
                key = listOf("name"),
                value = listOf(task.name)
            )
            if (foundRows.isEmpty()) null else taskMapper.toTask(foundRows.first())
        }
    }

    /**
     * The match is on the job type string, and the result drives mlvisTaskRunning.
     */
    fun usesMlvisLogs(task: Task2) = task.jobs.any { it.type() == "SEND_MLVIS_LOGS" }

    override fun addRunningTask(task: Task2): Int {
        Logger.d(TAG, "addCurrentlyRunningTask() called with: task = ${task.name}")
        Logger.d(TAG, "${task.summary()} Adding to currently running tasks")
        if (usesMlvisLogs(task)) {
            mlvisTaskRunning.set(true)
        }
        runningTaskDatasource.add(task)
        // Returns the constant 1 without checking what runningTaskDatasource.add did.
        val added = 1
        Logger.d(TAG, "addCurrentlyRunningTask() task added with result: = $added")
        return added
    }

    override fun isRunningTask(task: Task2): Boolean {
        return runningTaskDatasource.contains(task)
    }

    /**
     * Clears the in-pipeline flag through updateScheduleInPipelineFlag and returns the stored
     * copy, or the unchanged task when no row has its name.
     */
    override fun getExecutionCountOrFallback(task: Task2): Task2 {
        return updateScheduleInPipelineFlag(task, false)
    }

    override fun getEventTasks(): List<Task2> =
        synchronized(dataSource) {
            val foundRows = dataSource.query(
                table = scheduledTasksTable,
                key = listOf("schedule_type"),
                value = listOf("EVENT_BASED")
            )
            foundRows.map { taskMapper.toTask(it) }
        }

    override fun getAllScheduledTasks(): List<Task2> =
        synchronized(dataSource) {
            dataSource.query(scheduledTasksTable)
                .map { taskMapper.toTask(it) }
        }

    /**
     * Reads the running tasks without taking the dataSource lock.
     */
    override fun getRunningTasks(): List<Task2> = runningTaskDatasource.getAll()

    override fun removeRunningTask(task: Task2): Boolean {
        Logger.d(TAG, "removeCurrentlyRunningTask() called with: task = ${task.name}")
        if (usesMlvisLogs(task)) {
            mlvisTaskRunning.set(false)
        }
        // The flag is cleared before this call, whether or not the task was actually present.
        return runningTaskDatasource.remove(task).also {
            Logger.d(TAG, "removeCurrentlyRunningTask() task added with result: = $it")
        }
    }


}
