/*
 * Hosts the filter screen. `onCreate` builds a `FilterPresenter`, which calls back into `setData`
 * to fill `recycler_filter` and into `enableApply` to switch the Apply button. Row picks go
 * through the adapter to `changeFilterState`. Apply and reset both save through `applyChanges`,
 * set result 555 and finish. Dismiss, cancel and back close without saving.
 */
package gdz.domashka.reshebnik.filter.view

import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.common.checkScreenSize
import gdz.domashka.reshebnik.filter.FilterContract
import gdz.domashka.reshebnik.filter.adapter.AdapterFilter
import gdz.domashka.reshebnik.filter.presenter.FilterPresenter
import kotlinx.android.synthetic.main.fragment_category_filter.*

class FilterActivity : AppCompatActivity(), FilterContract.View {

    lateinit var presenter: FilterPresenter
    // Set just before `finish` by apply and reset. Dismiss, cancel and back leave the activity's
    // default result.
    var applyListener: () -> Unit = { setResult(555) }

    override fun setData(
        list: List<ArrayList<String>>,
        filter_event_class: Int,
        filter_event_subject: Int,
        filter_event_publishing: Int
    ) {
        // A new adapter is built on every call, so after `reset` every row is rebuilt with the
        // zeroed indices.
        recycler_filter.adapter = AdapterFilter(this,
            filter_event_class,
            filter_event_subject,
            filter_event_publishing,
            supportFragmentManager,
            { filter, position -> presenter.changeFilterState(filter, position) },
            { enableApply(true) }
            , list
        ).apply {
            notifyDataSetChanged()
        }

        // `scrollState` is set only by the reset handler, just before `presenter.reset` calls back
        // here, so the rebuilt list keeps its scroll position. It is null on the first load.
        scrollState?.also {
            recycler_filter.layoutManager?.onRestoreInstanceState(it)
        }
    }

    override fun enableApply(enable: Boolean) {
        apply.isEnabled = enable
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_category_filter)
        overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.stay)
        recycler_filter.layoutManager = LinearLayoutManager(this)

        presenter = FilterPresenter(this)
        // `loadCategories` waits for the first database results, so `onCreate` doesn't get past
        // this call until all three lists are read.
        presenter.loadCategories()

        dismiss.setOnClickListener {
            overridePendingTransition(R.anim.stay, R.anim.abc_slide_out_bottom)
            finish()
        }

        // Reuses the dismiss handler, so cancel plays the same slide-out and saves nothing.
        cancel.setOnClickListener { dismiss.performClick() }

        reset.setOnClickListener {
            scrollState = (recycler_filter.layoutManager as LinearLayoutManager)
                .onSaveInstanceState()

            // `reset` is followed at once by `applyChanges`, so zeros are written to `UserInfo`
            // and the screen closes. Reset clears the saved filter, not just the on-screen choice.
            presenter.reset()
            presenter.applyChanges()
            applyListener()
            finish()
        }

        apply.setOnClickListener {
            presenter.applyChanges()
            applyListener()
            finish()
        }

        checkScreenSize(content)

    }

    private var scrollState: Parcelable? = null
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.stay, R.anim.abc_slide_out_bottom)
    }
}
