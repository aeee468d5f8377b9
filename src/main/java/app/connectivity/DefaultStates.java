package app.connectivity;

/**
 * Provides one shared DeviceLocation built from zeros, nulls, false and 32767; getDefaultState
 * returns that same instance on every call.
 */
public abstract class DefaultStates {
   public static final DeviceLocation DEFAULT = new DeviceLocation(
      0.0,
      0.0,
      null,
      0L,
      0L,
      0L,
      0.0,
      0.0f, 0.0f,
      0.0f,
      0,
      false,
      null, null, null, 32767, null);

   public static final DeviceLocation getDefaultState() {
    return DEFAULT;
  }
}
