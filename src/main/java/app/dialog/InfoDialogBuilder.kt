package app.dialog

import androidx.annotation.StyleRes
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** A message dialog with one OK button, set up step by step and shown over an activity. */
class InfoDialogBuilder {
    @StyleRes private var theme = 0
    private var cancelable = true
    private var title: String? = null
    private var message: String? = null

    fun setTheme(@StyleRes theme: Int) = apply { this.theme = theme }

    fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

    fun setTitle(title: String) = apply { this.title = title }

    fun setMessage(message: String) = apply { this.message = message }

    /** In dark mode the dialog keeps the activity's own (dark) dialog theme instead of the set one. */
    fun show(activity: AppCompatActivity, isDarkMode: Boolean) {
        MaterialAlertDialogBuilder(activity, if (isDarkMode) 0 else theme)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
