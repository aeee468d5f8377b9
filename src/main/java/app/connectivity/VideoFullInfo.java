/*
 * Mutable holder for video playback metrics; every field stays 0 until assigned, and toString
 * lists them in declaration order.
 */
package app.connectivity;

public final class VideoFullInfo {
  public double initialBufferTime;
  public double stallingRatio;
  public double videoPlayDuration;
  public double videoBitrate;
  public int videoResolution;
  public int videoCode;
  public int videoCodeProfile;

  @Override
  public String toString() {
    // Produces "VideoFullInfo{initialBufferTime=0.0, stallingRatio=0.0, ...}" with each field
    // written as name=value.
    return StringBuilderFactory.create("VideoFullInfo{initialBufferTime=")
        .append(initialBufferTime)
        .append(", stallingRatio=")
        .append(stallingRatio)
        .append(", videoPlayDuration=")
        .append(videoPlayDuration)
        .append(", videoBitrate=")
        .append(videoBitrate)
        .append(", videoResolution=")
        .append(videoResolution)
        .append(", videoCode=")
        .append(videoCode)
        .append(", videoCodeProfile=")
        .append(videoCodeProfile)
        .append('}')
        .toString();
  }
}
