/*
 * Shows the current child's events as a timeline list and handles the user's actions on them. A
 * LoadingListViewModel supplies the event list and a loading flag through LiveData. Observers push
 * the list into an EventTimelineAdapter and swap the list with a spinner. Tapping a row opens a
 * screen or a detail dialog chosen by the event's type, and those dialogs report back to this
 * fragment to edit, delete or submit. Edits and navigation go to the host activity through
 * OnTimelineFragmentListener, which is attached in onAttach. Deletes go to CloudSyncManager and
 * finish with a timeline refresh.
 */
package net.soltarel.littlefairy.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import net.soltarel.littlefairy.LFApplication;
import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.core.data.Child;
import net.soltarel.littlefairy.core.data.Dentist;
import net.soltarel.littlefairy.core.data.Event;
import net.soltarel.littlefairy.ui.custom.RecyclerItemClickListener;

import app.adapters.EventTimelineAdapter;
import app.api.CloudSyncManager;
import app.ui.BaseFragment;
import app.timeline.dialog.CallmeDialogFragment;
import app.timeline.dialog.HeightDetailDialogFragment;
import app.timeline.dialog.TextDetailDialogFragment;
import app.timeline.dialog.VoiceDetailDialogFragment;
import app.timeline.dialog.WeightDetailDialogFragment;
import app.managers.UIManager;
import app.util.AppLogger;
import app.viewmodel.LoadingListViewModel;

/**
 * Acts as the listener for the adapter and for the call-me, voice, text, weight and height
 * dialogs, so those dialogs report here rather than to the activity.
 */
public class TimelineFragment extends BaseFragment implements EventTimelineAdapter.EventListener, VoiceDetailDialogFragment.VoiceListener, TextDetailDialogFragment.TextListener, WeightDetailDialogFragment.WeightListener, HeightDetailDialogFragment.HeightListener, CallmeDialogFragment.CallmeListener {

	private static final String TAG = "TimelineFragment";
	/**
	 * Created in onCreateView and null before that, so refreshTimeline does nothing until the view
	 * exists.
	 */
	private LoadingListViewModel viewModel;
	private View progressView = null;
	private RecyclerView recyclerView = null;
	/**
	 * Dentists opened from the timeline through onSecondaryAction; emptied in onActivityCreated
	 * and exposed as an array by getDentists.
	 */
	private ArrayList<Dentist> m_Professionals = new ArrayList<>();
	/**
	 * The host activity, set in onAttach and set back to null in onDetach.
	 */
	private OnTimelineFragmentListener listener;

	private FloatingActionButton fab;
	private View fabBackdrop;
	private ExtendedFloatingActionButton fabAddText;
	private ExtendedFloatingActionButton fabAddNote;
	/**
	 * Whether the backdrop and the two mini buttons are shown; reset to false on each attach.
	 */
	private boolean fabsExpanded = false;

	/**
	 * Held as the base adapter type and cast back to EventTimelineAdapter in the events observer.
	 */
	private RecyclerView.Adapter adapter = null;

	@Override
	public void onPrimaryAction(Event event) {
		// The shared analytics instance can be null, so the event is logged only when it exists.
		FirebaseAnalytics analytics = LFApplication.firebaseAnalytics;
		if (analytics != null) {
			analytics.logEvent("timeline_callme", new Bundle());
		}
		CallmeDialogFragment.show(getActivity(), event, this);
	}

	@Override
	public void onSecondaryAction(Event event) {
		// Appends on every call with no check, so the same dentist can appear more than once in
		// getDentists.
		m_Professionals.add(event._professional);
		listener.openDentistDetail(event._professional);
	}

	@Override
	public void onDelete(Event event) {
		HeightDetailDialogFragment.dismissExisting(getActivity());
		String m_confirm;
		// The confirm text is a format string filled with a label for the kind of item; this uses
		// the generic event label, while the text and voice variants pass their own labels.
		m_confirm = String.format(getString(R.string.alert_discard_event_confirm), getString(R.string.event));
		MaterialAlertDialogBuilder l_Alert = new MaterialAlertDialogBuilder(getActivity());
		l_Alert.setTitle(getString(R.string.app_name));
		l_Alert.setMessage(m_confirm);
		l_Alert.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
		});
		// The callback refreshes whatever the status is, so the list is reloaded even when the
		// delete reports false.
		l_Alert.setPositiveButton(android.R.string.ok, (dialog, which) -> CloudSyncManager.getInstance().vkDeleteChildEvent(UIManager.getInstance().getCurrentChild(), event, status -> refreshTimeline()));
		DialogUtils.showDialog(l_Alert);
	}

	@Override
	public void onDeleteWeight(Event event) {
		// Same flow as onDelete, except that the weight detail dialog is the one closed first.
		WeightDetailDialogFragment.dismissExisting(getActivity());
		String m_confirm;
		m_confirm = String.format(getString(R.string.alert_discard_event_confirm), getString(R.string.event));
		MaterialAlertDialogBuilder l_Alert = new MaterialAlertDialogBuilder(getActivity());
		l_Alert.setTitle(getString(R.string.app_name));
		l_Alert.setMessage(m_confirm);
		l_Alert.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
		});
		l_Alert.setPositiveButton(android.R.string.ok, (dialog, which) -> CloudSyncManager.getInstance().vkDeleteChildEvent(UIManager.getInstance().getCurrentChild(), event, status -> refreshTimeline()));
		DialogUtils.showDialog(l_Alert);
	}

	@Override
	public void onDeleteText(Event event) {
		TextDetailDialogFragment.dismissExisting(getActivity());
		String m_confirm;
		// The text variant names a text note in the confirmation.
		m_confirm = String.format(getString(R.string.alert_discard_event_confirm), getString(R.string.text_note));
		MaterialAlertDialogBuilder l_Alert = new MaterialAlertDialogBuilder(getActivity());
		l_Alert.setTitle(getString(R.string.app_name));
		l_Alert.setMessage(m_confirm);
		l_Alert.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
		});
		l_Alert.setPositiveButton(android.R.string.ok, (dialog, which) -> CloudSyncManager.getInstance().vkDeleteChildEvent(UIManager.getInstance().getCurrentChild(), event, status -> refreshTimeline()));
		DialogUtils.showDialog(l_Alert);
	}

	@Override
	public void onDeleteVoice(Event event) {
		// Unlike the other deletes, the refresh and the host's refreshAfterDelete run only when
		// the status is true, through TimelineDeleteConfirmListener.
		VoiceDetailDialogFragment.dismissExisting(getActivity());
		String m_confirm;
		m_confirm = String.format(getString(R.string.alert_discard_event_confirm), getString(R.string.audio_note));
		MaterialAlertDialogBuilder l_Alert = new MaterialAlertDialogBuilder(getActivity());
		l_Alert.setTitle(getString(R.string.app_name));
		l_Alert.setMessage(m_confirm);
		l_Alert.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
		});
		// On success the voice delete also removes the audio file, so the recording stays on disk
		// if the delete fails.
		l_Alert.setPositiveButton(android.R.string.ok, (dialog, which) -> CloudSyncManager.getInstance().vkDeleteChildEvent(UIManager.getInstance().getCurrentChild(), event, new TimelineDeleteConfirmListener(TimelineFragment.this, event)));
		DialogUtils.showDialog(l_Alert);
	}

	@Override
	public void onEdit(Event event) {
		// The Height dialog is dismissed before handing off to the height editor, and the same is
		// done in onDelete.
		HeightDetailDialogFragment.dismissExisting(getActivity());
		// Does nothing while detached; only the event id is passed to the host.
		if (listener != null) listener.editHeightEvent(event.id);
	}

	@Override
	public void onEditWeight(Event event) {
		WeightDetailDialogFragment.dismissExisting(getActivity());
		if (listener != null) listener.editWeightEvent(event.id);
	}

	@Override
	public void onEditText(Event event) {
		TextDetailDialogFragment.dismissExisting(getActivity());
		if (listener != null) listener.editTextEvent(event.id);
	}

	@Override
	public void onEditVoice(Event event) {
		VoiceDetailDialogFragment.dismissExisting(getActivity());
		if (listener != null) listener.editVoiceEvent(event.id);
	}

	@Override
	public void onSubmitted() {
		FirebaseAnalytics analytics = LFApplication.firebaseAnalytics;
		if (analytics != null) {
			analytics.logEvent("timeline_callme_new", new Bundle());
		}
		refreshTimeline();
	}

	/**
	 * Must be implemented by the host activity; onAttach throws if the activity does not implement
	 * it.
	 */
	public interface OnTimelineFragmentListener {
		void openEvent(long eventId);

		void editWeightEvent(long eventId);

		void editTextEvent(long eventId);

		void editVoiceEvent(long eventId);

		void showNotAllowed();

		void editHeightEvent(long eventId);

		void addVoiceEvent(long childId);

		void addTextEvent(long childId);

		void openChildProfile(Child child);

		void editEventDate(long eventId, String date);

		void openDentistDetail(Dentist professional);

		void refreshAfterDelete();
	}

	// Return the fragment string identifier
	@Override
	public String getScreenName() {
		return "TimelineFragment";
	}

	public TimelineFragment() {
		// Required empty public constructor
	}

	public static TimelineFragment newInstance() {
		return new TimelineFragment();
	}

	/**
	 * Package-private so TimelineDeleteConfirmListener can reach the host after a voice delete;
	 * returns null while detached.
	 */
	OnTimelineFragmentListener getListener() {
		return listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu m, MenuInflater inflater) {
		inflater.inflate(R.menu.timeline, m);
	}

	@Override
	public void onPrepareOptionsMenu(Menu m) {
		AppLogger.debug(TAG, "onPrepareOptionsMenu");
		// Hides nine activity-wide actions on this screen; each id must exist in the inflated
		// menu, because the item is used without a null check.
		super.onPrepareOptionsMenu(m);
		MenuItem menuItem;
		menuItem = m.findItem(R.id.action_person);
		menuItem.setVisible(false);
		menuItem = m.findItem(R.id.action_animations);
		menuItem.setVisible(false);
		menuItem = m.findItem(R.id.action_timeline);
		menuItem.setVisible(false);
		menuItem = m.findItem(R.id.action_account);
		menuItem.setVisible(false);
		menuItem = m.findItem(R.id.action_list_dentists);
		menuItem.setVisible(false);
		menuItem = m.findItem(R.id.action_add_person);
		menuItem.setVisible(false);
		menuItem = m.findItem(R.id.action_capture_screen);
		menuItem.setVisible(false);
		menuItem = m.findItem(R.id.action_privacy_policy);
		menuItem.setVisible(false);
		menuItem = m.findItem(R.id.action_settings);
		menuItem.setVisible(false);
	}

	@Override
	public void onAttach(Activity activity) {
		AppLogger.debug(TAG, "onAttach");
		super.onAttach(activity);
		try {
			// The cast doubles as the check: a host without the interface fails here with a named
			// message instead of later.
			listener = (OnTimelineFragmentListener) activity;
			fabsExpanded = false;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnTimelineFragmentListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppLogger.info(TAG, this + " onCreateView [" + this.getScreenName() + "]");
		final UIManager uiManager = UIManager.getInstance();
		// Read once; the adapter and the row-tap handler keep this child for the life of the view.
		final Child child = uiManager.getCurrentChild();
		String name = uiManager.formatChildNameOf(child, true);

		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_timeline, container, false);
		setSubtitleResWithTitle(name, R.string.title_timeline);
		setMainBackground(view);

		Context context = view.getContext();

		progressView = view.findViewById(R.id.progress);
		CircularProgressIndicator inProgress = progressView.findViewById(R.id.loading_progress);
		inProgress.setIndicatorColor(getActivity().getColor(R.color.AppAccentColorLight), getActivity().getColor(R.color.AppAccentColor));

		recyclerView = view.findViewById(R.id.list);

		// Starts empty; rows arrive only when the events LiveData emits.
		adapter = new EventTimelineAdapter(getActivity().getApplicationContext(), child, new ArrayList<Event>(), this);

		recyclerView.setHasFixedSize(true);

		recyclerView.setAdapter(adapter);

		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		// open the screen or dialog that matches the tapped event's type
		recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, (itemView, position) -> {
			// The position indexes the ViewModel's current list, which is the list the observer
			// last passed to the adapter, so the row and the event line up.
			Event event = viewModel.getEvents().getValue().get(position);
			// A null entry switches on 0 instead of reading a type from it.
			switch (event != null ? event.type : 0) {
				case Event.TYPE_BORN:
					listener.openChildProfile(child);
					break;
				case Event.TYPE_PICTURE:
					// Pictures and free-text notes respond only when child.isMine() is true; the
					// voice, height and weight dialogs open for any child.
					if (child.isMine()) {
						listener.editEventDate(event.id, event.date);
					}
					break;
				case Event.TYPE_COME_IN:
				case Event.TYPE_FALL_OUT:
					listener.openEvent(event.id);
					break;
				case Event.TYPE_FREE_TEXT:
					if (child.isMine()) {
						TextDetailDialogFragment.show(getActivity(), event, TimelineFragment.this);
					}
					break;
				case Event.TYPE_VOICE:
					VoiceDetailDialogFragment.show(getActivity(), event, TimelineFragment.this);
					break;
				case Event.TYPE_LENGTH:
					HeightDetailDialogFragment.show(getActivity(), event, TimelineFragment.this);
					break;
				case Event.TYPE_WEIGHT:
					WeightDetailDialogFragment.show(getActivity(), event, TimelineFragment.this);
					break;
			}
		}));

		// Scoped to this fragment, so the loaded list outlives view recreation and configuration
		// changes.
		viewModel = new ViewModelProvider(this).get(LoadingListViewModel.class);

		// create the observer which updates the UI
		final Observer<List<Event>> eventsObserver = new Observer<List<Event>>() {
			@Override
			public void onChanged(@Nullable List<Event> events) {
				updateEvents(events);
			}

			public void updateEvents(@Nullable List<Event> events) {
				boolean hasEvents = false;
				View view = getView();
				// Skips the update when the view is already gone.
				if (view == null) return;
				// A null list and an empty list both count as no events: the list hides and the
				// empty-state text shows.
				if (events != null && events.size() > 0) {
					hasEvents = true;
				}
				TextView textvw = view.findViewById(R.id.noEvents);
				if (textvw != null) {
					textvw.setText(R.string.event_list_none);
					textvw.setVisibility(hasEvents ? View.GONE : View.VISIBLE);
				}
				RecyclerView recycleView = view.findViewById(R.id.list);
				// showProgress also sets this list's visibility, so whichever of the two observers
				// fires last decides it.
				recycleView.setVisibility(hasEvents ? View.VISIBLE : View.GONE);
				// refresh events in adapter
				EventTimelineAdapter adapter = (EventTimelineAdapter) TimelineFragment.this.adapter;
				adapter.setEvents(events);
			}
		};

		// Observe the LiveData with the view's lifecycle owner
		viewModel.getEvents().observe(getViewLifecycleOwner(), eventsObserver);
		// Both observers are bound to the view's lifecycle owner, so they stop with the view and
		// are registered again on each onCreateView.
		viewModel.getLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
			@Override
			public void onChanged(@Nullable Boolean isLoading) {
				updateProgress(isLoading);
			}

			public void updateProgress(@Nullable Boolean isLoading) {
				showProgress(isLoading);
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Emptied on each activity creation, so getDentists starts from an empty list.
		m_Professionals.clear();
		UIManager uiManager = UIManager.getInstance();

		Child child = uiManager.getCurrentChild();
		// With no current child the add buttons are left without handlers.
		if (child == null) {
			AppLogger.warn(TAG, "null child in onActivityCreated");
			return;
		}

		View view = getView();
		if (view == null) return;

		fab = view.findViewById(R.id.fab);
		fabBackdrop = view.findViewById(R.id.fab_backdrop);
		fabAddText = view.findViewById(R.id.fab_add_text);
		fabAddNote = view.findViewById(R.id.fab_add_note);
		// Only a child for which isMine() is true gets the add buttons; for any other child the
		// main button is hidden.
		if (child.isMine()) {
			fab.setOnClickListener(v -> toggleFabs());
			// A tap on the backdrop only collapses the menu and never expands it.
			fabBackdrop.setOnClickListener(v -> {
				if (fabsExpanded) toggleFabs();
			});
			fabAddText.setOnClickListener(v -> {
				// Collapses the menu before asking the host to add a text note.
				toggleFabs();
				long childId = UIManager.getInstance().getCurrentChildId();
				listener.addTextEvent(childId);
			});
			fabAddNote.setOnClickListener(v -> {
				toggleFabs();
				long childId = UIManager.getInstance().getCurrentChildId();
				// When voice notes are disabled the listener shows "not allowed" and nothing is
				// added. The allowed path calls addVoiceEvent.
				if (!UIManager.getInstance().isVoiceNotesEnabled()) {
					listener.showNotAllowed();
					return;
				}
				listener.addVoiceEvent(childId);
			});
		} else fab.setVisibility(View.GONE);
	}

	/**
	 * fabsExpanded is kept in step with the visibility of the backdrop and the mini buttons by
	 * expandFabs and collapseFabs.
	 */
	private void toggleFabs() {
		if (fabsExpanded) {
			collapseFabs();
		} else {
			expandFabs();
		}
	}

	private void expandFabs() {
		fabsExpanded = true;
		fabBackdrop.setVisibility(View.VISIBLE);
		fabAddNote.setVisibility(View.VISIBLE);
		fabAddText.setVisibility(View.VISIBLE);
	}

	private void collapseFabs() {
		fabsExpanded = false;
		fabBackdrop.setVisibility(View.GONE);
		fabAddNote.setVisibility(View.GONE);
		fabAddText.setVisibility(View.GONE);
	}

	public Dentist[] getDentists() {
		// Returns a new array each call, so callers do not hold the fragment's list.
		return m_Professionals.toArray(new Dentist[0]);
	}

	public void refreshTimeline() {
		// Does nothing before onCreateView has created the ViewModel.
		if (viewModel != null) viewModel.refresh();
	}

	/**
	 * While loading, the list hides and the spinner shows; when loading ends, the reverse.
	 */
	private void showProgress(boolean isLoading) {
		recyclerView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
		progressView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
	}

	public void openDentistOnMap(Dentist prof) {
		// Hands the dentist's map name and address to the base fragment's openMap.
		openMap(prof.getNameForMap(), prof.address);
	}

}
