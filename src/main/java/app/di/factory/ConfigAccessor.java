/*
 * Declares reads of typed configuration values and an enabled flag, plus a session fetch that
 * takes a SessionConfig and a Continuation.
 */
package app.di.factory;

import app.coroutines.Continuation;

public abstract interface  ConfigAccessor {


    public abstract Integer getIntValue();

    public abstract Boolean getBooleanValue();
    public abstract boolean isEnabled();

   public abstract Object fetchSession(SessionConfig struct, Continuation cont);
    public abstract Double getDoubleValue();

}
