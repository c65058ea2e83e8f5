/*
 * Builds a grid of tappable text cells from an array of decisions, where each cell opens
 * ImagePreview for one entry. Decisions arrive through newInstance, both directly and flattened
 * into the arguments, and onCreate rebuilds them from the arguments so a recreated fragment still
 * has them. onViewCreated walks the decisions in order, adding an optional title row and then one
 * cell per entry to the same GridLayout. The patch value comes from setData and is read only when
 * a cell is clicked.
 */
package gdz.domashka.reshebnik.eventDetails.imageGallery

import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.util.TypedValue
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.data.models.DetailsDesicion
import gdz.domashka.reshebnik.eventDetails.imagePreview.ImagePreview
import org.jetbrains.anko.startActivity

class GridLayoutFragment : Fragment() {

    /**
     * Stays empty if neither newInstance nor the arguments supply data, and then onViewCreated
     * adds nothing.
     */
    var desicions: Array<DetailsDesicion> = arrayOf()
    /**
     * The click listeners read this field when tapped, not when built, so a later setData also
     * reaches cells already shown.
     */
    var patch:String = ""
    /**
     * Starts at column 0 and spans 4 columns, so a title takes a whole row above the cells.
     */
    val titleCol =  GridLayout.spec(0, 4)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment the system recreates (rotation, process restore) has only its arguments.
        (arguments?.getSerializable("DESICIONS") as? Array<Array<String>>)?.let {
            // Reverses the flattening done in newInstance: ["7","Ex 1","a|b","c|d"] gives id "7",
            // title "Ex 1" and two grid entries; every array needs at least two elements.
            desicions = it.map { d -> DetailsDesicion(d[0], d[1], d.copyOfRange(2, d.size)) }.toTypedArray()
        }
        // Keeps the current value when no patch was stored.
        patch = arguments?.getString("PATCH") ?: patch
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_grid_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val width = widthDisplay()
        // One params object is shared by every cell in every decision.
        val linearParams = LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT)

        for (i in desicions.indices) {
            if(desicions[i].grid_list.isNotEmpty()) {
                // A lone decision shows no title above its cells, but a decision without entries
                // always shows its title alone.
                if (desicions.size > 1) {
                    titleGrid(desicions[i].title)
                }
                gridList(linearParams, desicions[i].id, desicions[i].grid_list)
            }else{
                titleGrid(desicions[i].title)
            }
        }
    }

    companion object{
        fun newInstance(eventID:Int, desicion:Array<DetailsDesicion>): GridLayoutFragment {
            val fragment:GridLayoutFragment = GridLayoutFragment()
            val args = Bundle()
            // Set directly as well so the data is there at once; onCreate then replaces it with
            // the copy rebuilt from the arguments.
            fragment.desicions = desicion
            args.putInt("EVENT_ID", eventID)
            // Each decision as id, title and its grid entries.
            args.putSerializable("DESICIONS", desicion.map { arrayOf(it.id, it.title) + it.grid_list }.toTypedArray())
            fragment.arguments = args
            return fragment
        }

    }

    fun setData(patch: String) {
        this.patch = patch
        // Storing the patch in the arguments lets onCreate restore it after recreation; it is lost
        // if no arguments were set.
        arguments?.putString("PATCH", patch)
    }

    // Width of one grid cell: a quarter of the screen width minus margins
    fun widthDisplay():Int{
        var display: Display? = activity?.windowManager?.defaultDisplay
        val sizeDisplay = Point()
        display?.getSize(sizeDisplay)
        // On a 1080 px wide screen this gives 270 - 8 = 262 px; the 8 matches the 4 px left and
        // right margins set on each cell.
        return sizeDisplay.x/4 - 8
    }

    fun titleGrid(title:String){
        val textView = TextView(activity)
        // An undefined row lets GridLayout put the title on the next free row.
        val gridParams = GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), titleCol)
        gridParams.setGravity(Gravity.FILL_HORIZONTAL)
        textView.layoutParams = gridParams
        // Padding values are raw pixels, not dp.
        textView.setPadding(0, 35, 0, 35)
        textView.gravity = Gravity.CENTER
        textView.text = title
        textView.setTextColor(Color.BLACK)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F)

        requireView().findViewById<GridLayout>(R.id.grid_layout).addView(textView, gridParams)
    }

    fun gridList(linearParams: LinearLayout.LayoutParams, id: String, gridList: Array<String>){
        val gridTextArray: ArrayList<TextView> = arrayListOf()

        for(i in gridList.indices){
            gridTextArray.add(TextView(activity))
            linearParams.setMargins(4, 4, 4, 4)
            gridTextArray[i].layoutParams = linearParams
            gridTextArray[i].setPadding(0, 35, 0, 35)
            gridTextArray[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F)
            gridTextArray[i].gravity = Gravity.CENTER
            gridTextArray[i].setTextColor(Color.BLACK)
            gridTextArray[i].background = context?.let { ContextCompat.getDrawable(it, R.drawable.shape_btn) }
            // The label is the text before the first "|", or the whole entry if it has none; the
            // full entry still goes to the preview.
            val textBtn = gridList[i].split("|")
            gridTextArray[i].text = textBtn[0]

            gridTextArray[i].setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                    // POSITION is the cell's index into IMAGES_ARRAY, so the preview can open on
                    // the tapped entry.
                    requireActivity().startActivity<ImagePreview>(
                        "POSITION" to i,
                        "ID" to id,
                        "PATCH" to patch,
                        "IMAGES_ARRAY" to gridList
                    )
                }
            })

            // Cells are added after the title in entry order, and the grid wraps them onto rows.
            requireView().findViewById<GridLayout>(R.id.grid_layout).addView(gridTextArray[i])
        }
    }

}
