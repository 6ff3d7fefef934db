package app.collections;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

/**
 * Iterates an int progression from first toward last in steps of the step value; it stops on
 * reaching last exactly, so callers must pass a last that the steps land on.
 */
public final class IntProgressionIterator extends IntIterator {
  // step between elements
  private final int step;
  // last element of the progression
  private final int finalElement;
  // next element to return
  private int next;
  // whether elements remain
  private boolean hasNext;

  public IntProgressionIterator(int first, int last, int step) {
    this.step = step;
    this.finalElement = last;
    // Empty when the direction of step points away from last, e.g. first 5, last 1, step 1 yields
    // nothing.
    this.hasNext = step > 0 ? first <= last : first >= last;
    // On an empty progression next is set to last, so the first nextInt call meets last with the
    // flag already cleared and throws.
    this.next = this.hasNext ? first : last;
  }

  @Override
  public boolean hasNext() {
    return this.hasNext;
  }

  @Override
  public int nextInt() {
    int value = this.next;
    // Reaching last clears the flag instead of advancing, so next never steps past last and cannot
    // overflow there.
    if (value == this.finalElement) {
      // Reached only after last was already returned, or on an empty progression.
      if (!this.hasNext) {
        throw new NoSuchElementException();
      }
      this.hasNext = false;
    } else {
      this.next += this.step;
    }
    return value;
  }
}
