package app.util

import android.content.Context
import app.ui.BaseActivity

/** Restarts the app the way BaseActivity.reload does: its launcher activity in a new task. */
object AppRestarter {
    fun restartApp(context: Context) = BaseActivity.reload(context)
}
