/*
 * Shows a list of Locality entries as rows whose name text is filled in and whose favorite icon is
 * shown or hidden by the entry's favorite flag. The adapter keeps its own `items` list and also
 * copies it into the base ArrayAdapter's storage. Count, item lookup and row binding all read from
 * `items`, so `setItems` must be called before rows appear.
 */
package app.ui.cards

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import eu.lansario.weather.R
import app.model.Locality

class StationArrayAdapter(
    context: Context,
    resource: Int,
    textViewResourceId: Int
) : ArrayAdapter<Locality>(context, resource, textViewResourceId) {

    private var items: List<Locality> = listOf()

    /**
     * Replaces `items` first so that `getCount` and `getItem` see the new list, and then mirrors
     * it into the base adapter's storage before asking views to refresh.
     */
    fun setItems(items: List<Locality>) {
        this.items = items
        clear()
        addAll(items)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Locality? {
        // Reads `items` directly, so a position outside 0 until size throws rather than returning
        // null.
        return items[position]
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val view: View
        // A recycled row is reused as is, and only a new row is inflated (without a parent); both
        // paths then overwrite the name and icon visibility so no state carries over.
        if (convertView == null) {
            val inflater = LayoutInflater.from(context)
            view = inflater.inflate(R.layout.component_station, null)
        } else {
            view = convertView
        }

        val station = items[position]
        val textView = view.findViewById<TextView>(R.id.locality_name)
        val favoriteIcon = view.findViewById<ImageView>(R.id.favorite_image)

        textView.text = station.name

        if (station.isFavorite) {
            favoriteIcon.visibility = View.VISIBLE
        } else {
            favoriteIcon.visibility = View.GONE
        }

        return view
    }
}
