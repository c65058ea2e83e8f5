/*
 * Mutable holder used as the Glide model, where logo supplies the image URL. Text fields default
 * to empty strings and class_school defaults to an empty array, but each text field can still be
 * set to null.
 */
package gdz.domashka.reshebnik.data.db

import gdz.domashka.reshebnik.common.FavParams
import gdz.domashka.reshebnik.common.PublishingBookSchool
import gdz.domashka.reshebnik.common.SubjectBookSchool
import gdz.domashka.reshebnik.data.models.ParamsModel

class Event(@FavParams
            var id: ParamsModel,
            @SubjectBookSchool
            var subject: String? = "",
            var logo: String? = "",
            var authors: String? = "",
            @PublishingBookSchool
            var publishing: String? = "",
            var year: String? = "",
            var class_school: Array<String> = arrayOf())
