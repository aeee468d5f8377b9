/*
 * Shows a message to the user in a Material alert that cannot be dismissed by tapping outside it.
 * The alert is built from fragment arguments that newInstance packs into a Bundle. onCreateDialog
 * reads the theme style, the text and an optional link. Whether a link is present decides the
 * buttons: an open-link button plus OK, or a single OK.
 */
package app.calbevex

import eu.lansario.weather.R

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.DialogFragment
import app.config.AppUtils
import app.model.UserMessage
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class UserMessageDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dialog cannot be created without the message text and throws
        // IllegalArgumentException instead; the style and link keys get no such check.
        if (arguments == null || !requireArguments().containsKey("message_content")) {
            throw IllegalArgumentException("user mesage cannot be null")
        }

        val style = requireArguments().getInt("style")
        val userMessageContent = requireArguments().getString("message_content")
        // The link is null unless newInstance stored one, and null selects the single-button
        // branch below.
        val userMessageLink = if (requireArguments().containsKey("message_link")) requireArguments().getString("message_link") else null

        // The fragment and the builder are both non-cancelable, so only a button press closes the
        // dialog.
        this.isCancelable = false
        // The danger icon is wrapped before tinting so that the primary text colour can be applied
        // through DrawableCompat.
        val icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_danger)!!
        val wrappedIcon = DrawableCompat.wrap(icon)
        DrawableCompat.setTint(wrappedIcon, AppUtils.getPrimaryTextColor(requireContext()))

        // The caller's style is applied by wrapping the host activity in a ContextThemeWrapper.
        val builder = MaterialAlertDialogBuilder(createThemedContext(style))
        builder.setTitle(R.string.message)
        builder.setMessage(userMessageContent)
        builder.setCancelable(false)
        builder.setIcon(wrappedIcon)

        if (userMessageLink != null) {
            builder.setPositiveButton(R.string.open_full_message) { dialog, _ -> openLink(dialog, userMessageLink) }
            builder.setNeutralButton(R.string.ok) { dialog: DialogInterface, _ -> onNeutralClick(dialog) }
        } else {
            builder.setPositiveButton(R.string.ok) { dialog: DialogInterface, _ -> onDefaultClick(dialog) }
        }
        return builder.show()
    }

    private fun createThemedContext(style: Int): Context {
        return ContextThemeWrapper(activity, style)
    }

    /**
     * Opens the link with an ACTION_VIEW intent; if starting the activity throws, for example when
     * no app handles the URI, a long toast reports the failure, and the dialog is dismissed in
     * both cases.
     */
    private fun openLink(dialog: DialogInterface, linkPath: String) {
        try {
            requireActivity().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(linkPath)))
        }
        catch (e: Exception) {
            Toast.makeText(context, getString(R.string.message_open_failed), Toast.LENGTH_LONG).show()
        }
        dialog.dismiss()
    }

    private fun onNeutralClick(dialog: DialogInterface) {
        dialog.dismiss()
    }

    private fun onDefaultClick(dialog: DialogInterface) {
        dialog.dismiss()
    }

    companion object {
        /**
         * Stores the id and the link only when they are non-null, under the keys that
         * onCreateDialog reads.
         */
        fun newInstance(style: Int, userMessage: UserMessage): UserMessageDialog {
            val dialog = UserMessageDialog()
            val bundle = Bundle()
            bundle.putInt("style", style)
            bundle.putString("message_content", userMessage.content)
            if (userMessage.id != null) {
                bundle.putInt("message_id", userMessage.id!!)
            }
            if (userMessage.link != null) {
                bundle.putString("message_link", userMessage.link)
            }
            dialog.arguments = bundle
            return dialog
        }
    }
}
