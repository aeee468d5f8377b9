// Stand-in for the connectivity measurement SDK's checked exception (the SDK is not served here).
package com.welnevo.sdk.framework;

public class TUException extends Exception {
  public TUException(String message) {
    super(message);
  }
}
