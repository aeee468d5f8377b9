/*
 * Builds the widget settings screen from an XML preference resource, fills the product list with
 * every ProductInfo entry and reads the widget id from the fragment arguments. The view model is
 * made lazily through an injected factory with that id and refreshed once the view exists, so the
 * id has to be set in onCreatePreferences before onViewCreated first touches the view model.
 */
package app.calbevex

import eu.lansario.weather.R

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.preference.ListPreference
import app.widget.viewmodel.WidgetConfigViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import radar.ProductInfo

@AndroidEntryPoint
class WidgetSettingsFragment : BasePreferenceFragment() {
    @Inject
    lateinit var radarWidgetConfigurationViewModelFactory: WidgetConfigViewModel.WidgetConfigFactory

    /**
     * The factory block runs on first access, in onViewCreated, and throws if appWidgetId is still
     * null.
     */
    private val viewModel: WidgetConfigViewModel by viewModels {
        WidgetConfigViewModel.provideFactory(radarWidgetConfigurationViewModelFactory, appWidgetId!!)
    }

    private var appWidgetId: Int? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.fragment_widget_settings)

        val productPref = findPreference<ListPreference>(getString(R.string.pref_appwidget_product))
        if (productPref != null) {
            val products = ProductInfo.entries
            // Both arrays come from one list in one order, so the stored code at index i pairs
            // with the label at index i.
            productPref.entryValues = products.map { it.product.code }.toTypedArray()
            productPref.entries = products.map { getString(it.titleRes) }.toTypedArray()
        }

        if (arguments != null && requireArguments().containsKey("appWidgetId"))
            appWidgetId = requireArguments().getInt("appWidgetId")
        if (appWidgetId == null) {
            throw IllegalArgumentException("Must provide appWidgetId")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.refresh()
    }
}
