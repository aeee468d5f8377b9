// Stand-in for the connectivity measurement SDK's reading of the phone's service state (the SDK is
// not served here): the state and the 5G (NR) fields read from it.
package app.connectivity;

public final class InternalServiceState {
  public final int state;
  public final Integer nrStatus;
  public final Integer nrBearer;
  public final Integer nrState;
  public final Integer nrFrequencyRange;

  public InternalServiceState(
      int state, Integer nrStatus, Integer nrBearer, Integer nrState, Integer nrFrequencyRange) {
    this.state = state;
    this.nrStatus = nrStatus;
    this.nrBearer = nrBearer;
    this.nrState = nrState;
    this.nrFrequencyRange = nrFrequencyRange;
  }
}
