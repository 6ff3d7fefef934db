/*
 * Forwards an uncaught throwable to a pre-handler that Thread exposes through a public static
 * no-argument method. This happens only on API levels 26 and 27; on any other level
 * uncaughtException does nothing. The method is found by reflection once and cached in
 * _preHandler, so later crashes skip the lookup. The constructor passes ExceptionHandler.KEY to
 * the ContextElement superclass.
 */
package app.crash;

import app.context.ContextElement;
import app.context.ExecutionContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;

import app.async.ExceptionHandler;

public final class ThreadExceptionHandler extends ContextElement implements ExceptionHandler {
    // Holds this until the pre-handler lookup has been done, then the found method or null
    private volatile Object _preHandler = this;

    public ThreadExceptionHandler() {
        super(ExceptionHandler.KEY);
    }

    /**
     * Returns the cached lookup result, or does the lookup on the first call. Any failure, such as
     * a missing method or a security error, is swallowed and null is cached, so the lookup is
     * never retried. A method that exists but is not both public and static is also cached as
     * null. Two threads can race through the lookup, but both store the same outcome.
     */
    private final java.lang.reflect.Method getPreHandler() {
        Object result = _preHandler;
        if (result != this) {
            return (java.lang.reflect.Method) result;
        } else {
            java.lang.reflect.Method method = null;
            try {
                java.lang.reflect.Method preHandlerMethod = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
                int modifierFlags = preHandlerMethod.getModifiers();
                if (Modifier.isPublic(modifierFlags) && Modifier.isStatic(modifierFlags)) {
                    method = preHandlerMethod;
                }
            } catch (Throwable ignored) {}
            _preHandler = method;
            return method;
        }
    }


    @Override
    public void uncaughtException(ExecutionContext context, Throwable throwable) throws IllegalAccessException, InvocationTargetException {
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        // API 26 and 27 pass this check; for example, 25 fails the first test and 28 fails the
        // second, so nothing is forwarded on those levels.
        boolean isCrashReportingOnOlderDevices = 26 <= sdkVersion && sdkVersion < 28;
        if (isCrashReportingOnOlderDevices) {
            java.lang.reflect.Method preHandlerMethod = getPreHandler();
            Object preHandlerResult = null;

            if(preHandlerMethod != null) {
                // The method is static, so the receiver is null. An IllegalAccessException or
                // InvocationTargetException from this call propagates out of uncaughtException.
                preHandlerResult = preHandlerMethod.invoke(null);
            }
            Thread.UncaughtExceptionHandler preHandler = null;

            // A null result or one that is not a handler leaves preHandler null, and the throwable
            // is not forwarded.
            if(preHandlerResult instanceof Thread.UncaughtExceptionHandler) {
                preHandler = (Thread.UncaughtExceptionHandler) preHandlerResult;
            }

            if(preHandler != null) {
                preHandler.uncaughtException(Thread.currentThread(), throwable);
            }
        }
    }

}
