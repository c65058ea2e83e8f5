/*
 * Holds a book's header fields; subject and publishing carry project annotations.
 */
package gdz.domashka.reshebnik.data.models

import gdz.domashka.reshebnik.common.PublishingBookSchool
import gdz.domashka.reshebnik.common.SubjectBookSchool

/**
 * Generated equals and hashCode compare class_school by array identity, not by contents.
 */
data class Head(
    @SubjectBookSchool var subject: String? = null,
    var authors: String? = null,
    @PublishingBookSchool var publishing: String? = null,
    var year: String? = null,
    val logo: String? = "",
    val class_school: Array<String> = emptyArray()
)
