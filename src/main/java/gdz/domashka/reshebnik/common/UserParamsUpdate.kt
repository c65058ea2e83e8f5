/*
 * Keeps registered listeners and calls each one, in order of addition, when update is called.
 */
package gdz.domashka.reshebnik.common

object UserParamsUpdate {

    private val listeners = mutableListOf<ParamsChanged>()

    fun update (){
        listeners.forEach { it.OnChanged() }
    }

    fun addListener (l: ParamsChanged){
        // The same listener can be added twice, and listeners are never removed.
        listeners.add(l)
    }
}
