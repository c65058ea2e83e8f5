/*
 * Callback contract whose proceed method receives one boolean, registered.
 */
package gdz.domashka.reshebnik.common

interface SigningListener {
    fun proceed(registered : Boolean)
}
