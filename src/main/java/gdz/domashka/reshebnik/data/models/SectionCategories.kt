/*
 * Five nullable Category lists, each defaulting to an empty list rather than null.
 */
package gdz.domashka.reshebnik.data.models

class SectionCategories(
    val class_school: List<Category>? = emptyList(),
    val benefit: List<Category>? = emptyList(),
    val publishing: List<Category>? = emptyList(),
    val series: List<Category>? = emptyList(),
    val subject: List<Category>? = emptyList()
)
