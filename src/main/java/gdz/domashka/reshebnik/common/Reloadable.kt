/*
 * Single-method contract for objects that can be told to reload.
 */
package gdz.domashka.reshebnik.common

interface Reloadable {
    fun reload()
}
