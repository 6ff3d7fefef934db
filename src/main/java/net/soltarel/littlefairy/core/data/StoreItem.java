package net.soltarel.littlefairy.core.data;

import java.io.Serializable;

/**
 * A store product as shown to the user; id defaults to "".
 */
public class StoreItem implements Serializable {

    public String id = ""; //Product Id
    public String type;   // Related In App Billing
    public String title;
    public String description;
    public String price;

}
