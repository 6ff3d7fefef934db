package net.soltarel.littlefairy.core.data;

import h7.c_2;

/**
 * Pictures with a total row count.
 */
public class PicturesList {

    @c_2("count")
    public int totalRows;
    @c_2("rows")
    public Picture[] pictures;

}
