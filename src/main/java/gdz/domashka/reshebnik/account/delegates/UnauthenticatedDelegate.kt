/*
 * Declares one callback, login, taking nothing and returning nothing, for implementers.
 */
package gdz.domashka.reshebnik.account.delegates

interface UnauthenticatedDelegate {
    fun login()
}
