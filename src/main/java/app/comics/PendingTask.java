/*
 * A comic page step with a page id, optional text, a display duration and an optional finish
 * callback; subclasses override getLayoutId to pick another layout.
 */
package app.comics;

import net.soltarel.littlefairy.R;

public class PendingTask {

    public static int TYPE_ONE = 1;
    public static int TYPE_TWO = 2;
    public static int TYPE_THREE = 3;

    private Runnable onFinish = null;
    private int duration = 0;
    protected int pageId = 0;
    private String text = "";

    public int getDuration() {
        return duration;
    }

    public int getLayoutId() {
        return R.layout.comics_text;
    }

    public Runnable getOnFinish() {
        return onFinish;
    }

    public String getText() {
        return text;
    }

    public int getPageId() {
        return pageId;
    }

    public PendingTask(int pageId) {
        this.pageId = pageId;
    }

    public void setOnFinish(Runnable onFinish) {
        this.onFinish = onFinish;
    }

    /**
     * This constructor sets duration to 3000, while the id-only constructor leaves it at 0 with
     * empty text.
     */
    public PendingTask(int pageId, String text) {
        this.pageId = pageId;
        this.text = text;
        this.duration = 3000;
    }
}
