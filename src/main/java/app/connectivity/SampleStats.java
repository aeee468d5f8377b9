/*
 * Mutable record of statistics for a sampling window, with signal and value summaries, descriptive
 * strings, and the start and end points of two sets of ranges. The constructor sets count equal to
 * capacity and puts the same -32768 value in every numeric statistic. setRanges and setAltRanges
 * turn lists of Range into parallel start and end lists.
 */
package app.connectivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class SampleStats {
    public int avgSignal;

    public int capacity;

    public int maxSignal;

    public String name;

    public int minSignal;

    public long startTime;

    public String address;

    public long endTime;

    public String host;

    public long durationNanos;

    public String protocol;

    public int lastSignal;

    public int count;

    public String note;

    public String label;

    public int medianSignal;

    public String tag;

    public String detail;

    public String title;

  /**
   * The string fields and the four range lists stay null until set.
   */
  public SampleStats(int capacity, long startTime, long endTime) {
    this.capacity = capacity;
    this.startTime = startTime;
    this.endTime = endTime;
    this.count = capacity;
    this.minValue = -32768.0;
    this.maxValue = -32768.0;
    this.minSignal = -32768;
    this.maxSignal = -32768;
    this.avgSignal = -32768;
    this.lastSignal = -32768;
    this.medianSignal = -32768;
    this.mean = -32768.0;
    this.stddev = -32768.0;
    this.durationNanos = -32768L;
  }

  /**
   * Index i of starts and ends comes from the same Range: [[1,4],[6,9]] gives starts [1,6] and
   * ends [4,9]. A null list leaves any earlier lists in place. The list goes to
   * ListRecycler.recycle in every case, null included.
   */
  public final void setRanges(List ranges) {
    if (ranges != null) {
      starts = new ArrayList<>();
      ends = new ArrayList<>();
      for (Range entry : (List<Range>) ranges) {
        starts.add(entry.start);
        ends.add(entry.end);
      }
    }
    ListRecycler.recycle(ranges);
  }

  /**
   * Same split as setRanges, into altStarts and altEnds.
   */
  public final void setAltRanges(List ranges) {
    if (ranges != null) {
      altStarts = new ArrayList<>();
      altEnds = new ArrayList<>();
      for (Range entry : (List<Range>) ranges) {
        altStarts.add(entry.start);
        altEnds.add(entry.end);
      }
    }
    ListRecycler.recycle(ranges);
  }

  public ArrayList altStarts;

   public static final class Range {
     public final long start;

     public final long end;

     public Range(long start, long end) {
      this.start = start;
      this.end = end;
    }

    @Override
    public String toString() {
      // Renders as "[start,end]", for example "[3,7]".
      return String.format(Locale.ENGLISH, "[%d,%d]", start, end);
    }
  }

  public double mean;

  public ArrayList starts;

  public double maxValue;

  public ArrayList altEnds;

  public ArrayList ends;

  public double stddev;

  public double minValue;
}
