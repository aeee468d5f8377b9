package app.connectivity;

import java.nio.channels.DatagramChannel;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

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
      // Lists compare by value, so a repeated sequence and round maps to the same set entry.
      List<Object> key = Arrays.asList(packet.sequence, packet.round);
    seenKeys.add(key);
  }

    // Sending continues until stopped or the expected number of packets is recorded.
    @Override
  public final boolean canSendMore() {
    // Stops when the stopped flag is set or the cap is reached, whichever comes first.
    return !stopped.get() && seenKeys.size() < maxInFlight;
  }
}
