package app.connectivity;

/**
 * Holds one shared constant, the integer 21 named API_LEVEL.
 */
public abstract class VersionConstants {

  public static final Integer API_LEVEL = 21;
}
