package app.comics;

public class Invitation {

    @h7.c_2("user_name")
    public String userName;

    @h7.c_2("email")
    public String email;

    @h7.c_2("prof_name")
    public String profName;

    /**
     * An empty userName passes, but email and profName must be non-empty; all three must be
     * non-null.
     */
    public boolean isComplete() {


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
