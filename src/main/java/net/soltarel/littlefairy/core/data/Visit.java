package net.soltarel.littlefairy.core.data;

import h7.c_2;

import java.io.Serializable;

/**
 * Data of a visit to a professional, linked to a Health record through extra1.
 */
public class Visit implements Serializable {

    @c_2("id")
    public long id;
    @c_2("uid")
    public String uid;
    @c_2("begin")
    public int begin;
    @c_2("endcounter")
    public int endcounter;
    @c_2("name")
    public String name;
    @c_2("descri")
    public String descri;
    @c_2("rate")
    public int rate;
    @c_2("calldone")
    public boolean calldone;

    public static Visit getInstance() {
        return new Visit();
    }

}
