/*
 * Starts a UDP ping run on a background scheduler. run builds a UdpPingSender from the owning
 * PingSession's config, handler and clock with a fresh SessionListener, notifies that listener of
 * the start, then schedules the sender's SendTask on a new single-thread executor with no delay.
 * The scheduled future is stored on the sender, and the given start time is forwarded unchanged to
 * the send task.
 */
package app.connectivity;

import java.nio.channels.DatagramChannel;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class PingSchedulerTask implements Runnable {

  public final byte[] payload;

  public final long startTimeNanos;

  public final DatagramChannel channel;

  public final PingSession owner;

  public PingSchedulerTask(
      PingSession owner,
      DatagramChannel channel,
      byte[] payload,
      long startTimeNanos) {
    this.owner = owner;
    this.channel = channel;
    this.payload = payload;
    this.startTimeNanos = startTimeNanos;
  }

  @Override
  public void run() {
      PingEventListener listener;
      // The listener is assigned inside the argument list, so the same SessionListener instance
      // given to the sender is the one that gets onStart below.
      UdpPingSender sender =
            new UdpPingSender(owner.config,
                    channel, payload, listener = owner.new SessionListener(), owner.handler, owner.clock);
    DebugLogger.log(
        "UdpPingSenderScheduler",
        "start() called with: startTimeNanoSeconds = [" + startTimeNanos + "]");
    // onStart fires on the calling thread before any send task is scheduled.
    listener.onStart();
    ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
      long delay = 0L;
      // The sender's configured count is passed to the send task as its loop id.
      int loopId = sender.config.count;
      SenderLoopCallback loopCallback = new SenderLoopCallback(sender);
      UdpPingSender.SendTask task = sender.new SendTask(
            executor,
            loopId,
              loopCallback,
            startTimeNanos
            );
      sender.future =
              executor.schedule(
                      task, delay, TimeUnit.MILLISECONDS);
  }
}
