/*
 * Feeds a RecyclerView with a mutable list of event rows plus an optional error footer, and lets
 * each row's delegate bind it. The constructor's callbacks go to the two delegates: reload goes to
 * the footer, and like and registration checks go to the events. Callers clear the list, append
 * pages with appendData, toggle the footer with setIsServerError and update single rows with
 * checkLikedStatus. All of them edit the shared items list and then notify.
 */
package gdz.domashka.reshebnik.eventlist.adapters

import com.hannesdorfmann.adapterdelegates3.ListDelegationAdapter
import gdz.domashka.reshebnik.common.ListItem
import gdz.domashka.reshebnik.common.glide.GlideRequests
import gdz.domashka.reshebnik.data.db.Event
import gdz.domashka.reshebnik.eventlist.adapters.delegates.EventAdapterDelegate
import gdz.domashka.reshebnik.eventlist.adapters.delegates.FooterAdapterDelegate

class EventsAdapter(
  reloadAction: () -> Unit,
  changeLikeState: (Int, Boolean) -> Unit,
  userRegistered: (String) -> Boolean,
  glideRequest: GlideRequests
  ): ListDelegationAdapter<MutableList<ListItem>>() {

  private val eventAdapterDelegate = EventAdapterDelegate(changeLikeState, userRegistered, glideRequest)
  private val footerAdapterDelegate = FooterAdapterDelegate(reloadAction)

  init {
    items = mutableListOf()
    delegatesManager
      .addDelegate(eventAdapterDelegate)
      .addDelegate(footerAdapterDelegate)
  }

  /**
   * This is the view type the delegates manager gave the footer delegate when it was registered in
   * init.
   */
  fun getFooterViewType() = delegatesManager.getViewType(footerAdapterDelegate)

  fun clear() {
    items.clear()
    notifyDataSetChanged()
  }

  fun appendData(data: List<Event>) {
    // A new page replaces the error footer.
    items.removeAll { it is ListItem.FooterItem }
    items.addAll(data.map {
      ListItem.EventItem(it)
    })
    // For example, with 10 rows left after the footer is removed and a page of 5, the new rows
    // take positions 10 to 14.
    notifyItemRangeInserted(items.size  - data.size, data.size)
  }

  fun checkLikedStatus(id: Int, liked: Boolean) {
    val index = items.indexOfFirst { it is ListItem.EventItem && it.event.id.id == id }
    // An id that is not in the list gives -1, so nothing changes.
    index.takeIf { it != -1 }?.let {
      val item = items[index] as ListItem.EventItem
      item.event.id.favorite = !item.event.id.favorite
      // The payload lets the event delegate update only the like state instead of rebinding the
      // whole row.
      notifyItemChanged(index, "liked" to liked)
    }
  }

  /**
   * Shows the error footer, whose retry loads the page again, as the last row; false removes it.
   */
  fun setIsServerError(error: Boolean) {
    items.removeAll { it is ListItem.FooterItem }
    if (error) items.add(ListItem.FooterItem(waitingMore = false, serverError = true))
    notifyDataSetChanged()
  }


}
