package app.connectivity;

import java.nio.channels.DatagramChannel;
import java.util.HashSet;

/**
 * Caps sending at batchSize × batchCount recorded keys, for example 10 × 3 = 30.
 */
public final class BoundedUdpPingChannel
    extends UdpChannel {
  public final HashSet seenKeys = new HashSet<>();

   public final int maxInFlight;

   public BoundedUdpPingChannel(
      UdpSessionConfig sessionConfig,
      DatagramChannel channel,
      PingEventListener handler,
      PacketHandler channelHandler,
      MonotonicClock clock) {
    super(sessionConfig, channel, handler, channelHandler, clock);
    int batchSize = sessionConfig.getBatchSize();
    int batchCount = sessionConfig.getBatchCount();
    maxInFlight = batchSize * batchCount;
  }

    @Override
    public final void recordPacket(PingPacket packet) {
    sentPackets.add(packet);
      // Arrays compare by identity, so every recorded packet adds a new set entry, even one with a
      // repeated sequence and round.
      int[] key = {packet.sequence, packet.round};
    seenKeys.add(key);
  }

    // Sending continues until stopped or the expected number of packets is recorded.
    @Override
  public final boolean canSendMore() {
    // Stops when the stopped flag is set or the cap is reached, whichever comes first.
    return !stopped.get() && seenKeys.size() < maxInFlight;
  }
}
