package net.soltarel.littlefairy.ui.custom;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.appcompat.widget.ShareActionProvider;

import java.util.Iterator;
import java.util.Vector;

import net.soltarel.littlefairy.R;

import app.managers.UIManager;

/**
 * Share provider whose submenu is built from the pending items held by UIManager.
 */
public class CustomShareActionProvider extends ShareActionProvider implements
        MenuItem.OnMenuItemClickListener {

    /**
     * The length (max number of items) of the overflow menu
     */
    static final int           LIST_LENGTH = 3;
    private Vector<Object>      shareProviders = new Vector<>();
    private int                 shareType = 1;
    private Context             mContext;

    public CustomShareActionProvider(Context context) {
        super(context);
        this.mContext = context;

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Ends by throwing, so the click never returns normally.
        android.support.v4.media.session.b_2.a(shareProviders.get(0));
        throw null;
    }

    @Override
    public boolean onPerformDefaultAction() {
        return super.onPerformDefaultAction();
    }

    @Override
    public void onPrepareSubMenu(SubMenu menu) {
        // Both the menu and the provider list are rebuilt on every open, so entries from earlier
        // opens never remain.
        menu.clear();

        shareProviders.clear();

        // get the list of pending share items
        Iterator iterator = UIManager.getInstance()
                .getPendingItems().iterator();
        if (iterator.hasNext()) {
            // Any pending item leads to a throw; the menu is only populated normally when nothing
            // is pending.
            android.support.v4.media.session.b_2.a(iterator.next());
            throw null;
        }

        // add the top actionProviders to the menu
        if (Math.min(LIST_LENGTH, shareProviders.size()) > 0) {
            android.support.v4.media.session.b_2.a(shareProviders.get(0));
            throw null;
        }

        // If the submenu.size() > LIST_LENGTH then create an overflow menu item (...)
        if (LIST_LENGTH < shareProviders.size()) {
            // The "see all" entry uses LIST_LENGTH as both its id and order, so it sorts after the
            // first three entries.
            menu.addSubMenu(0, LIST_LENGTH, LIST_LENGTH, mContext.getResources().getString(R.string.see_all));
            if (shareProviders.size() > 0) {
                android.support.v4.media.session.b_2.a(shareProviders.get(0));
                throw null;
            }
        }
    }

    /**
     * Callback for creating custom views for menu items in the default
     * extension menu item.<br>
     * No custom view is used.
     */
    @Override
    public View onCreateActionView() {
        return null;
    }

    /**
     * Returns whether the Provider provides an extension menu with a sub menu.<br>
     * Always returns true.
     */
    @Override
    public boolean hasSubMenu() {
        return true;
    }

    public void setShareType(int shareType){
        this.shareType = shareType;
    }
}
