package app.iteration;

import java.util.Iterator;

import x7.a0_2;

/**
 * Stateless singleton; get ignores the index and always returns this same instance.
 */
final class EmptyIterable
        implements IterableSource, IndexedIterable {

    public static final EmptyIterable INSTANCE = new EmptyIterable();

    @Override
    public Iterator iterator() {
        return a0_2.h;
    }

    @Override
    public EmptyIterable get(int i) {
        return INSTANCE;
    }

    private EmptyIterable() {}
}
