/*
 * Shows a StationListAdapter inside a single outer row. The outer adapter reports one item and
 * inflates grid_view for it. It gives that layout's inner RecyclerView a grid layout with
 * spanCount columns, and on bind it attaches the station adapter to that inner list.
 */
package app.grid

import eu.lansario.weather.R

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.ui.cards.StationListAdapter

class CompactGridAdapter(
    private val context: Context,
    private val itemAdapter: StationListAdapter,
    private val spanCount: Int
) : RecyclerView.Adapter<BaseViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.grid_view, parent, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        // Set once at creation, so a recycled holder keeps its grid; GridLayoutManager rejects a
        // spanCount below 1.
        recyclerView.layoutManager = GridLayoutManager(context, spanCount)
        return GridViewHolder(view)
    }

    /**
     * Always one row: the whole grid is this single item, and the nested list shows every station.
     */
    override fun getItemCount(): Int = 1

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        bindHolder(holder, position)
    }

    /**
     * onCreateViewHolder only makes GridViewHolder, so the throw is reached only when a holder
     * built elsewhere is passed in.
     */
    fun bindHolder(holder: BaseViewHolder, position: Int) {
        if (holder is GridViewHolder) {
            holder.bindAdapter(itemAdapter)
        } else {
            throw IllegalArgumentException(
                "No viewholder to show this data, did you forgot to add it to the onBindViewHolder?"
            )
        }
    }

    inner class GridViewHolder(itemView: View) : BaseViewHolder(itemView) {
        fun bindAdapter(adapter: StationListAdapter) {
            // Looked up again on every bind rather than kept in a field.
            val recyclerView: RecyclerView = itemView.findViewById(R.id.recyclerView)
            recyclerView.adapter = adapter
        }
    }
}
