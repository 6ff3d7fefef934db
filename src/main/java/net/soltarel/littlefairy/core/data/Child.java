package net.soltarel.littlefairy.core.data;

import com.google.gson.annotations.SerializedName;

public class Child {

    /**
     * Not mapped by SerializedName, so this flag exists only in memory and is lost on reload.
     */
    private boolean _tipShown = false;

    /**
     * la personne est une suiveuse, donc en lecture seule
     */
    public static final int CHILD_TYPE_R = 0x01;
    /**
     * la personne est liée au compte, donc en lecture/écriture
     */
    public static final int CHILD_TYPE_RW = 0x02;

    /**
     * Values for pendingStatus that mark a pending local delete or a new or updated record.
     */
    public static final int STATUS_DELETED = -1;
    public static final int STATUS_NEWORUPD = 1;

    @SerializedName("id")
    public long id;
    @SerializedName("uniqueid")
    public String uniqueID;
    @SerializedName("type")
    public int type;
    @SerializedName("status")
    public int pendingStatus;
    @SerializedName("remoteupd")
    public boolean _remoteUpd;
    @SerializedName("name")
    public String name;
    @SerializedName("email")
    public String email;
    @SerializedName("birthdate")
    public String birthDate;
    @SerializedName("birthtime")
    public String birthTime;
    @SerializedName("gender")
    public int gender;
    @SerializedName("height")
    public int height;
    @SerializedName("weight")
    public int weight;
    @SerializedName("showerupted")
    public int showErupted;
    @SerializedName("datemod")
    public String dateMod;


    /**
     * Return an instance of the child item
     *
     * @param name   name of the child
     * @param gender type of gender [f,m,u]
     * @return New instance of the child
     */
    public static Child getInstance(String name, GenderType gender) {
        // The id 0 marks a child that has not been stored yet; showErupted 1 shows erupted teeth
        // by default.
        Child child = new Child();
        child.id = 0;
        child.name = name;
        child.gender = gender.getValue();
        child.showErupted = 1;
        return child;
    }

    /**
     * Return an instance of the child item with a birth date
     *
     * @param name      name of the child
     * @param birthdate birth date of the child
     * @param gender    type of gender [f,m,u]
     * @return New instance of the child
     */
    public static Child getInstance(String name, String birthdate, GenderType gender) {
        Child child = new Child();
        child.id = 0;
        child.name = name;
        child.birthDate = birthdate;
        child.gender = gender.getValue();
        child.showErupted = 1;
        return child;
    }

    /**
     * Get GenderType from int value
     *
     * @return GenderType enum
     */
    public GenderType getGenderType() {
        // Any gender value other than 1 or 2, including 0 and unknown values, falls back to
        // UNDEFINDED.
        if (isFemale()) {
            return GenderType.FEMALE;
        } else if (isMale()) {
            return GenderType.MALE;
        } else {
            return GenderType.UNDEFINDED;
        }
    }

    public boolean isFemale() {
        return (gender == GenderType.FEMALE.getValue());
    }

    /**
     * Only an exact match counts; a type other than 1 or 2 is neither a follower nor mine.
     */
    public boolean isFollower() {
        return (type == CHILD_TYPE_R);
    }

    public boolean isMale() {
        return (gender == GenderType.MALE.getValue());
    }

    public boolean isMine() {
        return (type == CHILD_TYPE_RW);
    }

    /**
     * isTeethEruptedToShow and showLostTeethOnly test 1 and 0 only, so any other value makes both
     * false.
     */
    public boolean isTeethEruptedToShow() {
        return (showErupted == 1);
    }

    public boolean isTipShown() {
        return _tipShown;
    }

    /**
     * An empty string counts as missing, just like null.
     */
    public boolean isValidBirthDate() {
        return (birthDate != null && !birthDate.equals(""));
    }

    public boolean isValidBirthTime() {
        return (birthTime != null && !birthTime.equals(""));
    }

    public boolean isValidUniqueID() {
        return (uniqueID != null && !uniqueID.isEmpty());
    }

    public void setTipShown(boolean tipShown) {
        _tipShown = tipShown;
    }

    public boolean showLostTeethOnly() {
        return (showErupted == 0);
    }

    /**
     * These values are what is stored in the gender field and must stay stable.
     */
    public enum GenderType {
        UNDEFINDED(0),
        MALE(1),
        FEMALE(2);

        private int value;

        GenderType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
