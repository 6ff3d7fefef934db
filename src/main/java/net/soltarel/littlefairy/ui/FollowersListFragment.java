/*
 * Shows the followers of the current child in a ListView kept by BaseListFragment.
 * onActivityCreated wires the list and the add button, then refreshList resets paging, shows
 * progress and asks the host for the first page through onLoadFollowers. The host then calls
 * showFollowers to display the shared items collection, and further pages are asked for through
 * onListScrolled. Tapping a row passes that follower's email to the host.
 */
package net.soltarel.littlefairy.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.Hashtable;

import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.core.data.Child;

import lists.BaseListFragment;

import app.adapters.FollowerAdapter;
import app.managers.UIManager;
import app.util.AppLogger;

public class FollowersListFragment extends BaseListFragment
	implements AdapterView.OnItemClickListener {
	/**
	 * Set in onAttach from the host Activity and nulled in onDetach.
	 */
	private FollowersListListener listener;
	private UIManager uiManager = null;
	/**
	 * Created on the first showFollowers and reused after that, with only its items replaced.
	 */
	private FollowerAdapter followersAdapter = null;

	private void refreshList()
	{
		// The request below uses the offset and pageSize left by this reset.
		resetList();
		if (items != null && items.size() == 0) {
			rootView.findViewById(R.id.list_none).setVisibility(View.GONE);
		}
		showProgress();
		this.listener.onLoadFollowers(this.offset, this.pageSize);
	}

	@Override
	public void onListScrolled(int offset, int pageSize)
	{
		// The page asked for passes straight through to the host as onLoadFollowers arguments.
		this.listener.onLoadFollowers(offset, pageSize);
	}

	@Override
	public void showFollowers()
	{
		// The empty marker follows items: shown when items is empty, hidden otherwise.
		rootView.findViewById(R.id.list_none).setVisibility(this.items.size() == 0 ? View.VISIBLE :
			View.GONE);
		if (this.followersAdapter == null) {
			this.followersAdapter = new FollowerAdapter(getActivity(), items);
		} else {
			this.followersAdapter.setItems(items);
			this.followersAdapter.notifyDataSetChanged();
		}
		// The adapter is set on the list on every call, including when it is reused.
		this.listView.setAdapter(this.followersAdapter);
	}

	public void reload() { refreshList(); }

	public String getScreenName() { return "FollowersListFragment"; }

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		rootView.findViewById(R.id.btn_add_follower).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				FollowersListFragment.this.listener.onAddFollower();
			}
		});
		this.listView = rootView.findViewById(R.id.list);
		// The fragment receives both row taps and scroll events.
		this.listView.setOnItemClickListener(this);
		this.listView.setOnScrollListener(this);
		Resources r = getActivity().getResources();
		ColorDrawable cd = new ColorDrawable(r.getColor(R.color.AppMainColorLight));
		this.listView.setDivider(cd);
		// One density-independent pixel in pixels, +0.5 then truncated: density 2.0 gives 2.5, so
		// 2 px; density 3.0 gives 3.5, so 3 px.
		int thickness = (int) (1 * r.getDisplayMetrics().density + 0.5);
		this.listView.setDividerHeight(thickness);
		// The first load starts here, once the list view and its listeners are set.
		refreshList();
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try {
			// A host that does not implement FollowersListListener fails at attach time with a
			// ClassCastException naming the host.
			this.listener = ((FollowersListListener) activity);
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFollowersListFragmentListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.uiManager = UIManager.getInstance();
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.followers, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		AppLogger.verbose("FollowersListFragment", this + " onCreateView [" + getScreenName() + "]");
		rootView = inflater.inflate(R.layout.fragment_followers_list, container, false);
		rootView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.window_background));
		// UIManager is taken in onCreate, which runs before this, so uiManager is not null here.
		Child currentChild = this.uiManager.getCurrentChild();
		AppCompatActivity acb = (AppCompatActivity) getActivity();
		ActionBar ab = acb.getSupportActionBar();
		if (ab != null) {
			// The title and the child-name subtitle are set only when the host has a support
			// action bar.
			ab.setSubtitle(this.uiManager.formatChildNameOf(currentChild, true));
			ab.setTitle(R.string.title_followers);
		}
		return rootView;
	}

	@Override
	public void onDestroy() { super.onDestroy(); }

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		rootView = null;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		this.listener = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Each row is a string table found by its position in items; only its email entry goes to
		// the host.
		Hashtable<String, String> follower = (Hashtable) this.items.elementAt(position);
		this.listener.onFollowerSelected(follower.get("email"));
	}

	@Override
	public void onPause() { super.onPause(); }

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		// Hides these entries while this screen shows; the followers menu inflated in
		// onCreateOptionsMenu is left as it is.
		menu.findItem(R.id.action_person).setVisible(false);
		menu.findItem(R.id.action_animations).setVisible(false);
		menu.findItem(R.id.action_timeline).setVisible(false);
		menu.findItem(R.id.action_list_dentists).setVisible(false);
		menu.findItem(R.id.action_account).setVisible(false);
		menu.findItem(R.id.action_add_person).setVisible(false);
		menu.findItem(R.id.action_settings).setVisible(false);
	}

	@Override
	public void onResume() { super.onResume(); }

	@Override
	public void onStart() { super.onStart(); }

	@Override
	public void onStop() { super.onStop(); }

	public static interface FollowersListListener
	{
		void onFollowerSelected(String email);

		void onAddFollower();

		void onLoadFollowers(int offset, int pageSize);
	}
}
