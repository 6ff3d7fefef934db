/*
 * Holds one tooth record for a child: eruption and loss ranges plus mapped dates, comments, money
 * and sync fields. isErupted and isLost decide the tooth's state only from whether the matching
 * date is set.
 */
package net.soltarel.littlefairy.core.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Only fields marked with SerializedName are mapped; the eruption and loss ranges, description and name are
 * not.
 */
public class Tooth implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java-serialized Tooth objects readable for as long as the
     * class stays compatible.
     */
    private static final long serialVersionUID = 1L;
    public int eruptionMin;
    public int eruptionMax;
    public String eruptionTime;
    public int lossMin;
    public int lossMax;
    public String lossTime;

    @SerializedName("id")
    public long id;
    @SerializedName("childid")
    public long _childID;
    @SerializedName("uniqueid")
    public String _childUniqueID;
    @SerializedName("toothid")
    public long toothID;
    @SerializedName("erupted")
    public String eruptedDate;
    @SerializedName("eruptedtxt")
    public String eruptedComment;
    @SerializedName("lost")
    public String lostDate;
    @SerializedName("losttxt")
    public String lostComment;
    @SerializedName("money")
    public String money;
    @SerializedName("status")
    public int pendingStatus;
    @SerializedName("remoteupd")
    public boolean _remoteUpd;
    @SerializedName("datemod")
    public String dateMod;

    public String description;

    public String name;

    /**
     * Treats null, the empty string and the all-zero timestamp as no date, so a tooth whose
     * lostDate holds that zero timestamp reports isLost() as false.
     */
    public static boolean isValidDate(String d) {
        return (d != null && !d.equals("") && !d.equals("0000-00-00 00:00:00"));
    }

    public boolean isErupted() {
        return isValidDate(eruptedDate);
    }

    public boolean isLost() {
        return isValidDate(lostDate);
    }
}
