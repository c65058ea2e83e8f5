package gdz.domashka.reshebnik.ui.utils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Calls loadMore once when a downward scroll nears the end of the list, and again only after new
 * rows have arrived.
 */
class InfiniteScrollListener(
    val loadMore: () -> Unit,
    val layoutManager: LinearLayoutManager
) : RecyclerView.OnScrollListener() {

    private val visibleThreshold = 2
    private var previousTotal = 0
    private var loading = true

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (dy <= 0) return
        val total = layoutManager.itemCount
        if (loading && total > previousTotal) {
            loading = false
            previousTotal = total
        }
        if (!loading && layoutManager.findLastVisibleItemPosition() + visibleThreshold >= total - 1) {
            loading = true
            loadMore()
        }
    }

    /**
     * Starts over, for a list that was emptied.
     */
    fun clear() {
        previousTotal = 0
        loading = true
    }
}
