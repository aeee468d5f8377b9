package app.connectivity;

/**
 * Contract mapping one object to another through a single transform call.
 */
public interface ValueTransformer {
  Object transform(Object input);
}
