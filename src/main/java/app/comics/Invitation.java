/*
 * Holds invitation fields that Gson maps from the JSON keys user_name, email and prof_name, and
 * reports whether they are filled in.
 */
package app.comics;

public class Invitation {

    @com.google.gson.annotations.SerializedName("user_name")
    public String userName;

    @com.google.gson.annotations.SerializedName("email")
    public String email;

    @com.google.gson.annotations.SerializedName("prof_name")
    public String profName;

    public boolean isComplete() {


        // Email and profName must be non-empty, while userName only has to be non-null, so an
        // empty userName still counts as complete.
        if (email == null || email.isEmpty()) return false;
        if (userName == null) return false;
        if (profName == null || profName.isEmpty()) return false;

        return true;
    }

    public static Invitation createEmpty() {

        Invitation invitation = new Invitation();
        invitation.email = null;
        invitation.userName = null;
        invitation.profName = null;

        return invitation;
    }
}
