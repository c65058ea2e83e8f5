package gdz.domashka.reshebnik.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import gdz.domashka.reshebnik.R

/**
 * A question with two buttons. Title, buttons and actions are set before show() and applied when
 * the view is made. A button runs its action and closes; closing without a button (back or an
 * outside tap) runs only the doOnDismiss action.
 */
class DialogYesNo : DialogFragment() {
    private var title = ""
    private var yesText = ""
    private var noText = ""
    private var yesAction: () -> Unit = {}
    private var noAction: () -> Unit = {}
    private var dismissAction: () -> Unit = {}

    fun setTitle(text: String) {
        title = text
    }

    fun yes(text: String, action: () -> Unit) {
        yesText = text
        yesAction = action
    }

    fun no(text: String, action: () -> Unit) {
        noText = text
        noAction = action
    }

    fun doOnDismiss(action: () -> Unit) {
        dismissAction = action
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_yes_no, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.dialog_yes_no_title).text = title
        view.findViewById<Button>(R.id.dialog_yes).apply {
            text = yesText
            setOnClickListener {
                // The action may show another dialog on the same manager, so it runs first and
                // this one is removed without a state check.
                yesAction()
                dismissAllowingStateLoss()
            }
        }
        view.findViewById<Button>(R.id.dialog_no).apply {
            text = noText
            setOnClickListener {
                noAction()
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        dismissAction()
    }
}
