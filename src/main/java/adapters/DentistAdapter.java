package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.core.data.Dentist;

/**
 * RecyclerView adapter for the dentists found near the user; each row hands its book, like, map
 * and share buttons to the listener with the row's dentist.
 */
public class DentistAdapter extends RecyclerView.Adapter {
    //member variables
    private final Context context;
    /**
     * The caller's list is kept, not copied; setItems clears and refills this same object.
     */
    private final ArrayList<Dentist> dentists;
    private final DentistAdapterListener listener;

    public DentistAdapter(Context context, ArrayList<Dentist> dentists, DentistAdapterListener listener) {
        this.context = context;
        this.dentists = dentists;
        this.listener = listener;
    }

    /**
     * Replaces the rows with the given dentists; a null list empties the adapter. No notify call
     * is made here.
     */
    public void setItems(List<Dentist> items) {
        // Callers must notify the adapter afterwards; until then the RecyclerView's item count is
        // out of step with getItemCount.
        dentists.clear();
        if (items != null) {
            dentists.addAll(items);
        }
    }

    /**
     * Click listeners are set again on every bind, so a recycled holder reports the dentist at its
     * new position rather than one it showed earlier.
     */
    public void bindDentist(DentistHolder holder, int pos) {
        final Dentist dentist = dentists.get(pos);
        holder.name.setText(dentist.getNameForMap());
        holder.address.setText(dentist.address);
        holder.distance.setText(dentist.distance);
        // like is 1 once the user liked the dentist, and the button says so.
        holder.like.setText(context.getString(dentist.like == 1 ? R.string.row_dentist_liked : R.string.row_dentist_like));
        // Each lambda holds the Dentist read at bind time; a list change without a rebind leaves
        // the old object in the callbacks.
        holder.book.setOnClickListener(v -> listener.onDentistBooked(dentist));
        holder.like.setOnClickListener(v -> listener.onDentistRated(dentist));
        holder.map.setOnClickListener(v -> listener.onDentistMapRequested(dentist));
        holder.share.setOnClickListener(v -> listener.onDentistShared(dentist));
    }

    @Override
    public DentistHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.row_dentists_list, parent, false);
        return new DentistHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return dentists.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns a DentistHolder for every view type.
        bindDentist((DentistHolder) holder, position);
    }

    public interface DentistAdapterListener {
        void onDentistBooked(Dentist dentist);

        void onDentistRated(Dentist dentist);

        void onDentistMapRequested(Dentist dentist);

        void onDentistShared(Dentist dentist);
    }

    public static class DentistHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView address;
        public TextView distance;
        public MaterialButton book;
        public MaterialButton like;
        public MaterialButton map;
        public MaterialButton share;
        /**
         * Views are found once per holder here, so binding a recycled row does no lookups.
         */
        public DentistHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.dentist_name);
            address = itemView.findViewById(R.id.dentist_address);
            distance = itemView.findViewById(R.id.dentist_distance);
            book = itemView.findViewById(R.id.btn_dentist_book);
            like = itemView.findViewById(R.id.btn_dentist_like);
            map = itemView.findViewById(R.id.btn_dentist_map);
            share = itemView.findViewById(R.id.btn_dentist_share);
        }
    }
}
