/*
 * Tab with a nullable id and title, holding an array of DetailsDesicion entries.
 */
package gdz.domashka.reshebnik.data.models

data class Desicion (
    var id_tab:String? = "",
    var title_tab:String? = "",
    var details:Array<DetailsDesicion> = emptyArray(),
)
