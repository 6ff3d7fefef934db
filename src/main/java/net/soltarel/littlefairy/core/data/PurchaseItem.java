package net.soltarel.littlefairy.core.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A purchase record that keeps the product id, token and order id.
 */
public class PurchaseItem {

    public static final String RewardedAudioNote = "RewardedAudioNote";

    @SerializedName("id")
    public long id;
    @SerializedName("purchaseuid")
    public String uniqueId;
    @SerializedName("datemod")
    public String dateMod;
    @SerializedName("status")
    public int pendingStatus;
    @SerializedName("productid")
    public String skuID; // Product Id
    /**
     * Token and order id start as empty strings rather than null.
     */
    @SerializedName("token")
    public String purchaseToken = ""; // Purchase Token
    @SerializedName("orderid")
    public String orderID = "";       // In-App Billing
    @SerializedName("remoteupd")
    public boolean _remoteUpd;

    public long purchaseTime;

    /**
     * Transform a list in a string
     *
     * @param list list of string to transform
     * @return A string with comma separated items
     */
    public static String toString(ArrayList<String> list) {

        // Joins items with commas, for example [a, b] gives "a,b"; an empty list gives "". An
        // empty first item is skipped as a separator position, so [", b] gives "b".
        StringBuilder builder = new StringBuilder("");
        for (String v : list)
            if (builder.length() == 0)
                builder.append(v);
            else
                builder.append("," + v);

        return builder.toString();
    }
}
