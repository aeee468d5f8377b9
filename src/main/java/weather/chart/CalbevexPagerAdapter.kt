/*
 * Serves one page per CalbevexType. The count, each page's fragment and each title all index
 * CalbevexType.entries, so positions follow the enum's declaration order. Only the shown page's
 * fragment is resumed.
 */
package weather.chart

import android.content.Context
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.calbevex.CalbevexFragment2

/** One meteogram page per [CalbevexType], in enum order, titled with the type's label. */
class CalbevexPagerAdapter(fragmentManager: FragmentManager, private val context: Context) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = CalbevexType.entries.size

    /**
     * Each call builds a new fragment whose sectionName argument carries the type's key.
     */
    override fun getItem(position: Int): Fragment =
        CalbevexFragment2().apply { arguments = bundleOf("sectionName" to CalbevexType.entries[position].key) }

    override fun getPageTitle(position: Int): CharSequence = context.getString(CalbevexType.entries[position].labelRes)
}
