/*
 * Shows a child's events as a RecyclerView timeline, with one row layout per event type.
 * getItemViewType reads the type from the Event at each position, and onCreateViewHolder inflates
 * the matching layout into an EventHolder. bindEvent then fills whichever of that holder's views
 * exist, using the event and the shared Child, whose birth date, birth time, weight, height and
 * follower flag feed several row kinds. Health rows forward taps on their two controls to the
 * EventListener given at construction. The event list is shared with the caller, because setEvents
 * refills it in place rather than replacing it.
 */
package app.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import app.util.AppUtils;

import java.util.List;
import java.util.Locale;

import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.core.data.Child;
import net.soltarel.littlefairy.core.data.Event;
import net.soltarel.littlefairy.core.data.Tooth;

import app.managers.UIManager;

import app.ui.GenderViewUtils;

import app.util.ImageCache;

public class EventTimelineAdapter extends RecyclerView.Adapter {
    //member variables
    private final Context context;
    /**
     * Child whose birth date is the reference for ages and whose birth data fills the born row.
     */
    private final Child child;
    /**
     * Raw list of Event objects that may contain nulls; each element is cast to Event when it is
     * read.
     */
    private final List events;
    /**
     * Receives the two health-row actions and is called with the Event of the tapped row.
     */
    private EventListener listener;

    // attributes
    private ImageCache imageLoader;

    public EventTimelineAdapter(Context context, Child child, List events, EventListener listener) {
        //context and info
        this.context = context;
        this.child = child;
        this.events = events;
        this.listener = listener;

        // attributes
        imageLoader = UIManager.getInstance().getImageCache();
    }

    /**
     * Fills the holder at pos according to the event's view type, which must match the layout that
     * onCreateViewHolder inflated for this holder. Most views are null-checked because EventHolder
     * looks up every id in every layout, and an id missing from a layout yields null. A type with
     * no case here, such as the one returned for a null event, leaves the holder untouched.
     */
    public void bindEvent(EventHolder holder, int pos) {
        // Read once per bind, so every date row uses the localized pattern from resources.
        final String dateFormat = context.getString(R.string.date_format);
        final Event event = (Event) this.events.get(pos);
        switch (getItemViewType(pos)) {
            case Event.TYPE_TIMELINE:
                // Timeline rows show the child's age at the event date rather than a calendar
                // date.
                if (holder.getDate() != null) holder.getDate().setText(AppUtils.formatAge(context,child.birthDate, event.date));
                break;
            case Event.TYPE_BORN:
                // Only the description is null-checked here, so the born layout must also contain
                // text1 to text3.
                if (holder.getDescription() != null) {
                    // The gender value is passed as the plural quantity, so the plural category it
                    // falls in for the current locale picks the wording of the born text.
                    final int gender = child.getGenderType().getValue();
                    final Resources resources = context.getResources();
                    boolean validBirhTime = child.isValidBirthTime();
                    // Exactly one of the description and the first line is visible. The plain born
                    // text shows when the birth time is invalid, and the born-at text with the
                    // time shows when it is valid. Both texts are still set, so the row is
                    // complete whichever one is shown.
                    holder.getDescription().setVisibility(validBirhTime ? View.GONE : View.VISIBLE);
                    holder.getDescription().setText(
                            AppUtils.capitalize(resources.getQuantityString(R.plurals.born, gender))
                    );
                    holder.getFirstLine().setVisibility(validBirhTime ? View.VISIBLE : View.GONE);
                    holder.getFirstLine().setText(
                            String.format(resources.getString(R.string.born_at),
                                    AppUtils.capitalize(resources.getQuantityString(R.plurals.born, gender)),
                                    child.birthTime
                            )
                    );
                    // A weight or height of zero or less hides its line. The format resource is
                    // capitalized before the value is inserted, so the value's own text is not
                    // changed.
                    boolean validWeight = (child.weight > 0);
                    holder.getSecondLine().setVisibility(validWeight ? View.VISIBLE : View.GONE);
                    holder.getSecondLine().setText(
                            String.format(
                                    AppUtils.capitalize(resources.getString(R.string.weight)),
                                    child.weight
                            )
                    );
                    boolean validHeight = (child.height > 0);
                    holder.getThirdLine().setVisibility(validHeight ? View.VISIBLE : View.GONE);
                    holder.getThirdLine().setText(
                            String.format(
                                    AppUtils.capitalize(resources.getString(R.string.height)),
                                    child.height
                            )
                    );
                }
                break;
            case Event.TYPE_PICTURE:
                if (holder.getDescription() != null) holder.getDescription().setText(context.getString(R.string.picture_taken_at) + " " + AppUtils.formatTime(event.date));
                if (holder.getDate() != null) holder.getDate().setText(AppUtils.formatDate(event.date, dateFormat));
                if (holder.getPicture() != null) {
                    // The container background is reset before the asynchronous load, so a
                    // recycled row does not keep the previous row's frame while the placeholder
                    // shows.
                    if (holder.getPictureContainer() != null) GenderViewUtils.setBackgroundResource(holder.getPictureContainer(), R.drawable.picture_none);
                    imageLoader.loadImage(event.path, holder.getPicture(), R.drawable.placeholder);
                }
                break;
            case Event.TYPE_COME_IN:
                // event.text must be non-null here and in the lost and voice rows, because it is
                // lower-cased or tested for emptiness directly.
                if (holder.getDescription() != null) holder.getDescription().setText(context.getString(R.string.erupted) + " " + event.text.toLowerCase());
                if (holder.getDate() != null) holder.getDate().setText(AppUtils.formatDate(event.date, dateFormat));
                if (holder.getPicture() != null) {
                    // Cleared first so that, when no drawable exists for this tooth id (resId of
                    // zero or less), a recycled row does not keep the previous tooth image.
                    holder.getPicture().setImageResource(R.drawable.transparent);
                    final int resId = UIManager.toothDrawableResId(event.id);
                    if (resId > 0) {
                        holder.getPicture().setImageResource(resId);
                    }
                }
                break;
            case Event.TYPE_FALL_OUT:
                if (holder.getDescription() != null) holder.getDescription().setText(context.getString(R.string.lost) + " " + event.text.toLowerCase());
                if (holder.getDate() != null) holder.getDate().setText(AppUtils.formatDate(event.date, dateFormat));
                if (holder.getPicture() != null) {
                    // A temporary Tooth that carries only the id and the lost date is enough for
                    // UIManager to choose the lost-tooth drawable.
                    Tooth tooth = new Tooth();
                    tooth.id = event.id;
                    tooth.lostDate = event.date;
                    holder.getPicture().setImageResource(UIManager.toothDrawableId(tooth, false, false));
                }
                // extra1 holds the amount, and the currency symbol from resources is appended with
                // no space, so an extra1 of 2 shows as 2 followed directly by the symbol.
                if (holder.getFirstLine() != null) holder.getFirstLine().setText(event.extra1 + context.getResources().getString(R.string.currency));
                break;
            case Event.TYPE_FREE_TEXT:
                if (holder.getDescription() != null) {
                    holder.getDescription().setText(event.text);
                }
                if (holder.getDate() != null) {
                    holder.getDate().setText(AppUtils.formatDate(event.date, dateFormat));
                }
                break;
            case Event.TYPE_VOICE:
                if (holder.getDescription() != null) {
                    // A voice note with empty text falls back to a generated label with its
                    // recording time, formatted in the default locale.
                    if (event.text.isEmpty()) {
                        holder.getDescription().setText(String.format(
                                Locale.getDefault(),
                                context.getString(R.string.voice_note_taken_at),
                                AppUtils.formatTime(event.date)
                        ));
                    } else {
                        holder.getDescription().setText(event.text);
                    }
                }
                if (holder.getDate() != null) {
                    holder.getDate().setText(AppUtils.formatDate(event.date, dateFormat));
                }
                break;
            case Event.TYPE_HEALTH:
                // Health rows need both _visit and _professional on the event, and neither is
                // null-checked.
                if (holder.getDescription() != null) holder.getDescription().setText(event._visit.descri);
                if (holder.getDate() != null) holder.getDate().setText(AppUtils.formatDate(event.date, dateFormat));
                if (holder.getFirstLine() != null) {
                    holder.getFirstLine().setText(event._visit.name);
                }
                if (holder.getSecondLine() != null) holder.getSecondLine().setText(event._professional.studio);
                if (holder.getThirdLine() != null) holder.getThirdLine().setText(event._professional.address);
                if (holder.getFourthLine() != null) holder.getFourthLine().setText(event._professional.phone);
                if(holder.getFifthLine() != null) holder.getFifthLine().setText(event._professional.name);
                // The sixth line appears only for a visit whose call is done.
                if(holder.getSixthLine() != null) holder.getSixthLine().setVisibility(event._visit.calldone ? View.VISIBLE : View.GONE);
                if (holder.getAction1() != null) {
                    // action1 is offered only while the call is not done and the child is not
                    // viewed as a follower. Listeners are attached on every bind, so a recycled
                    // row always reports its current event.
                    holder.getAction1().setVisibility((!event._visit.calldone && !child.isFollower()) ? View.VISIBLE : View.GONE);
                    holder.getAction1().setOnClickListener(view -> listener.onPrimaryAction(event));
                }
                if (holder.getAction2() != null) {
                    holder.getAction2().setOnClickListener(view -> listener.onSecondaryAction(event));
                }
                if (holder.getPicture() != null) {
                    String avatar = event._professional.avatar;
                    // A data URI prefix is dropped up to and including the first comma, so
                    // "data:image/png;base64,<payload>" leaves only "<payload>" for the Base64
                    // decoder.
                    if (avatar.startsWith("data:image")) avatar = avatar.substring(avatar.indexOf(",") + 1);
                    try {
                        // Base64.decode throws IllegalArgumentException on malformed input, which
                        // is caught and logged. Bytes that do not form an image make
                        // decodeByteArray return null, which clears the picture.
                        byte[] decodedBase64 = Base64.decode(avatar, Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBase64, 0, decodedBase64.length);
                        holder.getPicture().setImageBitmap(bitmap);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            case Event.TYPE_LENGTH:
                if (holder.getDescription() != null) {
                    // height_format receives the raw measurement text and the height unit string.
                    // The weight row below does the same with its own format and unit.
                    String text = String.format(context.getString(R.string.height_format),
                            event.text,
                            context.getString(R.string.units_height)
                    );
                    holder.getDescription().setText(text);
                }
                if (holder.getDate() != null) {
                    holder.getDate().setText(AppUtils.formatDate(event.date, dateFormat));
                }
                break;
            case Event.TYPE_WEIGHT:
                if (holder.getDescription() != null) {
                    String text = String.format(context.getString(R.string.weight_format),
                            event.text,
                            context.getString(R.string.units_weight)
                    );
                    holder.getDescription().setText(text);
                }
                if (holder.getDate() != null) {
                    holder.getDate().setText(AppUtils.formatDate(event.date, dateFormat));
                }
                break;
        }
    }

    @Override
    public EventHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        switch (viewType) {
            case Event.TYPE_TIMELINE:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_events_timeline, parent, false);
                return new EventHolder(itemView);
            case Event.TYPE_BORN:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_events_born, parent, false);
                return new EventHolder(itemView);
            case Event.TYPE_PICTURE:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_events_picture, parent, false);
                return new EventHolder(itemView);
            case Event.TYPE_COME_IN:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_events_comein, parent, false);
                return new EventHolder(itemView);
            case Event.TYPE_FALL_OUT:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_events_fallout, parent, false);
                return new EventHolder(itemView);
            case Event.TYPE_FREE_TEXT:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_events_freetext, parent, false);
                return new EventHolder(itemView);
            case Event.TYPE_VOICE:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_events_voice, parent, false);
                return new EventHolder(itemView);
            case Event.TYPE_HEALTH:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_events_health, parent, false);
                return new EventHolder(itemView);
            case Event.TYPE_LENGTH:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_events_height, parent, false);
                return new EventHolder(itemView);
            case Event.TYPE_WEIGHT:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_events_weight, parent, false);
                return new EventHolder(itemView);
            default:
                 // an unknown type or a null event gets an empty row
                 itemView = new View(parent.getContext());
                 return new EventHolder(itemView);
        }
    }

    /**
     * Clears and refills the list given to the constructor, so the caller's list reference sees
     * the new contents too. It then redraws every row.
     */
    public void setEvents(List events) {
        this.events.clear();
        this.events.addAll(events);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (events == null) ? 0 : events.size();
    }

    @Override
    public int getItemViewType(int pos) {
        // Null entries are allowed and map to TYPE_UNDEFINED, which onCreateViewHolder turns into
        // an empty view.
        Event evt = (Event) this.events.get(pos);
        return (evt == null)? Event.TYPE_UNDEFINED : evt.type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns an EventHolder.
        bindEvent((EventHolder) holder, position);
    }

    /**
     * Callbacks for the health row's two controls: the primary action comes from action1 and the
     * secondary action from action2.
     */
    public interface EventListener {
        void onPrimaryAction(Event event);
        void onSecondaryAction(Event event);
    }

    /**
     * Holds every view id that any event layout may use. Fields for ids a given layout lacks are
     * null, and bindEvent checks them before use.
     */
    public static class EventHolder extends RecyclerView.ViewHolder {
        private final TextView date;
        private final ImageView picture;
        private final LinearLayout pictureContainer;
        private final TextView description;
        private final TextView firstLine;
        private final TextView secondLine;
        private final TextView thirdLine;
        private final TextView fourthLine;
        private final TextView fifthLine;
        private final TextView sixthLine;
        private final MaterialButton action1;
        private final ImageView action2;

        /**
         * Looks up all ids once per created holder, so binding does not search the view tree
         * again.
         */
        public EventHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date);
            picture = itemView.findViewById(R.id.picture);
            pictureContainer = itemView.findViewById(R.id.pictureContainer);
            description = itemView.findViewById(R.id.description);
            firstLine = itemView.findViewById(R.id.text1);
            secondLine = itemView.findViewById(R.id.text2);
            thirdLine = itemView.findViewById(R.id.text3);
            fourthLine = itemView.findViewById(R.id.text4);
            fifthLine = itemView.findViewById(R.id.text5);
            sixthLine = itemView.findViewById(R.id.text6);
            action1 = itemView.findViewById(R.id.action1);
            action2 = itemView.findViewById(R.id.action2);
        }

        public MaterialButton getAction1() {
            return action1;
        }

        public ImageView getAction2() {
            return action2;
        }

        public TextView getDate() {
            return date;
        }

        public TextView getDescription() {
            return description;
        }

        public ImageView getPicture() {
            return picture;
        }

        public LinearLayout getPictureContainer() {
            return pictureContainer;
        }

        public TextView getFirstLine() {
            return firstLine;
        }

        public TextView getSecondLine() {
            return secondLine;
        }

        public TextView getThirdLine() {
            return thirdLine;
        }

        public TextView getFourthLine() {
            return fourthLine;
        }

        public TextView getFifthLine() {
            return fifthLine;
        }

        public TextView getSixthLine() {
            return sixthLine;
        }
    }
}
