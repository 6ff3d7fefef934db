package net.soltarel.littlefairy.core.data;

import h7.c_2;

/**
 * One page of health records with offset and total count.
 */
public class HealthList {

    @c_2("offset")
    public int startPos;
    @c_2("count")
    public int totalRows;
    @c_2("rows")
    public Health[] health;

}
