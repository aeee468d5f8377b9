package app.sequence;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.Unit;
import app.coroutine.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import java.util.Collection;
import java.util.Iterator;

/** Receives values, and iterators of values, through a {@link Continuation}. */
public abstract class SequenceCollector {
  @Nullable
  public abstract Object emit(Object value, @NonNull Continuation continuation);

  @Nullable
  public abstract Object collectIterator(@NonNull Iterator iterator, @NonNull Continuation continuation);

  /**
   * Hands the iterator of the given iterable to {@link #collectIterator}; an empty collection is
   * skipped.
   */
  @Nullable
  public final Object collect(@NonNull Iterable sequence, @NonNull Continuation continuation) {
    // Only a Collection can be tested for emptiness without iterating. Other iterables are handed
    // on even when empty.
    if (sequence instanceof Collection && ((Collection) sequence).isEmpty()) {
      return Unit.INSTANCE;
    }
    final Object result = collectIterator(sequence.iterator(), continuation);
    // The suspended marker must be returned unchanged so the caller suspends. Any other result is
    // replaced by Unit.
    if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
      return result;
    }
    return Unit.INSTANCE;
  }

  /**
   * Hands the iterator of the given sequence to {@link #collectIterator}.
   */
  @Nullable
  public final Object collectSequence(@NonNull LocalityDao sequence, @NonNull Continuation continuation) {
    // There is no empty shortcut here, because a sequence is only reachable through its iterator.
    final Object result = collectIterator(sequence.iterator(), continuation);
    if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
      return result;
    }
    return Unit.INSTANCE;
  }
}
