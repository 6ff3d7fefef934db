/*
 * Gson holder pairing a total row count with an array of Picture rows.
 */
package net.soltarel.littlefairy.core.data;

import com.google.gson.annotations.SerializedName;

public class PicturesList {

    @SerializedName("count")
    public int totalRows;
    @SerializedName("rows")
    public Picture[] pictures;

}
