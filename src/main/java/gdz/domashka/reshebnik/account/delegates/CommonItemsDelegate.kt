/*
 * Declares seven callbacks, each taking nothing and returning nothing, that implementers must
 * supply.
 */
package gdz.domashka.reshebnik.account.delegates

interface CommonItemsDelegate {
    fun aboutUs()
    fun feedback()
    fun rateApp()
    fun privacyPolicy()
    fun disclaimer()
    fun offerIco()
    fun advertising()
}
