/*
 * Declares an abstract subclass of f_2 that adds no members.
 */
package app.collections;

public abstract class d_2 extends f_2 {}
