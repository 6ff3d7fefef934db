package lists;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.Collection;
import java.util.Vector;

import app.ui.BaseFragment;

/**
 * Base of the lists loaded a page at a time into a ListView. The subclass asks its host for a
 * page in onListScrolled, the host hands the rows back through addItems, and the next page is
 * asked for when a scroll stops on the last row while rows remain.
 */
public abstract class BaseListFragment extends BaseFragment implements AbsListView.OnScrollListener {

    protected View rootView = null;
    protected ListView listView = null;
    // The rows loaded so far, in list order.
    protected Vector items = new Vector();
    // The first row of the next page, and the rows asked for at a time.
    protected int offset = 0;
    protected int pageSize = 20;

    private boolean rowsRemain = false;
    private boolean loading = false;
    private boolean lastRowVisible = false;
    private ProgressBar progressFooter = null;

    /**
     * Asks for the page of pageSize rows that starts at offset.
     */
    public abstract void onListScrolled(int offset, int pageSize);

    /**
     * Shows the rows in items.
     */
    public abstract void showFollowers();

    protected void resetList() {
        this.items = new Vector();
        this.offset = 0;
        this.rowsRemain = false;
    }

    /**
     * Shows a spinner under the rows until the page asked for arrives.
     */
    protected void showProgress() {
        this.loading = true;
        if (this.progressFooter == null) {
            this.progressFooter = new ProgressBar(getActivity());
            this.listView.addFooterView(this.progressFooter, null, false);
        }
    }

    private void hideProgress() {
        this.loading = false;
        if (this.progressFooter != null) {
            this.listView.removeFooterView(this.progressFooter);
            this.progressFooter = null;
        }
    }

    /**
     * Appends a page the host loaded and shows the list; totalRows is the number of rows of that
     * page (DatabaseHelper's lists count their page), so paging stops at a page that is not full.
     */
    public void addItems(Collection rows, int totalRows) {
        this.items.addAll(rows);
        this.offset = this.items.size();
        this.rowsRemain = totalRows >= this.pageSize;
        hideProgress();
        showFollowers();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.lastRowVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // One page at a time: a page is asked for only once the previous one has arrived.
        if (scrollState == SCROLL_STATE_IDLE && this.lastRowVisible && !this.loading
                && this.rowsRemain) {
            showProgress();
            onListScrolled(this.offset, this.pageSize);
        }
    }
}
