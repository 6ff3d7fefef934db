/*
 * Edits a weight event for the current child, with a date, a weight and a free-text note.
 * newInstance stores the event id in the arguments, onCreateView reads it back to build the view
 * model and observes its event, whose date, text and extra1 fill the date, weight and note fields.
 * When the event has no weight text, the current child's weight is shown instead. Save sends the
 * weight and note strings to the view model, and the host activity, checked in onAttach, is told
 * when the event is saved and closed.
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

import app.managers.UIManager;
import app.ui.BaseFragment;
import app.util.AppLogger;
import app.util.AppUtils;
import app.viewmodel.EventDetailViewModel;

import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.core.data.Child;
import net.soltarel.littlefairy.core.data.Event;
import net.soltarel.littlefairy.ui.custom.ClearableEditText;
import net.soltarel.littlefairy.ui.custom.ViewModelFactory;

public class TimelineWeightFragment extends BaseFragment implements ClearableEditText.OnClearListener {

	private OnTimelineWeightFragmentListener listener;
	private EventDetailViewModel viewModel;

	private Child child = null;
	private long eventId = 0;
	private String dateFormat = null;

	/**
	 * Set in onViewCreated and nulled in onDestroyView; showDate and showText skip their work
	 * while their field is null.
	 */
	private LinearLayout noteBox = null;
	private ClearableEditText dateField = null;
	private ClearableEditText weightField = null;
	private EditText textField = null;


	/**
	 * An id of 0 reaches onCreateView as 0 and selects the view model built without an id.
	 */
	public static TimelineWeightFragment newInstance(long eventId) {

		Bundle bundle = new Bundle();
		bundle.putLong("eventId", eventId);
		TimelineWeightFragment fragment = new TimelineWeightFragment();
		fragment.setArguments(bundle);

		return fragment;
	}

	public interface OnTimelineWeightFragmentListener {
		void onWeightSaved();
		void onWeightClosed();
	}

	/**
	 * Clearing the date or weight field triggers no action in this fragment.
	 */
	@Override
	public void onClear(ClearableEditText editView) {
	}

	@Override
	public String getScreenName() {
		return "TimelineWeightFragment";
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onPrepareOptionsMenu below to be called and hide the host's items.
		setHasOptionsMenu(true); //this fragment has options menu
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppLogger.info("TimelineWeightFragment", this + " onCreateView [" + getScreenName() + "]");

		Bundle bundle = getArguments();
		if (bundle != null) {
			this.eventId = bundle.getLong("eventId");
		}

		// Child
		this.child = UIManager.getInstance().getCurrentChild();

		Context context = getActivity();
		Resources resources = context.getResources();
		this.dateFormat = context.getString(R.string.date_format);

		View rootView = inflater.inflate(R.layout.fragment_timeline_weight, container, false);
		setMainBackground(rootView);

		// Child name in Title
		String title = resources.getString(R.string.app_name);
		// Falls back to the app name when there is no child or its name is null or empty.
		if (this.child != null) {
			if (this.child.name != null && !this.child.name.equals("")) {
				title = this.child.name;
			}
		}
		setSubtitleResWithTitle(title, R.string.weight_note);

		// ViewModel
		if (this.eventId != 0) {
			// The factory receives the id as a string, e.g. 42 becomes "42"; both branches scope
			// the view model to this fragment.
			this.viewModel = new ViewModelProvider(this, new ViewModelFactory(getActivity().getApplication(), String.valueOf(this.eventId))).get(EventDetailViewModel.class);
		} else {
			this.viewModel = new ViewModelProvider(this).get(EventDetailViewModel.class);
		}

		// Observers
		final Observer<Event> objObserver = evt -> {
			// validate
			if (evt.isError()) {
				// An error event closes the screen through the host.
				this.listener.onWeightClosed();
				return;
			}

			showDate(AppUtils.formatDate(evt.date, this.dateFormat));
			String weightStr = evt.text;
			// With no stored weight text, the current child's weight is shown instead, if there is
			// a current child.
			if ((weightStr == null || weightStr.isEmpty()) && this.child != null) {
				weightStr = String.valueOf(this.child.weight);
			}
			showWeight(weightStr);
			// The free-text note is stored in the event's extra1, while the weight comes from its
			// text.
			showText(evt.extra1);
		};
		this.viewModel.getEvent().observe(getViewLifecycleOwner(), objObserver);

		return rootView;
	}


	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);

		this.noteBox = rootView.findViewById(R.id.boxNote);

		this.dateField = rootView.findViewById(R.id.et_event_date);
		this.dateField.setListener(this);

		this.weightField = rootView.findViewById(R.id.et_event_weight);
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

		View rootView = getView();
		if (rootView == null) {
			return;
		}

		// Submit e Annulla
		MaterialButton subBtn = rootView.findViewById(R.id.btn_event_submit);
		subBtn.setOnClickListener(view -> {
			String weight = this.weightField.getText().toString();
			String text = this.textField.getText().toString();
			// Both fields go to the view model as raw strings; the host hears saved and then
			// closed only when the view model calls back.
			this.viewModel.saveEvent(weight, text, (res) -> {
				this.listener.onWeightSaved();
				this.listener.onWeightClosed();
			});
		});

		MaterialButton cancBtn = rootView.findViewById(R.id.btn_event_cancel);
		cancBtn.setOnClickListener(view -> this.listener.onWeightClosed());

		// Gestion date
		dateField.setOnClickListener(view -> {

			// getValue() is null before the first value, and a tap then does nothing.
			Event evt = this.viewModel.getEvent().getValue();
			if (evt == null) return;
            Date evtDate = AppUtils.parseDate(evt.date);
			Calendar calInst = AppUtils.getUtcCalendar(evtDate);

			// Preselects the event date as UTC milliseconds, which is what the Material date
			// picker expects.
			MaterialDatePicker<Long> picker = MaterialDatePicker.Builder.datePicker()
					.setSelection(calInst.getTimeInMillis())
					.setTheme(R.style.ThemeOverlay_Custom_MaterialDatePicker)
					.build();
			picker.show(this.getParentFragmentManager(), "DATE_PICKER");

			picker.addOnPositiveButtonClickListener(selection -> {
				// The confirmed UTC selection is converted to a local date before it reaches the
				// view model.
				this.viewModel.setDate(AppUtils.toLocalDate(selection));
			});

			// passaggio al successivo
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

		// A non-Activity context is rejected first; an Activity without the listener fails the
		// cast, which is rethrown with a clearer message.
		if (!(context instanceof Activity)) {
			throw new RuntimeException(context + " must implement OnTimelineWeightFragmentListener");
		}

		try {
			this.listener = (OnTimelineWeightFragmentListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context + " must implement OnTimelineWeightFragmentListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the host reference means later callbacks have no listener to reach.
		this.listener = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		this.noteBox = null;
		this.dateField = null;
		this.weightField = null;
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
		// The clear icon comes from the current child and is visible only when the date text is
		// non-empty.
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

	private void showWeight(String weight) {
		// A null weight leaves the field as it is; this happens only when the event text is null
		// and there is no current child.
		if (weight == null) {
			return;
		}
		Resources resources = getResources();
		this.weightField.setText(weight);
		this.weightField.setClearIconDrawable(DialogUtils.getChildGenderIcon(resources, this.child));
		this.weightField.setClearVisible(!weight.isEmpty());
	}

}
