/*
 * A shared empty sequence whose iterator yields nothing and whose get returns the same singleton
 * for any index, without bounds checks.
 */
package app.iteration;

import java.util.Iterator;

import kotlin.collections.EmptyIterator;

final class EmptyIterable
        implements IterableSource, IndexedIterable {

    public static final EmptyIterable INSTANCE = new EmptyIterable();

    @Override
    public Iterator iterator() {
        return EmptyIterator.INSTANCE;
    }

    @Override
    public EmptyIterable get(int i) {
        return INSTANCE;
    }

    private EmptyIterable() {}
}
