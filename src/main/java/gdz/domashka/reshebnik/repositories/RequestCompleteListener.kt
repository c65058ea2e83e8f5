/*
 * Callback the events repository fires when a request ends, carrying a request code and an event
 * id.
 */
package gdz.domashka.reshebnik.repositories

interface RequestCompleteListener {
    fun onRequestComplete(request: Int = 0, eventID: Int = -1)
}
