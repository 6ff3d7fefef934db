/*
 * Declares an empty abstract base class with no members or behaviour.
 */
package net.soltarel.littlefairy.ui.custom;

public abstract class CustomBase {
}
