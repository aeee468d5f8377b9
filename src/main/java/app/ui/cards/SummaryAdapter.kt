/*
 * Collects all current weather items into one summary card, so the adapter reports a single row
 * whenever the list is non-empty. On bind, it removes the labels added earlier to the card's
 * ConstraintLayout. It then adds one icon-and-temperature label for each item whose station
 * StationRepository finds, using the station's x and y as constraint biases over the anchor image.
 * Tapping the card calls the header callback with no arguments.
 */
package app.ui.cards

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import eu.lansario.weather.R
import app.config.AppUtils
import app.config.DateTimeUtils
import app.config.StringUtils
import app.config.WeatherIcon
import app.consent.mode.CurrentWeatherItem
import app.consent.mode.StationRepository

class SummaryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var onHeaderClick: (() -> Unit)? = null

    private val items: MutableList<CurrentWeatherItem> = mutableListOf()

    /**
     * The notifications count the card row, not the items, so they are always 0 or 1. For example,
     * going from 4 items to 7 notifies removed(0, 1) and then inserted(0, 1). A null argument
     * removes the card if it existed.
     */
    fun setItems(items: List<CurrentWeatherItem>?) {
        if (items == null) {
            val count = if (this.items.size > 0) 1 else 0
            this.items.clear()
            notifyItemRangeRemoved(0, count)
        } else {
            val count = if (this.items.size > 0) 1 else 0
            this.items.clear()
            this.items.addAll(items)
            notifyItemRangeRemoved(0, count)
            notifyItemRangeInserted(0, if (this.items.size > 0) 1 else 0)
        }
    }

    fun setOnHeaderClick(onHeaderClick: (() -> Unit)?) {
        this.onHeaderClick = onHeaderClick
    }

    override fun getItemCount(): Int {
        return if (items.size > 0) 1 else 0
    }

    class SummaryViewHolder(v: View, onHeaderClick: ((position: Int) -> Unit)?) : RecyclerView.ViewHolder(v) {

        val root: ConstraintLayout = v.findViewById(R.id.root)
        val icon: ImageView = v.findViewById(R.id.icon)

        init {
            ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(ContextCompat.getColor(icon.context, R.color.black_10)))

            root.setOnClickListener { onRootClick(this, onHeaderClick, it) }
        }

        private fun onRootClick(holder: SummaryViewHolder, onHeaderClick: ((position: Int) -> Unit)?, ignored: View) {
            val pos = holder.bindingAdapterPosition
            // The position is forwarded, but invokeHeaderClick ignores it.
            if (pos != RecyclerView.NO_POSITION) onHeaderClick?.invoke(pos)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SummaryViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.layout_home_summary, parent, false),
            this::invokeHeaderClick
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The 16 dp vertical margins are converted to pixels on every bind and written back so
        // that the layout params take effect.
        val params = holder.itemView.layoutParams as RecyclerView.LayoutParams
        params.topMargin = AppUtils.dpToPx(holder.itemView.context, 16)
        params.bottomMargin = AppUtils.dpToPx(holder.itemView.context, 16)
        holder.itemView.layoutParams = params

        bindItems(holder as SummaryViewHolder, items)
    }

    private fun invokeHeaderClick(position: Int) {
        onHeaderClick?.invoke()
    }

    private fun bindItems(holder: SummaryViewHolder, items: List<CurrentWeatherItem>) {
        populateItems(holder.root.context, holder.root, holder.icon, items)
    }

    // Keeps the first child (the anchor image) and removes all added labels.
    private fun removeInfoViews(root: ConstraintLayout) {
        // Index 1 is removed each time because the remaining children shift down, and the loop
        // ends when only the anchor is left.
        while (root.childCount > 1) root.removeView(root.getChildAt(1))
    }

    // Adds an icon/text label placed over the anchor image at the given horizontal and vertical bias.
    private fun addInfoItem(context: Context, root: ConstraintLayout, anchor: ImageView, @DrawableRes resId: Int?, text: String, biasX: Float, biasY: Float) {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        // Generated ids are required because ConstraintSet addresses views only by id.
        layout.id = ViewCompat.generateViewId()
        layout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        layout.gravity = Gravity.CENTER_HORIZONTAL
        // The icon is added only when a drawable was resolved, while the text label is always
        // added.
        if (resId != null) {
            val icon = ImageView(context)
            icon.layoutParams = LinearLayout.LayoutParams(AppUtils.dpToPx(context, 24), AppUtils.dpToPx(context, 24))
            icon.id = ViewCompat.generateViewId()
            icon.setImageResource(resId)
            ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(AppUtils.getPrimaryTextColor(context)))
            layout.addView(icon)
        }
        val textView = TextView(context)
        textView.text = text
        textView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        textView.setTextColor(AppUtils.getPrimaryTextColor(context))
        layout.addView(textView)
        root.addView(layout)
        // The set is cloned after addView so that it includes the new view. Tying all four sides
        // to the anchor confines the label to the anchor's bounds. A bias of 0 aligns it to the
        // left or top edge, 1 to the right or bottom edge, and 0.5 centres it.
        val set = ConstraintSet()
        set.clone(root)
        set.connect(layout.id, ConstraintSet.LEFT, anchor.id, ConstraintSet.LEFT)
        set.connect(layout.id, ConstraintSet.RIGHT, anchor.id, ConstraintSet.RIGHT)
        set.connect(layout.id, ConstraintSet.TOP, anchor.id, ConstraintSet.TOP)
        set.connect(layout.id, ConstraintSet.BOTTOM, anchor.id, ConstraintSet.BOTTOM)
        set.setHorizontalBias(layout.id, biasX)
        set.setVerticalBias(layout.id, biasY)
        set.applyTo(root)
    }

    private fun populateItems(context: Context, root: ConstraintLayout, anchor: ImageView, items: List<CurrentWeatherItem>) {
        // Clearing first keeps repeated binds from stacking duplicate labels.
        removeInfoViews(root)
        for (item in items) {
            val text = context.getString(R.string.temperature_format, StringUtils.formatFloat(item.temperature))
            val iconRes = WeatherIcon.getIconRes(item.icon, DateTimeUtils.isDaytimeNow())
            // Items whose stationId has no station in the repository get no label.
            val station = StationRepository.findById(item.stationId)
            if (station != null) addInfoItem(context, root, anchor, iconRes, text, station.x, station.y)
        }
    }
}
