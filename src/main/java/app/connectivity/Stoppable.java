package app.connectivity;

/**
 * Implemented by components that can be told to stop.
 */
public interface Stoppable {

  void stop();
}
