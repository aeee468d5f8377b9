/*
 * A TUException subtype that carries only a message.
 */
package app.connectivity;

import com.welnevo.sdk.framework.TUException;

public final class DeviceCheckException extends TUException {

  public DeviceCheckException(String message) {
    super(message);
  }
}
