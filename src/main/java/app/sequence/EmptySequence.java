/*
 * Stateless LocalityDao singleton: the private constructor keeps INSTANCE the only object this
 * class makes, and iterator returns one shared EmptyIterator that yields nothing.
 */
package app.sequence;

import androidx.annotation.NonNull;

import kotlin.collections.EmptyIterator;

import java.util.Iterator;

/** Sequence singleton whose iterator is {@link EmptyIterator#INSTANCE}. */
final class EmptySequence implements LocalityDao {
  public static final EmptySequence INSTANCE = new EmptySequence();

  private EmptySequence() {}

  @NonNull
  @Override
  public Iterator iterator() {
    return EmptyIterator.INSTANCE;
  }
}
