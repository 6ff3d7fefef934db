package net.soltarel.littlefairy.ui.custom;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.appcompat.widget.ShareActionProvider;

import java.util.Iterator;
import java.util.Vector;

import net.soltarel.littlefairy.R;

import app.managers.UIManager;

/**
 * Share provider whose submenu is built from the share targets held by UIManager: each one is a
 * share target (ResolveInfo) that receives the tooth shown and the user's share link.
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
        // The item id is the target's index in shareProviders.
        ResolveInfo target = (ResolveInfo) shareProviders.get(item.getItemId());
        UIManager uiManager = UIManager.getInstance();
        String link = uiManager.getShareDeepLink();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // the tooth shown in the detail, lost (1) or erupted (3), with the share link
        intent.putExtra(Intent.EXTRA_TEXT, mContext.getString(shareType == 1 ? R.string.share_tooth_lost : R.string.share_tooth_erupted,
                uiManager.getCurrentChildName(), uiManager.getSelectedTooth().name) + (link == null ? "" : "\n" + link));
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        return true;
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

        // get the list of share targets
        Iterator iterator = UIManager.getInstance()
                .getShareTargets().iterator();
        while (iterator.hasNext()) {
            shareProviders.add(iterator.next());
        }

        // add the top actionProviders to the menu
        PackageManager packageManager = mContext.getPackageManager();
        for (int i = 0; i < Math.min(LIST_LENGTH, shareProviders.size()); i++) {
            addTarget(menu, i, packageManager);
        }

        // If the submenu.size() > LIST_LENGTH then create an overflow menu item (...)
        if (LIST_LENGTH < shareProviders.size()) {
            // The "see all" entry uses LIST_LENGTH as both its id and order, so it sorts after the
            // first three entries.
            SubMenu allTargets = menu.addSubMenu(0, LIST_LENGTH, LIST_LENGTH, mContext.getResources().getString(R.string.see_all));
            for (int i = 0; i < shareProviders.size(); i++) {
                addTarget(allTargets, i, packageManager);
            }
        }
    }

    // Adds the target at index to the menu, with the index as the item's id and order.
    private void addTarget(Menu menu, int index, PackageManager packageManager) {
        ResolveInfo target = (ResolveInfo) shareProviders.get(index);
        menu.add(0, index, index, target.loadLabel(packageManager))
                .setIcon(target.loadIcon(packageManager))
                .setOnMenuItemClickListener(this);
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
