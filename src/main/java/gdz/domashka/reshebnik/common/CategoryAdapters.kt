package gdz.domashka.reshebnik.common

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

import gdz.domashka.reshebnik.data.db.DataBaseRoom

/**
 * The server sends categories as ids; these adapters give the names that settings.php stored in
 * Room. A string already in the answer is kept, and an unknown id gives an empty name.
 */
private fun JsonReader.nextCategoryName(names: () -> Map<Int, String>): String =
    if (peek() == JsonReader.Token.NUMBER) names()[nextInt()] ?: "" else nextString()

/**
 * Class ids in a string array become class names; string arrays such as grid_list stay as they are.
 */
class CategoryAdapterClass {
    @FromJson
    fun fromJson(reader: JsonReader): Array<String> {
        val classes by lazy { DataBaseRoom.getInstance().classDao().getAllClass().associate { it.id to it.name } }
        val result = mutableListOf<String>()
        reader.beginArray()
        while (reader.hasNext()) result.add(reader.nextCategoryName { classes })
        reader.endArray()
        return result.toTypedArray()
    }

    @ToJson
    fun toJson(writer: JsonWriter, value: Array<String>) {
        writer.beginArray()
        value.forEach { writer.value(it) }
        writer.endArray()
    }
}

class CategoryAdapterSubject {
    @FromJson
    @SubjectBookSchool
    fun fromJson(reader: JsonReader): String? =
        if (reader.peek() == JsonReader.Token.NULL) reader.nextNull()
        else reader.nextCategoryName { DataBaseRoom.getInstance().subjectsDao().getAllSubjects().associate { it.id to it.name } }

    @ToJson
    fun toJson(writer: JsonWriter, @SubjectBookSchool value: String?) {
        writer.value(value)
    }
}

class CategoryAdapterPublishing {
    @FromJson
    @PublishingBookSchool
    fun fromJson(reader: JsonReader): String? =
        if (reader.peek() == JsonReader.Token.NULL) reader.nextNull()
        else reader.nextCategoryName { DataBaseRoom.getInstance().publishingDao().getAllPublishings().associate { it.id to it.name } }

    @ToJson
    fun toJson(writer: JsonWriter, @PublishingBookSchool value: String?) {
        writer.value(value)
    }
}
