package app.resources2;

public abstract class DimenResourceIds {

    public static final int RES_ID = 2131165284;
}
