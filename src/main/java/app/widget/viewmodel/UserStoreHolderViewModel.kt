/*
 * Keeps an injected UserStoreDatabase privately inside a ViewModel and defines no methods.
 */
package app.widget.viewmodel

import androidx.lifecycle.ViewModel
import eu.lansario.weather.db.UserStoreDatabase
import javax.inject.Inject

class UserStoreHolderViewModel @Inject constructor(private val database: UserStoreDatabase) : ViewModel()
