/*
 * Shows forecast entries as expandable cards in a RecyclerView. setItems copies each ForecastEntry
 * into a ReminderItem held in items. onBindViewHolder then fills a row from the item at its
 * position and shows or hides the title, summary and guideline according to the item's expanded
 * flag. A tap on a card reaches the listener built in onCreateViewHolder, which flips that flag
 * and rebinds just that row, so expansion state lives in items rather than in the views.
 */
package app.ui.cards

import eu.lansario.weather.R

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import app.config.AppUtils
import forecast.ForecastEntry
import app.reminder.ReminderItem
import java.util.Date

class ForecastAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * While non-null this adds one row to countRows; clearItems resets it together with
     * headerText.
     */
    private var headerDate: Date? = null
    private var headerText: String? = null
    /**
     * Holds the per-row state, including the mutable expanded flag that the click listener
     * toggles.
     */
    private val items = mutableListOf<ReminderItem>()

    class ItemViewHolder(v: View, private val listener: ItemClickListener) : RecyclerView.ViewHolder(v),
        View.OnClickListener {
        val card: CardView = v.findViewById(R.id.reminderCard)
        val title: TextView = v.findViewById(R.id.reminderTitle)
        val time: TextView = v.findViewById(R.id.reminderTime)
        val body: TextView = v.findViewById(R.id.reminderBody)
        val summary: TextView = v.findViewById(R.id.reminderSummary)
        val icon: ImageView = v.findViewById(R.id.reminderExpandIcon)

        interface ItemClickListener {
            fun onItemClick(position: Int)
        }

        override fun onClick(v: View) {
            // Clicks from any view but the card are ignored, and so is NO_POSITION, which a holder
            // reports while it has no current adapter position, so items is never indexed with -1.
            if (v.id != card.id) return
            if (adapterPosition == RecyclerView.NO_POSITION) return
            listener.onItemClick(adapterPosition)
        }

        init {
            card.setOnClickListener(this)
        }
    }

    /**
     * expandRow is the mirror of this; onBindViewHolder calls one of the two on every bind because
     * a recycled row keeps whatever visibility it last had.
     */
    private fun collapseRow(row: View) {
        row.findViewById<TextView>(R.id.reminderTitle).visibility = View.GONE
        row.findViewById<TextView>(R.id.reminderSummary).visibility = View.GONE
        row.findViewById<View>(R.id.summaryGuideline).visibility = View.GONE
        row.findViewById<ImageView>(R.id.reminderExpandIcon).setImageResource(R.drawable.ic_expand)
    }

    private fun expandRow(row: View) {
        row.findViewById<TextView>(R.id.reminderTitle).visibility = View.VISIBLE
        row.findViewById<TextView>(R.id.reminderSummary).visibility = View.VISIBLE
        row.findViewById<View>(R.id.summaryGuideline).visibility = View.VISIBLE
        row.findViewById<ImageView>(R.id.reminderExpandIcon).setImageResource(R.drawable.ic_shrink)
    }

    private fun countRows(): Int {
        // With 4 items and headerDate null this gives 4.
        return items.count() + (if (headerDate != null) 1 else 0)
    }

    fun clearItems() {
        // The count is read before clearing so the removal notice covers the rows that were on
        // screen.
        val oldCnt = countRows()

        items.clear()
        headerDate = null
        headerText = null

        notifyItemRangeRemoved(0, oldCnt)
    }

    fun setItems(data: List<ForecastEntry>) {
        val oldCnt = countRows()

        items.clear()
        // Every entry's time must be non-null, otherwise the !! throws a NullPointerException.
        items.addAll(data.map { ReminderItem(it.title, it.body, it.html, it.summary, it.time!!) })

        // All old rows are removed and all new ones inserted rather than diffed, e.g. 3 old and 5
        // new items give remove(0, 3) then insert(0, 5).
        notifyItemRangeRemoved(0, oldCnt)
        notifyItemRangeInserted(0, countRows())
    }

    override fun getItemCount(): Int {
        return countRows()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemViewHolder).let {
            // Destructures the six components of the ReminderItem, the last being the expanded
            // flag.
            val (title, body, html, summary, time, expanded) = items[position]
            it.title.text = title
            it.time.text = AppUtils.describeDayPlain(context, time)
            // Body is parsed as HTML only when html is true, and in that case it must not be null.
            it.body.text = if (html) HtmlCompat.fromHtml(body!!, HtmlCompat.FROM_HTML_MODE_LEGACY) else body
            // Any run of whitespace, such as a newline followed by spaces, becomes a single space.
            it.summary.text = summary?.replace(Regex("\\s+"), " ")

            // A row without a title cannot expand: its icon is hidden and the row is collapsed
            // whatever expanded says.
            if (title != null) {
                if (expanded) {
                    expandRow(holder.itemView)
                } else {
                    collapseRow(holder.itemView)
                }

                it.icon.visibility = View.VISIBLE
            } else {
                it.icon.visibility = View.GONE
                collapseRow(holder.itemView)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_reminder, parent, false)

        return ItemViewHolder(v, object : ItemViewHolder.ItemClickListener {
            override fun onItemClick(position: Int) {
                // The flag is flipped in the model, then notifyItemChanged makes onBindViewHolder
                // apply expandRow or collapseRow to that row.
                items[position].expanded = !items[position].expanded
                notifyItemChanged(position)
            }
        })
    }
}
