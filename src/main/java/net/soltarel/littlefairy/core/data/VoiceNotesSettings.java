/*
 * Gson-mapped voice-note block nested in User, holding duration, free, purchased and rewarded ints
 * plus a MAX_DURATION constant of 10.
 */
package net.soltarel.littlefairy.core.data;

import com.google.gson.annotations.SerializedName;

public class VoiceNotesSettings {

    public static final int MAX_DURATION = 10;

    @SerializedName("duration")
    public int duration;
    @SerializedName("free")
    public int free;
    @SerializedName("purchased")
    public int purchased;
    @SerializedName("rewarded")
    public int rewarded;
}
