/*
 * Shows a titleless dialog whose message depends on the "types" argument. Its login button opens
 * the email sign-in screen and closes the dialog, and its cancel button only closes it.
 */
package gdz.domashka.reshebnik.dialogs

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.account.activity.LoginEmailActivity

/**
 * Tells a guest that the action named by the "types" argument (such as "favorite") needs an
 * account, and offers to sign in.
 */
class AuthRequiredDialog : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The no-title feature has to be requested before the content view is set, so it comes
        // before inflation.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_auth_required, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments, or any value other than "favorite", select the default message.
        val types = arguments?.getString("types")
        view.findViewById<TextView>(R.id.dialog_auth_message).setText(
            if (types == "favorite") R.string.dialog_auth_favorite else R.string.dialog_auth_default
        )
        view.findViewById<Button>(R.id.dialog_auth_login).setOnClickListener {
            startActivity(Intent(requireContext(), LoginEmailActivity::class.java))
            // Allows state loss, so closing the dialog right after starting the activity does not
            // throw if state has already been saved.
            dismissAllowingStateLoss()
        }
        view.findViewById<Button>(R.id.dialog_auth_cancel).setOnClickListener { dismissAllowingStateLoss() }
    }
}
