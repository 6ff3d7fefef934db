/*
 * A comic page that uses the complex layout instead of the base text layout and carries string
 * extras stored by key.
 */
package app.comics;

import java.util.Hashtable;

import net.soltarel.littlefairy.R;

public abstract class ComplexComicPage extends PendingTask {

    private Hashtable extras = new Hashtable();

    @Override
    public int getLayoutId() {

        return R.layout.comics_complex;
    }

    public void putExtra(String key, String val) {

        extras.put(key, val);
    }

    public String getExtra(String key) {

        // Returns null for a key never put; as a Hashtable, it throws NullPointerException for a
        // null key or value.
        return (String) extras.get(key);
    }

    public ComplexComicPage(int pageId) {

        super(pageId);
    }
}
