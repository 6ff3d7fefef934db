package app.iteration;

import java.util.Iterator;

import app.lang.g0_2;

public abstract class IterableProcessor {

    /**
     * Any result of processIterator other than the suspension marker is discarded and replaced by
     * g0_2.a.
     */
    public final Object processIterable(IterableSource iterableSource, b8.e_2 continuation) {
        Object processIterator = processIterator(iterableSource.iterator(), continuation);
        // hand the suspension marker through, otherwise report completion
        return processIterator == c8.b_2.f() ? processIterator : g0_2.a;
    }

    public abstract Object processElement(Object value, b8.e_2 continuation);

    public abstract Object processIterator(Iterator iterator, b8.e_2 continuation);
}
