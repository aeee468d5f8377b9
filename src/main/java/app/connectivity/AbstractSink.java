/*
 * Declares an empty abstract class with no fields or methods.
 */
package app.connectivity;

public abstract class AbstractSink {}
