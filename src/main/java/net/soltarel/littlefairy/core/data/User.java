/*
 * The account user, mapped from JSON by Gson, with nested settings, voice-note and store blocks.
 * Its helpers read the nested Settings and fall back to defaults when that block or a value is
 * missing, so callers need not null-check settings themselves.
 */
package net.soltarel.littlefairy.core.data;

import com.google.gson.annotations.SerializedName;

public class User {

    @SerializedName("id")
    public int id;
    @SerializedName("uniqueid")
    public String _childUniqueID;
    @SerializedName("firstname")
    public String firstname;
    @SerializedName("email")
    public String email;
    @SerializedName("password")
    public String password;
    @SerializedName("status")
    public int pendingStatus;
    @SerializedName("datemod")
    public String dateMod;
    @SerializedName("emailConfirmed")
    public boolean emailConfirmed;
    @SerializedName("unsubscribed")
    public boolean unsubscribed;
    @SerializedName("settings")
    public Settings settings;
    @SerializedName("voiceNotes")
    public VoiceNotesSettings voiceNotesSettings;
    @SerializedName("store")
    public StoreSettings storeSettings;

    public String _deepLink;
    private static int PICTURE_SIZE = 192;

    /**
     * Return an instance of the user
     *
     * @param name first name of the user
     * @return New instance of the user
     */
    public static User getInstance(String name) {
        User user = new User();
        user.firstname = name;
        return user;
    }

    public int getPictureSize() {

        if (settings == null)
            return PICTURE_SIZE;

        // A pictureSize of 0, which is the int default when the key is missing from the JSON, also
        // falls back; for example 0 gives 192 while 256 gives 256.
        return (settings.pictureSize == 0 ? PICTURE_SIZE : settings.pictureSize);
    }

    public boolean isEmailEmpty() {
        return (email == null || email.isEmpty());
    }

    public boolean isLocationAvailable() {
        if (settings == null)
            return false;

        if (settings.markersMaxDistance == null)
            return false;

        // Location needs a distance string that is neither empty nor "0"; any other text, such as
        // "50", enables it.
        return (!settings.markersMaxDistance.equals("") && !settings.markersMaxDistance.equals("0")) ;
    }

    public boolean isTester() {
        if (settings == null) {
            return false;
        }

        return settings.tester;
    }
}
