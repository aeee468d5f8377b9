/*
 * Shows an update prompt that cannot be cancelled and whose title depends on the "forced_update"
 * flag that newInstance stores in the arguments. The positive button tries the store app's market
 * URI, then the web listing, then shows a toast. For a forced update, both buttons finish the
 * hosting activity after they dismiss the dialog.
 */
package app.calbevex

import eu.lansario.weather.R

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.DialogFragment
import app.config.AppUtils
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class UpdateDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Missing arguments count as a non-forced update; getBoolean also yields false when the
        // key is absent.
        val forced = (arguments != null && requireArguments().getBoolean("forced_update"))
        val title = if (forced) {
            R.string.dialog_title_update_app_required
        } else {
            R.string.dialog_title_update_app_available
        }
        // Set on the fragment as well as on the builder below, so neither the back key nor a touch
        // outside dismisses the prompt.
        isCancelable = false

        // Wrapping lets DrawableCompat.setTint apply the primary text colour across API levels.
        var drawable = ContextCompat.getDrawable(requireContext(), R.drawable.ic_logo)!!
        drawable = DrawableCompat.wrap(drawable)
        DrawableCompat.setTint(drawable, AppUtils.getPrimaryTextColor(requireContext()))

        // show() creates and displays the dialog, and that same instance is handed back to the
        // DialogFragment.
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle(title)
            .setMessage(R.string.dialog_pleaseupdatetolatestversion)
            .setCancelable(false)
            .setIcon(drawable)
            .setPositiveButton(R.string.yes) { dialogInterface, which ->
                onUpdateClicked(forced, dialogInterface, which)
            }
            .setNegativeButton(R.string.not_yet) { dialogInterface, which ->
                onLaterClicked(forced, dialogInterface, which)
            }
            .show()

        return dialog
    }

    private fun onUpdateClicked(forced: Boolean, dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()

        val appPackageName = requireContext().packageName

        // Prefer the Play Store app, fall back to the web page
        try {
            // The market scheme needs an installed store app; without one this throws
            // ActivityNotFoundException and the web URL is tried.
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$appPackageName")
                )
            )
        } catch (ex: ActivityNotFoundException) {
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=$appPackageName")
                    )
                )
            } catch (exz: ActivityNotFoundException) {
                Toast.makeText(
                    requireContext(),
                    R.string.play_store_not_installed,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        // Runs whichever branch above succeeded, including after the toast, so a forced update
        // always closes the activity.
        if (forced) {
            requireActivity().finish()
        }
    }

    private fun onLaterClicked(forced: Boolean, dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
        if (forced) {
            requireActivity().finish()
        }
    }

    companion object {

        /**
         * Keeping the flag in the fragment arguments means the fragment still has it when it is
         * recreated.
         */
        fun newInstance(forcedUpdate: Boolean): UpdateDialogFragment {
            val fragment = UpdateDialogFragment()
            val bundle = Bundle()
            bundle.putBoolean("forced_update", forcedUpdate)
            fragment.arguments = bundle
            return fragment
        }
    }
}
