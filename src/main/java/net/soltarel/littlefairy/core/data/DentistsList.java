/*
 * Gson holder for Dentist rows with their start offset, total row count and a distance value.
 */
package net.soltarel.littlefairy.core.data;

import com.google.gson.annotations.SerializedName;

public class DentistsList {

    @SerializedName("offset")
    public int startPos;
    @SerializedName("count")
    public int totalRows;
    @SerializedName("distance")
    public int distance;
    @SerializedName("rows")
    public Dentist[] dentists;

}
