package net.soltarel.littlefairy.core.data;

import h7.c_2;

/**
 * One page of children with the total row count.
 */
public class ChildrenList {

    @c_2("count")
    public int totalRows;
    @c_2("rows")
    public Child[] children;

}
