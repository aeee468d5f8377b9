/*
 * Builds and wires the app's dependency graph with Dagger Hilt. A root component holds thirteen
 * app-wide bindings that are created on first use and then cached. Service, activity-retained,
 * view-model, activity and fragment components are made from it by small builders, and each
 * builder needs its parameter set before build(). Every child keeps references to its parents and
 * reads their provider fields when asked, so all scopes get the same cached singletons. The
 * SwitchingProvider classes turn an int id into one constructor or module call. View models are
 * found by class-name keys, and the keys in the provider map must match the key set the activity
 * component gives Hilt's view-model factory.
 */
package app.di;

import activities.MainActivityInjector;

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
import app.dialog.LocationInputDialog;
import app.dialog.ModeChoiceDialog;
import app.dialog.UserLocationDialog;

import fragments.CalbevexConfigFragmentInjector;
import fragments.CurrentWeatherWidgetSettingsFragmentInjector;
import fragments.PrecipitationHistoryFragmentInjector;
import fragments.SettingsFragment2Injector;
import fragments.SettingsFragmentInjector;
import fragments.WidgetSettingsFragmentInjector;

import app.widget.viewmodel.CalbevexViewModel;
import app.widget.viewmodel.CalbevexWidgetConfigurationViewModel;
import app.widget.viewmodel.CurrentWeatherViewModel;
import app.widget.viewmodel.HomeViewModel;
import app.widget.viewmodel.LocalityViewModel;
import app.widget.viewmodel.LocalityViewModel2;
import app.widget.viewmodel.PermissionViewModel;
import app.widget.viewmodel.PermissionViewModel2;
import app.widget.viewmodel.PermissionViewModel3;
import app.widget.viewmodel.PrecipitationHistoryViewModel;
import app.widget.viewmodel.PrecipitationViewModel;
import app.widget.viewmodel.PrefsViewModel;
import app.widget.viewmodel.RadarViewModel;
import app.widget.viewmodel.SettingsViewModel;
import app.widget.viewmodel.SettingsViewModel2;
import app.widget.viewmodel.StationEditorViewModel;
import app.widget.viewmodel.StationViewModel;
import app.widget.viewmodel.ThemeViewModel;
import app.widget.viewmodel.UserStoreHolderViewModel;
import app.widget.viewmodel.UserStoreViewModel;
import app.widget.viewmodel.WeatherDataViewModel;
import app.widget.viewmodel.WeatherViewModel;
import app.widget.viewmodel.WidgetConfigViewModel;
import app.widget.viewmodel.WidgetConfigViewModel2;
import app.widget.viewmodel.WidgetIdViewModel;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.SingleCheck;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import android.app.Activity;
import android.app.Service;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;

import eu.lansario.weather.LansarioApplication;
import eu.lansario.weather.configuration.CurrentWeatherWidgetConfigurationActivity;
import eu.lansario.weather.configuration.CalbevexConfigurationActivity;
import eu.lansario.weather.configuration.CalbevexWidgetConfigurationActivity;
import eu.lansario.weather.configuration.RadarWidgetConfigurationActivity;
import eu.lansario.weather.configuration.WarnConfigurationActivity;
import eu.lansario.weather.db.CalbevexDatabase;
import eu.lansario.weather.db.RuntimeDatabase;
import eu.lansario.weather.db.UserStoreDatabase;
import eu.lansario.weather.db.WidgetDatabase;
import eu.lansario.weather.service.WarnDownloadService;
import eu.lansario.weather.service.WidgetUpdateIntentService;
import eu.lansario.weather.service.WidgetUpdateJobIntentService;
import eu.lansario.weather.ui.activities.AppConfigurationActivity;
import eu.lansario.weather.ui.activities.CurrentWeatherMapActivity;
import eu.lansario.weather.ui.activities.MainActivity;
import eu.lansario.weather.ui.activities.CalbevexMapActivity;
import eu.lansario.weather.ui.activities.PrecipitationHistoryActivity;
import eu.lansario.weather.ui.activities.WeatherHistoryActivity;
import eu.lansario.weather.widgets.WidgetCurrentWeatherProvider;
import eu.lansario.weather.widgets.WidgetCalbevexProvider;
import eu.lansario.weather.widgets.WidgetRadarProvider;

import java.util.Map;
import java.util.Set;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

/**
 * Dependency graph of the application: builds the component hierarchy and injects its members.
 */
public abstract class DaggerAppComponent {

  /**
   * Returns a new Builder on each call. Graphs built from separate builders share no singletons,
   * because each AppComponentImpl owns its own provider fields.
   */
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * No setter in this builder assigns this field, so it stays null until the first build()
     * creates a default AppModule. A second build() on the same builder reuses that same module
     * object.
     */
    private app.inject.AppModule appModule;

    private ApplicationContextModule applicationModule;

    private Builder() {
    }

    /**
     * A null argument fails here through checkNotNull with a NullPointerException, instead of
     * surfacing later inside build().
     */
    public Builder applicationModule(ApplicationContextModule applicationModule) {
      this.applicationModule = (ApplicationContextModule) Preconditions.checkNotNull(applicationModule);
      return this;
    }

    /**
     * Each call constructs a new AppComponentImpl with its own thirteen providers. Calling build()
     * twice gives two graphs with separate singleton instances, though both share the AppModule
     * stored on the first call.
     */
    public AppComponent build() {
      if (appModule == null) {
        this.appModule = new app.inject.AppModule();
      }
      // applicationModule goes to checkBuilderRequirement together with
      // ApplicationContextModule.class before the component is constructed, so
      // applicationModule(...) is expected to be called first.
      Preconditions.checkBuilderRequirement(applicationModule, ApplicationContextModule.class);
      return new AppComponentImpl(appModule, applicationModule);
    }
  }

  /**
   * Root of the graph. The child component classes are nested in the same outer class, so they
   * read these private provider fields directly. As a result every scope below resolves an app
   * binding to the one instance cached here.
   */
  private static final class AppComponentImpl extends AppComponent {
    /**
     * Wraps SwitchingProvider id 0, and callers cast the result to app.analytics.AnalyticsTracker.
     * All thirteen provider fields are assigned only in initialize(), which is why they are not
     * final.
     */
    private Provider analyticsTrackerProvider;

    private Provider settingsStoreProvider;

    private Provider fileLoggerProvider;

    private Provider userStoreDatabaseProvider;

    private Provider calbevexDatabaseProvider;

    /**
     * Wraps id 5, and its value is cast to okhttp3 Cache. The http client binding (id 10) takes
     * this cache as its only input, so the first request for the client creates the cache first.
     */
    private Provider httpCacheProvider;

    private Provider widgetDatabaseProvider;

    private Provider runtimeDatabaseProvider;

    /**
     * Wraps id 10. webServiceProvider (id 9), the repositories and the services ask for it, so the
     * first web-service request builds this client, and the client in turn builds the cache.
     */
    private Provider httpClientProvider;

    private Provider webServiceProvider;

    private Provider currentWeatherRepositoryProvider;

    private Provider calbevexRepositoryProvider;

    private Provider warningsManagerProvider;

    /**
     * A reference to this same instance. It is handed to every SwitchingProvider and child builder
     * so that nested static classes can reach the fields of this component.
     */
    private final AppComponentImpl appComponent = this;

    private final app.inject.AppModule appModule;

    private final ApplicationContextModule applicationModule;

    /**
     * Both modules are stored before initialize() runs. The SwitchingProviders read appModule and
     * applicationModule only inside get(), but those fields must already be set by then.
     */
    private AppComponentImpl(app.inject.AppModule appModule, ApplicationContextModule applicationModule) {
      this.appModule = appModule;
      this.applicationModule = applicationModule;

      // initialize() is the last step of construction and only creates wrappers. No binding is
      // built while the constructor runs.
      initialize(appModule, applicationModule);
    }

    /**
     * widgetDatabaseProvider is a DoubleCheck, so every radar widget provider injected here
     * receives the same WidgetDatabase instance as the application, the services and the view
     * models.
     */
    private WidgetRadarProvider injectMembers(WidgetRadarProvider instance) {
      widgets.WidgetRadarProviderInjector.injectWidgetDatabase(instance, (WidgetDatabase) widgetDatabaseProvider.get());
      return instance;
    }

    /**
     * DoubleCheck.provider calls its delegate at most once and then returns the cached object to
     * every caller on every thread. The ids do not follow field order: httpClient is 10,
     * webService is 9 and currentWeatherRepository is 8. The case labels in
     * SwitchingProvider.get() fix what each id builds, so a field and its id must always change
     * together.
     */
    private void initialize(app.inject.AppModule appModule, ApplicationContextModule applicationModule) {
      this.analyticsTrackerProvider = DoubleCheck.provider(new SwitchingProvider(appComponent, 0));
      this.settingsStoreProvider = DoubleCheck.provider(new SwitchingProvider(appComponent, 1));
      this.fileLoggerProvider = DoubleCheck.provider(new SwitchingProvider(appComponent, 2));
      this.userStoreDatabaseProvider = DoubleCheck.provider(new SwitchingProvider(appComponent, 3));
      this.calbevexDatabaseProvider = DoubleCheck.provider(new SwitchingProvider(appComponent, 4));
      this.httpCacheProvider = DoubleCheck.provider(new SwitchingProvider(appComponent, 5));
      this.widgetDatabaseProvider = DoubleCheck.provider(new SwitchingProvider(appComponent, 6));
      this.runtimeDatabaseProvider = DoubleCheck.provider(new SwitchingProvider(appComponent, 7));
      // The fields refer to each other only inside get(), so the order of these assignments does
      // not change which object gets built. What matters is that all assignments finish before the
      // first get().
      this.httpClientProvider = DoubleCheck.provider(new SwitchingProvider(appComponent, 10));
      this.webServiceProvider = DoubleCheck.provider(new SwitchingProvider(appComponent, 9));
      this.currentWeatherRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(appComponent, 8));
      this.calbevexRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(appComponent, 11));
      this.warningsManagerProvider = DoubleCheck.provider(new SwitchingProvider(appComponent, 12));
    }

    /**
     * Each get() builds its object on first use. This method therefore creates any of these six
     * bindings that no one has asked for yet, then hands the cached instances to the application.
     */
    private LansarioApplication injectMembers(LansarioApplication instance) {
      LansarioApplicationInjector.injectAnalyticsTracker(instance, (app.analytics.AnalyticsTracker) analyticsTrackerProvider.get());
      LansarioApplicationInjector.injectSettingsStore(instance, (app.settings.SettingsStore) settingsStoreProvider.get());
      LansarioApplicationInjector.injectFileLogger(instance, (app.config.FileLogger) fileLoggerProvider.get());
      LansarioApplicationInjector.injectUserStoreDatabase(instance, (UserStoreDatabase) userStoreDatabaseProvider.get());
      LansarioApplicationInjector.injectCalbevexDatabase(instance, (CalbevexDatabase) calbevexDatabaseProvider.get());
      // This get() runs id 5, SettingsProvider.provideSettings(appModule, context), and the result
      // is cast to Cache. If the module returned another type, the cast would throw
      // ClassCastException here.
      LansarioApplicationInjector.injectHttpCache(instance, (Cache) httpCacheProvider.get());
      return instance;
    }

    private WidgetCurrentWeatherProvider injectMembers(WidgetCurrentWeatherProvider instance) {
      widgets.WidgetCurrentWeatherProviderInjector.injectWidgetDatabase(instance, (WidgetDatabase) widgetDatabaseProvider.get());
      return instance;
    }

    private WidgetCalbevexProvider injectMembers(WidgetCalbevexProvider instance) {
      widgets.WidgetCalbevexProviderInjector.injectWidgetDatabase(instance, (WidgetDatabase) widgetDatabaseProvider.get());
      return instance;
    }

    /**
     * Hilt calls this for the Application object. The call goes to the injectMembers overload
     * picked by the static type LansarioApplication.
     */
    @Override
    public void injectLansarioApplication(LansarioApplication application) {
      injectMembers(application);
    }

    /**
     * Returns a new builder on each call, all over this same root. Each service therefore gets its
     * own ServiceComponentImpl but shares the app singletons.
     */
    @Override
    public dagger.hilt.android.internal.builders.ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceComponentBuilder(appComponent);
    }

    /**
     * This and the next two entry points use the injectMembers overloads above. Each widget
     * provider receives only the shared WidgetDatabase.
     */
    @Override
    public void injectWidgetCurrentWeatherProvider(WidgetCurrentWeatherProvider provider) {
      injectMembers(provider);
    }

    @Override
    public void injectWidgetCalbevexProvider(WidgetCalbevexProvider provider) {
      injectMembers(provider);
    }

    @Override
    public void injectWidgetRadarProvider(WidgetRadarProvider provider) {
      injectMembers(provider);
    }

    /**
     * The returned set holds no entries, so no module adds a value for this flag.
     */
    @Override
    public Set getDisableFragmentGetContextFix() {
      return ImmutableSet.of();
    }

    /**
     * Returns a new builder on each call. Each retained component built from it gets its own
     * lifecycle provider but reads the same app singletons.
     */
    @Override
    public dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedComponentBuilder(appComponent);
    }

    // Creates the application-wide binding selected by id.
    private static final class SwitchingProvider implements Provider {
      private final AppComponentImpl appComponent;

      /**
       * Set once from initialize(). get() switches on it each time it runs, but the DoubleCheck
       * wrapper means each id's arm runs at most once per component.
       */
      private final int id;

      SwitchingProvider(AppComponentImpl appComponent, int id) {
        this.appComponent = appComponent;
        this.id = id;
      }

      /**
       * Ids 0 to 7 pass the Context from ApplicationContextModule, together with appModule, to a
       * module method. Ids 8 to 12 call other providers' get(), so a first request pulls in its
       * dependencies. For example, calbevexRepositoryProvider.get() runs id 11, which asks for id
       * 9, which asks for id 10, which asks for id 5; each result is then cached by its own
       * DoubleCheck. A cycle among these ids would re-enter a DoubleCheck while its object is
       * still being created.
       */
      @Override
      public Object get() {
        switch (id) {
          case 0:
            // analyticsTrackerProvider hands out the object returned here, and callers use it as
            // AnalyticsTracker.
            return app.inject.PreferencesProvider.providePreferences(appComponent.appModule, ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationModule));

          case 1:
            return app.inject.DataSourceProvider.provideDataSource(appComponent.appModule, ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationModule));

          case 2:
            return app.inject.RepositoryProvider.provideRepository(appComponent.appModule, ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationModule));

          case 3:
            return app.inject.UserStoreDatabaseProvider.provideUserStoreDatabase(appComponent.appModule, ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationModule));

          case 4:
            return app.inject.CalbevexDatabaseProvider.provideCalbevexDatabase(appComponent.appModule, ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationModule));

          case 5:
            return app.inject.SettingsProvider.provideSettings(appComponent.appModule, ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationModule));

          case 6:
            return app.inject.WidgetDatabaseProvider.provideWidgetDatabase(appComponent.appModule, ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationModule));

          case 7:
            return app.inject.RuntimeDatabaseProvider.provideRuntimeDatabase(appComponent.appModule, ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationModule));

          case 8:
            // Needs the web service (id 9), the settings store (id 1) and the runtime database (id
            // 7). Each cast must match what the module returns, or it throws ClassCastException on
            // the first request.
            return app.inject.ForecastProvider.provideForecast(appComponent.appModule, (api.WebService) appComponent.webServiceProvider.get(), (app.settings.SettingsStore) appComponent.settingsStoreProvider.get(), (RuntimeDatabase) appComponent.runtimeDatabaseProvider.get());

          case 9:
            return app.inject.ServiceProvider.provideService(appComponent.appModule, (OkHttpClient) appComponent.httpClientProvider.get());

          case 10:
            // Callers cast this result to OkHttpClient. Its only input is the Cache from id 5.
            return app.inject.UseCaseProvider.provideUseCase(appComponent.appModule, (Cache) appComponent.httpCacheProvider.get());

          case 11:
            // Takes six inputs: the application context, then ids 9, 10, 1, 7 and 4, in that
            // argument order.
            return app.inject.CalbevexRepositoryProvider.provideCalbevexRepository(appComponent.appModule, ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationModule), (api.WebService) appComponent.webServiceProvider.get(), (OkHttpClient) appComponent.httpClientProvider.get(), (app.settings.SettingsStore) appComponent.settingsStoreProvider.get(),
                (RuntimeDatabase) appComponent.runtimeDatabaseProvider.get(), (CalbevexDatabase) appComponent.calbevexDatabaseProvider.get());

          case 12:
            // Feeds warningsManagerProvider. It takes the context plus ids 1, 7 and 9.
            return app.inject.StoreRepositoryProvider.provideStoreRepository(appComponent.appModule, ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationModule), (app.settings.SettingsStore) appComponent.settingsStoreProvider.get(), (RuntimeDatabase) appComponent.runtimeDatabaseProvider.get(),
                (api.WebService) appComponent.webServiceProvider.get());

          // An id with no arm is not rejected when the provider is created. It throws
          // AssertionError carrying that id on the first get().
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Keeps no providers of its own. Every member it injects comes from the app component's cached
   * singletons, except the RadarRepository, which dataLoader() builds anew each time.
   */
  private static final class ServiceComponentImpl extends ServiceComponent {
    private final ServiceComponentImpl serviceComponent = this;

    private final AppComponentImpl appComponent;

    private ServiceComponentImpl(AppComponentImpl appComponent, Service serviceParam) {
      this.appComponent = appComponent;
    }

    /**
     * The warnings manager is id 12. Its first request also creates the settings store, runtime
     * database and web service if they do not exist yet.
     */
    private WarnDownloadService injectMembers(WarnDownloadService instance) {
      services.WarnDownloadServiceInjector.injectAnalyticsTracker(instance, (app.analytics.AnalyticsTracker) appComponent.analyticsTrackerProvider.get());
      services.WarnDownloadServiceInjector.injectWarningsManager(instance, (app.forecast.WarningsManager) appComponent.warningsManagerProvider.get());
      return instance;
    }

    /**
     * Of the nine members, all except the data loader are app singletons shared with every other
     * service and view model. The injector calls run in this order, so whichever is first to
     * request a binding causes it to be built.
     */
    private WidgetUpdateIntentService injectMembers(WidgetUpdateIntentService instance) {
      services.WidgetUpdateIntentServiceInjector.injectSettingsStore(instance, (app.settings.SettingsStore) appComponent.settingsStoreProvider.get());
      services.WidgetUpdateIntentServiceInjector.injectRuntimeDatabase(instance, (RuntimeDatabase) appComponent.runtimeDatabaseProvider.get());
      services.WidgetUpdateIntentServiceInjector.injectCalbevexDatabase(instance, (CalbevexDatabase) appComponent.calbevexDatabaseProvider.get());
      services.WidgetUpdateIntentServiceInjector.injectWidgetDatabase(instance, (WidgetDatabase) appComponent.widgetDatabaseProvider.get());
      services.WidgetUpdateIntentServiceInjector.injectWebService(instance, (api.WebService) appComponent.webServiceProvider.get());
      services.WidgetUpdateIntentServiceInjector.injectHttpClient(instance, (OkHttpClient) appComponent.httpClientProvider.get());
      // dataLoader() constructs a new RadarRepository on every call. This service's repository is
      // therefore a different object from the one a WidgetUpdateJobIntentService receives.
      services.WidgetUpdateIntentServiceInjector.injectDataLoader(instance, dataLoader());
      services.WidgetUpdateIntentServiceInjector.injectCurrentWeatherRepository(instance, (app.forecast.CurrentWeatherRepository) appComponent.currentWeatherRepositoryProvider.get());
      services.WidgetUpdateIntentServiceInjector.injectAnalyticsTracker(instance, (app.analytics.AnalyticsTracker) appComponent.analyticsTrackerProvider.get());
      return instance;
    }

    private WidgetUpdateJobIntentService injectMembers(WidgetUpdateJobIntentService instance) {
      services.WidgetUpdateJobIntentServiceInjector.injectSettingsStore(instance, (app.settings.SettingsStore) appComponent.settingsStoreProvider.get());
      services.WidgetUpdateJobIntentServiceInjector.injectRuntimeDatabase(instance, (RuntimeDatabase) appComponent.runtimeDatabaseProvider.get());
      services.WidgetUpdateJobIntentServiceInjector.injectCalbevexDatabase(instance, (CalbevexDatabase) appComponent.calbevexDatabaseProvider.get());
      services.WidgetUpdateJobIntentServiceInjector.injectWidgetDatabase(instance, (WidgetDatabase) appComponent.widgetDatabaseProvider.get());
      services.WidgetUpdateJobIntentServiceInjector.injectWebService(instance, (api.WebService) appComponent.webServiceProvider.get());
      services.WidgetUpdateJobIntentServiceInjector.injectHttpClient(instance, (OkHttpClient) appComponent.httpClientProvider.get());
      services.WidgetUpdateJobIntentServiceInjector.injectDataLoader(instance, dataLoader());
      services.WidgetUpdateJobIntentServiceInjector.injectCurrentWeatherRepository(instance, (app.forecast.CurrentWeatherRepository) appComponent.currentWeatherRepositoryProvider.get());
      services.WidgetUpdateJobIntentServiceInjector.injectAnalyticsTracker(instance, (app.analytics.AnalyticsTracker) appComponent.analyticsTrackerProvider.get());
      return instance;
    }

    /**
     * Builds the repository from the Application object returned by provideApplication, plus four
     * app singletons. Nothing caches the result.
     */
    private app.forecast.RadarRepository dataLoader() {
      return new app.forecast.RadarRepository(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.applicationModule), (api.WebService) appComponent.webServiceProvider.get(), (OkHttpClient) appComponent.httpClientProvider.get(), (RuntimeDatabase) appComponent.runtimeDatabaseProvider.get(),
          (app.settings.SettingsStore) appComponent.settingsStoreProvider.get());
    }

    /**
     * Each of these entry points chooses its injectMembers overload by the parameter's static
     * type.
     */
    @Override
    public void injectWidgetUpdateJobIntentService(WidgetUpdateJobIntentService service) {
      injectMembers(service);
    }

    @Override
    public void injectWidgetUpdateIntentService(WidgetUpdateIntentService service) {
      injectMembers(service);
    }

    @Override
    public void injectWarnDownloadService(WarnDownloadService service) {
      injectMembers(service);
    }
  }

  /**
   * Owns a single lifecycle provider. Activity components built through activityComponentBuilder()
   * share this instance and reach app bindings through appComponent.
   */
  private static final class ActivityRetainedComponentImpl extends ActivityRetainedComponent {
    /**
     * A DoubleCheck around id 0, so every getActivityRetainedLifecycle() call on this component
     * returns the same object. Another retained component has its own cache and so its own object.
     */
    private Provider lifecycleProvider;

    private final ActivityRetainedComponentImpl activityRetainedComponent = this;

    private final AppComponentImpl appComponent;

    private ActivityRetainedComponentImpl(AppComponentImpl appComponent, SavedStateHandleHolder holder) {
      this.appComponent = appComponent;

      // The lifecycle provider is created here but builds nothing until the first
      // getActivityRetainedLifecycle().
      initialize(holder);
    }

    private void initialize(SavedStateHandleHolder holder) {
      this.lifecycleProvider = DoubleCheck.provider(new SwitchingProvider(appComponent, activityRetainedComponent, 0));
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // Cast to ActivityRetainedLifecycle; nothing else is checked here.
      return (ActivityRetainedLifecycle) lifecycleProvider.get();
    }

    /**
     * Passes both the root and this retained component. Activity components created for the same
     * retained component therefore see the same lifecycle.
     */
    @Override
    public dagger.hilt.android.internal.builders.ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityComponentBuilder(appComponent, activityRetainedComponent);
    }

    private static final class SwitchingProvider implements Provider {
      private final AppComponentImpl appComponent;

      private final ActivityRetainedComponentImpl activityRetainedComponent;

      private final int id;

      SwitchingProvider(AppComponentImpl appComponent,
          ActivityRetainedComponentImpl activityRetainedComponent, int id) {
        this.appComponent = appComponent;
        this.activityRetainedComponent = activityRetainedComponent;
        this.id = id;
      }

      /**
       * The id is checked before anything is built. Any value other than 0 throws AssertionError,
       * and 0 goes to Hilt's lifecycle factory.
       */
      @Override
      public Object get() {
        if (id != 0) {
          throw new AssertionError(id);
        }
        return ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();
      }
    }
  }

  /**
   * Unlike the app-wide providers, these 21 providers are stored as bare SwitchingProviders. Every
   * get() therefore constructs a new view model.
   */
  private static final class ViewModelComponentImpl extends ViewModelComponent {
    /**
     * Handed out under the key of the same suffix. O3_aProvider builds SettingsViewModel through
     * id 0.
     */
    private Provider O3_aProvider;

    private Provider O3_cProvider;

    private Provider O3_eProvider;

    private Provider O3_gProvider;

    private Provider O3_kProvider;

    private Provider O3_pProvider;

    private Provider O3_tProvider;

    private Provider O3_vProvider;

    private Provider O3_DProvider;

    private Provider O3_FProvider;

    private Provider O3_HProvider;

    private Provider O3_JProvider;

    private Provider O3_PProvider;

    private Provider O3_WProvider;

    private Provider O3_b0Provider;

    private Provider O3_f0Provider;

    private Provider O3_h0Provider;

    private Provider O3_j0Provider;

    private Provider O3_m0Provider;

    private Provider O3_p0Provider;

    private Provider O3_r0Provider;

    private final ViewModelComponentImpl viewModelComponent = this;

    /**
     * The parent references let the SwitchingProviders reach app singletons without copying them.
     * Every view model built here shares the root's cached stores.
     */
    private final AppComponentImpl appComponent;

    private final ActivityRetainedComponentImpl activityRetainedComponent;

    private ViewModelComponentImpl(AppComponentImpl appComponent,
        ActivityRetainedComponentImpl activityRetainedComponent, SavedStateHandle handleParam,
        ViewModelLifecycle lifecycleParam) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;

      initialize(handleParam, lifecycleParam);
    }

    /**
     * Builds a new ConsentManager on each call over the shared SettingsStore. Each HomeViewModel
     * (id 8) gets its own.
     */
    private app.ads.ConsentManager preferences() {
      return new app.ads.ConsentManager((app.settings.SettingsStore) appComponent.settingsStoreProvider.get());
    }

    /**
     * Ids 0 to 21 (12 is unused) follow field declaration order, the case order in get() and the key order in
     * getHiltViewModelMap().
     */
    private void initialize(SavedStateHandle handleParam, ViewModelLifecycle lifecycleParam) {
      this.O3_aProvider = new SwitchingProvider(appComponent, activityRetainedComponent, viewModelComponent, 0);
      this.O3_cProvider = new SwitchingProvider(appComponent, activityRetainedComponent, viewModelComponent, 1);
      this.O3_eProvider = new SwitchingProvider(appComponent, activityRetainedComponent, viewModelComponent, 2);
      this.O3_gProvider = new SwitchingProvider(appComponent, activityRetainedComponent, viewModelComponent, 3);
      this.O3_kProvider = new SwitchingProvider(appComponent, activityRetainedComponent, viewModelComponent, 4);
      this.O3_pProvider = new SwitchingProvider(appComponent, activityRetainedComponent, viewModelComponent, 5);
      this.O3_tProvider = new SwitchingProvider(appComponent, activityRetainedComponent, viewModelComponent, 6);
      this.O3_vProvider = new SwitchingProvider(appComponent, activityRetainedComponent, viewModelComponent, 7);
      this.O3_DProvider = new SwitchingProvider(appComponent, activityRetainedComponent, viewModelComponent, 8);
      this.O3_FProvider = new SwitchingProvider(appComponent, activityRetainedComponent, viewModelComponent, 9);
      this.O3_HProvider = new SwitchingProvider(appComponent, activityRetainedComponent, viewModelComponent, 10);
      this.O3_JProvider = new SwitchingProvider(appComponent, activityRetainedComponent, viewModelComponent, 11);
      this.O3_PProvider = new SwitchingProvider(appComponent, activityRetainedComponent, viewModelComponent, 13);
      this.O3_WProvider = new SwitchingProvider(appComponent, activityRetainedComponent, viewModelComponent, 14);
      this.O3_b0Provider = new SwitchingProvider(appComponent, activityRetainedComponent, viewModelComponent, 15);
      this.O3_f0Provider = new SwitchingProvider(appComponent, activityRetainedComponent, viewModelComponent, 16);
      this.O3_h0Provider = new SwitchingProvider(appComponent, activityRetainedComponent, viewModelComponent, 17);
      this.O3_j0Provider = new SwitchingProvider(appComponent, activityRetainedComponent, viewModelComponent, 18);
      this.O3_m0Provider = new SwitchingProvider(appComponent, activityRetainedComponent, viewModelComponent, 19);
      this.O3_p0Provider = new SwitchingProvider(appComponent, activityRetainedComponent, viewModelComponent, 20);
      this.O3_r0Provider = new SwitchingProvider(appComponent, activityRetainedComponent, viewModelComponent, 21);
    }

    /**
     * Builds a new SdkInitializer on each call, and only id 8 uses it. Like preferences(), it
     * shares nothing but the SettingsStore.
     */
    private app.ads.SdkInitializer locationPreferences() {
      return new app.ads.SdkInitializer((app.settings.SettingsStore) appComponent.settingsStoreProvider.get());
    }

    /**
     * Builds the RadarRepository the same way as ServiceComponentImpl.dataLoader(). Id 15 calls
     * it, so every RadarViewModel owns a separate repository.
     */
    private app.forecast.RadarRepository dataLoader() {
      return new app.forecast.RadarRepository(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.applicationModule), (api.WebService) appComponent.webServiceProvider.get(), (OkHttpClient) appComponent.httpClientProvider.get(), (RuntimeDatabase) appComponent.runtimeDatabaseProvider.get(),
          (app.settings.SettingsStore) appComponent.settingsStoreProvider.get());
    }

    /**
     * 21 entries follow, one per provider field, and the 21 passed to builderWithExpectedSize
     * equals that count. Each key is paired with the provider of the same suffix. Swapping two pairs would map a key
     * to another view model's provider.
     */
    @Override
    public Map getHiltViewModelMap() {
      // LazyClassKeyMap accepts Class keys and matches them by class name against these strings.
      // For example, looking up HomeViewModel.class finds the string held in O3_D and returns
      // O3_DProvider, whose get() runs case 8. A new map is built on each call.
      return LazyClassKeyMap.of(ImmutableMap.<String, Object>builderWithExpectedSize(21).put(LazyClassKeyProvider.O3_a, O3_aProvider).put(LazyClassKeyProvider.O3_c, O3_cProvider).put(LazyClassKeyProvider.O3_e, O3_eProvider).put(LazyClassKeyProvider.O3_g, O3_gProvider).put(LazyClassKeyProvider.O3_k, O3_kProvider).put(LazyClassKeyProvider.O3_p, O3_pProvider)
          .put(LazyClassKeyProvider.O3_t, O3_tProvider).put(LazyClassKeyProvider.O3_v, O3_vProvider).put(LazyClassKeyProvider.O3_D, O3_DProvider).put(LazyClassKeyProvider.O3_F, O3_FProvider).put(LazyClassKeyProvider.O3_H, O3_HProvider).put(LazyClassKeyProvider.O3_J, O3_JProvider).put(LazyClassKeyProvider.O3_P, O3_PProvider)
          .put(LazyClassKeyProvider.O3_W, O3_WProvider).put(LazyClassKeyProvider.O3_b0, O3_b0Provider).put(LazyClassKeyProvider.O3_f0, O3_f0Provider).put(LazyClassKeyProvider.O3_h0, O3_h0Provider).put(LazyClassKeyProvider.O3_j0, O3_j0Provider).put(LazyClassKeyProvider.O3_m0, O3_m0Provider).put(LazyClassKeyProvider.O3_p0, O3_p0Provider).put(LazyClassKeyProvider.O3_r0, O3_r0Provider).build());
    }

    /**
     * The empty map means no view model here is created through Hilt's assisted path. The assisted
     * factories in FragmentComponentImpl reach fragments by member injection instead.
     */
    @Override
    public Map getHiltViewModelAssistedMap() {
      return ImmutableMap.of();
    }

    // Creates the view model selected by id.
    private static final class SwitchingProvider implements Provider {
      private final AppComponentImpl appComponent;

      private final ActivityRetainedComponentImpl activityRetainedComponent;

      private final ViewModelComponentImpl viewModelComponent;

      /**
       * Fixed when initialize() runs. Because these providers are not wrapped, each get() runs the
       * matching arm again.
       */
      private final int id;

      SwitchingProvider(AppComponentImpl appComponent,
          ActivityRetainedComponentImpl activityRetainedComponent,
          ViewModelComponentImpl viewModelComponent, int id) {
        this.appComponent = appComponent;
        this.activityRetainedComponent = activityRetainedComponent;
        this.viewModelComponent = viewModelComponent;
        this.id = id;
      }

      /**
       * Each arm constructs a new view model. Its arguments come from app singletons, from the
       * Application returned by provideApplication, or from this component's helper methods. Ids
       * 11 and 17 take no arguments.
       */
      @Override
      public Object get() {
        switch (id) {
          case 0:
            return new SettingsViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.applicationModule), (app.settings.SettingsStore) appComponent.settingsStoreProvider.get(), (app.config.FileLogger) appComponent.fileLoggerProvider.get());

          case 1:
            return new UserStoreViewModel((UserStoreDatabase) appComponent.userStoreDatabaseProvider.get());

          case 2:
            return new ThemeViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.applicationModule), (app.analytics.AnalyticsTracker) appComponent.analyticsTrackerProvider.get(), (app.settings.SettingsStore) appComponent.settingsStoreProvider.get());

          case 3:
            return new UserStoreHolderViewModel((UserStoreDatabase) appComponent.userStoreDatabaseProvider.get());

          case 4:
            return new PrefsViewModel((app.settings.SettingsStore) appComponent.settingsStoreProvider.get(), (app.forecast.CurrentWeatherRepository) appComponent.currentWeatherRepositoryProvider.get());

          case 5:
            return new CurrentWeatherViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.applicationModule), (app.settings.SettingsStore) appComponent.settingsStoreProvider.get(), (app.forecast.CurrentWeatherRepository) appComponent.currentWeatherRepositoryProvider.get());

          case 6:
            return new SettingsViewModel2((app.settings.SettingsStore) appComponent.settingsStoreProvider.get());

          case 7:
            return new WeatherDataViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.applicationModule));

          case 8:
            // The last two arguments come from viewModelComponent helpers, and each is a new
            // instance for every HomeViewModel.
            return new HomeViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.applicationModule), (app.settings.SettingsStore) appComponent.settingsStoreProvider.get(), (RuntimeDatabase) appComponent.runtimeDatabaseProvider.get(),
                (app.analytics.AnalyticsTracker) appComponent.analyticsTrackerProvider.get(), viewModelComponent.preferences(), viewModelComponent.locationPreferences());

          case 9:
            return new WidgetIdViewModel((CalbevexDatabase) appComponent.calbevexDatabaseProvider.get());

          case 10:
            return new LocalityViewModel((app.forecast.CalbevexRepository) appComponent.calbevexRepositoryProvider.get());

          case 11:
            return new PermissionViewModel();

          case 13:
            return new CalbevexViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.applicationModule), (app.settings.SettingsStore) appComponent.settingsStoreProvider.get(), (app.forecast.CalbevexRepository) appComponent.calbevexRepositoryProvider.get());

          case 14:
            return new PrecipitationViewModel((app.settings.SettingsStore) appComponent.settingsStoreProvider.get(), (RuntimeDatabase) appComponent.runtimeDatabaseProvider.get(), (UserStoreDatabase) appComponent.userStoreDatabaseProvider.get(),
                (api.WebService) appComponent.webServiceProvider.get());

          case 15:
            // Gets a fresh RadarRepository from viewModelComponent.dataLoader(), while the user
            // store database is the shared singleton.
            return new RadarViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.applicationModule), (app.settings.SettingsStore) appComponent.settingsStoreProvider.get(), viewModelComponent.dataLoader(), (UserStoreDatabase) appComponent.userStoreDatabaseProvider.get());

          case 16:
            return new StationEditorViewModel((UserStoreDatabase) appComponent.userStoreDatabaseProvider.get());

          case 17:
            return new WeatherViewModel();

          case 18:
            return new LocalityViewModel2(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.applicationModule), (api.WebService) appComponent.webServiceProvider.get(), (app.settings.SettingsStore) appComponent.settingsStoreProvider.get(),
                (RuntimeDatabase) appComponent.runtimeDatabaseProvider.get());

          case 19:
            return new PermissionViewModel2(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.applicationModule), (app.settings.SettingsStore) appComponent.settingsStoreProvider.get());

          case 20:
            return new PermissionViewModel3(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.applicationModule), (app.settings.SettingsStore) appComponent.settingsStoreProvider.get(), (app.forecast.WarningsManager) appComponent.warningsManagerProvider.get());

          case 21:
            return new StationViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.applicationModule), (api.WebService) appComponent.webServiceProvider.get(), (RuntimeDatabase) appComponent.runtimeDatabaseProvider.get(),
                (app.settings.SettingsStore) appComponent.settingsStoreProvider.get());

          // Only the twenty-one ids set in initialize() reach this switch. Any other value throws
          // AssertionError with that id.
          default: throw new AssertionError(id);
        }
      }
    }

    // Class names used as keys of the view model map.
    private abstract static class LazyClassKeyProvider {
      /**
       * Declaration order here is irrelevant; only the string values are used. They are the same
       * 21 strings that ActivityComponentImpl.LazyClassKeyProvider declares.
       */
      static String O3_r0 = "app.widget.viewmodel.StationViewModel";

      /**
       * Each string must be the fully qualified name of the class that the provider with the same
       * suffix builds. A mismatch would make a lookup for that class return a different view
       * model's provider, or none at all.
       */
      static String O3_a = "app.widget.viewmodel.SettingsViewModel";

      static String O3_t = "app.widget.viewmodel.SettingsViewModel2";

      static String O3_J = "app.widget.viewmodel.PermissionViewModel";

      static String O3_e = "app.widget.viewmodel.ThemeViewModel";

      static String O3_W = "app.widget.viewmodel.PrecipitationViewModel";

      static String O3_k = "app.widget.viewmodel.PrefsViewModel";

      static String O3_f0 = "app.widget.viewmodel.StationEditorViewModel";

      static String O3_j0 = "app.widget.viewmodel.LocalityViewModel2";

      static String O3_h0 = "app.widget.viewmodel.WeatherViewModel";

      static String O3_P = "app.widget.viewmodel.CalbevexViewModel";

      static String O3_m0 = "app.widget.viewmodel.PermissionViewModel2";

      static String O3_c = "app.widget.viewmodel.UserStoreViewModel";

      static String O3_g = "app.widget.viewmodel.UserStoreHolderViewModel";

      static String O3_p = "app.widget.viewmodel.CurrentWeatherViewModel";

      static String O3_b0 = "app.widget.viewmodel.RadarViewModel";

      static String O3_v = "app.widget.viewmodel.WeatherDataViewModel";

      static String O3_H = "app.widget.viewmodel.LocalityViewModel";

      static String O3_p0 = "app.widget.viewmodel.PermissionViewModel3";

      static String O3_D = "app.widget.viewmodel.HomeViewModel";

      static String O3_F = "app.widget.viewmodel.WidgetIdViewModel";
    }
  }

  /**
   * Keeps no providers of its own. MainActivity's one member is built fresh, and the view-model
   * machinery is created anew on each request.
   */
  private static final class ActivityComponentImpl extends ActivityComponent {
    private final ActivityComponentImpl activityComponent = this;

    private final AppComponentImpl appComponent;

    private final ActivityRetainedComponentImpl activityRetainedComponent;

    private ActivityComponentImpl(AppComponentImpl appComponent,
        ActivityRetainedComponentImpl activityRetainedComponent, Activity activityParam) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;
    }

    /**
     * Builds a new ConsentManager on each call over the shared SettingsStore. MainActivity and
     * each settings fragment receive separate objects.
     */
    private app.ads.ConsentManager preferences() {
      return new app.ads.ConsentManager((app.settings.SettingsStore) appComponent.settingsStoreProvider.get());
    }

    /**
     * The only member set on MainActivity is the ConsentManager from preferences().
     */
    private MainActivity injectMembers(MainActivity instance) {
      MainActivityInjector.injectPreferences(instance, preferences());
      return instance;
    }

    /**
     * Every call builds a fresh key map through getViewModelKeys() and a new
     * ViewModelComponentBuilder bound to this activity's retained component.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelComponentBuilder(appComponent, activityRetainedComponent));
    }

    /**
     * This and the other empty inject methods below inject nothing into their activity. They only
     * implement the abstract methods of ActivityComponent.
     */
    @Override
    public void injectCurrentWeatherMapActivity(CurrentWeatherMapActivity activity) {
    }

    @Override
    public void injectPrecipitationHistoryActivity(PrecipitationHistoryActivity activity) {
    }

    @Override
    public void injectRadarWidgetConfigurationActivity(RadarWidgetConfigurationActivity activity) {
    }

    @Override
    public void injectAppConfigurationActivity(AppConfigurationActivity activity) {
    }

    @Override
    public void injectCalbevexMapActivity(CalbevexMapActivity activity) {
    }

    @Override
    public void injectCalbevexConfigurationActivity(CalbevexConfigurationActivity activity) {
    }

    @Override
    public void injectCalbevexWidgetConfigurationActivity(CalbevexWidgetConfigurationActivity activity) {
    }

    @Override
    public void injectWarnConfigurationActivity(WarnConfigurationActivity activity) {
    }

    @Override
    public void injectCurrentWeatherWidgetConfigurationActivity(CurrentWeatherWidgetConfigurationActivity activity) {
    }

    @Override
    public void injectWeatherHistoryActivity(WeatherHistoryActivity activity) {
    }

    /**
     * Passes this activity component to the builder. Fragment components then reuse its
     * preferences() and getHiltInternalFactoryFactory().
     */
    @Override
    public dagger.hilt.android.internal.builders.FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentComponentBuilder(appComponent, activityRetainedComponent, activityComponent);
    }

    /**
     * Goes to the MainActivity overload of injectMembers.
     */
    @Override
    public void injectMainActivity(MainActivity activity) {
      injectMembers(activity);
    }

    /**
     * Uses the same 21 keys, in the same order, as the view-model map in
     * ViewModelComponentImpl.getHiltViewModelMap(). Each key is paired with the value of its
     * key module (true for every key, as Hilt's are), and 21 again equals the entry count.
     */
    public Map getViewModelKeys() {
      return LazyClassKeyMap.of(ImmutableMap.<String, Object>builderWithExpectedSize(21).put(LazyClassKeyProvider.O3_a, true).put(LazyClassKeyProvider.O3_c, true).put(LazyClassKeyProvider.O3_e, true).put(LazyClassKeyProvider.O3_g, true)
          .put(LazyClassKeyProvider.O3_k, true).put(LazyClassKeyProvider.O3_p, true).put(LazyClassKeyProvider.O3_t, true).put(LazyClassKeyProvider.O3_v, true).put(LazyClassKeyProvider.O3_D, true)
          .put(LazyClassKeyProvider.O3_F, true).put(LazyClassKeyProvider.O3_H, true).put(LazyClassKeyProvider.O3_J, true).put(LazyClassKeyProvider.O3_P, true)
          .put(LazyClassKeyProvider.O3_W, true).put(LazyClassKeyProvider.O3_b0, true).put(LazyClassKeyProvider.O3_f0, true).put(LazyClassKeyProvider.O3_h0, true).put(LazyClassKeyProvider.O3_j0, true)
          .put(LazyClassKeyProvider.O3_m0, true).put(LazyClassKeyProvider.O3_p0, true).put(LazyClassKeyProvider.O3_r0, true).build());
    }

    // Class names used as keys of the view model key set.
    private abstract static class LazyClassKeyProvider {
      /**
       * Each string here must equal the one with the same field name in
       * ViewModelComponentImpl.LazyClassKeyProvider. That keeps the key set and the provider map
       * naming the same classes.
       */
      static String O3_r0 = "app.widget.viewmodel.StationViewModel";

      static String O3_p = "app.widget.viewmodel.CurrentWeatherViewModel";

      static String O3_f0 = "app.widget.viewmodel.StationEditorViewModel";

      static String O3_g = "app.widget.viewmodel.UserStoreHolderViewModel";

      static String O3_v = "app.widget.viewmodel.WeatherDataViewModel";

      static String O3_c = "app.widget.viewmodel.UserStoreViewModel";

      static String O3_p0 = "app.widget.viewmodel.PermissionViewModel3";

      static String O3_a = "app.widget.viewmodel.SettingsViewModel";

      static String O3_e = "app.widget.viewmodel.ThemeViewModel";

      static String O3_k = "app.widget.viewmodel.PrefsViewModel";

      static String O3_P = "app.widget.viewmodel.CalbevexViewModel";

      static String O3_j0 = "app.widget.viewmodel.LocalityViewModel2";

      static String O3_b0 = "app.widget.viewmodel.RadarViewModel";

      static String O3_F = "app.widget.viewmodel.WidgetIdViewModel";

      static String O3_H = "app.widget.viewmodel.LocalityViewModel";

      static String O3_J = "app.widget.viewmodel.PermissionViewModel";

      static String O3_t = "app.widget.viewmodel.SettingsViewModel2";

      static String O3_D = "app.widget.viewmodel.HomeViewModel";

      static String O3_W = "app.widget.viewmodel.PrecipitationViewModel";

      static String O3_h0 = "app.widget.viewmodel.WeatherViewModel";

      static String O3_m0 = "app.widget.viewmodel.PermissionViewModel2";
    }
  }

  /**
   * Each fragment component caches four assisted view-model factories and injects them into the
   * fragments that need them. Its other members come from the activity and app components.
   */
  private static final class FragmentComponentImpl extends FragmentComponent {
    /**
     * A SingleCheck around id 0, so the factory is built once per fragment component. Each
     * create() call still builds a new view model.
     */
    private Provider currentWeatherWidgetViewModelFactoryProvider;

    private Provider calbevexWidgetViewModelFactoryProvider;

    private Provider detailViewModelFactoryProvider;

    private Provider radarWidgetViewModelFactoryProvider;

    private final FragmentComponentImpl fragmentComponent = this;

    private final AppComponentImpl appComponent;

    private final ActivityRetainedComponentImpl activityRetainedComponent;

    private final ActivityComponentImpl activityComponent;

    private FragmentComponentImpl(AppComponentImpl appComponent,
        ActivityRetainedComponentImpl activityRetainedComponent,
        ActivityComponentImpl activityComponent, Fragment fragmentParam) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;
      this.activityComponent = activityComponent;

      initialize(fragmentParam);
    }

    /**
     * SingleCheck.provider caches the first result without DoubleCheck's locking. Ids 0 to 3 map
     * to the four fields in this order.
     */
    private void initialize(Fragment fragmentParam) {
      this.currentWeatherWidgetViewModelFactoryProvider = SingleCheck.provider(new SwitchingProvider(appComponent, activityRetainedComponent, activityComponent, fragmentComponent, 0));
      this.calbevexWidgetViewModelFactoryProvider = SingleCheck.provider(new SwitchingProvider(appComponent, activityRetainedComponent, activityComponent, fragmentComponent, 1));
      this.detailViewModelFactoryProvider = SingleCheck.provider(new SwitchingProvider(appComponent, activityRetainedComponent, activityComponent, fragmentComponent, 2));
      this.radarWidgetViewModelFactoryProvider = SingleCheck.provider(new SwitchingProvider(appComponent, activityRetainedComponent, activityComponent, fragmentComponent, 3));
    }

    /**
     * SettingsFragment2 and SettingsFragment receive the same two members.
     */
    private SettingsFragment2 injectMembers(SettingsFragment2 instance) {
      // The tracker is the app singleton. activityComponent.preferences() runs on each injection,
      // so this fragment's ConsentManager is not the one MainActivity holds.
      SettingsFragment2Injector.injectAnalyticsTracker(instance, (app.analytics.AnalyticsTracker) appComponent.analyticsTrackerProvider.get());
      SettingsFragment2Injector.injectPreferences(instance, activityComponent.preferences());
      return instance;
    }

    private SettingsFragment injectMembers(SettingsFragment instance) {
      SettingsFragmentInjector.injectAnalyticsTracker(instance, (app.analytics.AnalyticsTracker) appComponent.analyticsTrackerProvider.get());
      SettingsFragmentInjector.injectPreferences(instance, activityComponent.preferences());
      return instance;
    }

    /**
     * The factory comes from id 0, cast to WidgetConfigViewModel2.ConfigAssistedFactory. A
     * different factory type would throw ClassCastException here.
     */
    private CurrentWeatherWidgetSettingsFragment injectMembers(CurrentWeatherWidgetSettingsFragment instance) {
      CurrentWeatherWidgetSettingsFragmentInjector.injectViewModelFactory(instance, (WidgetConfigViewModel2.ConfigAssistedFactory) currentWeatherWidgetViewModelFactoryProvider.get());
      return instance;
    }

    private CalbevexConfigFragment injectMembers(CalbevexConfigFragment instance) {
      CalbevexConfigFragmentInjector.injectViewModelFactory(instance, (CalbevexWidgetConfigurationViewModel.Factory) calbevexWidgetViewModelFactoryProvider.get());
      return instance;
    }

    /**
     * detailViewModelFactoryProvider is id 2, the PrecipitationHistoryViewModel.Factory that takes
     * a String tag.
     */
    private PrecipitationHistoryFragment injectMembers(PrecipitationHistoryFragment instance) {
      PrecipitationHistoryFragmentInjector.injectViewModelFactory(instance, (PrecipitationHistoryViewModel.Factory) detailViewModelFactoryProvider.get());
      return instance;
    }

    /**
     * radarWidgetViewModelFactoryProvider is id 3, whose create(int) builds a
     * WidgetConfigViewModel.
     */
    private WidgetSettingsFragment injectMembers(WidgetSettingsFragment instance) {
      WidgetSettingsFragmentInjector.injectViewModelFactory(instance, (WidgetConfigViewModel.WidgetConfigFactory) radarWidgetViewModelFactoryProvider.get());
      return instance;
    }

    /**
     * Delegates to the activity component. Fragments therefore get the same view-model keys and a
     * builder over the same retained component as their activity.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityComponent.getHiltInternalFactoryFactory();
    }

    /**
     * This and the other empty inject methods in this class leave their fragment or dialog
     * untouched. Only the six fragments with injectMembers overloads receive members.
     */
    @Override
    public void injectCalbevexFragment(CalbevexFragment fragment) {
    }

    @Override
    public void injectWarningsFragment(WarningsFragment fragment) {
    }

    @Override
    public void injectSettingsFragment(SettingsFragment fragment) {
      injectMembers(fragment);
    }

    @Override
    public void injectForecastFragment(ForecastFragment fragment) {
    }

    @Override
    public void injectCurrentWeatherWidgetSettingsFragment(CurrentWeatherWidgetSettingsFragment fragment) {
      injectMembers(fragment);
    }

    @Override
    public void injectLocationInputDialog(LocationInputDialog dialog) {
    }

    @Override
    public void injectUserLocationDialog(UserLocationDialog dialog) {
    }

    @Override
    public void injectSettingsFragment2(SettingsFragment2 fragment) {
      injectMembers(fragment);
    }

    @Override
    public void injectWeatherMapFragment(WeatherMapFragment fragment) {
    }

    @Override
    public void injectCalbevexConfigFragment(CalbevexConfigFragment fragment) {
      injectMembers(fragment);
    }

    @Override
    public void injectWeatherHistoryFragment(WeatherHistoryFragment fragment) {
    }

    @Override
    public void injectPrecipitationMapFragment(PrecipitationMapFragment fragment) {
    }

    @Override
    public void injectPrecipitationHistoryFragment(PrecipitationHistoryFragment fragment) {
      injectMembers(fragment);
    }

    @Override
    public void injectModeChoiceDialog(ModeChoiceDialog dialog) {
    }

    @Override
    public void injectConfirmDialog(ConfirmDialog dialog) {
    }

    @Override
    public void injectLocationFragment(LocationFragment fragment) {
    }

    @Override
    public void injectStationListFragment(StationListFragment fragment) {
    }

    @Override
    public void injectWidgetSettingsFragment(WidgetSettingsFragment fragment) {
      injectMembers(fragment);
    }

    // Creates the assisted view model factory selected by id.
    private static final class SwitchingProvider implements Provider {
      private final AppComponentImpl appComponent;

      private final ActivityRetainedComponentImpl activityRetainedComponent;

      private final ActivityComponentImpl activityComponent;

      private final FragmentComponentImpl fragmentComponent;

      private final int id;

      SwitchingProvider(AppComponentImpl appComponent,
          ActivityRetainedComponentImpl activityRetainedComponent,
          ActivityComponentImpl activityComponent, FragmentComponentImpl fragmentComponent, int id) {
        this.appComponent = appComponent;
        this.activityRetainedComponent = activityRetainedComponent;
        this.activityComponent = activityComponent;
        this.fragmentComponent = fragmentComponent;
        this.id = id;
      }

      /**
       * Each arm returns an anonymous factory that captures appComponent. Singletons are read when
       * create() runs, not when the factory is built. For example, id 1 with create(7) returns new
       * CalbevexWidgetConfigurationViewModel(app, calbevexDb, widgetDb, 7).
       */
      @Override
      public Object get() {
        switch (id) {
          case 0:
            return new WidgetConfigViewModel2.ConfigAssistedFactory() {
              @Override
              public WidgetConfigViewModel2 create(int widgetId) {
                // widgetId is passed as the last argument just as the caller gave it, and this
                // factory makes no check on its value.
                return new WidgetConfigViewModel2(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.applicationModule), (WidgetDatabase) appComponent.widgetDatabaseProvider.get(),
                    (RuntimeDatabase) appComponent.runtimeDatabaseProvider.get(), (app.forecast.CurrentWeatherRepository) appComponent.currentWeatherRepositoryProvider.get(), widgetId);
              }
            };

          case 1:
            return new CalbevexWidgetConfigurationViewModel.Factory() {
              @Override
              public CalbevexWidgetConfigurationViewModel create(int widgetId) {
                return new CalbevexWidgetConfigurationViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.applicationModule), (CalbevexDatabase) appComponent.calbevexDatabaseProvider.get(),
                    (WidgetDatabase) appComponent.widgetDatabaseProvider.get(), widgetId);
              }
            };

          case 2:
            return new PrecipitationHistoryViewModel.Factory() {
              @Override
              public PrecipitationHistoryViewModel create(String tag) {
                // tag reaches PrecipitationHistoryViewModel unchanged.
                return new PrecipitationHistoryViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.applicationModule), (api.WebService) appComponent.webServiceProvider.get(), tag);
              }
            };

          case 3:
            return new WidgetConfigViewModel.WidgetConfigFactory() {
              @Override
              public WidgetConfigViewModel create(int widgetId) {
                // Unlike id 0, this view model receives only the Application, the shared
                // WidgetDatabase and the widget id.
                return new WidgetConfigViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.applicationModule), (WidgetDatabase) appComponent.widgetDatabaseProvider.get(), widgetId);
              }
            };

          // Only ids 0 to 3 have arms. Any other id throws AssertionError on the first get(),
          // which SingleCheck does not cache.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * A service must be set through service(...) before build(). Each build() call creates a new
   * component for the stored service.
   */
  private static final class ServiceComponentBuilder implements dagger.hilt.android.internal.builders.ServiceComponentBuilder {
    /**
     * Stays null until service(...) runs. The builder keeps only the last value passed.
     */
    private Service service;

    private final AppComponentImpl appComponent;

    private ServiceComponentBuilder(AppComponentImpl appComponent) {
      this.appComponent = appComponent;
    }

    /**
     * If service(...) was never called, checkBuilderRequirement throws IllegalStateException
     * naming Service.
     */
    @Override
    public ServiceComponent build() {
      // The service goes to checkBuilderRequirement with Service.class before the component is
      // constructed.
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceComponentImpl(appComponent, service);
    }

    /**
     * Null is rejected with a NullPointerException. A second call replaces the stored service, and
     * the builder returns itself for chaining.
     */
    @Override
    public ServiceComponentBuilder service(Service service) {
      this.service = (Service) Preconditions.checkNotNull(service);
      return this;
    }
  }

  /**
   * Needs both values before build(): savedStateHandle(...) sets the SavedStateHandle and
   * viewModelLifecycle(...) sets the lifecycle.
   */
  private static final class ViewModelComponentBuilder implements dagger.hilt.android.internal.builders.ViewModelComponentBuilder {
    private SavedStateHandle handle;

    private ViewModelLifecycle lifecycle;

    private final AppComponentImpl appComponent;

    private final ActivityRetainedComponentImpl activityRetainedComponent;

    private ViewModelComponentBuilder(AppComponentImpl appComponent,
        ActivityRetainedComponentImpl activityRetainedComponent) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;
    }

    /**
     * The handle is checked before the lifecycle. When both are missing, the IllegalStateException
     * names SavedStateHandle.
     */
    @Override
    public ViewModelComponent build() {
      Preconditions.checkBuilderRequirement(handle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(lifecycle, ViewModelLifecycle.class);
      // Each call creates a new ViewModelComponentImpl with its own twenty-one providers, all over
      // the same retained component.
      return new ViewModelComponentImpl(appComponent, activityRetainedComponent, handle, lifecycle);
    }

    @Override
    public ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
      // Null fails at once with a NullPointerException. A later call overwrites the handle before
      // build().
      this.handle = (SavedStateHandle) Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle lifecycle) {
      // Null fails at once with a NullPointerException. A later call overwrites the lifecycle.
      this.lifecycle = (ViewModelLifecycle) Preconditions.checkNotNull(lifecycle);
      return this;
    }
  }

  /**
   * A fragment must be set through fragment(...) before build(). Every component built here
   * shares the given activity component.
   */
  private static final class FragmentComponentBuilder implements dagger.hilt.android.internal.builders.FragmentComponentBuilder {
    private Fragment fragment;

    private final AppComponentImpl appComponent;

    private final ActivityRetainedComponentImpl activityRetainedComponent;

    private final ActivityComponentImpl activityComponent;

    private FragmentComponentBuilder(AppComponentImpl appComponent,
        ActivityRetainedComponentImpl activityRetainedComponent,
        ActivityComponentImpl activityComponent) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;
      this.activityComponent = activityComponent;
    }

    @Override
    public FragmentComponent build() {
      // If fragment(...) was not called, checkBuilderRequirement throws IllegalStateException
      // naming Fragment.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentComponentImpl(appComponent, activityRetainedComponent, activityComponent, fragment);
    }

    @Override
    public FragmentComponentBuilder fragment(Fragment fragment) {
      // Null is rejected with a NullPointerException. The last fragment set is the one build()
      // passes on.
      this.fragment = (Fragment) Preconditions.checkNotNull(fragment);
      return this;
    }
  }

  /**
   * An activity must be set through activity(...) before build(). Each build() call creates a new
   * ActivityComponentImpl over the same retained component.
   */
  private static final class ActivityComponentBuilder implements dagger.hilt.android.internal.builders.ActivityComponentBuilder {
    private Activity activity;

    private final AppComponentImpl appComponent;

    private final ActivityRetainedComponentImpl activityRetainedComponent;

    private ActivityComponentBuilder(AppComponentImpl appComponent,
        ActivityRetainedComponentImpl activityRetainedComponent) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;
    }

    @Override
    public ActivityComponentBuilder activity(Activity activity) {
      // Null is rejected with a NullPointerException. A later call replaces the stored activity.
      this.activity = (Activity) Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public ActivityComponent build() {
      // If activity(...) was not called, checkBuilderRequirement throws IllegalStateException
      // naming Activity.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityComponentImpl(appComponent, activityRetainedComponent, activity);
    }
  }

  /**
   * A holder must be set through savedStateHandleHolder(...) before build(). Each build() call
   * creates a new retained component with its own lifecycle provider.
   */
  private static final class ActivityRetainedComponentBuilder implements dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder {
    private SavedStateHandleHolder holder;

    private final AppComponentImpl appComponent;

    private ActivityRetainedComponentBuilder(AppComponentImpl appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ActivityRetainedComponent build() {
      // If savedStateHandleHolder(...) was not called, checkBuilderRequirement throws
      // IllegalStateException naming SavedStateHandleHolder.
      Preconditions.checkBuilderRequirement(holder, SavedStateHandleHolder.class);
      return new ActivityRetainedComponentImpl(appComponent, holder);
    }

    @Override
    public ActivityRetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder holder) {
      // Null fails at once with a NullPointerException. A second call replaces the holder that
      // build() will pass on.
      this.holder = (SavedStateHandleHolder) Preconditions.checkNotNull(holder);
      return this;
    }
  }
}
