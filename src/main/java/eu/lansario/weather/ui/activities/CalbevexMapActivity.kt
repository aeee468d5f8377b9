/*
 * Shows a map fragment and works as a picker. When LocalityViewModel emits a non-null locality id,
 * that id goes back to the caller as the "meteogramlocality" extra with RESULT_OK. The activity
 * then closes.
 */
package eu.lansario.weather.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import app.calbevex.CalbevexMapFragment
import app.widget.viewmodel.LocalityViewModel

class CalbevexMapActivity : CalbevexMapActivityBase() {

  private val viewModel: LocalityViewModel by viewModels()

  override fun onCreate(pag: Bundle?) {
    super.onCreate(pag)

    // This checks the container rather than the saved state. A fragment restored after recreation
    // is reused instead of a second one being stacked on top.
    if (supportFragmentManager.findFragmentById(android.R.id.content) == null) {
      supportFragmentManager.beginTransaction()
          .add(android.R.id.content, CalbevexMapFragment())
          .commit()
    }

    // Returns the calbevex locality id to parent activity
    viewModel.localityResult().observe(this) { returnLocality(this, it) }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {

    android.R.id.home -> true.also { finish() }

    else -> super.onOptionsItemSelected(item)
  }

  companion object {
    /**
     * A null id is ignored, so no result is set and the activity stays open.
     */
    private fun returnLocality(activity: CalbevexMapActivity, integer: Int?) {
      integer?.let {
        val intent = Intent().putExtra("meteogramlocality", it)
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
      }
    }
  }
}
