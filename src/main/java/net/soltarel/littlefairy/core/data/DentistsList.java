package net.soltarel.littlefairy.core.data;

import h7.c_2;

/**
 * One page of professionals, with its offset, total count and the search distance.
 */
public class DentistsList {

    @c_2("offset")
    public int startPos;
    @c_2("count")
    public int totalRows;
    @c_2("distance")
    public int distance;
    @c_2("rows")
    public Dentist[] dentists;

}
