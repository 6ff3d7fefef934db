package net.soltarel.littlefairy.core.data;

import h7.c_2;

/**
 * Account data of the user, including settings for the server, voice notes and the store.
 */
public class User {

    @c_2("id")
    public int id;
    @c_2("uniqueid")
    public String _childUniqueID;
    @c_2("firstname")
    public String firstname;
    @c_2("email")
    public String email;
    @c_2("password")
    public String password;
    @c_2("status")
    public int pendingStatus;
    @c_2("datemod")
    public String dateMod;
    @c_2("emailConfirmed")
    public boolean emailConfirmed;
    @c_2("unsubscribed")
    public boolean unsubscribed;
    @c_2("settings")
    public Settings settings;
    @c_2("voiceNotes")
    public VoiceNotesSettings voiceNotesSettings;
    @c_2("store")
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

    /**
     * Falls back to 192 when there are no settings or pictureSize is 0.
     */
    public int getPictureSize() {

        if (settings == null)
            return PICTURE_SIZE;

        return (settings.pictureSize == 0 ? PICTURE_SIZE : settings.pictureSize);
    }

    public boolean isEmailEmpty() {
        return (email == null || email.isEmpty());
    }

    /**
     * Location counts as available only when the max distance is set and is neither "" nor "0".
     */
    public boolean isLocationAvailable() {
        if (settings == null)
            return false;

        if (settings.markersMaxDistance == null)
            return false;

        return (!settings.markersMaxDistance.equals("") && !settings.markersMaxDistance.equals("0")) ;
    }

    public boolean isTester() {
        if (settings == null) {
            return false;
        }

        return settings.tester;
    }
}
