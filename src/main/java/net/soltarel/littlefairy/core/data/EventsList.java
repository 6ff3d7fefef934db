/*
 * Gson holder for Event rows together with their start offset and total count.
 */
package net.soltarel.littlefairy.core.data;

import com.google.gson.annotations.SerializedName;

public class EventsList {

    @SerializedName("offset")
    public int startPos;
    @SerializedName("count")
    public int totalRows;
    @SerializedName("rows")
    public Event[] events;

}
