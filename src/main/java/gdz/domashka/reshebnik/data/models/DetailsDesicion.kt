/*
 * Entry with a non-null id, title and grid strings. Data class equality compares the array by
 * reference.
 */
package gdz.domashka.reshebnik.data.models

data class DetailsDesicion (
    val id:String,
    val title:String,
    val grid_list:Array<String>,
)
