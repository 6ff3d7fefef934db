/*
 * Abstract type that adds nothing to BaseLazy; subclasses inherit its behaviour.
 */
package app.lang;

public abstract class AbstractLazy extends BaseLazy {

}
