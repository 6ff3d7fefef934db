/*
 * Holds fixed tables of int attribute identifiers. Most tables are followed by int constants that
 * give positions within that one table, so code can read an entry by position without writing the
 * literal number. There are no methods; all state is in static arrays built once when the class
 * initializes, plus index constants that javac copies into any code using them. Each array lists
 * its values in strictly ascending order with no repeats, and each index constant equals the
 * number ending its own name, so STYLEABLE_04_ATTR_27 is 27, the last slot of a 28-entry array.
 * The same value often sits at different positions in different arrays, so an index constant is
 * valid only for the array whose name it carries.
 */
package app.resources;

/**
 * Styleable attribute arrays, each followed by the indices of its entries.
 */
public abstract class AttrIds {

    /**
     * Nine values at positions 0 to 8, with the three smaller values before the six larger ones,
     * in the ascending order every array here keeps. Java final stops the field from being
     * reassigned but not the array's elements from being written, and this single shared int[]
     * object is what every reader sees.
     */
    public static final int[] STYLEABLE_01 = {16842964, 16843919, 16844096, 2130969104, 2130969139, 2130969452,
            2130969453, 2130969454, 2130969875};
    /**
     * Each constant like this is a compile-time constant, so javac copies its value into calling
     * classes; a changed number here reaches callers only after they are recompiled. For example,
     * STYLEABLE_01[STYLEABLE_01_ATTR_8] reads the last entry, 2130969875, and inserting a value
     * earlier in the array would make that same constant select a different entry.
     */
    public static final int STYLEABLE_01_ATTR_0 = 0;
    public static final int STYLEABLE_01_ATTR_1 = 1;
    public static final int STYLEABLE_01_ATTR_2 = 2;
    public static final int STYLEABLE_01_ATTR_3 = 3;
    public static final int STYLEABLE_01_ATTR_4 = 4;
    public static final int STYLEABLE_01_ATTR_5 = 5;
    public static final int STYLEABLE_01_ATTR_6 = 6;
    public static final int STYLEABLE_01_ATTR_7 = 7;
    public static final int STYLEABLE_01_ATTR_8 = 8;

    /**
     * Four ascending values, with no index constants declared for this array.
     */
    public static final int[] STYLEABLE_02 = {2130969866, 2130969867, 2130969871, 2130969872};

    /**
     * Three consecutive values, 2130969448 to 2130969450, at positions 0 to 2, each named below.
     */
    public static final int[] STYLEABLE_03 = {2130969448, 2130969449, 2130969450};
    public static final int STYLEABLE_03_ATTR_0 = 0;
    public static final int STYLEABLE_03_ATTR_1 = 1;
    public static final int STYLEABLE_03_ATTR_2 = 2;

    /**
     * Twenty-eight values. Positions 2 to 7 hold 2130968672 to 2130968677, and positions 8 to 18
     * hold 2130968679 to 2130968689; 2130968678 does not occur, so position n is not simply
     * 2130968665 plus n past position 7.
     */
    public static final int[] STYLEABLE_04 = {2130968650, 2130968662, 2130968672, 2130968673, 2130968674, 2130968675,
            2130968676, 2130968677, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685,
            2130968686, 2130968687, 2130968688, 2130968689, 2130969285, 2130969286, 2130969371, 2130969571, 2130969575,
            2130969662, 2130969664, 2130970133, 2130970134};
    /**
     * The constants cover every slot from 0 to 27, so STYLEABLE_04_ATTR_27 selects the final
     * value, 2130970134, and STYLEABLE_04_ATTR_19 selects 2130969285, the first value after the
     * long consecutive run.
     */
    public static final int STYLEABLE_04_ATTR_0 = 0;
    public static final int STYLEABLE_04_ATTR_1 = 1;
    public static final int STYLEABLE_04_ATTR_2 = 2;
    public static final int STYLEABLE_04_ATTR_3 = 3;
    public static final int STYLEABLE_04_ATTR_4 = 4;
    public static final int STYLEABLE_04_ATTR_5 = 5;
    public static final int STYLEABLE_04_ATTR_6 = 6;
    public static final int STYLEABLE_04_ATTR_7 = 7;
    public static final int STYLEABLE_04_ATTR_8 = 8;
    public static final int STYLEABLE_04_ATTR_9 = 9;
    public static final int STYLEABLE_04_ATTR_10 = 10;
    public static final int STYLEABLE_04_ATTR_11 = 11;
    public static final int STYLEABLE_04_ATTR_12 = 12;
    public static final int STYLEABLE_04_ATTR_13 = 13;
    public static final int STYLEABLE_04_ATTR_14 = 14;
    public static final int STYLEABLE_04_ATTR_15 = 15;
    public static final int STYLEABLE_04_ATTR_16 = 16;
    public static final int STYLEABLE_04_ATTR_17 = 17;
    public static final int STYLEABLE_04_ATTR_18 = 18;
    public static final int STYLEABLE_04_ATTR_19 = 19;
    public static final int STYLEABLE_04_ATTR_20 = 20;
    public static final int STYLEABLE_04_ATTR_21 = 21;
    public static final int STYLEABLE_04_ATTR_22 = 22;
    public static final int STYLEABLE_04_ATTR_23 = 23;
    public static final int STYLEABLE_04_ATTR_24 = 24;
    public static final int STYLEABLE_04_ATTR_25 = 25;
    public static final int STYLEABLE_04_ATTR_26 = 26;
    public static final int STYLEABLE_04_ATTR_27 = 27;

    /**
     * Sixteen values. The constants that follow name positions 1 to 15; position 0, which holds
     * 16843065, has no named constant.
     */
    public static final int[] STYLEABLE_05 = {16843065, 2130969270, 2130969310, 2130969313, 2130969318, 2130969587,
            2130969812, 2130969814, 2130970083, 2130970086, 2130970103, 2130970143, 2130970149, 2130970151, 2130970152,
            2130970153};
    public static final int STYLEABLE_05_ATTR_1 = 1;
    public static final int STYLEABLE_05_ATTR_2 = 2;
    public static final int STYLEABLE_05_ATTR_3 = 3;
    public static final int STYLEABLE_05_ATTR_4 = 4;
    public static final int STYLEABLE_05_ATTR_5 = 5;
    public static final int STYLEABLE_05_ATTR_6 = 6;
    public static final int STYLEABLE_05_ATTR_7 = 7;
    public static final int STYLEABLE_05_ATTR_8 = 8;
    public static final int STYLEABLE_05_ATTR_9 = 9;
    public static final int STYLEABLE_05_ATTR_10 = 10;
    public static final int STYLEABLE_05_ATTR_11 = 11;
    public static final int STYLEABLE_05_ATTR_12 = 12;
    public static final int STYLEABLE_05_ATTR_13 = 13;
    public static final int STYLEABLE_05_ATTR_14 = 14;
    public static final int STYLEABLE_05_ATTR_15 = 15;

    /**
     * Seventeen values with no index constants. It holds 2130969104 at position 2, while
     * STYLEABLE_01 holds the same value at position 3: an example of why a position cannot be
     * carried from one array to another.
     */
    public static final int[] STYLEABLE_06 = {2130968622, 2130968670, 2130969104, 2130969173, 2130969174, 2130969175,
            2130969176, 2130969177, 2130969178, 2130969179, 2130969274, 2130969581, 2130969653, 2130969678, 2130969680,
            2130969681, 2130969757};

    /**
     * Five values; 2130969787 and 2130969798 sit at positions 3 and 4 here, the same pair that
     * makes up the whole of STYLEABLE_41.
     */
    public static final int[] STYLEABLE_07 = {16843072, 2130968928, 2130969333, 2130969787, 2130969798};

    /**
     * Twenty-five values. The first five match the first five of STYLEABLE_60 exactly, but from
     * position 5 on they differ (2130968706 here, 2130968973 there), so a shared start does not
     * make later indices interchangeable.
     */
    public static final int[] STYLEABLE_08 = {16843039, 16843040, 16843840, 2130968670, 2130968705, 2130968706,
            2130968707, 2130968708, 2130968709, 2130968710, 2130968712, 2130968713, 2130968714, 2130968715, 2130969246,
            2130969509, 2130969510, 2130969511, 2130969678, 2130969680, 2130969681, 2130969685, 2130969787, 2130969798,
            2130969811};
    public static final int STYLEABLE_08_ATTR_0 = 0;
    public static final int STYLEABLE_08_ATTR_1 = 1;
    public static final int STYLEABLE_08_ATTR_2 = 2;
    public static final int STYLEABLE_08_ATTR_3 = 3;
    public static final int STYLEABLE_08_ATTR_4 = 4;
    public static final int STYLEABLE_08_ATTR_5 = 5;
    public static final int STYLEABLE_08_ATTR_6 = 6;
    public static final int STYLEABLE_08_ATTR_7 = 7;
    public static final int STYLEABLE_08_ATTR_8 = 8;
    public static final int STYLEABLE_08_ATTR_9 = 9;
    public static final int STYLEABLE_08_ATTR_10 = 10;
    public static final int STYLEABLE_08_ATTR_11 = 11;
    public static final int STYLEABLE_08_ATTR_12 = 12;
    public static final int STYLEABLE_08_ATTR_13 = 13;
    public static final int STYLEABLE_08_ATTR_14 = 14;
    public static final int STYLEABLE_08_ATTR_15 = 15;
    public static final int STYLEABLE_08_ATTR_16 = 16;
    public static final int STYLEABLE_08_ATTR_17 = 17;
    public static final int STYLEABLE_08_ATTR_18 = 18;
    public static final int STYLEABLE_08_ATTR_19 = 19;
    public static final int STYLEABLE_08_ATTR_20 = 20;
    public static final int STYLEABLE_08_ATTR_21 = 21;
    public static final int STYLEABLE_08_ATTR_22 = 22;
    /**
     * Position 23, which holds 2130969798, has no constant between ATTR_22 and this one; ATTR_24
     * selects the last value, 2130969811.
     */
    public static final int STYLEABLE_08_ATTR_24 = 24;

    /**
     * Eleven consecutive values from 2130968772 to 2130968782, so position n holds 2130968772 plus
     * n; only position 0 is named below.
     */
    public static final int[] STYLEABLE_09 = {2130968772, 2130968773, 2130968774, 2130968775, 2130968776, 2130968777,
            2130968778, 2130968779, 2130968780, 2130968781, 2130968782};
    public static final int STYLEABLE_09_ATTR_0 = 0;

    /**
     * Forty-two values: seven smaller ones at positions 0 to 6, then thirty-five larger ones at
     * positions 7 to 41.
     */
    public static final int[] STYLEABLE_10 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237,
            2130968793, 2130968794, 2130968798, 2130968799, 2130968802, 2130968803, 2130968804, 2130968806, 2130968807,
            2130968808, 2130968809, 2130968810, 2130968811, 2130968812, 2130968817, 2130968818, 2130968819, 2130968821,
            2130968839, 2130968840, 2130968841, 2130968842, 2130968843, 2130968844, 2130968845, 2130969123, 2130969271,
            2130969289, 2130969295, 2130969760, 2130969787, 2130969798, 2130969817, 2130970003, 2130970018};
    public static final int STYLEABLE_10_ATTR_0 = 0;
    public static final int STYLEABLE_10_ATTR_1 = 1;
    /**
     * No constant names position 2, which holds 16842904, so the numbering here resumes at 3.
     */
    public static final int STYLEABLE_10_ATTR_3 = 3;
    public static final int STYLEABLE_10_ATTR_4 = 4;
    public static final int STYLEABLE_10_ATTR_5 = 5;
    public static final int STYLEABLE_10_ATTR_6 = 6;
    public static final int STYLEABLE_10_ATTR_7 = 7;
    public static final int STYLEABLE_10_ATTR_8 = 8;
    public static final int STYLEABLE_10_ATTR_9 = 9;
    public static final int STYLEABLE_10_ATTR_10 = 10;
    public static final int STYLEABLE_10_ATTR_11 = 11;
    public static final int STYLEABLE_10_ATTR_12 = 12;
    public static final int STYLEABLE_10_ATTR_13 = 13;
    public static final int STYLEABLE_10_ATTR_14 = 14;
    public static final int STYLEABLE_10_ATTR_15 = 15;
    public static final int STYLEABLE_10_ATTR_16 = 16;
    public static final int STYLEABLE_10_ATTR_17 = 17;
    public static final int STYLEABLE_10_ATTR_18 = 18;
    public static final int STYLEABLE_10_ATTR_19 = 19;
    public static final int STYLEABLE_10_ATTR_20 = 20;
    public static final int STYLEABLE_10_ATTR_21 = 21;
    public static final int STYLEABLE_10_ATTR_22 = 22;
    public static final int STYLEABLE_10_ATTR_23 = 23;
    public static final int STYLEABLE_10_ATTR_24 = 24;
    public static final int STYLEABLE_10_ATTR_25 = 25;
    public static final int STYLEABLE_10_ATTR_26 = 26;
    public static final int STYLEABLE_10_ATTR_27 = 27;
    public static final int STYLEABLE_10_ATTR_28 = 28;
    public static final int STYLEABLE_10_ATTR_29 = 29;
    public static final int STYLEABLE_10_ATTR_30 = 30;
    public static final int STYLEABLE_10_ATTR_31 = 31;
    public static final int STYLEABLE_10_ATTR_32 = 32;
    public static final int STYLEABLE_10_ATTR_33 = 33;
    public static final int STYLEABLE_10_ATTR_34 = 34;
    public static final int STYLEABLE_10_ATTR_35 = 35;
    public static final int STYLEABLE_10_ATTR_36 = 36;
    public static final int STYLEABLE_10_ATTR_37 = 37;
    /**
     * Position 38, which holds 2130969798, is not named; ATTR_37 selects 2130969787 and ATTR_39
     * selects 2130969817.
     */
    public static final int STYLEABLE_10_ATTR_39 = 39;
    public static final int STYLEABLE_10_ATTR_40 = 40;
    public static final int STYLEABLE_10_ATTR_41 = 41;

    /**
     * Seven values, each named below; positions 1 to 3 hold the consecutive run 2130968813 to
     * 2130968815.
     */
    public static final int[] STYLEABLE_11 = {2130968792, 2130968813, 2130968814, 2130968815, 2130969784, 2130969830,
            2130969832};
    public static final int STYLEABLE_11_ATTR_0 = 0;
    public static final int STYLEABLE_11_ATTR_1 = 1;
    public static final int STYLEABLE_11_ATTR_2 = 2;
    public static final int STYLEABLE_11_ATTR_3 = 3;
    public static final int STYLEABLE_11_ATTR_4 = 4;
    public static final int STYLEABLE_11_ATTR_5 = 5;
    public static final int STYLEABLE_11_ATTR_6 = 6;

    /**
     * Five values, each named by the constant whose suffix matches its position.
     */
    public static final int[] STYLEABLE_12 = {2130969309, 2130969312, 2130969314, 2130969316, 2130969317};
    public static final int STYLEABLE_12_ATTR_0 = 0;
    public static final int STYLEABLE_12_ATTR_1 = 1;
    public static final int STYLEABLE_12_ATTR_2 = 2;
    public static final int STYLEABLE_12_ATTR_3 = 3;
    public static final int STYLEABLE_12_ATTR_4 = 4;

    /**
     * Two values, 2130968835 at position 0 and 2130968838 at position 1.
     */
    public static final int[] STYLEABLE_13 = {2130968835, 2130968838};
    public static final int STYLEABLE_13_ATTR_0 = 0;
    public static final int STYLEABLE_13_ATTR_1 = 1;

    /**
     * Three values, all named; 2130969543 at position 1 here is the only entry of STYLEABLE_52,
     * where it sits at position 0.
     */
    public static final int[] STYLEABLE_14 = {2130968836, 2130969543, 2130969785};
    public static final int STYLEABLE_14_ATTR_0 = 0;
    public static final int STYLEABLE_14_ATTR_1 = 1;
    public static final int STYLEABLE_14_ATTR_2 = 2;

    /**
     * Thirty-three values, every position from 0 to 32 named. Positions 7 to 17 hold the
     * consecutive run 2130969150 to 2130969160, so STYLEABLE_15_ATTR_10 selects 2130969153.
     */
    public static final int[] STYLEABLE_15 = {2130968851, 2130968852, 2130968853, 2130968854, 2130968855, 2130968856,
            2130968969, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157,
            2130969158, 2130969159, 2130969160, 2130969172, 2130969239, 2130969574, 2130969768, 2130969770, 2130969876,
            2130969887, 2130969889, 2130970053, 2130970055, 2130970056, 2130970063, 2130970064, 2130970067,
            2130970070};
    public static final int STYLEABLE_15_ATTR_0 = 0;
    public static final int STYLEABLE_15_ATTR_1 = 1;
    public static final int STYLEABLE_15_ATTR_2 = 2;
    public static final int STYLEABLE_15_ATTR_3 = 3;
    public static final int STYLEABLE_15_ATTR_4 = 4;
    public static final int STYLEABLE_15_ATTR_5 = 5;
    public static final int STYLEABLE_15_ATTR_6 = 6;
    public static final int STYLEABLE_15_ATTR_7 = 7;
    public static final int STYLEABLE_15_ATTR_8 = 8;
    public static final int STYLEABLE_15_ATTR_9 = 9;
    public static final int STYLEABLE_15_ATTR_10 = 10;
    public static final int STYLEABLE_15_ATTR_11 = 11;
    public static final int STYLEABLE_15_ATTR_12 = 12;
    public static final int STYLEABLE_15_ATTR_13 = 13;
    public static final int STYLEABLE_15_ATTR_14 = 14;
    public static final int STYLEABLE_15_ATTR_15 = 15;
    public static final int STYLEABLE_15_ATTR_16 = 16;
    public static final int STYLEABLE_15_ATTR_17 = 17;
    public static final int STYLEABLE_15_ATTR_18 = 18;
    public static final int STYLEABLE_15_ATTR_19 = 19;
    public static final int STYLEABLE_15_ATTR_20 = 20;
    public static final int STYLEABLE_15_ATTR_21 = 21;
    public static final int STYLEABLE_15_ATTR_22 = 22;
    public static final int STYLEABLE_15_ATTR_23 = 23;
    public static final int STYLEABLE_15_ATTR_24 = 24;
    public static final int STYLEABLE_15_ATTR_25 = 25;
    public static final int STYLEABLE_15_ATTR_26 = 26;
    public static final int STYLEABLE_15_ATTR_27 = 27;
    public static final int STYLEABLE_15_ATTR_28 = 28;
    public static final int STYLEABLE_15_ATTR_29 = 29;
    public static final int STYLEABLE_15_ATTR_30 = 30;
    public static final int STYLEABLE_15_ATTR_31 = 31;
    public static final int STYLEABLE_15_ATTR_32 = 32;

    /**
     * Two consecutive values, both named.
     */
    public static final int[] STYLEABLE_16 = {2130969386, 2130969387};
    public static final int STYLEABLE_16_ATTR_0 = 0;
    public static final int STYLEABLE_16_ATTR_1 = 1;

    /**
     * Three values with no index constants. Two of them also occur in STYLEABLE_25, at other
     * positions: 2130969678 at position 4 and 2130969685 at position 8 there, against 1 and 2
     * here.
     */
    public static final int[] STYLEABLE_17 = {2130968670, 2130969678, 2130969685};

    /**
     * Seven values; position 1, which holds 2130969104, has no constant, while positions 0 and 2
     * to 6 do.
     */
    public static final int[] STYLEABLE_18 = {2130968850, 2130969104, 2130969162, 2130969163, 2130969271, 2130969817,
            2130969822};
    public static final int STYLEABLE_18_ATTR_0 = 0;
    public static final int STYLEABLE_18_ATTR_2 = 2;
    public static final int STYLEABLE_18_ATTR_3 = 3;
    public static final int STYLEABLE_18_ATTR_4 = 4;
    public static final int STYLEABLE_18_ATTR_5 = 5;
    public static final int STYLEABLE_18_ATTR_6 = 6;

    /**
     * Two consecutive values; the first, 2130968703, is also the only entry of STYLEABLE_21.
     */
    public static final int[] STYLEABLE_19 = {2130968703, 2130968704};
    public static final int STYLEABLE_19_ATTR_0 = 0;
    public static final int STYLEABLE_19_ATTR_1 = 1;

    /**
     * Seventeen values. Positions 13 and 14 hold 2130969787 and 2130969798 and are not named, so
     * ATTR_12 is followed directly by ATTR_15 below.
     */
    public static final int[] STYLEABLE_20 = {16842766, 2130968670, 2130968671, 2130968719, 2130969104, 2130969123,
            2130969180, 2130969181, 2130969271, 2130969287, 2130969573, 2130969733, 2130969760, 2130969787, 2130969798,
            2130969817, 2130970127};
    public static final int STYLEABLE_20_ATTR_0 = 0;
    public static final int STYLEABLE_20_ATTR_1 = 1;
    public static final int STYLEABLE_20_ATTR_2 = 2;
    public static final int STYLEABLE_20_ATTR_3 = 3;
    public static final int STYLEABLE_20_ATTR_4 = 4;
    public static final int STYLEABLE_20_ATTR_5 = 5;
    public static final int STYLEABLE_20_ATTR_6 = 6;
    public static final int STYLEABLE_20_ATTR_7 = 7;
    public static final int STYLEABLE_20_ATTR_8 = 8;
    public static final int STYLEABLE_20_ATTR_9 = 9;
    public static final int STYLEABLE_20_ATTR_10 = 10;
    public static final int STYLEABLE_20_ATTR_11 = 11;
    public static final int STYLEABLE_20_ATTR_12 = 12;
    public static final int STYLEABLE_20_ATTR_15 = 15;
    public static final int STYLEABLE_20_ATTR_16 = 16;

    /**
     * Single value; its one constant is 0, the only valid index into a one-element array.
     */
    public static final int[] STYLEABLE_21 = {2130968703};
    public static final int STYLEABLE_21_ATTR_0 = 0;

    /**
     * Five values with no index constants; positions 2 to 4 hold the consecutive run 2130969509 to
     * 2130969511.
     */
    public static final int[] STYLEABLE_22 = {2130968670, 2130969507, 2130969509, 2130969510, 2130969511};

    /**
     * Two values, both named.
     */
    public static final int[] STYLEABLE_23 = {2130969282, 2130969457};
    public static final int STYLEABLE_23_ATTR_0 = 0;
    public static final int STYLEABLE_23_ATTR_1 = 1;

    /**
     * Three values, two smaller and one larger, all named.
     */
    public static final int[] STYLEABLE_24 = {16843017, 16843264, 2130969242};
    public static final int STYLEABLE_24_ATTR_0 = 0;
    public static final int STYLEABLE_24_ATTR_1 = 1;
    public static final int STYLEABLE_24_ATTR_2 = 2;

    /**
     * Nine values with no index constants. Positions 1 to 3 hold 2130969509 to 2130969511, which
     * sit at positions 15 to 17 in STYLEABLE_08 and at 2 to 4 in STYLEABLE_22.
     */
    public static final int[] STYLEABLE_25 = {2130969507, 2130969509, 2130969510, 2130969511, 2130969678, 2130969680,
            2130969681, 2130969683, 2130969685};

    /**
     * Five values with no index constants; the last two, 2130970101 and 2130970102, are
     * consecutive.
     */
    public static final int[] STYLEABLE_26 = {2130969308, 2130969315, 2130970099, 2130970101, 2130970102};

    /**
     * Five values with no index constants; its last two values also occur in STYLEABLE_12, at
     * positions 3 and 4 there.
     */
    public static final int[] STYLEABLE_27 = {2130968936, 2130968937, 2130968952, 2130969313, 2130969317};

    /**
     * Five values, all named; position 4 holds 2130968670, a value that appears in many arrays
     * here, each time at a different position.
     */
    public static final int[] STYLEABLE_28 = {2130968663, 2130968664, 2130968665, 2130968666, 2130968670};
    public static final int STYLEABLE_28_ATTR_0 = 0;
    public static final int STYLEABLE_28_ATTR_1 = 1;
    public static final int STYLEABLE_28_ATTR_2 = 2;
    public static final int STYLEABLE_28_ATTR_3 = 3;
    public static final int STYLEABLE_28_ATTR_4 = 4;

    /**
     * Six consecutive values with no index constants, so position n holds 2130969512 plus n;
     * position 5 holds 2130969517.
     */
    public static final int[] STYLEABLE_29 = {2130969512, 2130969513, 2130969514, 2130969515, 2130969516, 2130969517};

    /**
     * Seven values, all named; positions 3 to 6 run consecutively from 2130969825 to 2130969828.
     */
    public static final int[] STYLEABLE_30 = {16843296, 16843916, 2130969094, 2130969825, 2130969826, 2130969827,
            2130969828};
    public static final int STYLEABLE_30_ATTR_0 = 0;
    public static final int STYLEABLE_30_ATTR_1 = 1;
    public static final int STYLEABLE_30_ATTR_2 = 2;
    public static final int STYLEABLE_30_ATTR_3 = 3;
    public static final int STYLEABLE_30_ATTR_4 = 4;
    public static final int STYLEABLE_30_ATTR_5 = 5;
    public static final int STYLEABLE_30_ATTR_6 = 6;

    /**
     * Twenty-four values. Positions 2 to 5 hold the consecutive run 16843191 to 16843194, which is
     * also positions 0 to 3 of STYLEABLE_35.
     */
    public static final int[] STYLEABLE_31 = {16842964, 16843014, 16843191, 16843192, 16843193, 16843194, 16843237,
            2130968670, 2130968671, 2130968979, 2130969104, 2130969288, 2130969290, 2130969292, 2130969293, 2130969296,
            2130969297, 2130969672, 2130969760, 2130969787, 2130969798, 2130969878, 2130969879, 2130970069};
    public static final int STYLEABLE_31_ATTR_0 = 0;
    public static final int STYLEABLE_31_ATTR_1 = 1;
    public static final int STYLEABLE_31_ATTR_2 = 2;
    public static final int STYLEABLE_31_ATTR_3 = 3;
    public static final int STYLEABLE_31_ATTR_4 = 4;
    public static final int STYLEABLE_31_ATTR_5 = 5;
    public static final int STYLEABLE_31_ATTR_6 = 6;
    public static final int STYLEABLE_31_ATTR_7 = 7;
    public static final int STYLEABLE_31_ATTR_8 = 8;
    public static final int STYLEABLE_31_ATTR_9 = 9;
    public static final int STYLEABLE_31_ATTR_10 = 10;
    public static final int STYLEABLE_31_ATTR_11 = 11;
    public static final int STYLEABLE_31_ATTR_12 = 12;
    public static final int STYLEABLE_31_ATTR_13 = 13;
    public static final int STYLEABLE_31_ATTR_14 = 14;
    public static final int STYLEABLE_31_ATTR_15 = 15;
    public static final int STYLEABLE_31_ATTR_16 = 16;
    public static final int STYLEABLE_31_ATTR_17 = 17;
    public static final int STYLEABLE_31_ATTR_18 = 18;
    public static final int STYLEABLE_31_ATTR_19 = 19;
    /**
     * Position 20, which holds 2130969798, is not named, so ATTR_19 (selecting 2130969787) is
     * followed by ATTR_21 (selecting 2130969878).
     */
    public static final int STYLEABLE_31_ATTR_21 = 21;
    public static final int STYLEABLE_31_ATTR_22 = 22;
    public static final int STYLEABLE_31_ATTR_23 = 23;

    /**
     * Six values, all named; its first two values match the first two of STYLEABLE_33.
     */
    public static final int[] STYLEABLE_32 = {16842766, 16843027, 2130968752, 2130969321, 2130969787, 2130969798};
    public static final int STYLEABLE_32_ATTR_0 = 0;
    public static final int STYLEABLE_32_ATTR_1 = 1;
    public static final int STYLEABLE_32_ATTR_2 = 2;
    public static final int STYLEABLE_32_ATTR_3 = 3;
    public static final int STYLEABLE_32_ATTR_4 = 4;
    public static final int STYLEABLE_32_ATTR_5 = 5;

    /**
     * Eight values, but only positions 0, 2, 4 and 7 are named below; STYLEABLE_33_ATTR_7 selects
     * the last value, 2130969832.
     */
    public static final int[] STYLEABLE_33 = {16842766, 16843027, 2130968791, 2130969321, 2130969784, 2130969787,
            2130969798, 2130969832};
    public static final int STYLEABLE_33_ATTR_0 = 0;
    public static final int STYLEABLE_33_ATTR_2 = 2;
    public static final int STYLEABLE_33_ATTR_4 = 4;
    public static final int STYLEABLE_33_ATTR_7 = 7;

    /**
     * Eleven values. Positions 0 and 6 are not named below, and positions 2 to 5 run consecutively
     * from 2130969042 to 2130969045.
     */
    public static final int[] STYLEABLE_34 = {16843277, 2130968670, 2130969042, 2130969043, 2130969044, 2130969045,
            2130969660, 2130969744, 2130970166, 2130970167, 2130970168};
    public static final int STYLEABLE_34_ATTR_1 = 1;
    public static final int STYLEABLE_34_ATTR_2 = 2;
    public static final int STYLEABLE_34_ATTR_3 = 3;
    public static final int STYLEABLE_34_ATTR_4 = 4;
    public static final int STYLEABLE_34_ATTR_5 = 5;
    public static final int STYLEABLE_34_ATTR_7 = 7;
    public static final int STYLEABLE_34_ATTR_8 = 8;
    public static final int STYLEABLE_34_ATTR_9 = 9;
    public static final int STYLEABLE_34_ATTR_10 = 10;

    /**
     * Ten values, all named; the first four are the same run that fills positions 2 to 5 of
     * STYLEABLE_31.
     */
    public static final int[] STYLEABLE_35 = {16843191, 16843192, 16843193, 16843194, 2130969330, 2130969344,
            2130969345, 2130969352, 2130969353, 2130969358};
    public static final int STYLEABLE_35_ATTR_0 = 0;
    public static final int STYLEABLE_35_ATTR_1 = 1;
    public static final int STYLEABLE_35_ATTR_2 = 2;
    public static final int STYLEABLE_35_ATTR_3 = 3;
    public static final int STYLEABLE_35_ATTR_4 = 4;
    public static final int STYLEABLE_35_ATTR_5 = 5;
    public static final int STYLEABLE_35_ATTR_6 = 6;
    public static final int STYLEABLE_35_ATTR_7 = 7;
    public static final int STYLEABLE_35_ATTR_8 = 8;
    public static final int STYLEABLE_35_ATTR_9 = 9;

    /**
     * Thirteen values. Positions 8 to 10, which hold 2130969787, 2130969798 and 2130969868, carry
     * no constants, so ATTR_7 is followed by ATTR_11.
     */
    public static final int[] STYLEABLE_36 = {16843237, 2130968767, 2130968793, 2130968795, 2130968796, 2130968797,
            2130968798, 2130969760, 2130969787, 2130969798, 2130969868, 2130969878, 2130969879};
    public static final int STYLEABLE_36_ATTR_0 = 0;
    public static final int STYLEABLE_36_ATTR_1 = 1;
    public static final int STYLEABLE_36_ATTR_2 = 2;
    public static final int STYLEABLE_36_ATTR_3 = 3;
    public static final int STYLEABLE_36_ATTR_4 = 4;
    public static final int STYLEABLE_36_ATTR_5 = 5;
    public static final int STYLEABLE_36_ATTR_6 = 6;
    public static final int STYLEABLE_36_ATTR_7 = 7;
    public static final int STYLEABLE_36_ATTR_11 = 11;
    public static final int STYLEABLE_36_ATTR_12 = 12;

    /**
     * Eleven values. Position 5, which holds 2130968755, has no constant; that value and
     * 2130970129 at position 10 together make up STYLEABLE_40.
     */
    public static final int[] STYLEABLE_37 = {16843015, 2130968744, 2130968746, 2130968748, 2130968749, 2130968755,
            2130968783, 2130968800, 2130969127, 2130969134, 2130970129};
    public static final int STYLEABLE_37_ATTR_0 = 0;
    public static final int STYLEABLE_37_ATTR_1 = 1;
    public static final int STYLEABLE_37_ATTR_2 = 2;
    public static final int STYLEABLE_37_ATTR_3 = 3;
    public static final int STYLEABLE_37_ATTR_4 = 4;
    public static final int STYLEABLE_37_ATTR_6 = 6;
    public static final int STYLEABLE_37_ATTR_7 = 7;
    public static final int STYLEABLE_37_ATTR_8 = 8;
    public static final int STYLEABLE_37_ATTR_9 = 9;
    public static final int STYLEABLE_37_ATTR_10 = 10;

    /**
     * Two consecutive values with no index constants.
     */
    public static final int[] STYLEABLE_38 = {2130969869, 2130969870};

    /**
     * Five values. The constants name positions 0 to 3, leaving the last value, 2130969373 at
     * position 4, unnamed.
     */
    public static final int[] STYLEABLE_39 = {2130969069, 2130969071, 2130969072, 2130969074, 2130969373};
    public static final int STYLEABLE_39_ATTR_0 = 0;
    public static final int STYLEABLE_39_ATTR_1 = 1;
    public static final int STYLEABLE_39_ATTR_2 = 2;
    public static final int STYLEABLE_39_ATTR_3 = 3;

    /**
     * Two values that sit at positions 5 and 10 in STYLEABLE_37 and at 0 and 1 here.
     */
    public static final int[] STYLEABLE_40 = {2130968755, 2130970129};
    public static final int STYLEABLE_40_ATTR_0 = 0;
    public static final int STYLEABLE_40_ATTR_1 = 1;

    /**
     * The pair 2130969787 and 2130969798 on its own; in STYLEABLE_69 the same pair sits at
     * positions 63 and 64.
     */
    public static final int[] STYLEABLE_41 = {2130969787, 2130969798};
    public static final int STYLEABLE_41_ATTR_0 = 0;
    public static final int STYLEABLE_41_ATTR_1 = 1;

    /**
     * Two values, both named.
     */
    public static final int[] STYLEABLE_42 = {2130969039, 2130969877};
    public static final int STYLEABLE_42_ATTR_0 = 0;
    public static final int STYLEABLE_42_ATTR_1 = 1;

    /**
     * Seven values in two consecutive runs: 2130970028 to 2130970031 at positions 0 to 3, and
     * 2130970088 to 2130970090 at positions 4 to 6.
     */
    public static final int[] STYLEABLE_43 = {2130970028, 2130970029, 2130970030, 2130970031, 2130970088, 2130970089,
            2130970090};
    public static final int STYLEABLE_43_ATTR_0 = 0;
    public static final int STYLEABLE_43_ATTR_1 = 1;
    public static final int STYLEABLE_43_ATTR_2 = 2;
    public static final int STYLEABLE_43_ATTR_3 = 3;
    public static final int STYLEABLE_43_ATTR_4 = 4;
    public static final int STYLEABLE_43_ATTR_5 = 5;
    public static final int STYLEABLE_43_ATTR_6 = 6;

    /**
     * Five values, all named. 16844159 and 2130969456 also end STYLEABLE_45, where they sit at
     * positions 1 and 2 instead of 2 and 4.
     */
    public static final int[] STYLEABLE_44 = {16843958, 16844144, 16844159, 2130969237, 2130969456};
    public static final int STYLEABLE_44_ATTR_0 = 0;
    public static final int STYLEABLE_44_ATTR_1 = 1;
    public static final int STYLEABLE_44_ATTR_2 = 2;
    public static final int STYLEABLE_44_ATTR_3 = 3;
    public static final int STYLEABLE_44_ATTR_4 = 4;

    public static final int[] STYLEABLE_45 = {16842804, 16844159, 2130969456};
    public static final int STYLEABLE_45_ATTR_0 = 0;
    public static final int STYLEABLE_45_ATTR_1 = 1;
    public static final int STYLEABLE_45_ATTR_2 = 2;

    /**
     * Three values, all named; 2130968670 is at position 0 here.
     */
    public static final int[] STYLEABLE_46 = {2130968670, 2130968837, 2130969362};
    public static final int STYLEABLE_46_ATTR_0 = 0;
    public static final int STYLEABLE_46_ATTR_1 = 1;
    public static final int STYLEABLE_46_ATTR_2 = 2;

    /**
     * Five values, all named.
     */
    public static final int[] STYLEABLE_47 = {2130969477, 2130969479, 2130969653, 2130969888, 2130970054};
    public static final int STYLEABLE_47_ATTR_0 = 0;
    public static final int STYLEABLE_47_ATTR_1 = 1;
    public static final int STYLEABLE_47_ATTR_2 = 2;
    public static final int STYLEABLE_47_ATTR_3 = 3;
    public static final int STYLEABLE_47_ATTR_4 = 4;

    /**
     * Twelve values with no index constants; positions 3 to 7 run consecutively from 2130969140 to
     * 2130969144.
     */
    public static final int[] STYLEABLE_48 = {16843093, 16843097, 16843173, 2130969140, 2130969141, 2130969142,
            2130969143, 2130969144, 2130969147, 2130969161, 2130969508, 2130969787};

    /**
     * Twenty-four values with no index constants. It holds 2130969336 at position 10, while
     * STYLEABLE_51 holds the same value at position 14.
     */
    public static final int[] STYLEABLE_49 = {2130968615, 2130968670, 2130969104, 2130969283, 2130969284, 2130969291,
            2130969328, 2130969329, 2130969331, 2130969334, 2130969336, 2130969337, 2130969341, 2130969342, 2130969343,
            2130969355, 2130969356, 2130969357, 2130969358, 2130969366, 2130969367, 2130969370, 2130969578,
            2130969580};

    /**
     * Eighteen values with no index constants; the last three are the pair 2130969787 and
     * 2130969798 followed by 2130969885.
     */
    public static final int[] STYLEABLE_50 = {2130968849, 2130968961, 2130969139, 2130969146, 2130969148, 2130969149,
            2130969263, 2130969264, 2130969339, 2130969351, 2130969582, 2130969678, 2130969683, 2130969685, 2130969771,
            2130969787, 2130969798, 2130969885};

    /**
     * Thirty-eight values with no index constants; positions 17 to 24 hold the consecutive run
     * 2130969343 to 2130969350.
     */
    public static final int[] STYLEABLE_51 = {16842931, 16842964, 16842973, 16843039, 2130968722, 2130969071,
            2130969072, 2130969092, 2130969104, 2130969120, 2130969263, 2130969329, 2130969332, 2130969335, 2130969336,
            2130969337, 2130969338, 2130969343, 2130969344, 2130969345, 2130969346, 2130969347, 2130969348, 2130969349,
            2130969350, 2130969354, 2130969356, 2130969358, 2130969359, 2130969580, 2130969787, 2130969798, 2130969863,
            2130969881, 2130969882, 2130969883, 2130969884, 2130970078};

    /**
     * One value, which is also at position 1 of STYLEABLE_14.
     */
    public static final int[] STYLEABLE_52 = {2130969543};
    public static final int STYLEABLE_52_ATTR_0 = 0;

    /**
     * Two values with no index constants.
     */
    public static final int[] STYLEABLE_53 = {2130969588, 2130970132};

    /**
     * One value with no index constant.
     */
    public static final int[] STYLEABLE_54 = {2130969322};

    /**
     * One value; its constant is 0.
     */
    public static final int[] STYLEABLE_55 = {2130968711};
    public static final int STYLEABLE_55_ATTR_0 = 0;

    /**
     * Seventeen values with no index constants. It opens with 16842804, which is also position 0
     * of STYLEABLE_10, STYLEABLE_45, STYLEABLE_57, STYLEABLE_70 and STYLEABLE_71.
     */
    public static final int[] STYLEABLE_56 = {16842804, 16843039, 16843087, 16843088, 2130968670, 2130969047,
            2130969050, 2130969104, 2130969240, 2130969272, 2130969452, 2130969453, 2130969653, 2130969878, 2130969879,
            2130970000, 2130970052};

    /**
     * Twenty-nine values with no index constants: seven smaller values at positions 0 to 6, then
     * twenty-two larger ones.
     */
    public static final int[] STYLEABLE_57 = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364,
            2130968639, 2130968640, 2130968653, 2130968660, 2130968670, 2130968839, 2130968927, 2130969049, 2130969247,
            2130969263, 2130969272, 2130969298, 2130969379, 2130969740, 2130969741, 2130969772, 2130969773, 2130969774,
            2130969886, 2130969896, 2130970128, 2130970141};

    /**
     * Ten values, all named. The run skips 2130968979, so position n is 2130968974 plus n only for
     * n up to 4; position 5 holds 2130968980.
     */
    public static final int[] STYLEABLE_58 = {2130968974, 2130968975, 2130968976, 2130968977, 2130968978, 2130968980,
            2130968981, 2130968982, 2130968983, 2130968984};
    public static final int STYLEABLE_58_ATTR_0 = 0;
    public static final int STYLEABLE_58_ATTR_1 = 1;
    public static final int STYLEABLE_58_ATTR_2 = 2;
    public static final int STYLEABLE_58_ATTR_3 = 3;
    public static final int STYLEABLE_58_ATTR_4 = 4;
    public static final int STYLEABLE_58_ATTR_5 = 5;
    public static final int STYLEABLE_58_ATTR_6 = 6;
    public static final int STYLEABLE_58_ATTR_7 = 7;
    public static final int STYLEABLE_58_ATTR_8 = 8;
    public static final int STYLEABLE_58_ATTR_9 = 9;

    /**
     * Eleven values with no index constants; positions 0 to 6 hold 2130968962 plus the position.
     */
    public static final int[] STYLEABLE_59 = {2130968962, 2130968963, 2130968964, 2130968965, 2130968966, 2130968967,
            2130968968, 2130969787, 2130969798, 2130969878, 2130969879};

    /**
     * Eight values; only positions 2 to 6 are named below, so the first two and the last entry
     * have no constant.
     */
    public static final int[] STYLEABLE_60 = {16843039, 16843040, 16843840, 2130968670, 2130968705, 2130968973,
            2130969787, 2130969798};
    public static final int STYLEABLE_60_ATTR_2 = 2;
    public static final int STYLEABLE_60_ATTR_3 = 3;
    public static final int STYLEABLE_60_ATTR_4 = 4;
    public static final int STYLEABLE_60_ATTR_5 = 5;
    public static final int STYLEABLE_60_ATTR_6 = 6;

    /**
     * Forty-one values with no index constants: six smaller values at positions 0 to 5, then
     * thirty-five larger ones.
     */
    public static final int[] STYLEABLE_61 = {16842766, 16842788, 16842948, 16843078, 16843486, 16843487, 2130968784,
            2130969261, 2130969262, 2130969365, 2130969368, 2130969589, 2130970025, 2130970026, 2130970027, 2130970032,
            2130970033, 2130970034, 2130970038, 2130970039, 2130970040, 2130970041, 2130970042, 2130970046, 2130970047,
            2130970048, 2130970049, 2130970083, 2130970084, 2130970085, 2130970087, 2130970091, 2130970092, 2130970093,
            2130970094, 2130970095, 2130970096, 2130970097, 2130970098, 2130970100, 2130970102};

    /**
     * Three consecutive values with no index constants.
     */
    public static final int[] STYLEABLE_62 = {2130969835, 2130969836, 2130969837};

    /**
     * Ten values, all named.
     */
    public static final int[] STYLEABLE_63 = {16843039, 2130968613, 2130968642, 2130968667, 2130968670, 2130968671,
            2130969104, 2130969569, 2130969787, 2130969798};
    public static final int STYLEABLE_63_ATTR_0 = 0;
    public static final int STYLEABLE_63_ATTR_1 = 1;
    public static final int STYLEABLE_63_ATTR_2 = 2;
    public static final int STYLEABLE_63_ATTR_3 = 3;
    public static final int STYLEABLE_63_ATTR_4 = 4;
    public static final int STYLEABLE_63_ATTR_5 = 5;
    public static final int STYLEABLE_63_ATTR_6 = 6;
    public static final int STYLEABLE_63_ATTR_7 = 7;
    public static final int STYLEABLE_63_ATTR_8 = 8;
    public static final int STYLEABLE_63_ATTR_9 = 9;

    /**
     * One value; its constant is 0.
     */
    public static final int[] STYLEABLE_64 = {2130970155};
    public static final int STYLEABLE_64_ATTR_0 = 0;

    /**
     * One value, which is also position 10 of STYLEABLE_37 and position 1 of STYLEABLE_40.
     */
    public static final int[] STYLEABLE_65 = {2130970129};

    /**
     * Three values with no index constants, all in the smaller range.
     */
    public static final int[] STYLEABLE_66 = {16842754, 16842994, 16843087};

    /**
     * Twenty-seven values, all named. The run from 2130969908 skips 2130969930 and 2130969933, so
     * position n is 2130969908 plus n only up to 21; position 22 holds 2130969931 and positions 24
     * to 26 hold 2130969934 to 2130969936.
     */
    public static final int[] STYLEABLE_67 = {2130969908, 2130969909, 2130969910, 2130969911, 2130969912, 2130969913,
            2130969914, 2130969915, 2130969916, 2130969917, 2130969918, 2130969919, 2130969920, 2130969921, 2130969922,
            2130969923, 2130969924, 2130969925, 2130969926, 2130969927, 2130969928, 2130969929, 2130969931, 2130969932,
            2130969934, 2130969935, 2130969936};
    public static final int STYLEABLE_67_ATTR_0 = 0;
    public static final int STYLEABLE_67_ATTR_1 = 1;
    public static final int STYLEABLE_67_ATTR_2 = 2;
    public static final int STYLEABLE_67_ATTR_3 = 3;
    public static final int STYLEABLE_67_ATTR_4 = 4;
    public static final int STYLEABLE_67_ATTR_5 = 5;
    public static final int STYLEABLE_67_ATTR_6 = 6;
    public static final int STYLEABLE_67_ATTR_7 = 7;
    public static final int STYLEABLE_67_ATTR_8 = 8;
    public static final int STYLEABLE_67_ATTR_9 = 9;
    public static final int STYLEABLE_67_ATTR_10 = 10;
    public static final int STYLEABLE_67_ATTR_11 = 11;
    public static final int STYLEABLE_67_ATTR_12 = 12;
    public static final int STYLEABLE_67_ATTR_13 = 13;
    public static final int STYLEABLE_67_ATTR_14 = 14;
    public static final int STYLEABLE_67_ATTR_15 = 15;
    public static final int STYLEABLE_67_ATTR_16 = 16;
    public static final int STYLEABLE_67_ATTR_17 = 17;
    public static final int STYLEABLE_67_ATTR_18 = 18;
    public static final int STYLEABLE_67_ATTR_19 = 19;
    public static final int STYLEABLE_67_ATTR_20 = 20;
    public static final int STYLEABLE_67_ATTR_21 = 21;
    public static final int STYLEABLE_67_ATTR_22 = 22;
    public static final int STYLEABLE_67_ATTR_23 = 23;
    public static final int STYLEABLE_67_ATTR_24 = 24;
    public static final int STYLEABLE_67_ATTR_25 = 25;
    public static final int STYLEABLE_67_ATTR_26 = 26;

    /**
     * One value; its constant is 0.
     */
    public static final int[] STYLEABLE_68 = {2130970008};
    public static final int STYLEABLE_68_ATTR_0 = 0;

    /**
     * Seventy-five values, the largest array here: seven smaller values at positions 0 to 6, then
     * sixty-eight larger ones at positions 7 to 74.
     */
    public static final int[] STYLEABLE_69 = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098,
            2130968727, 2130968728, 2130968729, 2130968730, 2130968731, 2130968732, 2130968733, 2130968734, 2130968735,
            2130968736, 2130968737, 2130968985, 2130968986, 2130968987, 2130968988, 2130968989, 2130968990, 2130969026,
            2130969027, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119,
            2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969135, 2130969136, 2130969145,
            2130969266, 2130969267, 2130969268, 2130969269, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279,
            2130969689, 2130969690, 2130969691, 2130969692, 2130969693, 2130969704, 2130969705, 2130969706, 2130969729,
            2130969730, 2130969731, 2130969787, 2130969798, 2130969856, 2130969857, 2130969858, 2130969859, 2130969860,
            2130969861, 2130969862, 2130969893, 2130969894, 2130969895};
    public static final int STYLEABLE_69_ATTR_0 = 0;
    public static final int STYLEABLE_69_ATTR_1 = 1;
    public static final int STYLEABLE_69_ATTR_2 = 2;
    public static final int STYLEABLE_69_ATTR_3 = 3;
    public static final int STYLEABLE_69_ATTR_4 = 4;
    public static final int STYLEABLE_69_ATTR_5 = 5;
    public static final int STYLEABLE_69_ATTR_6 = 6;
    public static final int STYLEABLE_69_ATTR_7 = 7;
    public static final int STYLEABLE_69_ATTR_8 = 8;
    public static final int STYLEABLE_69_ATTR_9 = 9;
    public static final int STYLEABLE_69_ATTR_10 = 10;
    public static final int STYLEABLE_69_ATTR_11 = 11;
    public static final int STYLEABLE_69_ATTR_12 = 12;
    public static final int STYLEABLE_69_ATTR_13 = 13;
    public static final int STYLEABLE_69_ATTR_14 = 14;
    public static final int STYLEABLE_69_ATTR_15 = 15;
    public static final int STYLEABLE_69_ATTR_16 = 16;
    public static final int STYLEABLE_69_ATTR_17 = 17;
    public static final int STYLEABLE_69_ATTR_18 = 18;
    public static final int STYLEABLE_69_ATTR_19 = 19;
    public static final int STYLEABLE_69_ATTR_20 = 20;
    public static final int STYLEABLE_69_ATTR_21 = 21;
    public static final int STYLEABLE_69_ATTR_22 = 22;
    public static final int STYLEABLE_69_ATTR_23 = 23;
    public static final int STYLEABLE_69_ATTR_24 = 24;
    public static final int STYLEABLE_69_ATTR_25 = 25;
    public static final int STYLEABLE_69_ATTR_26 = 26;
    public static final int STYLEABLE_69_ATTR_27 = 27;
    public static final int STYLEABLE_69_ATTR_28 = 28;
    public static final int STYLEABLE_69_ATTR_29 = 29;
    public static final int STYLEABLE_69_ATTR_30 = 30;
    public static final int STYLEABLE_69_ATTR_31 = 31;
    public static final int STYLEABLE_69_ATTR_32 = 32;
    public static final int STYLEABLE_69_ATTR_33 = 33;
    public static final int STYLEABLE_69_ATTR_34 = 34;
    public static final int STYLEABLE_69_ATTR_35 = 35;
    public static final int STYLEABLE_69_ATTR_36 = 36;
    public static final int STYLEABLE_69_ATTR_37 = 37;
    public static final int STYLEABLE_69_ATTR_38 = 38;
    public static final int STYLEABLE_69_ATTR_39 = 39;
    public static final int STYLEABLE_69_ATTR_40 = 40;
    public static final int STYLEABLE_69_ATTR_41 = 41;
    public static final int STYLEABLE_69_ATTR_42 = 42;
    public static final int STYLEABLE_69_ATTR_43 = 43;
    public static final int STYLEABLE_69_ATTR_44 = 44;
    public static final int STYLEABLE_69_ATTR_45 = 45;
    public static final int STYLEABLE_69_ATTR_46 = 46;
    public static final int STYLEABLE_69_ATTR_47 = 47;
    public static final int STYLEABLE_69_ATTR_48 = 48;
    public static final int STYLEABLE_69_ATTR_49 = 49;
    public static final int STYLEABLE_69_ATTR_50 = 50;
    public static final int STYLEABLE_69_ATTR_51 = 51;
    public static final int STYLEABLE_69_ATTR_52 = 52;
    public static final int STYLEABLE_69_ATTR_53 = 53;
    public static final int STYLEABLE_69_ATTR_54 = 54;
    public static final int STYLEABLE_69_ATTR_55 = 55;
    public static final int STYLEABLE_69_ATTR_56 = 56;
    public static final int STYLEABLE_69_ATTR_57 = 57;
    public static final int STYLEABLE_69_ATTR_58 = 58;
    public static final int STYLEABLE_69_ATTR_59 = 59;
    public static final int STYLEABLE_69_ATTR_60 = 60;
    public static final int STYLEABLE_69_ATTR_61 = 61;
    public static final int STYLEABLE_69_ATTR_62 = 62;
    /**
     * Positions 63 and 64, which hold 2130969787 and 2130969798, are not named, so ATTR_62 is
     * followed by ATTR_65, which selects 2130969856.
     */
    public static final int STYLEABLE_69_ATTR_65 = 65;
    public static final int STYLEABLE_69_ATTR_66 = 66;
    public static final int STYLEABLE_69_ATTR_67 = 67;
    public static final int STYLEABLE_69_ATTR_68 = 68;
    public static final int STYLEABLE_69_ATTR_69 = 69;
    public static final int STYLEABLE_69_ATTR_70 = 70;
    public static final int STYLEABLE_69_ATTR_71 = 71;
    public static final int STYLEABLE_69_ATTR_72 = 72;
    public static final int STYLEABLE_69_ATTR_73 = 73;
    public static final int STYLEABLE_69_ATTR_74 = 74;

    /**
     * Three values, all named.
     */
    public static final int[] STYLEABLE_70 = {16842804, 2130969121, 2130969122};
    public static final int STYLEABLE_70_ATTR_0 = 0;
    public static final int STYLEABLE_70_ATTR_1 = 1;
    public static final int STYLEABLE_70_ATTR_2 = 2;

    /**
     * Nine values with no index constants; 2130968670 and 2130969816 at positions 7 and 8 follow
     * seven smaller values.
     */
    public static final int[] STYLEABLE_71 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087,
            2130968670, 2130969816};
}
