/*
 * Contract requiring implementors to expose a readable title string.
 */
package gdz.domashka.reshebnik.common

interface Title {
    val title: String
}
