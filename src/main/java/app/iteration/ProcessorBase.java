/*
 * An abstract ProcessorCore subclass that declares nothing of its own.
 */
package app.iteration;

public abstract class ProcessorBase extends ProcessorCore {}
