package app.resources;

public abstract class StyleableIds {

    /**
     * The index constants below address these arrays by position.
     */
    public static final int[] layoutAttrIds = new int[]{
            2130969363,
            2130969874
    };
    /**
     * Inserting or reordering an entry here shifts every index constant after it, and stale
     * indexes then read the wrong attribute.
     */
    public static final int[] styleableAttrIds = new int[]{
            16842931,
            2130969383,
            2130969384,
            2130969385,
            2130969434,
            2130969444,
            2130969445
    };

    // Indexes into layoutAttrIds and styleableAttrIds
    public static final int
            layoutAttrFirstIndex      = 0,
            layoutAttrSecondIndex     = 1,

    styleableAttrFirstIndex   = 0,
            styleableAttrSecondIndex  = 1,
            styleableAttrThirdIndex   = 2,
            styleableAttrFourthIndex  = 3,
            styleableAttrFifthIndex   = 4,
            styleableAttrSixthIndex   = 5,
            styleableAttrSeventhIndex = 6;

}
