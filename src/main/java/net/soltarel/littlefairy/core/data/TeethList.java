/*
 * Gson holder for Tooth rows together with their total count and start offset.
 */
package net.soltarel.littlefairy.core.data;

import com.google.gson.annotations.SerializedName;

public class TeethList {

    @SerializedName("count")
    public int totalRows;
    @SerializedName("offset")
    public int startPos;
    @SerializedName("rows")
    public Tooth[] teeth;

}
