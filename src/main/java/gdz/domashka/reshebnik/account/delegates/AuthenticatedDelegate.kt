/*
 * Declares one callback, logout, with no arguments and no result, for implementers to supply.
 */
package gdz.domashka.reshebnik.account.delegates

interface AuthenticatedDelegate {
    fun logout()
}
