package net.soltarel.littlefairy.core.data;

import h7.c_2;

import java.io.Serializable;

/**
 * Health record whose extra fields hold the visit, the professional and a response text.
 */
public class Health implements Serializable {

    @c_2("type")
    public int type;
    @c_2("date")
    public String date;
    @c_2("text")
    public String text;
    /**
     * Visit pro description
     */
    @c_2("extra1")
    public Visit extra1;
    /**
     * Professional information
     */
    @c_2("extra2")
    public Dentist extra2;
    /**
     * Extra data Visit Response
     */
    @c_2("extra3")
    public String extra3;

    /**
     * Return an instance of the item
     *
     * @param type the type of the object
     * @return New instance of the item
     */
    public static Health getInstance(int type) {
        Health item = new Health(type);
        return item;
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
