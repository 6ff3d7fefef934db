/*
 * Shows and edits one child's record (name, birth date and time, weight, height, gender, teeth
 * switch) and a grid of that child's pictures labelled with the child's age. The hosting activity
 * must implement ChildFragmentListener. It is bound in onAttach and receives save, cancel,
 * add-photo, picture-selection and picture-loading requests. onViewCreated fills the form from
 * UIManager's current child unless the "new" argument is set. onActivityCreated then wires the
 * pickers and buttons to those views and starts loading pictures. A child the user does not own is
 * shown read-only, with the form buttons hidden.
 */
package net.soltarel.littlefairy.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.android.material.timepicker.TimeFormat;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import app.adapters.PictureGridAdapter;
import app.api.CloudSyncManager;
import app.managers.UIManager;
import app.ui.BaseFragment;
import app.util.AppLogger;
import app.util.AppUtils;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.core.data.Child;
import net.soltarel.littlefairy.core.data.Picture;
import net.soltarel.littlefairy.ui.custom.ClearableEditText;
import net.soltarel.littlefairy.ui.custom.VKGridView;

public class ChildFragment extends BaseFragment {

    protected static final String TAG = "ChildFragment";
    /**
     * Both patterns are read from string resources in onCreateView. dateFormat is used to show and
     * read the birth date field, and shortDateFormat for picture labels when the birth date is
     * unknown.
     */
    private String dateFormat = null;
    private String shortDateFormat = null;

    private LinearLayout childBox = null;
    private EditText nameInput = null;
    private ClearableEditText birthDateInput = null;
    private ClearableEditText birthTimeInput = null;
    private ClearableEditText weightInput = null;
    private ClearableEditText heightInput = null;
    private EditText genderInput = null;
    /**
     * Set by the gender dialog or loaded from the child, and written into Child.gender on submit.
     * A new form keeps UNDEFINDED until a choice is made.
     */
    private Child.GenderType gender = Child.GenderType.UNDEFINDED;
    private MaterialSwitch teethErupted = null;
    private VKGridView gridView = null;
    private PictureGridAdapter pictureAdapter = null;
    private ProgressBar progressBar = null;

    /**
     * Holds the last array passed to showPictures. Grid clicks index into it by position, so it
     * has to be the same array the adapter shows.
     */
    private Picture[] pictures = null;
    /**
     * Copied from the "new" argument in onCreate. When true, every lookup of the current child is
     * skipped, so the form starts empty and a submitted child gets id 0.
     */
    private boolean isNew = false;
    /**
     * Read from the "edit" argument in onCreateView. The value "timeline" makes submit update the
     * child locally instead of calling saveChild.
     */
    private String editTarget = null;

    /**
     * Callbacks and interface
     */
    public interface ChildFragmentListener {
        /**
         * Implemented by the hosting activity. loadPictures is requested by showLoading, and the
         * other callbacks are fired by the form's buttons, the grid and the submit handler.
         */
        void loadPictures();
        void saveChild(Child c);
        void onCancel();
        void onAddPhoto();
        void onPictureSelected(long pictureId, String pictureDate);
        void onChildUpdated();
    }

    /**
     * Bound in onAttach and set to null in onDetach, so calls through it are only valid while the
     * fragment is attached.
     */
    private ChildFragmentListener listener = null;

    public static ChildFragment create() {
        return new ChildFragment();
    }

    /**
     * Returns a fragment whose "new" argument onCreate copies into isNew, so the form opens empty
     * for adding a child.
     */
    public static ChildFragment createNew(boolean isNew) {
        ChildFragment fragment = new ChildFragment();
        Bundle args = new Bundle();
        args.putBoolean("new", true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getScreenName() {
        return "ChildFragment";
    }

    /**
     * Mostra lo spinner fino al caricamento delle miniature
     */
    public void showLoading(boolean reload) {
        // Swaps the grid for the spinner. With reload true it also asks the listener to load
        // pictures; showPictures or showGrid hide the spinner again.
        if (gridView != null) gridView.setVisibility(View.GONE);
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        if (reload) {
            this.listener.loadPictures();
        }
    }

    /**
     * Leaves neither the spinner nor the grid visible.
     */
    public void hideLoadingAndGrid() {
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        if (gridView != null) gridView.setVisibility(View.GONE);
    }

    public void showPictures(Picture[] _pictures) {
        View v = getView();
        // Returns early once the view has been destroyed, so a late result changes nothing.
        if (v == null) return;
        LinearLayout noPictures = v.findViewById(R.id.childgallery_none);
        noPictures.setVisibility(_pictures.length == 0 ? View.VISIBLE : View.GONE);

        pictures = _pictures;
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        // Labels and the grid are built only for an existing child with a non-empty uniqueID whose
        // pictures folder exists. In every other case the spinner is hidden but the grid stays
        // hidden.
        Child currentChild = isNew ? null : UIManager.getInstance().getCurrentChild();
        if (currentChild != null && !currentChild.uniqueID.equals("")) {
            File file = new File(UIManager.getInstance().getPicturesPath());
            if (file.isDirectory()) {
                Resources res = requireActivity().getResources();
                for (Picture p : pictures) {
                    // With a known birth date, each label is the child's age on the photo's date;
                    // otherwise it is the photo date in the short format.
                    if (currentChild.birthDate != null && !currentChild.birthDate.equals("")) {
                        AppLogger.debug(TAG, "Picture: " + p.name + " --> " + p.date + " MAIN = " + p.main);
                        p._label = AppUtils.formatAgeUppercase(currentChild.birthDate, p.date);
                        // Plural tokens are replaced before their singular forms. If YEAR went
                        // first, text containing YEARS would keep a trailing S after the
                        // translated word.
                        p._label = p._label.replace("YEARS", res.getString(R.string.years));
                        p._label = p._label.replace("YEAR", res.getString(R.string.year));
                        p._label = p._label.replace("MONTHS", res.getString(R.string.months));
                        p._label = p._label.replace("MONTH", res.getString(R.string.month));
                        p._label = p._label.replace("DAYS", res.getString(R.string.days));
                        p._label = p._label.replace("DAY", res.getString(R.string.day));
                        // The gender value is passed as the quantity, so the plural form of the
                        // born string is picked by gender rather than by a count.
                        p._label = p._label.replace("BORN", res.getQuantityString(R.plurals.born, currentChild.getGenderType().getValue()));
                    } else p._label = AppUtils.formatDate(p.date, shortDateFormat);
                }
                // aggiornare l'adapter di GridView
                pictureAdapter = new PictureGridAdapter(getActivity(), pictures);
                // A new adapter is built on every call, replacing whatever the grid showed before.
                gridView.setVisibility(View.VISIBLE);
                gridView.setAdapter(pictureAdapter);
            }
        }
    }

    public void reload() {
        // Shows the spinner and asks the listener to load the pictures again.
        showLoading(true);
    }

    public void showGrid() {
        // Shows the grid again without rebuilding its adapter.
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        if (gridView != null) gridView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onViewCreated, so the input fields used below are already assigned. If there
        // is no view, nothing is wired.
        View view = getView();
        if (view == null) return;

        /**
         * Bottone OK della Form Child
         */
        MaterialButton button = view.findViewById(R.id.btn_submit);
        // Collects the form into a new Child. Only an empty birth date blocks saving: it sets an
        // empty error on that field and returns.
        button.setOnClickListener(v -> {
            String name = "";
            if (nameInput != null) name = nameInput.getText().toString();

            String birthDate = "";
            if (birthDateInput != null) {
                birthDate = birthDateInput.getText().toString();
                if (birthDate.isEmpty()) {
                    birthDateInput.setError("");
                    return;
                }
            }
            // The displayed date, written in dateFormat, is converted by reformatDate before it is
            // stored in the child.
            String _birthDate = AppUtils.reformatDate(birthDate, dateFormat);

            String birthTime = "";
            if (birthTimeInput != null) {
                birthTime = birthTimeInput.getText().toString();
            }

            String _weight = "";
            if (weightInput != null) {
                _weight = weightInput.getText().toString();
            }

            String _height = "";
            if (heightInput != null) {
                _height = heightInput.getText().toString();
            }

            // An existing child keeps its id, so the save updates it. A new form, or no current
            // child, gives id 0.
            Child child = isNew ? null : UIManager.getInstance().getCurrentChild();

            Child c = new Child();
            c.id = child == null ? 0 : child.id;
            c.name = name;
            c.birthDate = _birthDate;
            c.birthTime = birthTime;
            try {
                // Empty or non-integer text such as "3.5" makes parseInt throw, so the value is
                // stored as 0.
                c.weight = Integer.parseInt(_weight);
            } catch (NumberFormatException e) {
                // se qualcosa va male pulisco
                c.weight = 0;
            }
            try {
                c.height = Integer.parseInt(_height);
            } catch (NumberFormatException e) {
                // se qualcosa va male pulisco
                c.height = 0;
            }
            c.gender = gender.getValue();
            // The switch state is stored as 1 when on and 0 when off.
            c.showErupted = teethErupted.isChecked() ? 1 : 0;

            // From the timeline, the child is updated locally. On success the returned child, when
            // not null, replaces UIManager's current child before onChildUpdated is called; a
            // failed update calls nothing. Any other target hands the child to saveChild.
            if (editTarget != null && editTarget.equals("timeline")) {
                CloudSyncManager.getInstance().vkChildUpdateLocal(c, (success, child1) -> {
                    if (success) {
                        // aggiornare lo UIManager con i dati appena salvati
                        if (child1 != null) {
                            UIManager.getInstance().setCurrentChild(child1);
                        }
                        this.listener.onChildUpdated();
                    }
                });
            } else this.listener.saveChild(c);
        });

        /**
         * Bottone ANNULLA della Form Child
         */
        button = view.findViewById(R.id.btn_cancel);
        // Cancel and add-photo are passed straight to the listener.
        button.setOnClickListener(v -> listener.onCancel());

        button = view.findViewById(R.id.btn_add_photo);
        button.setOnClickListener(v -> listener.onAddPhoto());

        /**
         * Selettore della data di nascita
         */
        birthDateInput.setOnClickListener(v -> {
            // Get the offsets from UTC so we can just show the view as we want.
            Child child = isNew ? null : UIManager.getInstance().getCurrentChild();
            // The picker opens on the current child's birth date, or on getUtcCalendar's result
            // for null when there is no child. MaterialDatePicker selections are UTC milliseconds.
            Calendar utc = AppUtils.getUtcCalendar(child != null ? AppUtils.parseDate(child.birthDate) : null);
            MaterialDatePicker<Long> picker =
                    MaterialDatePicker.Builder.datePicker()
                            .setSelection(utc.getTimeInMillis())
                            .setTheme(R.style.ThemeOverlay_Custom_MaterialDatePicker)
                            .build();
            picker.show(getParentFragmentManager(), "DATE_PICKER");
            // The chosen day is written into the field in dateFormat. The same text is then
            // converted with reformatDate and used to ask how many months have passed since that
            // date.
            picker.addOnPositiveButtonClickListener(selection -> {
                // selezionata la data di nascita
                String strDate = AppUtils.formatUtcMillis(selection, dateFormat);
                birthDateInput.setText(strDate);

                // aggiorna il selettore dei denti spuntati in base alla data scelta
                CloudSyncManager.getInstance().fetchMonthsSince(AppUtils.reformatDate(strDate, dateFormat), (months) -> {
                    // The callback may arrive off the main thread, so the switch is updated on the
                    // UI thread; a screen left by then (no activity, or its views cleared) is skipped.
                    Activity activity = this.getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(() -> {
                        // The switch turns on below 39 months: 24 months checks it, while 39 or
                        // more unchecks it.
                        if (teethErupted != null) teethErupted.setChecked(months < 39);
                    });
                });
            });
            // An error left by a failed submit is cleared as soon as the picker opens, not when a
            // date is chosen.
            if (birthDateInput != null) birthDateInput.setError(null);
        });

        /**
         * Selettore dell'ora di nascita
         */
        birthTimeInput.setOnClickListener(v -> {
            Child child = isNew ? null : UIManager.getInstance().getCurrentChild();
            // get default time
            int hour = 0;
            int min = 0;
            // A stored time such as "14:30" opens the picker at 14 and 30. A time that fails to
            // parse leaves the picker at 00:00.
            if (child != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                Date d1;
                try {
                    Calendar c = Calendar.getInstance();
                    d1 = sdf.parse(child.birthTime);
                    Objects.requireNonNull(d1);
                    c.setTime(d1);
                    hour = c.get(Calendar.HOUR_OF_DAY);
                    min = c.get(Calendar.MINUTE);
                } catch (ParseException | NullPointerException ignored) {
                    // clock not set or format error found
                }
            }
            MaterialTimePicker picker = new MaterialTimePicker.Builder()
                    .setTimeFormat(TimeFormat.CLOCK_24H)
                    .setHour(hour)
                    .setMinute(min)
                    .setTheme(R.style.ThemeOverlay_Custom_MaterialTimePicker)
                    .setInputMode(MaterialTimePicker.INPUT_MODE_CLOCK)
                    .build();
            picker.show(getParentFragmentManager(), "TIME_PICKER");
            picker.addOnPositiveButtonClickListener(view1 -> {
                // selezionata l'ora di nascita
                int _hour = picker.getHour();
                int _min = picker.getMinute();
                // Pads single digits, so 7 hours and 5 minutes become "07:05", the same HH:mm form
                // read when the picker opens.
                String hx = _hour < 10 ? "0"+_hour : String.valueOf(_hour);
                String mx = _min < 10 ? "0"+_min : String.valueOf(_min);
                String strTime = hx + ":" + mx;
                birthTimeInput.setText(strTime);
            });
        });

        /**
         * Selettore del genere
         */
        genderInput.setOnClickListener(v -> {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
            builder.setTitle(R.string.gender);
            // Item 0 sets male, item 1 sets female, and any other index sets undefined; the field
            // shows the matching string.
            builder.setItems(R.array.gender_menu, (dialog, which) -> {
                if (which == 0) {
                    gender = Child.GenderType.MALE;
                    genderInput.setText(R.string.male);
                } else if (which == 1) {
                    gender = Child.GenderType.FEMALE;
                    genderInput.setText(R.string.female);
                } else {
                    gender = Child.GenderType.UNDEFINDED;
                    genderInput.setText(R.string.undefined);
                }
                dialog.dismiss();
            });
            DialogUtils.showDialog(builder);
        });

        /**
         * Ogni icona nella GridView è cliccabile
         */
        gridView = view.findViewById(R.id.gridview);
        // position indexes the pictures field, which is the same array the adapter was built from
        // in showPictures.
        gridView.setOnItemClickListener((parent, v, position, id) -> {
            AppLogger.debug(TAG, "click on " + pictures[position].name);
            listener.onPictureSelected(pictures[position].id, pictures[position].date);
        });
        progressBar = view.findViewById(R.id.loading_progress);

        // The first picture load starts here, once the grid and spinner have been found.
        showLoading(true);
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // A host that does not implement ChildFragmentListener fails at attach time, with a
        // message naming the activity.
        try {
            listener = (ChildFragmentListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnChildFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Read here, before onCreateView and onViewCreated use isNew.
            isNew = args.getBoolean("new");
        }

        // Required for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.child_detail, menu);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        AppLogger.info(TAG, this + " onCreateView [" + getScreenName() + "]");

        Bundle args = getArguments();
        if (args != null) {
            // editTarget stays null when the argument is absent, so submit takes the saveChild
            // path.
            editTarget = args.getString("edit");
        }

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_child, container, false);

        Child child = isNew ? null : UIManager.getInstance().getCurrentChild();
        setBackgroundColorRes(view, R.color.window_background_light);

        // formato per la nomenclatura del campo data
        dateFormat = getActivity().getString(R.string.date_format);
        // Both formats must be set here, because onViewCreated, which runs next, formats the birth
        // date with dateFormat.
        shortDateFormat = getActivity().getString(R.string.date_format_short);

        if (child != null) {
            // An owned child gets the title_child resource with its formatted name, and a followed
            // child gets the following resource. A new form gets the add-child titles.
            setSubtitleResWithTitle(UIManager.getInstance().formatChildNameOf(child, true), !child.isMine() ? R.string.following : R.string.title_child);

        } else if (isNew) {
            setTitleResources(R.string.action_add_child, R.string.title_child);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clean up views
        childBox = null;
        // Input references are dropped together with the view; the next onViewCreated finds them
        // again.
        nameInput = null;
        birthDateInput = null;
        birthTimeInput = null;
        weightInput = null;
        heightInput = null;
        genderInput = null;
        teethErupted = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Items of the shared menu that do not belong to this screen are hidden.
        MenuItem f = menu.findItem(R.id.action_person);
        f.setVisible(false);
        f = menu.findItem(R.id.action_animations);
        f.setVisible(false);
        f = menu.findItem(R.id.action_timeline);
        f.setVisible(false);
        f = menu.findItem(R.id.action_list_dentists);
        f.setVisible(false);
        f = menu.findItem(R.id.action_account);
        f.setVisible(false);
        f = menu.findItem(R.id.action_add_person);
        f.setVisible(false);
        f = menu.findItem(R.id.action_privacy_policy);
        f.setVisible(false);
        f = menu.findItem(R.id.action_settings);
        f.setVisible(false);
        f = menu.findItem(R.id.action_discard_child);
        // Discard and add-photo apply only to an existing child.
        f.setVisible(!isNew);
        f = menu.findItem(R.id.action_add_photo);
        f.setVisible(!isNew);
        f = menu.findItem(R.id.action_followers);
        Child currentChild = UIManager.getInstance().getCurrentChild();
        // Followers are offered only for an existing child the user owns that has a valid unique
        // ID.
        boolean isMine = currentChild != null && currentChild.isMine() && currentChild.isValidUniqueID();
        f.setVisible(!isNew && isMine);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Child child = isNew ? null : UIManager.getInstance().getCurrentChild();

        // have control to display follower view without edit buttons
        boolean follower = child != null && !child.isMine();
        // A follower sees every input disabled and the button wrapper hidden.
        AppLogger.debug(TAG, "follower = " + (follower ? "si" : "no"));

        nameInput = requireView().findViewById(R.id.children_name);
        nameInput.setText(child == null ? "" : child.name);
        nameInput.setEnabled(!follower);
        nameInput.setFocusable(!follower);
        // Only a new, editable form takes focus: the cursor goes after any text, or else the empty
        // name field requests focus.
        if (!follower && isNew) {
            int len = nameInput.getText().length();
            if (len > 0) nameInput.setSelection(len);
            else nameInput.requestFocus();
        }

        Resources res = getResources();
        String _date = child != null ? AppUtils.formatDate(child.birthDate, dateFormat) : "";
        birthDateInput = view.findViewById(R.id.et_children_birthdate);
        birthDateInput.setText(_date);
        birthDateInput.setEnabled(!follower);
        birthDateInput.setFocusable(!follower);
        if (!follower) {
            // Each editable field gets a clear icon chosen from the child, shown only when the
            // field starts with text.
            birthDateInput.setClearIconDrawable(DialogUtils.getChildGenderIcon(res, child));
            birthDateInput.setClearVisible(!_date.isEmpty());
        }

        String _birthTime = "";
        if (child != null && child.birthTime != null) _birthTime = child.birthTime;
        birthTimeInput = view.findViewById(R.id.et_children_birthtime);
        birthTimeInput.setText(_birthTime);
        birthTimeInput.setEnabled(!follower);
        birthTimeInput.setFocusable(!follower);
        if (!follower) {
            birthTimeInput.setClearIconDrawable(DialogUtils.getChildGenderIcon(res, child));
            birthTimeInput.setClearVisible(!_birthTime.isEmpty());
        }

        // Zero or negative weight and height are shown as an empty field rather than as 0.
        String weight = child != null && child.weight > 0 ? String.valueOf(child.weight) : "";
        weightInput = view.findViewById(R.id.et_child_weight);
        weightInput.setText(weight);
        weightInput.setEnabled(!follower);
        weightInput.setFocusable(!follower);
        if (!follower) {
            weightInput.setClearIconDrawable(DialogUtils.getChildGenderIcon(res, child));
            weightInput.setClearVisible(!weight.isEmpty());
        }

        String height = child != null && child.height > 0 ? String.valueOf(child.height) : "";
        heightInput = view.findViewById(R.id.et_child_height);
        heightInput.setText(height);
        heightInput.setEnabled(!follower);
        heightInput.setFocusable(!follower);
        if (!follower) {
            heightInput.setClearIconDrawable(DialogUtils.getChildGenderIcon(res, child));
            heightInput.setClearVisible(!height.isEmpty());
        }

        genderInput = view.findViewById(R.id.et_child_gender);
        genderInput.setEnabled(!follower);
        // Kept non-focusable so it cannot be typed into; its value comes only from the gender
        // dialog.
        genderInput.setFocusable(false);
        // Without a child the field stays blank.
        if (child != null) {
            if (child.gender == Child.GenderType.FEMALE.getValue()) {
                gender = Child.GenderType.FEMALE;
                genderInput.setText(R.string.female);
            } else if (child.gender == Child.GenderType.MALE.getValue()) {
                gender = Child.GenderType.MALE;
                genderInput.setText(R.string.male);
            } else {
                gender = Child.GenderType.UNDEFINDED;
                genderInput.setText(R.string.undefined);
            }
        }

        teethErupted = view.findViewById(R.id.switchTeethErupted);
        teethErupted.setEnabled(!follower);
        // A new form starts with the switch on; an existing child takes its state from
        // isTeethEruptedToShow.
        teethErupted.setChecked(child == null || child.isTeethEruptedToShow());

        childBox = view.findViewById(R.id.child_box);
        setChildBackgroundRes(childBox, child, "box_readonly");

        LinearLayout linearLayout = view.findViewById(R.id.buttonWrapper);
        // Hides the form's buttons for followers.
        if (linearLayout != null) linearLayout.setVisibility(!follower ? View.VISIBLE : View.GONE);
    }
}
