/*
 * Shows a modal list of options for one filter, built from the title, filter index and option
 * strings that newInstance puts into the arguments. Create it through newInstance so it gets both
 * those arguments and the caller's selection callback, which is held in a field. When the view is
 * created, the options go to AdapterListFilter together with the callback and a close action.
 * Because the dialog is made non-cancelable on resume, it closes through the cancel button or that
 * close action.
 */
package gdz.domashka.reshebnik.filter.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.filter.dialog.adapter.AdapterListFilter

import io.reactivex.disposables.CompositeDisposable

class EditFilterDialog : DialogFragment(){
    var name = ""

    private var composite = CompositeDisposable()

    /**
     * Defaults to dismissing only; newInstance replaces it with the caller's callback.
     */
    private var clickCategory: ((Int, Int) -> Unit) = {
            _: Int, _: Int -> dismiss() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Removes the window title before the layout is inflated.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)

        return inflater.inflate(R.layout.dialog_edit_filter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing arguments fall back to an empty title, filter 0 and an empty option list, so the
        // dialog still opens.
        val titleText = arguments?.getString(TITLE_TEXT) ?: ""

        val filter_event = arguments?.getInt(FILTER_EVENT) ?: 0

        // The label puts a fixed prompt before the category title.
        view.findViewById<TextView>(R.id.settingsLabel).text = "Выберите $titleText"

        val listSelect = arguments?.getStringArrayList(EVENT_LIST) ?: ArrayList<String>()

        val layoutManager = LinearLayoutManager(view.context)

        view.findViewById<RecyclerView>(R.id.recycler)?.layoutManager = layoutManager

        view.findViewById<Button>(R.id.cancel).setOnClickListener { dismiss() }

        val adapter = AdapterListFilter(
            filter = filter_event,
            clickListener = clickCategory,
            clickClose = { dismiss() },
            items = listSelect
        )

        view.findViewById<RecyclerView>(R.id.recycler)?.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // Set on every resume, so back presses and taps outside the dialog do not close it.
        dialog?.setCancelable(false)
    }

    override fun onPause() {
        super.onPause()
        // Clears any subscriptions held in composite each time the dialog pauses.
        composite.clear()
    }

    companion object {
        private const val TITLE_TEXT = "TITLE_TEXT"
        private const val FILTER_EVENT = "FILTER_EVENT"
        private const val EVENT_LIST = "EVENT_LIST"

        fun newInstance(
            filter_event: Int,
            clickCategory:(Int, Int) -> Unit,
            titleText: String = "",
            listFilter: ArrayList<String>
        ): EditFilterDialog {
            val editFilterDialog = EditFilterDialog()

            val args = Bundle()
            args.putString(TITLE_TEXT, titleText)
            args.putInt(FILTER_EVENT, filter_event)
            args.putStringArrayList(EVENT_LIST, listFilter)

            // Assigned on the instance before it is shown, so onViewCreated passes this callback
            // to the adapter.
            editFilterDialog.clickCategory = clickCategory

            editFilterDialog.arguments = args
            return editFilterDialog
        }
    }
}
