/*
 * Stores objects by index in an atomic array that grows when set writes past its end, while get
 * past the end returns null instead of throwing.
 */
package app.collections;


import java.util.concurrent.atomic.AtomicReferenceArray;

public final class GrowableArray {
    /**
     * Replaced as a whole on growth, so each method first copies it into a local and works on that
     * one array.
     */
    private volatile AtomicReferenceArray<Object> array;

    public GrowableArray(int capacity) {
        array = new AtomicReferenceArray<>(capacity);
    }

    /**
     * Length of the backing array, which counts empty slots as well as stored items.
     */
    public final int size() {
        return array.length();
    }

    public final Object get(int index) {
        AtomicReferenceArray<Object> array = this.array;
        return index < array.length() ? array.get(index) : null;
    }
    public final void set(int index, Object value) {
        AtomicReferenceArray<Object> array = this.array;
        int len_old = array.length();
        if (index < len_old) {
            array.set(index, value);
            return;
        }
        // Grow to hold the index, at least doubling the current length.
        AtomicReferenceArray<Object> new_array = new AtomicReferenceArray<>(Math.max(index + 1, len_old * 2));
        // Example: with length 4 and index 9, the new length is max(10, 8) = 10, and the four old
        // slots are copied before the swap.
        for (int i = 0; i < len_old; ++i) {
            new_array.set(i, array.get(i));
        }
        new_array.set(index, value);
        this.array = new_array;
    }
}
