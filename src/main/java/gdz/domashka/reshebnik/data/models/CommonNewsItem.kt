/*
 * NewsItem that also carries an IcoData icon. The id defaults to -1 and state defaults to
 * "default", and both are passed on to NewsItem, with state passed by name.
 */
package gdz.domashka.reshebnik.data.models

class CommonNewsItem(
    val ico:IcoData,

    override val id:Int=-1,
    override val link:String="",
    override val name:String="",
    override val picture:String="",
    override val datetime:Int = 0,
    override var state:String="default"
):NewsItem(
    id, link, name, picture, datetime, state = state
)
