package net.soltarel.littlefairy.core.data;

import h7.c_2;

import java.io.Serializable;

/**
 * Only fields marked with c_2 are mapped; the eruption and loss ranges, description and name are
 * not.
 */
public class Tooth implements Serializable {

    private static final long serialVersionUID = 1L;
    public int eruptionMin;
    public int eruptionMax;
    public String eruptionTime;
    public int lossMin;
    public int lossMax;
    public String lossTime;

    @c_2("id")
    public long id;
    @c_2("childid")
    public long _childID;
    @c_2("uniqueid")
    public String _childUniqueID;
    @c_2("toothid")
    public long toothID;
    @c_2("erupted")
    public String eruptedDate;
    @c_2("eruptedtxt")
    public String eruptedComment;
    @c_2("lost")
    public String lostDate;
    @c_2("losttxt")
    public String lostComment;
    @c_2("money")
    public String money;
    @c_2("status")
    public int pendingStatus;
    @c_2("remoteupd")
    public boolean _remoteUpd;
    @c_2("datemod")
    public String dateMod;

    public String description;

    public String name;

    /**
     * Null, an empty string and the all-zero datetime all count as not set.
     */
    public static boolean isValidDate(String d) {
        return (d != null && !d.equals("") && !d.equals("0000-00-00 00:00:00"));
    }

    /**
     * A tooth counts as erupted or lost only when the matching date passes isValidDate.
     */
    public boolean isErupted() {
        return isValidDate(eruptedDate);
    }

    public boolean isLost() {
        return isValidDate(lostDate);
    }
}
