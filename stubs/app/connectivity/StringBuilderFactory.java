// Stand-in for the connectivity measurement SDK's string builder helper (the SDK is not served
// here): a builder that starts with the given text.
package app.connectivity;

public final class StringBuilderFactory {
  private StringBuilderFactory() {
  }

  public static StringBuilder create(String start) {
    return new StringBuilder(start);
  }
}
