package net.soltarel.littlefairy.core.data;

import h7.c_2;

/**
 * One page of purchases with offset and total count.
 */
public class PurchaseList {

    @c_2("offset")
    public int startPos;
    @c_2("count")
    public int totalRows;
    @c_2("rows")
    public PurchaseItem[] purchases;

}
