/*
 * Describes one professional shown as a map marker. Gson maps it from JSON, and it moves between
 * Android components as a Parcelable. Integer constants give its type, its tag ids and a bit set
 * of user functions. writeToParcel and the private Parcel constructor must handle the same fields
 * in the same order, and CREATOR ties that constructor to the framework.
 */
package net.soltarel.littlefairy.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Dentist implements Parcelable{

    @SerializedName("id")
    public long id;
    @SerializedName("type")
    public int type;
    @SerializedName("name")
    public String name;
    @SerializedName("studio")
    public String studio;
    @SerializedName("address")
    public String address;
    @SerializedName("email")
    public String email;
    @SerializedName("emailpers")
    public String emailPersonal;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("phone")
    public String phone;
    @SerializedName("latitude")
    public float latitude;
    @SerializedName("longitude")
    public float longitude;
    @SerializedName("distance")
    public String distance;
    @SerializedName("origin")
    public int origin;
    @SerializedName("tags")
    public String tags;
    @SerializedName("functions")
    public int functions;
    @SerializedName("like")
    public int like;

    /**
     * Create a new instance of markers
     *
     * @return Dentist object
     */
    public static Dentist newInstance() {
        return new Dentist();
    }

    /**
     * Constant separator to store tags in a database and in a server
     */
    public static final String TAG_SEPARATOR = ";";

    public static final int TYPE_DENTIST = 0;
    public static final int TYPE_HYGIENIST = 1;
    public static final int TYPE_ODONTO = 2;
    public static final int TYPE_SPEECH = 3;
    public static final int TYPE_NUTRITIONIST = 4;
    public static final int TYPE_PEDIATRICIAN = 5;

    public static final int TAG_DENTIST_PEDIA = 1;
    public static final int TAG_DENTIST_IMPLA = 2;
    public static final int TAG_DENTIST_ORTHO = 3;
    public static final int TAG_DENTIST_PERIO = 4;
    public static final int TAG_DENTIST_DISAB = 5;
    public static final int TAG_DENTIST_AESTH = 6;
    public static final int TAG_DENTIST_PET = 7;
    public static final int TAG_DENTIST_YOGA = 8;

    /**
     * Aggregated value for the functions field
     * represents the user functions regarding this marker
     * if all of them are on, the value is = 15
     */
    public static final int FUNCTION_CALL = 1;
    public static final int FUNCTION_SENDEMAIL = 2;
    public static final int FUNCTION_MAP = 4;
    /**
     * The flags combine by bitwise OR and are tested with AND; for example functions = 5 (1 | 4)
     * enables calling and the map but not email or like.
     */
    public static final int FUNCTION_LIKE = 8;

    /**
     * return the name for map section
     *
     * @return the name for map section
     */
    public String getNameForMap() {
        // Falls back to studio when name is null or empty; if studio is also null, null is
        // returned.
        return (name != null && !name.isEmpty() ? name : studio);
    }

    /**
     * check if this marker has some tags assigned
     *
     * @return true if the marker has tags
     */
    public boolean hasTags() {
        // An empty string counts as no tags, the same as null.
        return (tags != null && !tags.isEmpty());
    }

    @Override
    public int describeContents() {
        // Zero: the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Field order here must match the Parcel constructor exactly, because a Parcel reads
        // values back by position. emailPersonal, avatar and origin are not written, so copies
        // rebuilt from a parcel have them null or 0.
        dest.writeLong(id);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(studio);
        dest.writeString(address);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeFloat(latitude);
        dest.writeFloat(longitude);
        dest.writeString(distance);
        dest.writeInt(functions);
        dest.writeInt(like);
        dest.writeString(tags);
    }

    /**
     * Public no-argument constructor used by newInstance and usable by Gson; every field starts at
     * its Java default.
     */
    public Dentist() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; reordering either side shifts
     * every later value.
     */
    private Dentist(Parcel in) {
        id = in.readLong();
        type = in.readInt();
        name = in.readString();
        studio = in.readString();
        address = in.readString();
        phone = in.readString();
        email = in.readString();
        latitude = in.readFloat();
        longitude = in.readFloat();
        distance = in.readString();
        functions = in.readInt();
        like = in.readInt();
        tags = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR field; the framework calls it to rebuild single
     * instances and arrays.
     */
    public static final Parcelable.Creator<Dentist> CREATOR
            = new Parcelable.Creator<Dentist>() {
        public Dentist createFromParcel(Parcel in) {
            return new Dentist(in);
        }

        public Dentist[] newArray(int size) {
            return new Dentist[size];
        }
    };
}
