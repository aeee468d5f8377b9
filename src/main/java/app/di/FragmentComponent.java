/*
 * Sets the injected members of the app's fragments and dialogs, one abstract method per class, and
 * implements the entry points that Hilt's view-model factory and the injector interfaces use. The
 * two dispatchers take a fragment typed as one of the two bases and choose the class-specific
 * method by its runtime type. A fragment whose class appears in no branch gets no injection and no
 * error. The same holds for null, which fails every instanceof test.
 */
package app.di;

import app.calbevex.BaseFragment;
import app.calbevex.BasePreferenceFragment;
import app.calbevex.CalbevexConfigFragment;
import app.calbevex.CalbevexFragment;
import app.calbevex.CurrentWeatherWidgetSettingsFragment;
import app.calbevex.ForecastFragment;
import app.calbevex.LocationFragment;
import app.calbevex.PrecipitationHistoryFragment;
import app.calbevex.PrecipitationMapFragment;
import app.calbevex.SettingsFragment;
import app.calbevex.SettingsFragment2;
import app.calbevex.StationListFragment;
import app.calbevex.WarningsFragment;
import app.calbevex.WeatherHistoryFragment;
import app.calbevex.WeatherMapFragment;
import app.calbevex.WidgetSettingsFragment;
import app.dialog.ConfirmDialog;
import app.dialog.ModeChoiceDialog;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponent;

import fragmentinjectors.BaseFragmentInjector;
import fragmentinjectors.BasePreferenceFragmentInjector;
import fragmentinjectors.LocationInputDialogInjector;
import fragmentinjectors.UserLocationDialogInjector;

/**
 * The fragment component: it injects the fragments and dialogs and gives Hilt's view-model factory
 * of a fragment its keys. A fragment built on one of the app's bases comes in through the base's
 * injector and is handed to the inject method of its own class; one with nothing to inject has none.
 */
public abstract class FragmentComponent implements dagger.hilt.android.components.FragmentComponent,
    GeneratedComponent, DefaultViewModelFactories.FragmentEntryPoint, BaseFragmentInjector,
    BasePreferenceFragmentInjector, LocationInputDialogInjector, UserLocationDialogInjector {

  /**
   * Sixteen inject methods: ten are reachable through injectBaseFragment and four through
   * injectBasePreferenceFragment.
   */
  public abstract void injectCalbevexFragment(CalbevexFragment fragment);

  public abstract void injectWarningsFragment(WarningsFragment fragment);

  public abstract void injectSettingsFragment(SettingsFragment fragment);

  public abstract void injectForecastFragment(ForecastFragment fragment);

  public abstract void injectCurrentWeatherWidgetSettingsFragment(CurrentWeatherWidgetSettingsFragment fragment);

  public abstract void injectSettingsFragment2(SettingsFragment2 fragment);

  public abstract void injectWeatherMapFragment(WeatherMapFragment fragment);

  public abstract void injectCalbevexConfigFragment(CalbevexConfigFragment fragment);

  public abstract void injectWeatherHistoryFragment(WeatherHistoryFragment fragment);

  public abstract void injectPrecipitationMapFragment(PrecipitationMapFragment fragment);

  public abstract void injectPrecipitationHistoryFragment(PrecipitationHistoryFragment fragment);

  /**
   * Neither dispatcher below calls injectModeChoiceDialog or injectConfirmDialog, so these two
   * dialogs are injected only by a direct call on this component.
   */
  public abstract void injectModeChoiceDialog(ModeChoiceDialog dialog);

  public abstract void injectConfirmDialog(ConfirmDialog dialog);

  public abstract void injectLocationFragment(LocationFragment fragment);

  public abstract void injectStationListFragment(StationListFragment fragment);

  public abstract void injectWidgetSettingsFragment(WidgetSettingsFragment fragment);

  /**
   * The first matching instanceof wins, so order matters when one listed class extends another. An
   * instance of both goes to the earlier branch, and only that class's members are set. Example: a
   * ForecastFragment fails the CalbevexFragment and WarningsFragment tests and is handed to
   * injectForecastFragment.
   */
  @Override
  public void injectBaseFragment(BaseFragment fragment) {
    if (fragment instanceof CalbevexFragment) {
      injectCalbevexFragment((CalbevexFragment) fragment);
    } else if (fragment instanceof WarningsFragment) {
      injectWarningsFragment((WarningsFragment) fragment);
    } else if (fragment instanceof ForecastFragment) {
      injectForecastFragment((ForecastFragment) fragment);
    } else if (fragment instanceof SettingsFragment2) {
      injectSettingsFragment2((SettingsFragment2) fragment);
    } else if (fragment instanceof WeatherMapFragment) {
      injectWeatherMapFragment((WeatherMapFragment) fragment);
    } else if (fragment instanceof PrecipitationMapFragment) {
      injectPrecipitationMapFragment((PrecipitationMapFragment) fragment);
    } else if (fragment instanceof PrecipitationHistoryFragment) {
      injectPrecipitationHistoryFragment((PrecipitationHistoryFragment) fragment);
    } else if (fragment instanceof LocationFragment) {
      injectLocationFragment((LocationFragment) fragment);
    } else if (fragment instanceof StationListFragment) {
      injectStationListFragment((StationListFragment) fragment);
    } else if (fragment instanceof WeatherHistoryFragment) {
      injectWeatherHistoryFragment((WeatherHistoryFragment) fragment);
    }
  }

  /**
   * SettingsFragment is routed here, while SettingsFragment2 goes through injectBaseFragment. A
   * preference fragment outside these four branches gets no injection.
   */
  @Override
  public void injectBasePreferenceFragment(BasePreferenceFragment fragment) {
    if (fragment instanceof SettingsFragment) {
      injectSettingsFragment((SettingsFragment) fragment);
    } else if (fragment instanceof CurrentWeatherWidgetSettingsFragment) {
      injectCurrentWeatherWidgetSettingsFragment((CurrentWeatherWidgetSettingsFragment) fragment);
    } else if (fragment instanceof CalbevexConfigFragment) {
      injectCalbevexConfigFragment((CalbevexConfigFragment) fragment);
    } else if (fragment instanceof WidgetSettingsFragment) {
      injectWidgetSettingsFragment((WidgetSettingsFragment) fragment);
    }
  }
}
