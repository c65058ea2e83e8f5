/*
 * Callback contract with one OnChanged method that takes and returns nothing.
 */
package gdz.domashka.reshebnik.common

interface ParamsChanged {
    fun OnChanged()
}
