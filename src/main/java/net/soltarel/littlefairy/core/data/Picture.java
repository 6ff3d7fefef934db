package net.soltarel.littlefairy.core.data;

import h7.c_2;

/**
 * Picture record that links to a child through its unique id.
 */
public class Picture {

    public static final int PICTURE_PROFILE = 1;
    public static final String PICTURE_EXTENSION = ".jpg";

    @c_2("id")
    public long id;
    @c_2("uniqueid")
    public String _childUniqueID;
    @c_2("picuid")
    public String uniqueId;
    @c_2("date")
    public String date;
    @c_2("datemod")
    public String dateMod;
    @c_2("remoteupd")
    public boolean _remoteUpd;
    @c_2("remotepath")
    public String _remotePath;
    @c_2("status")
    public int pendingStatus;
    /**
     * Type of the picture [main, event]
     */
    @c_2("type")
    public int type;

    /**
     * Label of the picture
     */
    public String _label;

    @c_2("name")
    public String name;
    @c_2("path")
    public String path;
    @c_2("main")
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
