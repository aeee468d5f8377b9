package alerts

import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** A message dialog with a positive and a negative button, set up step by step and shown over an activity. */
class MessageDialogBuilder {
    @StyleRes private var theme = 0
    private var cancelable = true
    @StringRes private var message = 0
    private var positiveText: String? = null
    private var negativeText: String? = null

    fun setTheme(@StyleRes theme: Int) = apply { this.theme = theme }

    fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

    fun setMessage(@StringRes message: Int) = apply { this.message = message }

    fun setPositiveButtonText(text: String) = apply { positiveText = text }

    fun setNegativeButtonText(text: String) = apply { negativeText = text }

    /** In dark mode the dialog keeps the activity's own (dark) dialog theme instead of the set one. */
    fun show(activity: AppCompatActivity, isDarkMode: Boolean) {
        MaterialAlertDialogBuilder(activity, if (isDarkMode) 0 else theme)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton(positiveText, null)
            .setNegativeButton(negativeText, null)
            .show()
    }
}
