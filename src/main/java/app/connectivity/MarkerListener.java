package app.connectivity;

/**
 * Declares an empty interface; implementing it adds no methods.
 */
public interface MarkerListener {}
