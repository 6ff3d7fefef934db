package net.soltarel.littlefairy.core.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Health record whose extra fields hold the visit, the professional and a response text.
 */
public class Health implements Serializable {

    @SerializedName("type")
    public int type;
    @SerializedName("date")
    public String date;
    @SerializedName("text")
    public String text;
    /**
     * Visit pro description
     */
    @SerializedName("extra1")
    public Visit extra1;
    /**
     * Professional information
     */
    @SerializedName("extra2")
    public Dentist extra2;
    /**
     * Extra data Visit Response
     */
    @SerializedName("extra3")
    public String extra3;

    /**
     * Return an instance of the item
     *
     * @param type the type of the object
     * @return New instance of the item
     */
    public static Health getInstance(int type) {
        return new Health(type);
    }

    /**
     * Constructor and initialisation of the object
     *
     * @param type type of the object
     */
    public Health(int type) {
        this.type = type;
    }

    /**
     * Type 0 is used when no type is given.
     */
    public Health() {
        type = 0;
    }
}
