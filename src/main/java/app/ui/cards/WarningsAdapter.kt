/*
 * Shows weather warning periods as cards in a RecyclerView. The list passed to setWarnings is
 * stored as it is, and onBindViewHolder sends each holder through bindHolder to bindItem. bindItem
 * reads the WarningPeriod at that position and fills in text, a progress bar, level colours and a
 * type icon. Time-dependent text and progress are computed from the clock at bind time, so they
 * change only when a row is bound again. clearWarnings and setWarnings keep getItemCount in step
 * with the list by sending range notifications around each change.
 */
package app.ui.cards

import eu.lansario.weather.R

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.warning.WarningPeriod
import app.warning.WarningType

class WarningsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * setWarnings replaces this by reference, so afterwards it is the caller's list, and
     * clearWarnings empties that same list.
     */
    private var warnings = mutableListOf<WarningPeriod>()

    class WarningViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val titleView: TextView = v.findViewById(R.id.warningTitle)
        val subtitleView: TextView = v.findViewById(R.id.warningSubtitle)
        val levelView: TextView = v.findViewById(R.id.warningLevel)
        val detailView: TextView = v.findViewById(R.id.warningDetail)
        val startTimeView: TextView = v.findViewById(R.id.warningStartTime)
        val endTimeView: TextView = v.findViewById(R.id.warningEndTime)
        val periodView: TextView = v.findViewById(R.id.warningPeriod)
        val iconView: ImageView = v.findViewById(R.id.warningIcon)
        val indicatorView: ImageView = v.findViewById(R.id.warningLevelIndicator)
        val levelBar: LinearLayout = v.findViewById(R.id.warningLevelBar)
        val statusBar: LinearLayout = v.findViewById(R.id.warningProgressBar)
        val progressBar: ProgressBar = v.findViewById(R.id.warningProgress)

        val alertIconView: ImageView = v.findViewById(R.id.startTimeIcon)
        val infoIconView: ImageView = v.findViewById(R.id.endTimeIcon)

        // The same dimmed secondary tint goes on the type icon and both time icons once per
        // holder; binding changes only iconView's image, never any tint.
        init {
            val iconTint = ColorStateList.valueOf(ContextCompat.getColor(iconView.context, R.color.col_text_secdim))

            ImageViewCompat.setImageTintList(iconView, iconTint)
            ImageViewCompat.setImageTintList(alertIconView, iconTint)
            ImageViewCompat.setImageTintList(infoIconView, iconTint)
        }
    }

    private fun bindItem(holder: WarningViewHolder, position: Int) {
        val context = holder.itemView.context
        val warning = warnings[position]
        // Read once so the status text, detail text, active check and progress all refer to the
        // same instant.
        val currentTime = System.currentTimeMillis()

        holder.startTimeView.text = warning.getStatusText(holder.itemView.context, currentTime)
        holder.endTimeView.text = warning.getDetailText(context, currentTime)
        holder.periodView.text = warning.formatDuration(context)

        holder.titleView.text = warning.text

        // While the warning is active the bar spans the whole duration and shows the elapsed part;
        // a duration of 120 with 30 elapsed fills a quarter of it.
        if (warning.isActiveAt(currentTime)) {
            holder.progressBar.visibility = View.VISIBLE
            holder.progressBar.max = warning.duration
            holder.progressBar.progress = warning.elapsedSinceStart(currentTime)

            holder.statusBar.setBackgroundColor(ContextCompat.getColor(context, R.color.col_accent))
        } else {
            // INVISIBLE, unlike GONE, keeps the bar's space in the layout; the status strip
            // switches from the accent colour to the dimmed colour.
            holder.progressBar.visibility = View.INVISIBLE

            holder.statusBar.setBackgroundColor(ContextCompat.getColor(context, R.color.col_text_dimmed))
        }

        // Level 1 pairs a yellow bar with black text and the plain warning icon, while levels 2
        // and 3 use orange or red with white text and the white icon; other values set none of
        // these.
        when (warning.level) {
            1 -> {
                holder.levelBar.setBackgroundColor(ContextCompat.getColor(context, R.color.col_alert_yellow))
                holder.indicatorView.setImageResource(R.drawable.ic_warning)
                holder.subtitleView.setTextColor(ContextCompat.getColor(context, R.color.black))
                holder.levelView.setTextColor(ContextCompat.getColor(context, R.color.black))
            }
            2 -> {
                holder.levelBar.setBackgroundColor(ContextCompat.getColor(context, R.color.col_alert_orange))
                holder.indicatorView.setImageResource(R.drawable.ic_warning_white)
                holder.subtitleView.setTextColor(ContextCompat.getColor(context, R.color.white))
                holder.levelView.setTextColor(ContextCompat.getColor(context, R.color.white))
            }
            3 -> {
                holder.levelBar.setBackgroundColor(ContextCompat.getColor(context, R.color.col_alert_red))
                holder.indicatorView.setImageResource(R.drawable.ic_warning_white)
                holder.subtitleView.setTextColor(ContextCompat.getColor(context, R.color.white))
                holder.levelView.setTextColor(ContextCompat.getColor(context, R.color.white))
            }
        }

        holder.detailView.text = warning.describeTime(context)
        holder.subtitleView.text = warning.title
        // The numeric level is formatted into the warnings_level_title string resource.
        holder.levelView.text = context.getString(R.string.warnings_level_title, warning.level)

        // The type icon is looked up from the warning id through WarningType.getDayIcon.
        holder.iconView.setImageResource(WarningType.getDayIcon(warning.id))
    }

    /**
     * Public entry to bindItem, and the path onBindViewHolder takes for every row.
     */
    fun bindHolder(holder: WarningViewHolder, position: Int) {
        bindItem(holder, position)
    }

    /**
     * The return type is narrowed to WarningViewHolder, which the cast in onBindViewHolder depends
     * on.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WarningViewHolder {
        return LayoutInflater.from(parent.context).inflate(R.layout.row_warning, parent, false).let {
            WarningViewHolder(it)
        }
    }

    fun clearWarnings() {
        // The size is read before clearing so the removal notice covers the rows that were shown.
        val currSize = warnings.size
        warnings.clear()
        notifyItemRangeRemoved(0, currSize)
    }

    fun setWarnings(warnObjectsList: MutableList<WarningPeriod>) {
        // Old rows are announced as removed before the reference is swapped, then the new size is
        // announced as inserted, e.g. 2 old and 4 new warnings give remove(0, 2) and insert(0, 4).
        notifyItemRangeRemoved(0, warnings.size)
        warnings = warnObjectsList
        notifyItemRangeInserted(0, warnings.size)
    }

    override fun getItemCount(): Int {
        return warnings.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as WarningViewHolder, position)
    }
}
