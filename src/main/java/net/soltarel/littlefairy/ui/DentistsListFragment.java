/*
 * Shows a paged list of dentists that the host Activity fills. When the view is created, the
 * fragment either waits for a location from UIManager or asks the host for the first page through
 * onLoadPage. The host answers with showDentists, which appends rows to the adapter, and scrolling
 * to the end asks for more while hasMore holds. Location waiting, a 15-second timeout armed by
 * scheduleTimeout and sent through a Handler, the permission prompts and the empty or timeout
 * panels are all driven by waitingForLocation and by visibility switches on rootView. Row actions
 * from DentistAdapter record the chosen dentist in selectedDentists and pass it to the host
 * listener.
 */
package net.soltarel.littlefairy.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.core.data.Dentist;

import app.ui.BaseFragment;
import app.ui.EndlessScrollListener;
import adapters.DentistAdapter;
import app.util.AppLogger;
import app.managers.UIManager;
import app.comics.Session;

public class DentistsListFragment extends BaseFragment
	implements Handler.Callback, DentistAdapter.DentistAdapterListener {
	/**
	 * 观察者
	 */
	private DentistsListListener listener;
	/**
	 * 牙科医生数据
	 */
	private List<Dentist> dentists = null;
	/**
	 * 组件
	 */
	private View rootView = null;
	private RecyclerView recyclerView = null;
	/**
	 * Held as the base type; showDentists casts it back to DentistAdapter to hand over the rows.
	 */
	private RecyclerView.Adapter adapter = null;
	private RecyclerView.LayoutManager layoutManager = null;
	/**
	 * 分页数据
	 */
	protected int offset, pageSize;
	/**
	 * showDentists sets it false when the reported page size differs from pageSize, and onLoadMore
	 * then stops asking for pages.
	 */
	protected boolean hasMore = true;
	/**
	 * Holds either the whole last page given to showDentists or the single dentist of the last row
	 * action; getDentists returns it as an array.
	 */
	private final ArrayList selectedDentists = new ArrayList<>();

	/**
	 * Set by startLocationWait and cleared by onLocationChanged or onDestroyView; both
	 * onLocationChanged and the timeout message act only while it is true.
	 */
	private boolean waitingForLocation = false;
	/**
	 * Read from the hasRewardedAd argument in onViewCreated; loadDentists can refuse a search only
	 * while it is true.
	 */
	private boolean hasRewardedAd = false;
	/**
	 * Built with this fragment as its callback, so delayed timeout messages come back through
	 * handleMessage.
	 */
	private final Handler handler = new Handler(this);

	public DentistsListFragment() { }

	/**
	 * 加载列表
	 */
	private void loadDentists() {
		Session session = Session.getInstance();
		// A search is refused only when all four hold: rewarded ads are on, updateSearchDay()
		// returns false, and neither unlimited searches nor premium is set. In that case the
		// unlimited-search panel shows and nothing loads.
		if (hasRewardedAd && !session.updateSearchDay()
			&& !session.isUnlimitedSearchesUnlocked() && !session.isPremium()) {
			setUnlimitedSearchVisible(true);
			return;
		}
		// Counted once for each call that passes the gate, including reloads after a location
		// change.
		session.incrementCounterSearchDay();
		setUnlimitedSearchVisible(false);
		// Restarts at offset 0 with pageSize 40 and a null list, so the next showDentists replaces
		// the rows instead of appending.
		resetList();
		if (dentists != null && dentists.size() == 0) {
			rootView.findViewById(R.id.list_none).setVisibility(View.GONE);
		}
		// Runs after resetList, so the list is empty and the wrapper is centred with its text
		// shown.
		setProgressWrapper(true);
		if (listener != null) {
			listener.onLoadPage(offset, pageSize);
		}
	}

	/**
	 * 等待定位
	 */
	private void startLocationWait() {
		waitingForLocation = true;
		setProgressVisible(true);
		listener.onLocationWait();
	}

	private void loadOrWaitForLocation() {
		// With no location yet, loading waits until onLocationChanged arrives while
		// waitingForLocation is set.
		if (UIManager.getInstance().getLocation() == null) {
			startLocationWait();
		} else {
			loadDentists();
		}
	}

	private void showLocationPermissionPrompt() {
		// Mode 1 shows the ask-permission text and button, and then the host is asked to request
		// the permission.
		setPermissionState(true, 1);
		listener.onLocationPermissionRequest();
	}

	public static DentistsListFragment newInstance() { return new DentistsListFragment(); }

	private void showTimeout() {
		// Hides both spinners and the permission panel. Count 0 makes the empty container visible,
		// and timedOut swaps the no-dentists text and add button for the timeout text.
		setProgressWrapper(false);
		setProgressVisible(false);
		setPermissionState(false, 0);
		updateEmptyState(0, true);
	}

	/**
	 * 无权限
	 */
	private void setPermissionState(boolean state, int mode) {
		if (rootView == null) {
			return;
		}
		FrameLayout view = rootView.findViewById(R.id.list_nopermissions);
		if (view == null) {
			return;
		}
		// Mode 1 shows the ask pair, mode 2 the settings pair, and any other mode such as 0 hides
		// all four; state alone decides whether the panel itself shows.
		rootView.findViewById(R.id.ask_location_permission_text).setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
		rootView.findViewById(R.id.goto_settings_text).setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
		rootView.findViewById(R.id.btn_ask_location_permission).setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
		rootView.findViewById(R.id.btn_goto_settings).setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
		view.setVisibility(state ? View.VISIBLE : View.GONE);
	}

	/**
	 * 状态 - 空或超时
	 */
	private void updateEmptyState(int count, boolean timedOut) {
		if (rootView == null) {
			return;
		}
		// timedOut picks which message shows inside the empty container, and count decides whether
		// the container shows at all; for example, count 12 hides it whatever timedOut is.
		rootView.findViewById(R.id.dentist_list_none).setVisibility(timedOut ? View.GONE : View.VISIBLE);
		rootView.findViewById(R.id.dentist_list_timeout).setVisibility(timedOut ? View.VISIBLE : View.GONE);
		rootView.findViewById(R.id.btn_add_dentist).setVisibility(timedOut ? View.GONE : View.VISIBLE);
		rootView.findViewById(R.id.list_none).setVisibility(count == 0 ? View.VISIBLE : View.GONE);
	}

	private void setProgressVisible(boolean visible) {
		if (rootView == null) {
			return;
		}
		RelativeLayout progress = rootView.findViewById(R.id.progress);
		if (progress == null) {
			return;
		}
		progress.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void setUnlimitedSearchVisible(boolean state) {
		FrameLayout view = rootView.findViewById(R.id.getUnlimitedSearchs);
		if (view != null) {
			view.setVisibility(state ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public String getScreenName()
	{
		return "DentistsListFragment";
	}

	public Dentist[] getDentists()
	{
		return (Dentist[]) selectedDentists.toArray(new Dentist[0]);
	}

	@Override
	public void onDentistBooked(Dentist dentist)
	{
		// The booked dentist replaces any earlier selection, so getDentists returns just this one;
		// the rate, map and share handlers follow the same rule.
		selectedDentists.clear();
		selectedDentists.add(dentist);
		listener.onBookDentist(dentist);
	}

	protected void resetList()
	{
		AppLogger.debug("DentistsListFragment", "init");
		this.offset = 0;
		this.pageSize = 40;
		this.hasMore = true;
		this.dentists = null;
	}

	/**
	 * 显示牙科医生分页列表
	 */
	public void showDentists(Dentist[] dentists, int offset, int pageSize, int total)
	{
		// Only a page reported at exactly the requested size keeps paging on: a reported pageSize
		// of 40 keeps hasMore true, and 17 ends it.
		this.hasMore = pageSize == this.pageSize;
		setActionBarText(null, getString(R.string.subtitle_dentists));
		setProgressWrapper(false);
		List<Dentist> list = new ArrayList<>(Arrays.asList(dentists));
		selectedDentists.clear();
		selectedDentists.addAll(Arrays.asList(dentists));
		// Null after resetList, so the first page starts a new list and later pages from
		// onLoadMore are appended to it.
		if (this.dentists == null) {
			this.dentists = new ArrayList<>(list);
		} else {
			this.dentists.addAll(list);
		}
		updateEmptyState(this.dentists.size(), false);
		((DentistAdapter) adapter).setItems(this.dentists);
		// The adapter gets the whole accumulated list each time and is fully redrawn.
		adapter.notifyDataSetChanged();
	}

	public void onLocationChanged()
	{
		AppLogger.info("DentistsListFragment", "onCoreLocationChanged");
		// Ignored unless a wait is running. The flag is cleared first so that
		// loadOrWaitForLocation can start a new wait if UIManager still has no location.
		if (waitingForLocation) {
			waitingForLocation = false;
			setProgressVisible(false);
			setPermissionState(false, 0);
			loadOrWaitForLocation();
		}
	}

	public void showLocationError(int mode)
	{
		setProgressWrapper(false);
		setProgressVisible(false);
		// mode follows setPermissionState: 1 for the ask prompt, 2 for the settings prompt.
		setPermissionState(true, mode);
	}

	public void hideProgress()
	{
		setProgressWrapper(false);
		setProgressVisible(false);
	}

	/**
	 * 15 秒后若仍在等待定位则显示超时
	 */
	public void scheduleTimeout()
	{
		// what=1 is the only message handleMessage acts on, and onDestroyView removes any pending
		// one.
		handler.sendEmptyMessageDelayed(1, 15000L);
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		// A timeout that fires after the location arrived finds the flag false and does nothing;
		// the message counts as handled either way.
		if (msg.what == 1 && waitingForLocation) {
			showTimeout();
		}
		return true;
	}

	@Override
	public void onDentistRated(Dentist dentist)
	{
		selectedDentists.clear();
		selectedDentists.add(dentist);
		listener.onRateDentist(dentist);
	}

	public void retryLocation()
	{
		// Loads at once when a location is known, otherwise starts waiting again.
		loadOrWaitForLocation();
	}

	@Override
	public void onDentistMapRequested(Dentist dentist)
	{
		selectedDentists.clear();
		selectedDentists.add(dentist);
		listener.onDentistMap(dentist);
	}

	/**
	 * 设置进度可见性
	 */
	protected void setProgressWrapper(boolean visible) {
		if (rootView == null) {
			return;
		}
		RelativeLayout progressWrapper = rootView.findViewById(R.id.progress_wrapper);
		if (progressWrapper == null) {
			return;
		}
		// With rows already shown, the spinner sits at the bottom without text so the list stays
		// visible; with none, it is centred with text. addRule(verb, 0) first removes the opposite
		// rule.
		if (visible) {
			View progressTextView = rootView.findViewById(R.id.tv_progress_text);
			RelativeLayout.LayoutParams progressWrapperLayoutParams = (RelativeLayout.LayoutParams) progressWrapper.getLayoutParams();
			if (dentists != null && dentists.size() > 0) {
				progressTextView.setVisibility(View.GONE);
				progressWrapperLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
				progressWrapperLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			} else {
				progressTextView.setVisibility(View.VISIBLE);
				progressWrapperLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
				progressWrapperLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			}
			progressWrapperLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			progressWrapper.setLayoutParams(progressWrapperLayoutParams);
		}
		progressWrapper.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		selectedDentists.clear();
		// Each button goes to the host listener or to the location helpers; btn_goto_settings
		// shows the mode 1 prompt and asks the host for the permission.
		rootView.findViewById(R.id.btn_add_dentist).setOnClickListener(v -> listener.onAddDentist());
		rootView.findViewById(R.id.btn_search_dentist).setOnClickListener(v -> listener.onSearchDentist());
		rootView.findViewById(R.id.btn_ask_location_permission).setOnClickListener(v -> startLocationWait());
		rootView.findViewById(R.id.btn_goto_settings).setOnClickListener(v -> showLocationPermissionPrompt());
		((MaterialButton) rootView.findViewById(R.id.btn_rewarded_ads)).setOnClickListener(v -> {
			// While UIManager reports capturing, a tap only shows a please-wait toast and the host
			// is not told.
			if (UIManager.getInstance().isCapturing()) {
				Toast.makeText(getContext(), getString(R.string.please_wait),
					Toast.LENGTH_SHORT).show();
				return;
			}
			listener.onWatchRewardedAd();
		});
	}

	@Override
	public void onAttach(Activity activity)
	{
		AppLogger.debug("DentistsListFragment", "onAttach");
		super.onAttach(activity);
		try {
			// A host that does not implement DentistsListListener fails at attach time with a
			// ClassCastException naming the host.
			this.listener = ((DentistsListListener) activity);
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnDentistsListFragmentListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		AppLogger.debug("DentistsListFragment", "onCreateOptionsMenu");
		inflater.inflate(R.menu.dentist_list, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		AppLogger.verbose("DentistsListFragment", this + " onCreateView [" + getScreenName() + "]");
		rootView = inflater.inflate(R.layout.fragment_dentists_list, container, false);
		Context context = rootView.getContext();
		recyclerView = rootView.findViewById(R.id.list);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(context.getApplicationContext());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		// Starts with an empty list; rows arrive only through showDentists.
		adapter = new DentistAdapter(getActivity().getApplicationContext(), new ArrayList<>(), this);
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(new EndlessScrollListener((LinearLayoutManager) layoutManager) {
			@Override
			public void onLoadMore(int page, int totalItemsCount)
			{
				AppLogger.debug("DentistsListFragment", "onLoadMore (page = " + page + ") (totalItemsCount = " + totalItemsCount + ")");
				// After a short page hasMore is false, so scrolling asks for nothing more until a
				// reload; otherwise, with 40 rows loaded, the next request is offset 40 with
				// pageSize 40.
				if (!hasMore) {
					return;
				}
				// The next page starts after the rows already loaded.
				offset = totalItemsCount;
				listener.onLoadPage(offset, pageSize);
			}
		});
		setActionBarTitle(R.string.action_list_dentists, "");
		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		handler.removeMessages(1);
		// The wait for a fix ends with the view; a view made again waits anew (onViewCreated).
		waitingForLocation = false;
		rootView = null;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		listener = null;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		AppLogger.debug("DentistsListFragment", "onPrepareOptionsMenu");
		super.onPrepareOptionsMenu(menu);
		menu.findItem(R.id.action_person).setVisible(false);
		menu.findItem(R.id.action_animations).setVisible(false);
		menu.findItem(R.id.action_timeline).setVisible(false);
		menu.findItem(R.id.action_account).setVisible(false);
		menu.findItem(R.id.action_list_dentists).setVisible(false);
		menu.findItem(R.id.action_add_person).setVisible(false);
		menu.findItem(R.id.action_settings).setVisible(false);
		menu.findItem(R.id.action_capture_screen).setVisible(false);
		boolean none = dentists == null || dentists.isEmpty();
		// Map-all is offered only when at least one dentist is loaded.
		menu.findItem(R.id.action_map_all).setVisible(!none);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Missing arguments or a missing key leave hasRewardedAd false, so the daily search gate
		// never applies.
		hasRewardedAd = getArguments() != null && getArguments().getBoolean("hasRewardedAd", false);
		// Each newly created view starts loading or waiting again.
		loadOrWaitForLocation();
	}

	public void showDentistOnMap(Dentist dentist)
	{
		setActionBarText(dentist.getNameForMap(), dentist.address);
	}

	@Override
	public void onDentistShared(Dentist dentist)
	{
		selectedDentists.clear();
		selectedDentists.add(dentist);
		listener.onDentistShare(dentist);
	}

	public void updateLikeState(Dentist updated)
	{
		if (dentists == null) {
			return;
		}
		for (Dentist d : dentists) {
			// Matched by id; only the first match takes the new like value, and the adapter is
			// redrawn even when nothing matched.
			if (d.id == updated.id) {
				d.like = updated.like;
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}

	public interface DentistsListListener
	{
		/**
		 * Implemented by the host Activity; its calls come from row actions, buttons, paging and
		 * the location flow.
		 */
		void onRateDentist(Dentist dentist);
		
		void onDentistMap(Dentist dentist);
		
		void onDentistShare(Dentist dentist);
		
		void onLoadPage(int offset, int pageSize);
		
		void onSearchDentist();
		
		void onAddDentist();
		
		void onLocationPermissionRequest();
		
		void onLocationWait();

		void onBookDentist(Dentist dentist);

		void onWatchRewardedAd();
	}
}
