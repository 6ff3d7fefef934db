/*
 * Shows and edits a text note event for the current child, with a date field and a text field.
 * onCreateView reads an optional event id from the arguments, builds the view model and observes
 * its event, so each emitted event fills the date and text fields or closes the screen on error.
 * onViewCreated binds the views that those fill methods write to, and onActivityCreated wires
 * save, cancel and the date picker. The host activity must implement
 * OnTimelineTextFragmentListener, checked in onAttach, and receives the saved and closed calls.
 */
package net.soltarel.littlefairy.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.datepicker.MaterialDatePicker;

import java.util.Calendar;
import java.util.Date;

import app.ui.BaseFragment;
import app.util.AppLogger;
import app.util.AppUtils;
import app.viewmodel.EventTextViewModel;

import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.core.data.Child;
import net.soltarel.littlefairy.core.data.Event;
import net.soltarel.littlefairy.ui.custom.ClearableEditText;
import net.soltarel.littlefairy.ui.custom.ViewModelFactory;
import app.managers.UIManager;

/**
 * The view fields are set in onViewCreated and nulled in onDestroyView, so observer callbacks that
 * arrive without a view are skipped by the null checks in showDate and showText.
 */
public class TimelineTextFragment extends BaseFragment implements ClearableEditText.OnClearListener {

    private OnTimelineTextFragmentListener listener;
    private EventTextViewModel viewModel;

    private Child child = null;
    private long eventId = 0;
    private String dateFormat = null;

    private LinearLayout noteBox = null;
    private ClearableEditText dateField = null;
    private EditText textField = null;


    /**
     * Returns a fragment with no arguments, so onCreateView leaves eventId at 0 and takes the
     * default view model unless the caller sets arguments afterwards.
     */
    public static TimelineTextFragment newInstance() {
        return new TimelineTextFragment();
    }

    public interface OnTimelineTextFragmentListener {
        void onTextSaved();
        void onTextClosed();
    }

    /**
     * Clearing the date field triggers no action in this fragment.
     */
    @Override
    public void onClear(ClearableEditText editView) {
    }

    @Override
    public String getScreenName() {
        return "TimelineTextFragment";
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onPrepareOptionsMenu below is not invoked, and the host's menu items
        // would stay visible on this screen.
        setHasOptionsMenu(true); //this fragment has options menu
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.info("TimelineTextFragment", this + " onCreateView [" + getScreenName() + "]");

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getLong returns 0 when the key is missing, and 0 selects the view model built
            // without an event id below.
            this.eventId = bundle.getLong("eventId");
        }

        // Child
        this.child = UIManager.getInstance().getCurrentChild();

        Context context = getActivity();
        Resources resources = context.getResources();
        this.dateFormat = context.getString(R.string.date_format);

        View rootView = inflater.inflate(R.layout.fragment_timeline_text, container, false);
        setMainBackground(rootView);

        // Child name in Title
        String title = resources.getString(R.string.app_name);
        // The title falls back to the app name when there is no current child or its name is null
        // or empty.
        if (this.child != null) {
            if (this.child.name != null && !this.child.name.equals("")) {
                title = this.child.name;
            }
        }
        setSubtitleResWithTitle(title, R.string.text_note);

        // ViewModel
        if (this.eventId != 0) {
            // With an id, the factory receives the application and the id as a string, e.g. 42
            // becomes "42"; ViewModelProvider scopes the model to this fragment, so it is reused
            // across recreation of the fragment's view.
            this.viewModel = new ViewModelProvider(this, new ViewModelFactory(getActivity().getApplication(), String.valueOf(this.eventId))).get(EventTextViewModel.class);
        } else {
            this.viewModel = new ViewModelProvider(this).get(EventTextViewModel.class);
        }

        // Observers
        final Observer<Event> objObserver = evt -> {
            // validate
            if (evt.isError()) {
                // An error event closes the screen through the host instead of showing its fields.
                this.listener.onTextClosed();
                return;
            }

            // show
            showDate(AppUtils.formatDate(evt.date, this.dateFormat));
            showText(evt.text);
        };
        this.viewModel.getEvent().observe(getViewLifecycleOwner(), objObserver);

        return rootView;
    }



    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        this.dateField = rootView.findViewById(R.id.et_event_date);
        this.dateField.setListener(this);

        this.noteBox = rootView.findViewById(R.id.textNote);
        this.textField = rootView.findViewById(R.id.et_event_text);

        // Hands the note box, the current child and the "box_readonly" name to the base-class
        // background helper.
        setChildBackgroundRes(this.noteBox, this.child, "box_readonly");
    }

    /**
     * Method that will be called when the fragment is fully created
     * and its view hierarchy instantiated. Any created Fragment should
     * implement this method to do a final initialization while the
     * activity is being created. The default implementation of this
     * method handles restoring state for any child fragments.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no view there is nothing to wire, so no button gets a listener.
        View rootView = getView();
        if (rootView == null) {
            return;
        }

        // Submit e Annulla
        MaterialButton subBtn = rootView.findViewById(R.id.btn_event_submit);
        subBtn.setOnClickListener(view -> {
            String text = this.textField.getText().toString();
            // The host is told the text was saved before it is told to close, and only once the
            // view model calls back.
            this.viewModel.saveText(text, (res) -> {
                this.listener.onTextSaved();
                this.listener.onTextClosed();
            });
        });

       MaterialButton cancBtn = rootView.findViewById(R.id.btn_event_cancel);
       cancBtn.setOnClickListener(view -> {
           this.listener.onTextClosed();
       });

       // Gestion date
       dateField.setOnClickListener(view -> {

           // The picker is preselected from the current event date, turned into a UTC calendar
           // because the Material date picker selection is in UTC milliseconds.
           Event evt = this.viewModel.getEvent().getValue();
           Date evtDate = AppUtils.parseDate(evt.date);
           Calendar calInst = AppUtils.getUtcCalendar(evtDate);

           MaterialDatePicker<Long> picker = MaterialDatePicker.Builder.datePicker()
                   .setSelection(calInst.getTimeInMillis())
                   .setTheme(R.style.ThemeOverlay_Custom_MaterialDatePicker)
                   .build();
           picker.show(this.getParentFragmentManager(), "DATE_PICKER");

           // Runs when the user confirms a day; the selected UTC milliseconds are converted to a
           // local date before reaching the view model.
           picker.addOnPositiveButtonClickListener(selection -> {
               this.viewModel.setDate(AppUtils.toLocalDate(selection));
           });

           // Opening the picker also moves focus to the text field when it is still empty, so
           // typing can start once the picker closes.
           if (this.textField != null) {
               if (this.textField.getText().toString().isEmpty()) {
                   this.textField.requestFocus();
               }
           }
       });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A non-Activity context is rejected first; an Activity that does not implement the
        // listener makes the cast fail and is rethrown with a clearer message.
        if (!(context instanceof Activity)) {
            throw new RuntimeException(context + " must implement OnTimelineTextFragmentListener");
        }

        try {
            this.listener = (OnTimelineTextFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement OnTimelineTextFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference here means any callback after detach has no listener to
        // call.
        this.listener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Released so the fragment holds no views after its view is gone; showDate and showText
        // then return early.
        this.noteBox = null;
        this.dateField = null;
        this.textField = null;
    }


    //#########################################################
    // Menu
    //#########################################################

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides eight host menu items while this screen is shown.
        menu.findItem(R.id.action_person).setVisible(false);
        menu.findItem(R.id.action_animations).setVisible(false);
        menu.findItem(R.id.action_timeline).setVisible(false);
        menu.findItem(R.id.action_list_dentists).setVisible(false);
        menu.findItem(R.id.action_account).setVisible(false);
        menu.findItem(R.id.action_add_person).setVisible(false);
        menu.findItem(R.id.action_privacy_policy).setVisible(false);
        menu.findItem(R.id.action_settings).setVisible(false);
    }


    //#########################################################
    // UI
    //#########################################################

    private void showDate(String date) {
        // The clear icon is chosen from the current child and is shown only when the formatted
        // date is non-empty.
        if (this.dateField == null) {
            return;
        }
        Resources resources = getResources();

        this.dateField.setText(date);
        this.dateField.setClearIconDrawable(DialogUtils.getChildGenderIcon(resources, this.child));
        this.dateField.setClearVisible(!date.isEmpty());
    }

    private void showText(String text) {
        if (this.textField == null) {
            return;
        }
        this.textField.setText(text);
    }
}
