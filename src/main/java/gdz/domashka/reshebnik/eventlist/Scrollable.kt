/*
 * Contract for views that can jump a list to a given position.
 */
package gdz.domashka.reshebnik.eventlist

interface Scrollable {
    fun scrollToPosition(position: Int)
}
