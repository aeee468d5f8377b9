/*
 * Shows current weather rows in a RecyclerView, limited to stations whose ids appear in the
 * favorites list. `stations` holds every item last passed to `replaceStations`, `favorites` holds
 * the last favorites list, and `visibleStations` is the filtered subset that the adapter counts,
 * binds and hands to click callbacks. `updateFavorites` sends row-level remove and insert
 * notifications and then rebuilds the subset, while `replaceStations` rebuilds it and refreshes
 * everything. View holders turn taps into adapter positions, which the adapter maps back to items
 * before calling the registered card or favorite callbacks.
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
import app.consent.mode.ConsentMode
import app.consent.mode.CurrentWeatherItem
import app.consent.mode.WindHelper
import logging.Logger
import app.weather.model.Favorite

class StationListAdapter(

    private var highlighted: Boolean?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Finds each child view once per holder and installs click handlers that pass only the
     * holder's current position, leaving the lookup of the item to the adapter.
     */
    class StationViewHolder(
        v: View,
        cardListener: ((Int) -> Unit)?,
        favoriteListener: ((Int) -> Unit)?
    ) :
        RecyclerView.ViewHolder(v) {
        private val cardView: CardView
        val nameView: TextView
        val infoView: TextView
        val pressureView: TextView
        val humidityView: TextView
        val temperatureView: TextView
        var statusIcon: ImageView
        val messageView: TextView
        val windArrow: ImageView
        private val trendIcon: ImageView
        val favoriteIcon: ImageView
        private val favoriteButton: View

        init {
            cardView = v.findViewById(R.id.station_layout)
            nameView = v.findViewById(R.id.station_name)
            infoView = v.findViewById(R.id.info_view)
            pressureView = v.findViewById(R.id.pressure_text_view)
            humidityView = v.findViewById(R.id.humidity_text_view)
            temperatureView = v.findViewById(R.id.temperature_value)
            statusIcon = v.findViewById(R.id.status_icon)
            messageView = v.findViewById(R.id.message_view)
            windArrow = v.findViewById(R.id.wind_arrow)
            trendIcon = v.findViewById(R.id.trend_icon)
            favoriteIcon = v.findViewById(R.id.favorite_icon)
            favoriteButton = v.findViewById(R.id.favorite_view)


            // Sets a starting light-gray tint on three icons; each bind branch that shows the wind
            // arrow later replaces that arrow's tint with the secondary text color.
            val tint = ColorStateList.valueOf(
                ContextCompat.getColor(
                    windArrow.context, R.color.very_light_gray
                )
            )
            ImageViewCompat.setImageTintList(windArrow, tint)
            ImageViewCompat.setImageTintList(statusIcon, tint)
            ImageViewCompat.setImageTintList(trendIcon, tint)

            favoriteButton.setOnClickListener { _: View? ->
                val index = this.bindingAdapterPosition // Get the position of the clicked item
                // NO_POSITION is reported while the row is being removed or the adapter has no
                // position for it yet, so such taps are dropped.
                if (index != RecyclerView.NO_POSITION && favoriteListener != null) {
                    favoriteListener(index)
                }
            }

            cardView.setOnClickListener { _: View? ->
                val index =
                    this.bindingAdapterPosition // Get the position of the clicked item
                if (index != RecyclerView.NO_POSITION && cardListener != null) {
                    cardListener(index)
                }
            }
        }
    }

    private var cardClickListener: ((CurrentWeatherItem) -> Unit)? = null
    /**
     * Full list from the last `replaceStations` call; it is kept even when favorites are empty so
     * that `updateFavorites` can rebuild the visible rows later.
     */
    private var stations: MutableList<CurrentWeatherItem> =
        ArrayList()
    /**
     * Subset of `stations` in the same order as `stations`; every adapter position indexes this
     * list.
     */
    private var visibleStations: MutableList<CurrentWeatherItem> =
        ArrayList()
    private var favorites: List<Favorite> = emptyList()
    private var favoriteClickListener: ((CurrentWeatherItem) -> Unit)? =
        null
    /**
     * Passed to the wind speed formatter; changing it through `setUseFahrenheit` rebinds all rows.
     */
    private var useFahrenheit: Boolean = true

    /**
     * Copies the update into both lists rather than keeping a reference to it. For example, with
     * update ids A, B, C and favorites [B], `stations` becomes [A, B, C] and the visible rows
     * become [B].
     */
    fun replaceStations(update: List<CurrentWeatherItem>) {
        Logger.log("Replace " + update.size + " stations in adapter")
        stations.clear()
        stations.addAll(update)
        val intersection: List<CurrentWeatherItem> =
            filterByFavorites(update, favorites)
        visibleStations.clear()
        visibleStations.addAll(intersection)
        notifyDataSetChanged()
    }

    /**
     * Keeps the order of `list`, not of the favorites, and adds each item at most once because of
     * the inner break. An empty favorites list yields an empty result, because the loop stops on
     * the first item.
     */
    private fun filterByFavorites(
        list: List<CurrentWeatherItem>,
        favoriteList: List<Favorite>
    ): List<CurrentWeatherItem> {
        val intersection: MutableList<CurrentWeatherItem> =
            ArrayList()

        for (item in list) {
            if (favoriteList.isEmpty()) {
                break
            }

            for (favorite in favoriteList) {
                if (favorite.stationId == item.stationId) {
                    intersection.add(item)
                    break
                }
            }
        }

        return intersection
    }

    override fun getItemCount(): Int {
        return visibleStations.size
    }

    fun setOnCardClickListener(listener: ((CurrentWeatherItem) -> Unit)?) {
        cardClickListener = listener
    }

    fun setHighlighted(value: Boolean?) {
        highlighted = value
    }

    fun setOnFavoriteClickListener(listener: ((CurrentWeatherItem) -> Unit)?) {
        favoriteClickListener = listener
    }

    /**
     * Without stations there are no rows to animate, so the new favorites are only stored and
     * applied by the next `replaceStations`.
     */
    fun updateFavorites(newFavorites: List<Favorite>) {
        if (stations.isEmpty()) {
            favorites = newFavorites
            return
        }

        // Starts from the old favorites count and is kept in step with the removals and insertions
        // below; it sets the range of rows rebound after each insertion.
        var length = favorites.size
        for (favorite in favorites) {
            // A favorite that is still present in the new list keeps its row.
            if (!newFavorites.isEmpty() && newFavorites.map { it.stationId }
                    .contains(favorite.stationId)) {
                continue
            }

            // Element is no more in favorites -> update the UI
            val index =
                visibleStations.indexOfFirst { it.stationId == favorite.stationId }
            if (index != -1) {
                visibleStations.removeAt(index)
                notifyItemRemoved(index)
                --length
            }
        }

        for (favorite in newFavorites) {
            if (stations.isEmpty()) continue
            // Only new favorites that match a loaded station get a row. The insertion is always
            // announced at position 0, and the range change that follows makes every counted row
            // rebind.
            if (stations.map { it.stationId }.contains(favorite.stationId)) {
                if (favorites.isEmpty() || !favorites.map { it.stationId }
                        .contains(favorite.stationId)) {
                    // New element in favorites -> update the UI
                    notifyItemInserted(0)
                    length++
                    notifyItemRangeChanged(0, length)
                }


            }
        }

        favorites = newFavorites
        // Rebuilds the rows after the notifications are sent, since they are laid out later. For
        // example, old favorites [A, B], new favorites [B, C] and stations A, B, C: A is removed
        // at 0 (length 1), C is announced at 0 (length 2), and the rows become [B, C].
        visibleStations.clear()
        visibleStations.addAll(filterByFavorites(stations, favorites))
    }

    /**
     * Skips the full rebind when the unit does not change.
     */
    fun setUseFahrenheit(fahrenheit: Boolean) {
        if (useFahrenheit == fahrenheit) return
        useFahrenheit = fahrenheit
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because `onCreateViewHolder` creates only StationViewHolder instances.
        val row: CurrentWeatherItem = visibleStations[position]
        bindStation(holder as StationViewHolder, row)
    }

    private fun bindStation(holder: StationViewHolder, item: CurrentWeatherItem) {
        holder.nameView.text = item.stationName
        holder.temperatureView.text = holder.temperatureView.context.getString(
            R.string.temperature_value,
            StringUtils.formatFloat(item.temperature)
        )

        if (item.pressure != null) {
            // `toInt` drops the fraction, so a pressure of 1013.7 is shown as "1013 hPa"; humidity
            // below is truncated the same way.
            holder.pressureView.text = "${item.pressure!!.toInt()} hPa"
            holder.pressureView.visibility = View.VISIBLE
        } else {
            holder.pressureView.visibility = View.GONE
        }
        holder.humidityView.text = "${item.humidity.toInt()} %"

        // Holders are recycled, so the calm and changeable branches reset the rotation to 0 that a
        // previous regular row may have set. The regular branch rotates the arrow by the converted
        // direction, and a null condition hides the arrow.
        when (WindHelper.toCondition(item.windDirection)) {
            ConsentMode.CALM -> {
                holder.windArrow.rotation = 0f
                holder.windArrow.setImageResource(R.drawable.circle)
                ImageViewCompat.setImageTintList(
                    holder.windArrow,
                    ColorStateList.valueOf(AppUtils.getSecondaryTextColor(holder.windArrow.context))
                )
                holder.windArrow.visibility = View.VISIBLE
            }

            ConsentMode.CHANGEABE -> {
                holder.windArrow.rotation = 0f
                holder.windArrow.setImageResource(R.drawable.wind_arrow_round)
                ImageViewCompat.setImageTintList(
                    holder.windArrow,
                    ColorStateList.valueOf(AppUtils.getSecondaryTextColor(holder.windArrow.context))
                )
                holder.windArrow.visibility = View.VISIBLE
            }

            ConsentMode.REGULAR -> {
                val windDegrees = WindHelper.toDegrees(item.windDirection)
                // A regular condition whose direction cannot be converted to degrees hides the
                // arrow instead of showing an unrotated one.
                if (windDegrees == null) {
                    holder.windArrow.visibility = View.GONE
                } else {
                    holder.windArrow.rotation = windDegrees.toFloat()
                    holder.windArrow.setImageResource(R.drawable.vihti_wind_icon)
                    ImageViewCompat.setImageTintList(
                        holder.windArrow,
                        ColorStateList.valueOf(
                            AppUtils.getSecondaryTextColor(
                                holder.windArrow.context
                            )
                        )
                    )
                    holder.windArrow.visibility = View.VISIBLE
                }
            }

            null -> {
                holder.windArrow.visibility = View.GONE
            }
        }

        // Wind message
        if (!WindHelper.isCalm(item.windDirection) && item.windDirection != null) {
            holder.messageView.visibility = View.VISIBLE
            holder.messageView.text = WindHelper.formatSpeed(item.windSpeed.toFloat(), useFahrenheit)
        } else {
            holder.messageView.visibility = View.GONE
        }

        // Info view
        if (item.synopWw != null) {
            holder.infoView.text = item.synopWw
            holder.infoView.visibility = View.VISIBLE
        } else {
            holder.infoView.visibility = View.GONE
        }

        // Weather icon
        val iconId = WeatherIcon.getIconRes(item.icon, DateTimeUtils.isDaytimeNow())
        if (iconId != null) {
            holder.statusIcon.setImageDrawable(
                ContextCompat.getDrawable(
                    holder.statusIcon.context,
                    iconId
                )
            )
            holder.statusIcon.visibility = View.VISIBLE
        } else {
            holder.statusIcon.visibility = View.INVISIBLE
        }


        // Favorite "star"
        val station = favorites.find { it.stationId == item.stationId }
        if (station != null) {
            holder.favoriteIcon.setImageResource(R.drawable.star_gold_fill)
            holder.favoriteIcon.alpha = 1.0f
        } else {
            holder.favoriteIcon.setImageResource(R.drawable.star_gray)
            holder.favoriteIcon.alpha = 0.3f
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.holder_station, parent, false)

        // The lambdas route the holder's positions to the adapter, which resolves them against
        // `visibleStations` when the tap happens.
        return StationViewHolder(
            v,
            { index -> this.invokeCardClick(index) },
            { index -> this.invokeFavoriteClick(index) })
    }

    private fun invokeCardClick(index: Int) {
        // Ignores positions past the end of the current rows, such as a tap that arrives after
        // `updateFavorites` has shortened the list but before the layout catches up.
        if (index >= visibleStations.size) return
        cardClickListener?.invoke(visibleStations[index])
    }

    private fun invokeFavoriteClick(index: Int) {
        if (index >= visibleStations.size) return
        favoriteClickListener?.invoke(visibleStations[index])
    }
}
