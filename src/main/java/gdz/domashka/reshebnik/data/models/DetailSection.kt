/*
 * Two detail sections, INFORMATION and REVIEWS, with ordinals 0 and 1.
 */
package gdz.domashka.reshebnik.data.models

enum class DetailSection {
    INFORMATION,
    REVIEWS
}
