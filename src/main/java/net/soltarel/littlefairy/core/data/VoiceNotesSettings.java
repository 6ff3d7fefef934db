package net.soltarel.littlefairy.core.data;

import h7.c_2;

/**
 * Voice note quota as counts of free, purchased and rewarded notes.
 */
public class VoiceNotesSettings {

    public static final int MAX_DURATION = 10;

    @c_2("duration")
    public int duration;
    @c_2("free")
    public int free;
    @c_2("purchased")
    public int purchased;
    @c_2("rewarded")
    public int rewarded;
}
