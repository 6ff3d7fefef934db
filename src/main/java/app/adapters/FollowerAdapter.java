/*
 * Supplies a list view with followers, where each item is a Hashtable whose "email" entry becomes
 * the row text. getView reuses recycled rows through a FollowerHolder stored as the view tag.
 * setItems swaps in a new vector, and the list redraws only after the caller notifies it.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Hashtable;
import java.util.Vector;

import net.soltarel.littlefairy.R;

public class FollowerAdapter extends BaseAdapter {

    //member variables
    private final Context context;
    private Vector items;

    public FollowerAdapter(Context c, Vector v) {
        //context and info
        this.context = c;
        items = v;
    }

    public void setItems(Vector v) {
        this.items = v;
    }

    @Override
    public int getCount() {
        if (this.items != null)
            return (this.items.size());
        else return 0;
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end gives null instead of throwing.
        if (this.items != null && position < items.size())
            return (this.items.elementAt(position));
        else return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FollowerHolder holder = null;
        View row = convertView;
        // A new row stores its holder as the tag, and a recycled row reads it back, which skips
        // the view lookup.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_followers_list, parent, false);
            holder = new FollowerHolder();
            holder.emailView = row.findViewById(R.id.tv_follower);
            row.setTag(holder);
        } else {
            holder = (FollowerHolder) row.getTag();
        }

        Hashtable follower = (Hashtable) getItem(position);
        // The email value is cast to CharSequence, so it must be a string-like value.
        holder.emailView.setText((CharSequence) follower.get("email"));

        return row;
    }

    static class FollowerHolder {
        public TextView emailView;
    }
}
