/*
 * Values nested in User under the settings key; User reads pictureSize, markersMaxDistance and
 * tester from here and applies its own fallbacks when they are absent.
 */
package net.soltarel.littlefairy.core.data;

import com.google.gson.annotations.SerializedName;

public class Settings {

    @SerializedName("website")
    public String website;
    @SerializedName("distance")
    public String markersMaxDistance;
    @SerializedName("deeplink")
    public String shareDeepLink;
    @SerializedName("picturesize")
    public int pictureSize;
    @SerializedName("tester")
    public boolean tester;
}
