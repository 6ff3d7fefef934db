/*
 * Abstract class that declares no fields or methods of its own.
 */
package net.soltarel.littlefairy.core.data;

public abstract class DataSupport {

}
