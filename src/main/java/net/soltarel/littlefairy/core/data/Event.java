package net.soltarel.littlefairy.core.data;

import app.util.AppUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

/**
 * A timeline entry for a child; its type decides which of text, path or health data it uses.
 */
public class Event implements Comparable<Event>, Serializable {


    public static final int TYPE_ERROR = -1;     // Event Erreur
    public static final int TYPE_UNDEFINED = 0;  // Event Undefined
    public static final int TYPE_TIMELINE = 1;   // Event de la timeline
    public static final int TYPE_BORN = 2;       // Event de naissance [text]
    public static final int TYPE_PICTURE = 3;    // Photo [path][text]
    public static final int TYPE_COME_IN = 4;    // Event info sur dent [text]
    public static final int TYPE_FALL_OUT = 5;   // Event info sur dent [text]
    public static final int TYPE_FREE_TEXT = 6;  // Event Free text [text]
    public static final int TYPE_VOICE = 7;      // Event Audio note [path]
    public static final int TYPE_HEALTH = 8;     // Event Docteur sur event [Health]
    public static final int TYPE_LENGTH = 9;     // Length of the child [text]
    public static final int TYPE_WEIGHT = 10;     // Weight of the child [text]
    public static final String AUDIO_EXTENSION = ".3gp";

    public static final int AUDIO_STATUS_NONE = 0;
    public static final int AUDIO_STATUS_RECORDING = 1;
    public static final int AUDIO_STATUS_RECORDED = 2;
    public static final int AUDIO_STATUS_LISTNENING = 3;

    /**
     * Id of database
     */
    @SerializedName("id")
    public long id;
    /**
     * Unique ID of the db line
     */
    @SerializedName("eventuid")
    public String uniqueId;
    /**
     * Date/time of the event
     */
    @SerializedName("date")
    public String date;
    /**
     * Date/time of the last modif
     */
    @SerializedName("datemod")
    public String dateMod;
    /**
     * Unique ID of the child json object
     */
    @SerializedName("uniqueid")
    public String _childUniqueID;
    /**
     * Type of the event [picture, newborn, baby event...]
     */
    @SerializedName("type")
    public int type;
    @SerializedName("status")
    public int pendingStatus;
    /**
     * Text of the notice
     */
    @SerializedName("text")
    public String text;

    /**
     * Fields that have no SerializedName mapping, such as this one, _duration, _professional and _visit, are
     * not part of the mapped data.
     */
    public int _status;

    /**
     * Path de la picture ou du fichier vocal
     */
    @SerializedName("path")
    public String path;
    @SerializedName("remoteupd")
    public boolean _remoteUpd;
    @SerializedName("remotepath")
    public String _remotePath;

    /**
     * Durée du recoring
     */
    public int _duration;

    /**
     * Professional extra data
     */
    @SerializedName("extra1")
    public String extra1;

    public Dentist _professional;
    public Visit _visit;

    /**
     * Return an Error instance of the Event
     *
     * @return New instance of the Error Event
     */
    public static Event getError() {
        return new Event(TYPE_ERROR);
    }

    /**
     * Return an instance of the event
     *
     * @param type of the event [picture, note.,]
     * @return New instance of the Event
     */
    public static Event getInstance(int type) {
        return new Event(type);
    }

    public boolean isError() {
        return type == TYPE_ERROR;
    }

    // Date comparator, most recent first
    public static Comparator<Event> EventComparator = new Comparator<Event>() {
        @Override
        public int compare(Event ev1, Event ev2) {
            return ev1.compareTo(ev2);
        }
    };

    @Override
    public int compareTo(Event ev) {

        // Both dates are parsed on every comparison, and a failed parse returns a null Date that
        // throws here.
        Date dateInOne = AppUtils.parseDateTime(this.date);
        Date dateInOther = AppUtils.parseDateTime(ev.date);

        // Equal dates compare as 0, so the sort keeps such events in the order given.
        return Long.compare(dateInOther.getTime(), dateInOne.getTime());
    }

    public Event() {
        type = TYPE_UNDEFINED;
        _status = 0;
        // New events start with a five second duration.
        _duration = 5;
        _professional = null;
        _visit = null;
    }

    public Event(int type) {
        this();
        this.type = type;
    }
}
