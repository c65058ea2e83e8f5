/*
 * Moshi qualifier selecting FavAdapter, which turns a book id into ParamsModel.
 */
package gdz.domashka.reshebnik.common

import com.squareup.moshi.JsonQualifier

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class FavParams
