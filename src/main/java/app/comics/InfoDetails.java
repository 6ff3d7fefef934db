/*
 * A complex comic page created with page id TYPE_TWO that holds three optional callbacks, for
 * next, back and done, each null until set; the class never runs them itself.
 */
package app.comics;

public class InfoDetails extends ComplexComicPage {

    private Runnable onNext = null;
    private Runnable onBack = null;
    private Runnable onDone = null;

    public void setOnBack(Runnable onBack) {

        this.onBack = onBack;
    }

    public Runnable getOnBack() {

        return this.onBack;
    }

    public void setOnNext(Runnable onNext) {

        this.onNext = onNext;
    }

    public Runnable getOnNext() {

        return this.onNext;
    }

    public void setOnDone(Runnable onDone) {

        this.onDone = onDone;
    }

    public Runnable getOnDone() {

        return this.onDone;
    }

    public InfoDetails() {

        super(TYPE_TWO);
    }
}
