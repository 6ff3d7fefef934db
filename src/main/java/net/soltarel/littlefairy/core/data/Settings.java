package net.soltarel.littlefairy.core.data;

import h7.c_2;

/**
 * Settings for the user, including the picture size and the marker distance.
 */
public class Settings {

    @c_2("website")
    public String website;
    @c_2("distance")
    public String markersMaxDistance;
    @c_2("deeplink")
    public String shareDeepLink;
    @c_2("picturesize")
    public int pictureSize;
    @c_2("tester")
    public boolean tester;
}
