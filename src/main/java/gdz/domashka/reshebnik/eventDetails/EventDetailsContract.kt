/*
 * Defines the two sides of the event-details screen. The presenter loads by event ID, and the view
 * receives the error state, the tab sections, titles and the loaded content.
 */
package gdz.domashka.reshebnik.eventDetails

import gdz.domashka.reshebnik.data.models.Desicion
import gdz.domashka.reshebnik.data.models.Head
import gdz.domashka.reshebnik.data.models.Information

interface EventDetailsContract {
    interface Presenter {
        fun loadEventDetails(eventID: Int)
    }

    interface View {
        fun showInternetRequired()
        fun initAdapter(detailSection: Array<Desicion>)
        fun setTitle(title: String)
        fun setInformation(head: Head,
                           information: Information,
                           desicion: Array<Desicion>)
        fun showEventName(eventName: String)
    }
}
