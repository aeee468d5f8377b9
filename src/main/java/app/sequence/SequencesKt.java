package app.sequence;

import androidx.annotation.NonNull;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Static sequence helpers that delegate to the underlying implementations.
 */
public abstract class SequencesKt extends WindData {
  //*****************************
  //***** SEQUENCE HELPERS ******
  //*****************************

  /**
   * Creates an iterator driven by the given block.
   */
  @NonNull
  public static Iterator iteratorFrom(@NonNull Function2 block) {
    // These helpers hold no state. Each one forwards its arguments unchanged to SequenceBuilders,
    // SequenceFactories or WindData, so argument checks and laziness are decided there.
    return SequenceBuilders.buildIterator(block);
  }

  /**
   * Creates a sequence driven by the given block.
   */
  @NonNull
  public static LocalityDao sequenceFrom(@NonNull Function2 block) {
    return SequenceBuilders.buildSequence(block);
  }

  /**
   * Creates a sequence from the given iterator.
   */
  @NonNull
  public static LocalityDao sequenceOfIterator(@NonNull Iterator iterator) {
    return SequenceFactories.fromIterator(iterator);
  }

  /**
   * Creates a sequence from a seed value and a function producing the next element.
   */
  @NonNull
  public static LocalityDao iterateSequence(@NonNull Object seed, @NonNull Function1 nextFunction) {
    return SequenceFactories.fromSeed(seed, nextFunction);
  }

  /**
   * Creates a sequence from a function producing the first element and a function producing the
   * next element.
   */
  @NonNull
  public static LocalityDao generateFrom(@NonNull Function0 block, @NonNull Function1 nextFunction) {
    return SequenceFactories.fromFunction(block, nextFunction);
  }

  @NonNull
  public static Iterable asIterable(@NonNull LocalityDao sequence) {
    return WindData.toIterable(sequence);
  }

  @NonNull
  public static LocalityDao transformSequence(@NonNull LocalityDao sequence, @NonNull Function1 transform) {
    return WindData.transformed(sequence, transform);
  }

  /**
   * Unlike most helpers here, firstElement, lastElement and singleElement carry no non-null
   * annotation on their result. Callers should not assume one, and what an empty sequence gives is
   * decided in WindData.
   */
  public static Object firstElement(@NonNull LocalityDao sequence) {
    return WindData.first(sequence);
  }

  public static Object lastElement(@NonNull LocalityDao sequence) {
    return WindData.last(sequence);
  }

  public static Object singleElement(@NonNull LocalityDao sequence) {
    return WindData.single(sequence);
  }

  @NonNull
  public static LocalityDao filterSequence(@NonNull LocalityDao sequence, @NonNull Function1 predicate) {
    return WindData.filtered(sequence, predicate);
  }

  @NonNull
  public static LocalityDao mapNotNullSequence(@NonNull LocalityDao sequence, @NonNull Function1 transform) {
    return WindData.mappedNotNull(sequence, transform);
  }

  /**
   * The returned list also carries no non-null annotation.
   */
  public static List toList(@NonNull LocalityDao sequence) {
    return WindData.collectToList(sequence);
  }
}
