package net.soltarel.littlefairy.core.data;

import com.google.gson.annotations.SerializedName;

/**
 * Picture record that links to a child through its unique id.
 */
public class Picture {

    public static final int PICTURE_PROFILE = 1;
    public static final String PICTURE_EXTENSION = ".jpg";

    @SerializedName("id")
    public long id;
    @SerializedName("uniqueid")
    public String _childUniqueID;
    @SerializedName("picuid")
    public String uniqueId;
    @SerializedName("date")
    public String date;
    @SerializedName("datemod")
    public String dateMod;
    @SerializedName("remoteupd")
    public boolean _remoteUpd;
    @SerializedName("remotepath")
    public String _remotePath;
    @SerializedName("status")
    public int pendingStatus;
    /**
     * Type of the picture [main, event]
     */
    @SerializedName("type")
    public int type;

    /**
     * Label of the picture
     */
    public String _label;

    @SerializedName("name")
    public String name;
    @SerializedName("path")
    public String path;
    @SerializedName("main")
    public boolean main;
    /**
     * Id of the child that owns the picture
     */
    public long _childID;
    /**
     * Id of the tooth of the event in the picture
     */
    public long _toothID;

}
