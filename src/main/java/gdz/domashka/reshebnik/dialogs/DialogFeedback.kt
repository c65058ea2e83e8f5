package gdz.domashka.reshebnik.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText

import androidx.fragment.app.DialogFragment

import gdz.domashka.reshebnik.R

/**
 * Asks what the user did not like. The send and cancel actions are set before show() and close
 * the dialog themselves; back or an outside tap counts as cancel.
 */
class DialogFeedback : DialogFragment() {
    private var sendAction: () -> Unit = {}
    private var cancelAction: () -> Unit = {}

    /** The text typed so far; empty before the view exists. */
    val feedbackText: String
        get() = view?.findViewById<EditText>(R.id.dialog_feedback_text)?.text?.toString() ?: ""

    fun send(action: () -> Unit) {
        sendAction = action
    }

    fun cancel(action: () -> Unit) {
        cancelAction = action
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_feedback, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.dialog_feedback_send).setOnClickListener { sendAction() }
        view.findViewById<Button>(R.id.dialog_feedback_cancel).setOnClickListener { cancelAction() }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        cancelAction()
    }
}
