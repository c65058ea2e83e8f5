/*
 * Closed set of list row kinds: an event row, an ad row holding an event, and a footer whose two
 * flags can change.
 */
package gdz.domashka.reshebnik.common

import gdz.domashka.reshebnik.data.db.Event

sealed class ListItem {
    class EventItem(val event: Event) : ListItem() {
    }

    data class FooterItem(var waitingMore : Boolean, var serverError : Boolean) : ListItem()
    class AdItem(val event: Event) : ListItem()
}
