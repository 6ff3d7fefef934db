/*
 * Lists teeth in a RecyclerView, as either erupted or lost according to the flag given at
 * construction. That one flag picks the tooth image, the label, and how the child's age at the
 * event is worded. The age is computed from the Child's birth date and the tooth's eruption or
 * loss date. Each row is inflated from row_teeth_list and filled by bindTooth through a
 * ToothHolder.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import java.util.List;

import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.core.data.Child;
import net.soltarel.littlefairy.core.data.Tooth;

import app.managers.UIManager;

public class ToothAdapter extends RecyclerView.Adapter {
    //member variables
    private final Context context;
    private final List teeth;
    private ToothListener listener;
    private final Child child;
    /**
     * True lists erupted teeth and false lists lost teeth. The value is fixed for the adapter's
     * lifetime.
     */
    private final boolean erupted;

    public ToothAdapter(Context context, List teeth, ToothListener listener, Child child, boolean erupted) {
        this.context = context;
        this.teeth = teeth;
        this.listener = listener;
        this.child = child;
        this.erupted = erupted;
    }

    public void bindTooth(ToothHolder holder, int pos) {
        final Tooth tooth = (Tooth) this.teeth.get(pos);
        if (this.erupted) {
            // Cleared first so that a tooth without its own drawable (resId of zero or less) does
            // not keep the image of a recycled row.
            holder.image.setImageResource(R.drawable.transparent);
            final int resId = UIManager.toothDrawableResId(tooth.id);
            if (resId > 0) {
                holder.image.setImageResource(resId);
            }
        } else {
            holder.image.setImageResource(UIManager.toothDrawableId(tooth, false, false));
        }
        holder.name.setText(tooth.name);
        holder.position.setText(tooth.description);
        String eventLabel = this.erupted ?
                context.getResources().getString(R.string.tooth_label_erupt_at) :
                context.getResources().getString(R.string.tooth_label_loss_at);
        holder.eventLabel.setText(eventLabel);
        // Erupted teeth use the short age wording at eruptedDate, and lost teeth use the detailed
        // wording at lostDate.
        String eventTime = this.erupted ?
                AppUtils.formatAgeShort(context, child.birthDate, tooth.eruptedDate) :
                AppUtils.formatAgeDetailed(context, child.birthDate, tooth.lostDate);
        holder.eventTime.setText(eventTime);
        // Cleared on every bind so a recycled row never keeps another tooth's amount. Only a
        // non-null, non-empty amount is shown, followed by the currency symbol.
        holder.money.setText("");
        if (tooth.money != null && !tooth.money.equals("") ) {
            holder.money.setText(tooth.money + context.getResources().getString(R.string.currency));
        }
    }

    /**
     * Appends to the list given to the constructor without notifying the RecyclerView, so the new
     * rows appear only after the caller triggers a notify or a rebind.
     */
    public void addTeeth(List t) {
        teeth.addAll(t);
    }

    @Override
    public ToothHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.row_teeth_list, parent, false);
        return new ToothHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return (teeth == null) ? 0 : teeth.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTooth((ToothHolder) holder, position);
    }

    public interface ToothListener {
    }

    public static class ToothHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView name;
        public TextView position;
        public TextView eventLabel;
        public TextView eventTime;
        public TextView money;
        public ToothHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
            position = itemView.findViewById(R.id.toothPosition);
            eventLabel = itemView.findViewById(R.id.toothEventLabel);
            eventTime = itemView.findViewById(R.id.toothEventTime);
            money = itemView.findViewById(R.id.toothMoney);
        }
    }
}
