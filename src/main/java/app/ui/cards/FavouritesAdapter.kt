/*
 * Renders each CurrentWeatherItem as a row from layout_home_list_item, showing the station name,
 * temperature, a wind indicator, an optional wind speed, a synop text line, a weather icon and a
 * star marker whose image and opacity depend on whether the station is in the current favourites.
 * setItems replaces the whole list, while updateFavourites compares the old and new favourites by
 * stationId and redraws only the rows whose marker must change. Each view holder reports clicks as
 * adapter positions. invokeItemClick and invokeFavouriteClick map those positions back to items
 * and pass them to the callbacks registered through the setters. setCompact changes how wind speed
 * is formatted and rebinds every row.
 */
package app.ui.cards

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import eu.lansario.weather.R
import app.config.AppUtils
import app.config.DateTimeUtils
import app.config.StringUtils
import app.config.WeatherIcon
import app.consent.mode.CurrentWeatherItem
import app.consent.mode.ConsentMode as WindCondition
import app.consent.mode.WindHelper
import app.weather.model.Favorite

/**
 * Adapter showing one row per weather item, with a star marking favourited stations.
 * updateFavourites() redraws only the rows whose favourite status changed.
 */
class FavouritesAdapter(
    private var compactMode: Boolean?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A null callback means the click is dropped, because both invoke helpers call through ?.
     */
    private var onItemClick: ((item: CurrentWeatherItem) -> Unit)? = null
    private var onFavouriteClick: ((item: CurrentWeatherItem) -> Unit)? = null

    private val items: MutableList<CurrentWeatherItem> = mutableListOf()
    /**
     * Holds the list last passed to updateFavourites, which diffs against it before replacing it.
     * bindFavourite reads it to choose each row's marker.
     */
    private var favourites: List<Favorite> = emptyList()

    /**
     * Passed to WindHelper.formatSpeed when the wind speed is bound. It starts as true until
     * setCompact changes it.
     */
    private var compact: Boolean = true

    /**
     * The old size is read before clear() because notifyItemRangeRemoved needs the count of rows
     * that existed. For example, with 3 old items and 5 new ones, this notifies removed(0, 3) and
     * then inserted(0, 5). A null argument only empties the list.
     */
    fun setItems(items: List<CurrentWeatherItem>?) {
        if (items == null) {
            val count = this.items.size
            this.items.clear()
            notifyItemRangeRemoved(0, count)
        } else {
            val count = this.items.size
            this.items.clear()
            this.items.addAll(items)
            notifyItemRangeRemoved(0, count)
            notifyItemRangeInserted(0, this.items.size)
        }
    }

    fun setOnItemClick(onItemClick: ((item: CurrentWeatherItem) -> Unit)?) {
        this.onItemClick = onItemClick
    }

    fun setOnFavouriteClick(onFavouriteClick: ((item: CurrentWeatherItem) -> Unit)?) {
        this.onFavouriteClick = onFavouriteClick
    }

    fun setCompactMode(compactMode: Boolean?) {
        this.compactMode = compactMode
    }

    fun setCompact(value: Boolean) {
        // Returning early on an unchanged value avoids rebinding every visible row for nothing.
        if (value == compact) return
        compact = value
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (items.size > 0) items.size else 0
    }

    /**
     * The holder gets callbacks that take a position rather than an item, so the adapter resolves
     * the item itself at click time. The init block tints trend, icon and star once per holder,
     * and bindFavourite may later retint trend.
     */
    class FavouriteViewHolder(v: View, onItemClick: ((position: Int) -> Unit)?, onFavouriteClick: ((position: Int) -> Unit)?) : RecyclerView.ViewHolder(v) {
        val title: TextView = v.findViewById(R.id.title)
        val subtitle: TextView = v.findViewById(R.id.subtitle)
        val amount: TextView = v.findViewById(R.id.amount)
        val icon: ImageView = v.findViewById(R.id.icon)
        val date: TextView = v.findViewById(R.id.date)
        val trend: ImageView = v.findViewById(R.id.trend)
        val star: ImageView = v.findViewById(R.id.star)
        val marker: ImageView = v.findViewById(R.id.marker)
        val row: View = v.findViewById(R.id.row)
        val card: CardView = v.findViewById(R.id.card)

        init {
            val tint = ColorStateList.valueOf(ContextCompat.getColor(trend.context, R.color.hero_star_active))
            ImageViewCompat.setImageTintList(trend, tint)
            ImageViewCompat.setImageTintList(icon, tint)
            ImageViewCompat.setImageTintList(star, tint)

            // Row taps go to the favourite callback, while card taps go to the item callback.
            row.setOnClickListener { onRowClick(this, onFavouriteClick, it) }
            card.setOnClickListener { onCardClick(this, onItemClick, it) }
        }

        private fun onRowClick(holder: FavouriteViewHolder, onClick: ((position: Int) -> Unit)?, ignored: View) {
            // bindingAdapterPosition is NO_POSITION while the holder is not bound to a current
            // position, and such taps are ignored.
            val pos = holder.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) onClick?.invoke(pos)
        }

        private fun onCardClick(holder: FavouriteViewHolder, onClick: ((position: Int) -> Unit)?, ignored: View) {
            val pos = holder.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) onClick?.invoke(pos)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.layout_home_list_item, parent, false)
        return FavouriteViewHolder(v, this::invokeItemClick, this::invokeFavouriteClick)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        bindFavourite(holder as FavouriteViewHolder, item)
    }

    /**
     * Every branch sets visibility explicitly because holders are recycled. Without this, a view
     * hidden for one item would stay hidden when the holder is reused for another item.
     */
    private fun bindFavourite(holder: FavouriteViewHolder, item: CurrentWeatherItem) {
        holder.title.text = item.stationName
        holder.amount.text = holder.amount.context.getString(R.string.temperature_format, StringUtils.formatFloat(item.temperature))

        // A null condition hides the arrow. CALM and CHANGEABE reset the rotation to 0, so a
        // reused holder does not keep the angle of an earlier REGULAR item. REGULAR rotates the
        // arrow by the degrees from toDegrees, or hides it when that is null.
        val wind = WindHelper.toCondition(item.windDirection)
        if (wind == null) {
            holder.trend.visibility = View.GONE
        } else when (wind) {
            WindCondition.CALM -> {
                holder.trend.rotation = 0f
                holder.trend.setImageResource(R.drawable.ic_action_close)
                ImageViewCompat.setImageTintList(holder.trend, ColorStateList.valueOf(AppUtils.getSecondaryTextColor(holder.trend.context)))
                holder.trend.visibility = View.VISIBLE
            }
            WindCondition.CHANGEABE -> {
                holder.trend.rotation = 0f
                holder.trend.setImageResource(R.drawable.ic_action_trend_changeable)
                ImageViewCompat.setImageTintList(holder.trend, ColorStateList.valueOf(AppUtils.getSecondaryTextColor(holder.trend.context)))
                holder.trend.visibility = View.VISIBLE
            }
            WindCondition.REGULAR -> {
                val rotation = WindHelper.toDegrees(item.windDirection)
                if (rotation == null) {
                    holder.trend.visibility = View.GONE
                } else {
                    holder.trend.rotation = rotation.toFloat()
                    holder.trend.setImageResource(R.drawable.ic_action_trend)
                    ImageViewCompat.setImageTintList(holder.trend, ColorStateList.valueOf(AppUtils.getSecondaryTextColor(holder.trend.context)))
                    holder.trend.visibility = View.VISIBLE
                }
            }
        }

        // The speed text is shown only when a direction exists and is not calm.
        if (WindHelper.isCalm(item.windDirection) || item.windDirection == null) {
            holder.date.visibility = View.GONE
        } else {
            holder.date.visibility = View.VISIBLE
            holder.date.text = WindHelper.formatSpeed(item.windSpeed.toFloat(), compact)
        }

        val synopWw = item.synopWw
        if (synopWw != null) {
            holder.subtitle.text = synopWw
            holder.subtitle.visibility = View.VISIBLE
        } else {
            holder.subtitle.visibility = View.GONE
        }

        // The icon variant depends on whether it is daytime at bind time, not when the data was
        // fetched. INVISIBLE, unlike GONE, keeps the icon's space so the row layout does not
        // shift.
        val iconRes = WeatherIcon.getIconRes(item.icon, DateTimeUtils.isDaytimeNow())
        if (iconRes != null) {
            holder.icon.setImageDrawable(ContextCompat.getDrawable(holder.icon.context, iconRes))
            holder.icon.visibility = View.VISIBLE
        } else {
            holder.icon.visibility = View.INVISIBLE
        }

        // Searches the favourites by stationId on each bind, so the cost grows with the number of
        // favourites.
        val isFav = favourites.firstOrNull { it.stationId == item.stationId }
        if (isFav != null) {
            holder.marker.setImageResource(R.drawable.ic_action_filled_star)
            holder.marker.alpha = 1f
        } else {
            holder.marker.setImageResource(R.drawable.ic_action_star)
            holder.marker.alpha = 0.3f
        }
    }

    private fun invokeItemClick(position: Int) {
        // Positions at or beyond the current list size are dropped instead of indexing past the
        // end.
        if (position < items.size) {
            onItemClick?.invoke(items[position])
        }
    }

    private fun invokeFavouriteClick(position: Int) {
        if (position < items.size) {
            onFavouriteClick?.invoke(items[position])
        }
    }

    /**
     * Stations that are only in the new list count as added, and those only in the old list count
     * as removed. Each is mapped to its first row by stationId and redrawn, and stations with no
     * row (index -1) are skipped. For example, old {A, B} and new {B, C} redraw the rows for C and
     * A and leave B alone. The field is replaced after the notifications, so the rebind reads the
     * new list.
     */
    fun updateFavourites(newFavourites: List<Favorite>) {
        val added = newFavourites.filter { nf -> favourites.none { it.stationId == nf.stationId } }
        added.forEach { f -> items.indexOfFirst { it.stationId == f.stationId }.takeIf { it >= 0 }?.let { notifyItemChanged(it) } }

        val removed = favourites.filter { of -> newFavourites.none { it.stationId == of.stationId } }
        removed.forEach { f -> items.indexOfFirst { it.stationId == f.stationId }.takeIf { it >= 0 }?.let { notifyItemChanged(it) } }

        favourites = newFavourites
    }
}
