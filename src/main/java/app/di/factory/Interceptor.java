/*
 * Declares an interceptor with option, timeout and permission getters and a Continuation-based
 * execute step.
 */
package app.di.factory;

import app.coroutines.Continuation;
import app.lang.Unit;
import app.time.Duration;

public abstract interface  Interceptor {
    public abstract Duration getOptions();
    public abstract Double getTimeout();
    public abstract Boolean isAllowed();
    public abstract Object execute(Continuation continuation);
    abstract class DefaultInterceptor {
        /**
         * Ignores both arguments and returns Unit.INSTANCE.
         */
        public static Object executeDefault(Interceptor interceptor, Continuation continuation) {
            return Unit.INSTANCE;

        }

    }
}
