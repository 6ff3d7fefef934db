/*
 * Decides from the IAB TCF strings in the default SharedPreferences whether ads, and personalized
 * ads, may be shown. Each public check reads four strings and derives two vendor flags from
 * position 755. It then requires consent for a fixed set of purposes, and accepts consent or
 * legitimate interest for purposes 2, 7, 9 and 10. resetConsent clears the stored consent in both
 * the consent platform and the session.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import app.comics.Session;
import app.consent.ConsentPlatform;

public class ConsentChecker {

    /**
     * Created on the first getInstance call. The constructor is public, so separate instances can
     * also exist.
     */
    private static ConsentChecker instance = null;

    public ConsentChecker() {
    }

    public static ConsentChecker getInstance() {
        if (instance == null) {
            instance = new ConsentChecker();
        }

        return instance;
    }

    /**
     * Treats purpose as a 1-based character position where only '1' counts. With "1101", purpose 2
     * reads index 1 and yields true, purpose 3 yields false, and purpose 5 lies past the end and
     * yields false. A null or empty string gives false.
     */
    private boolean isPurposeAllowed(String purposeConsents, int purpose) {
        if (purposeConsents == null) return false;

        if (purposeConsents.length() >= purpose) {
            return purposeConsents.charAt(purpose - 1) == '1';
        }

        return false;
    }

    /**
     * Stops at the first purpose not marked '1' and returns false. Only when every purpose passes
     * does the vendor consent flag decide the result.
     */
    private boolean checkPurposes(List<Integer> purposes, String purposeConsents, boolean hasPurposeConsent) {
        for (Integer purpose : purposes) {
            if (!isPurposeAllowed(purposeConsents, purpose)) {
                AppLogger.warn("AdmobUtils", "ads: consent denied for purpose: " + purpose);
                return false;
            }
        }

        return hasPurposeConsent;
    }

    /**
     * A purpose passes through legitimate interest backed by the vendor legitimate-interest flag,
     * or through consent backed by the vendor consent flag. For example, purpose 7 with '0' in
     * consents and '1' in legitimate interests passes only when the vendor legitimate-interest
     * flag is true.
     */
    private boolean checkLegitimateInterests(List<Integer> purposes, String purposeConsents, String purposeLegitimateInterests, boolean hasPurposeConsent, boolean hasPurposeLegitimateInterest) {
        for (Integer purpose : purposes) {
            boolean hasLegitimateInterest = isPurposeAllowed(purposeLegitimateInterests, purpose) && hasPurposeLegitimateInterest;
            boolean hasConsent = isPurposeAllowed(purposeConsents, purpose) && hasPurposeConsent;

            if (!hasLegitimateInterest && !hasConsent) {
                AppLogger.warn("AdmobUtils", "ads: consent or legitimate interest denied for: " + purpose);
                return false;
            }
        }

        return true;
    }

    public boolean hasAdsConsent(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // A missing key defaults to an empty string, which fails every position check, so a device
        // with no stored TCF data gets false.
        String purposeConsents = preferences.getString("IABTCF_PurposeConsents", "");
        String vendorConsents = preferences.getString("IABTCF_VendorConsents", "");
        String vendorLegitimateInterests = preferences.getString("IABTCF_VendorLegitimateInterests", "");
        String purposeLegitimateInterests = preferences.getString("IABTCF_PurposeLegitimateInterests", "");

        // vendor 755 in the TCF vendor strings
        boolean hasGoogleVendorConsent = isPurposeAllowed(vendorConsents, 755);
        // True only for a string of at least 755 characters with '1' at index 754.
        boolean hasGoogleVendorLegitimateInterest = isPurposeAllowed(vendorLegitimateInterests, 755);

        // TCF purposes that need consent
        List<Integer> purposes = new ArrayList<>();
        purposes.add(1);

        // Purpose 1 needs explicit consent and the vendor consent flag; legitimate interest does
        // not count here.
        boolean allowed = checkPurposes(purposes, purposeConsents, hasGoogleVendorConsent);

        if (!allowed) { return false; }

        // TCF purposes that accept consent or legitimate interest
        List<Integer> legitimateInterestPurposes = new ArrayList<>();
        legitimateInterestPurposes.add(2);
        legitimateInterestPurposes.add(7);
        legitimateInterestPurposes.add(9);
        legitimateInterestPurposes.add(10);

        return checkLegitimateInterests(legitimateInterestPurposes, purposeConsents, purposeLegitimateInterests, hasGoogleVendorConsent, hasGoogleVendorLegitimateInterest);
    }

    public boolean hasPersonalizedAdsConsent(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String purposeConsents = preferences.getString("IABTCF_PurposeConsents", "");
        String vendorConsents = preferences.getString("IABTCF_VendorConsents", "");
        String vendorLegitimateInterests = preferences.getString("IABTCF_VendorLegitimateInterests", "");
        String purposeLegitimateInterests = preferences.getString("IABTCF_PurposeLegitimateInterests", "");

        // vendor 755 in the TCF vendor strings
        boolean hasGoogleVendorConsent = isPurposeAllowed(vendorConsents, 755);
        boolean hasGoogleVendorLegitimateInterest = isPurposeAllowed(vendorLegitimateInterests, 755);

        // TCF purposes that need consent
        List<Integer> purposes = new ArrayList<>();
        purposes.add(1);
        // Unlike hasAdsConsent, purposes 3 and 4 also need explicit consent, in addition to
        // purpose 1.
        purposes.add(3);
        purposes.add(4);

        boolean allowed = checkPurposes(purposes, purposeConsents, hasGoogleVendorConsent);

        if (!allowed) { return false; }

        // TCF purposes that accept consent or legitimate interest
        List<Integer> legitimateInterestPurposes = new ArrayList<>();
        legitimateInterestPurposes.add(2);
        legitimateInterestPurposes.add(7);
        legitimateInterestPurposes.add(9);
        legitimateInterestPurposes.add(10);

        return checkLegitimateInterests(legitimateInterestPurposes, purposeConsents, purposeLegitimateInterests, hasGoogleVendorConsent, hasGoogleVendorLegitimateInterest);
    }

    public void resetConsent(Context context) {
        // Resets the consent platform's stored state first, then clears the session's copy.
        ConsentPlatform.getConsentInformation(context).reset();
        Session.getInstance().clearAdmobConsent();
        AppLogger.info("AdmobUtils", "ads: reset consent status");
    }
}
