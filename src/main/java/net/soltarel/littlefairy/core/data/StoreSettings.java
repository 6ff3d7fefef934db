/*
 * Gson-mapped store block nested in User: an advertise flag plus string arrays of products and
 * purchases.
 */
package net.soltarel.littlefairy.core.data;

import com.google.gson.annotations.SerializedName;

public class StoreSettings {

    @SerializedName("advertise")
    public boolean advertise;
    @SerializedName("products")
    public String[] products;
    @SerializedName("purchases")
    public String[] purchases;
}
