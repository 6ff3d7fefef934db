/*
 * Wraps a PreferenceStore in one lazily created Session that persists user, onboarding, search
 * quota, ad consent, remote config and deeplink state under fixed keys. Getters read the store and
 * setters write it, so the only other state is the store reference. The daily search quota is
 * checked or rolled over by updateSearchDay and counted by incrementCounterSearchDay. Consent goes
 * from recordAdmobConsentShown through resetAdmobConsentIfExpired to markAdmobConsentObtained or
 * clearAdmobConsent.
 */
package app.comics;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.util.PreferenceStore;

import java.util.Calendar;

public class Session {

    private PreferenceStore prefs = null;

    private static Session instance = null;

    /**
     * The first call builds the Session, which fetches PreferenceStore.getInstance; later calls
     * return that same object.
     */
    public static Session getInstance() {

        if (instance == null) {
            instance = new Session();
        }

        return instance;
    }

    private void resetTeethStatus() {

        prefs.putInt2("TeethStatusClicked", 0);
    }

    /**
     * resetAdmobConsentIfExpired measures its one-day window from the timestamp written here.
     */
    public void recordAdmobConsentShown() {

        prefs.putInt2("AdmobConsentCounter", 1);
        prefs.putLong2("AdmobConsentTimestamp", System.currentTimeMillis());
    }

    /**
     * Stores the invitation as a JSON string; getDeeplinkData parses it back.
     */
    public void setDeeplinkData(Invitation deeplinkData) {

        Gson serializer = new Gson();
        prefs.putString2("DeeplinkData", serializer.toJson(deeplinkData));
    }

    public void setFollowerLogin(String followerLogin) {

        prefs.putString2("FollowerLogin", followerLogin);
    }

    /**
     * Counts up to 2 and stops: 0 becomes 1, 1 becomes 2, and 2 stays 2, the point at which
     * isTeethStatusClickedTwice turns true.
     */
    public void incrementTeethStatusClicked() {

        int counter = prefs.getInt("TeethStatusClicked");

        if (counter < 2) {
            prefs.putInt2("TeethStatusClicked", ++counter);
        }
    }

    public void setOnboardingComplete(boolean complete) {

        prefs.putBoolean2("OnboardingComplete", complete);
    }

    public void setRemoteConfigFabAnimHome(boolean remoteConfigFabAnimHome) {

        prefs.putBoolean2("RemoteConfigFabAnimHome", remoteConfigFabAnimHome);
    }

    public void setRemoteConfigFabTimelineHome(boolean remoteConfigFabTimelineHome) {

        prefs.putBoolean2("RemoteConfigFabTimelineHome", remoteConfigFabTimelineHome);
    }

    public void setRemoteConfigProfSearchReward(boolean remoteConfigProfSearchReward) {

        prefs.putBoolean2("RemoteConfigProfSearchReward", remoteConfigProfSearchReward);
    }

    public void unlockUnlimitedSearches() {

        prefs.putBoolean2("UnlimitedSearchesUnlocked", true);
    }

    public void setFirstname(String firstname) {

        prefs.putString2("Firstname", firstname);
    }

    public void setLogin(String login) {

        prefs.putString2("Login", login);
    }

    public void setWelcomeComplete(boolean complete) {

        prefs.putBoolean2("WelcomeComplete", complete);
    }

    private Session() {

        prefs = PreferenceStore.getInstance();
    }

    public long getAdmobConsentTimestamp() {

        return prefs.getLong("AdmobConsentTimestamp");
    }

    public Invitation getDeeplinkData() {

        Gson serializer = new Gson();

        Invitation invitation = null;

        // Malformed stored JSON yields an invitation with every field null instead of an
        // exception.
        try {
            invitation = serializer.fromJson(prefs.getString("DeeplinkData"), Invitation.class);
        } catch (JsonSyntaxException e) {

            invitation = Invitation.createEmpty();
        }

        return invitation;
    }

    public String getFollowerLogin() {

        return prefs.getString("FollowerLogin");
    }

    public String getFirstname() {

        return prefs.getString("Firstname");
    }

    public String getLogin() {

        return prefs.getString("Login");
    }

    public boolean isAdmobConsentObtained() {

        return prefs.getBoolean("AdmobConsentObtained");
    }

    public boolean isUnlimitedSearchesUnlocked() {

        return prefs.getBoolean("UnlimitedSearchesUnlocked");
    }

    /**
     * Nothing in the app buys premium, so this stays false unless the preference is set.
     */
    public boolean isPremium() {

        return prefs.getBoolean("Premium");
    }

    /**
     * updateSearchDay only reads this count, so each search must be counted here.
     */
    public void incrementCounterSearchDay() {

        long counter = prefs.getLong("CounterSearchDay");
        prefs.putLong2("CounterSearchDay", ++counter);
    }

    public boolean isAdmobConsentCounterSet() {

        int counter = prefs.getInt("AdmobConsentCounter");
        return counter == 1;
    }

    /**
     * Returns true when the consent prompt may be shown again. A counter other than 1 is written
     * as 0 and gives true. Otherwise, shown at time T and checked at T plus 90,000,000 ms, the gap
     * exceeds 86,400,000, so the counter resets and true is returned; at T plus one hour it
     * returns false.
     */
    public boolean resetAdmobConsentIfExpired() {

        if (!isAdmobConsentCounterSet()) {
            prefs.putInt2("AdmobConsentCounter", 0);
            return true;
        }

        long timestamp = prefs.getLong("AdmobConsentTimestamp");
        long now = System.currentTimeMillis();

        // one day in milliseconds
        long distance = 86400000L;
        if (now - timestamp > distance) {
            prefs.putInt2("AdmobConsentCounter", 0);
            return true;
        }

        return false;
    }

    /**
     * Returns whether a search is allowed today. A day of year differing from the stored one
     * starts a new day: unlimited searches are locked again, the count becomes 1 and true is
     * returned. On the same day, counts up to 2 pass and 3 fails.
     */
    public boolean updateSearchDay() {

        String prevDay = prefs.getString("LastSearchDay");
        String currentDay = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_YEAR));

        if (!prevDay.equals(currentDay)) {
            prefs.putBoolean2("UnlimitedSearchesUnlocked", false);
            prefs.putLong2("CounterSearchDay", 1);
            prefs.putString2("LastSearchDay", currentDay);
            return true;
        }

        long counter = prefs.getLong("CounterSearchDay");
        return counter <= 2;
    }

    public boolean isTeethStatusClickedTwice() {

        return prefs.getInt("TeethStatusClicked") >= 2;
    }

    public boolean isOnboardingComplete() {

        return prefs.getBoolean("OnboardingComplete");
    }

    public boolean isRemoteConfigFabAnimHome() {

        return prefs.getBoolean("RemoteConfigFabAnimHome");
    }

    public boolean isRemoteConfigFabTimelineHome() {

        return prefs.getBoolean("RemoteConfigFabTimelineHome");
    }

    public boolean isRemoteConfigProfSearchReward() {

        return prefs.getBoolean("RemoteConfigProfSearchReward");
    }

    /**
     * An empty stored first name, as clearAllUserData leaves it, counts as none.
     */
    public boolean hasFirstname() {

        return !getFirstname().isEmpty();
    }

    public boolean isWelcomeComplete() {

        return prefs.getBoolean("WelcomeComplete");
    }

    public void clearAdmobConsent() {

        prefs.remove2("AdmobConsentCounter");
        prefs.remove2("AdmobConsentTimestamp");
        prefs.remove2("AdmobConsentObtained");
    }

    /**
     * Resets welcome, onboarding, names, teeth, consent and search state; DeeplinkData, Premium
     * and the remote config flags are left as they are.
     */
    public void clearAllUserData() {

        setWelcomeComplete(false);
        setOnboardingComplete(false);
        setFirstname("");
        setLogin("");
        clearFollowerLogin();
        resetTeethStatus();
        clearAdmobConsent();
        resetSearchCounter();
    }

    public void clearDeeplinkData() {

        prefs.putString2("DeeplinkData", "");
    }

    public void clearFollowerLogin() {

        prefs.putString2("FollowerLogin", "");
    }

    /**
     * An empty LastSearchDay never equals a day-of-year string, so the next updateSearchDay starts
     * a new day with the count at 1.
     */
    public void resetSearchCounter() {

        prefs.putBoolean2("UnlimitedSearchesUnlocked", false);
        prefs.putLong2("CounterSearchDay", 0);
        prefs.putString2("LastSearchDay", "");
    }

    /**
     * Replaces the pending-prompt counter and timestamp with the flag read by
     * isAdmobConsentObtained.
     */
    public void markAdmobConsentObtained() {

        prefs.remove2("AdmobConsentCounter");
        prefs.remove2("AdmobConsentTimestamp");
        prefs.putBoolean2("AdmobConsentObtained", true);
    }
}
