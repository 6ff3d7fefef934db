/*
 * Declares one call that takes an attribute map, two Function2 callbacks and a Continuation, and
 * returns Object.
 */
package app.di.factory;

import app.coroutines.Continuation;
import app.functions.Function2;

import java.util.Map;

public interface Invocable {
    Object invoke(Map attributes, Function2 state,
                  Function2 listener, Continuation continuation);
}
