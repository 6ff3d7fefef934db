package p8;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

/**
 * Iterates an int progression from first toward last in steps of the step value; it stops on
 * reaching last exactly, so callers must pass a last that the steps land on.
 */
public final class b_2 extends IntIterator {
  // step between elements
  private final int h;
  // last element of the progression
  private final int i;
  // next element to return
  private int k;
  // whether elements remain
  private boolean j;

  public b_2(int first, int last, int step) {
    this.h = step;
    this.i = last;
    // Empty when the direction of step points away from last, e.g. first 5, last 1, step 1 yields
    // nothing.
    this.j = step > 0 ? first <= last : first >= last;
    this.k = this.j ? first : last;
  }

  @Override
  public boolean hasNext() {
    return this.j;
  }

  @Override
  public int nextInt() {
    int value = this.k;
    // Reaching last clears the flag instead of advancing, so k never steps past last and cannot
    // overflow there.
    if (value == this.i) {
      if (!this.j) {
        throw new NoSuchElementException();
      }
      this.j = false;
    } else {
      this.k += this.h;
    }
    return value;
  }
}
