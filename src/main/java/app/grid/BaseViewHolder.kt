/*
 * Shared abstract holder type so the grid adapters can declare one holder class.
 */
package app.grid

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
