package app.iteration;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public abstract class IterableProcessor {

    /**
     * Any result of processIterator other than the suspension marker is discarded and replaced by
     * Unit.INSTANCE.
     */
    public final Object processIterable(IterableSource iterableSource, Continuation continuation) {
        Object processIterator = processIterator(iterableSource.iterator(), continuation);
        // hand the suspension marker through, otherwise report completion
        return processIterator == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? processIterator : Unit.INSTANCE;
    }

    public abstract Object processElement(Object value, Continuation continuation);

    public abstract Object processIterator(Iterator iterator, Continuation continuation);
}
