/*
 * Event detail made of an id, a Head, an Information and a mutable array of Desicion tabs.
 */
package gdz.domashka.reshebnik.data.models

data class EventResponse(
    val id:String? = "",
    val head:Head = Head(),
    val information:Information = Information(),
    var detailsTab:Array<Desicion> = arrayOf<Desicion>(),
)
