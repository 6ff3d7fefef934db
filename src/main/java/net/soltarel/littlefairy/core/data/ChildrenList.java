/*
 * Gson holder pairing a total row count with an array of Child rows.
 */
package net.soltarel.littlefairy.core.data;

import com.google.gson.annotations.SerializedName;

public class ChildrenList {

    @SerializedName("count")
    public int totalRows;
    @SerializedName("rows")
    public Child[] children;

}
