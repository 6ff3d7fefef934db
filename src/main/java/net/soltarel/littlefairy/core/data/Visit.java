/*
 * Gson-mapped, Java-serializable visit record, nested in Health as extra1 and kept on Event;
 * getInstance returns an empty one with every field at its default.
 */
package net.soltarel.littlefairy.core.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Visit implements Serializable {

    @SerializedName("id")
    public long id;
    @SerializedName("uid")
    public String uid;
    @SerializedName("begin")
    public int begin;
    @SerializedName("endcounter")
    public int endcounter;
    @SerializedName("name")
    public String name;
    @SerializedName("descri")
    public String descri;
    @SerializedName("rate")
    public int rate;
    @SerializedName("calldone")
    public boolean calldone;

    public static Visit getInstance() {
        return new Visit();
    }

}
