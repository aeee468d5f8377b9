package eu.lansario.weather;

/** The build's constants (the Android build tools would generate this class). */
public final class BuildConfig {
  public static final String APPLICATION_ID = "eu.lansario.weather";
  public static final String VERSION_NAME = "1.0.7";

  private BuildConfig() {
  }
}
