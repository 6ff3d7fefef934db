package net.soltarel.littlefairy.core.data;

import h7.c_2;

/**
 * Store flags together with product and purchase ids.
 */
public class StoreSettings {

    @c_2("advertise")
    public boolean advertise;
    @c_2("products")
    public String[] products;
    @c_2("purchases")
    public String[] purchases;
}
