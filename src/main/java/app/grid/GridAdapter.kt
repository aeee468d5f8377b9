/*
 * Nests a FavouritesAdapter inside a one-item outer list. The single outer row inflates grid_view,
 * and its inner RecyclerView gets a grid of spanCount columns when the row is created. Binding
 * then attaches the favourites adapter to that inner list, which lays out every favourite.
 */
package app.grid

import eu.lansario.weather.R

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.ui.cards.FavouritesAdapter

class GridAdapter(
    private val context: Context,
    private val itemAdapter: FavouritesAdapter,
    private val spanCount: Int
) : RecyclerView.Adapter<BaseViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val layoutInflater = LayoutInflater.from(context)

        val view: View = layoutInflater.inflate(R.layout.grid_view, parent, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        // The grid is configured here rather than on bind, so rebinding never resets it; spanCount
        // must be at least 1.
        recyclerView.layoutManager = GridLayoutManager(context, spanCount)

        return GridViewHolder(view)
    }

    /**
     * Fixed at one, since each favourite is an item of the nested grid, not of this adapter.
     */
    override fun getItemCount(): Int = 1

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        bindHolder(holder, position)
    }

    /**
     * Any holder other than GridViewHolder ends in an IllegalArgumentException; this adapter's own
     * holders are always GridViewHolder.
     */
    fun bindHolder(holder: BaseViewHolder, position: Int) {

        if (holder is GridViewHolder) {
            (holder as GridViewHolder).bindAdapter(itemAdapter)
        } else {
            throw IllegalArgumentException(
                "No viewholder to show this data, did you forgot to add it to the onBindViewHolder?"
            )
        }
    }

    inner class GridViewHolder(itemView: View) : BaseViewHolder(itemView) {

        fun bindAdapter(adapter: FavouritesAdapter) {
            // Finds the inner list again on each call and replaces whatever adapter it held.
            val recyclerView: RecyclerView = itemView.findViewById(R.id.recyclerView)
            recyclerView.adapter = adapter
        }
    }
}
