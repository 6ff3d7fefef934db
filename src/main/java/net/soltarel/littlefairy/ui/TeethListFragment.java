/*
 * Lists a child's teeth in one of two modes, erupted or lost, chosen by the "erupt" argument read
 * in onCreate. onCreateView sets the subtitle, builds a RecyclerView with an initially empty
 * ToothAdapter and observes the VisitListViewModel list. Each update refills the adapter and swaps
 * between the list and a no-teeth message. Tapping a row passes that tooth's id to the host
 * activity, which must implement TeethListFragmentListener. Destroying the view clears the view
 * model store so the next view starts from a fresh view model, and refreshItem lets the host
 * redraw one tooth's row.
 */
package net.soltarel.littlefairy.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.adapters.ToothAdapter;
import app.managers.UIManager;
import app.ui.BaseFragment;
import app.util.AppLogger;
import app.viewmodel.VisitListViewModel;

import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.core.data.Child;
import net.soltarel.littlefairy.core.data.Tooth;
import net.soltarel.littlefairy.ui.custom.RecyclerItemClickListener;
import net.soltarel.littlefairy.ui.custom.ViewModelFactory;

public class TeethListFragment extends BaseFragment implements ToothAdapter.ToothListener {

    public interface TeethListFragmentListener {
        void onToothSelected(long toothId);
    }


    /**
     * False selects the lost-teeth list; it stays false unless the arguments bundle says
     * otherwise.
     */
    private boolean erupt = false;

    public static TeethListFragment newEruptInstance(boolean erupt) {
        Bundle b = new Bundle();
        b.putBoolean("erupt", true);
        TeethListFragment fragment = new TeethListFragment();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * No arguments are set, so onCreate leaves erupt false and the fragment shows lost teeth.
     */
    public static TeethListFragment newInstance() {
        return new TeethListFragment();
    }

    private TeethListFragmentListener listener;


    private RecyclerView recyclerView = null;
    private RecyclerView.Adapter adapter = null;
    private RecyclerView.LayoutManager layoutManager = null;

    private VisitListViewModel viewModel;

    @Override
    public String getScreenName() {
        return "TeethListFragment";
    }
    @Override
    public void onAttach(Activity activity) {
        AppLogger.debug("TeethListFragment", "onAttach");
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; the rethrow names the activity so a
            // wrong host fails on attach.
            listener = (TeethListFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnTeethListFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args!=null) {
            erupt = args.getBoolean("erupt");
        }
        // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.teeth_list, menu);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        AppLogger.info("TeethListFragment", this + " onCreateView ["+getScreenName()+"]");

            UIManager um = UIManager.getInstance();
            Child currentChild = um.getCurrentChild();
            // The title resource depends on the mode, so erupt must already have been read from
            // the arguments in onCreate.
            setSubtitleResWithTitle(um.formatChildNameOf(currentChild, true), erupt ? R.string.title_erupt_teeth : R.string.title_lost_teeth);
            View view = layoutInflater.inflate(R.layout.fragment_teeth_list, viewGroup, false);
            Context context = view.getContext();
            // The adapter starts empty; rows arrive only when the observer below receives the view
            // model's list.
            adapter = new ToothAdapter(getActivity().getApplicationContext(), new ArrayList<>(), this, currentChild, erupt);
            recyclerView = view.findViewById(R.id.list);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
            layoutManager = new LinearLayoutManager(context.getApplicationContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), LinearLayoutManager.VERTICAL);
            Drawable verticalDivider = ContextCompat.getDrawable(getContext(), R.drawable.line_divider);
            dividerItemDecoration.setDrawable(verticalDivider);
            recyclerView.addItemDecoration(dividerItemDecoration);
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The tapped position indexes the view model's current list, the same list the
                    // observer hands to the adapter, so this relies on that list matching the
                    // adapter's order. The listener check covers taps after onDetach has cleared
                    // it.
                    Tooth tooth = viewModel.getList().getValue().get(position);
                    if (tooth!=null && getListener() != null) {
                        getListener().onToothSelected(tooth.id);
                    }
                }
            }));
            // Erupt mode builds the view model through ViewModelFactory with the flag passed as
            // the string "true"; lost mode uses the default factory.
            if (erupt) {
                viewModel = new ViewModelProvider(this, new ViewModelFactory(getActivity().getApplication(), String.valueOf(erupt))).get(VisitListViewModel.class);
            } else {
                viewModel = new ViewModelProvider(this).get(VisitListViewModel.class);
            }
            final Observer<List<Tooth>> observer = new Observer<List<Tooth>>() {
                @Override
                public void onChanged(@Nullable final List<Tooth> teeth) {
                    showTeeth(teeth);
                }

                public void showTeeth(List<Tooth> teeth) {
                    // The view can already be gone when an update arrives, in which case nothing
                    // is redrawn.
                    View view = getView();
                    if (view!=null) {
                        // A null or empty list counts as no teeth. For a list of 0 items the
                        // message is shown and the list hidden, while 1 or more items reverse
                        // that.
                        boolean foundTeeth = teeth!=null && teeth.size()>0;
                        TextView noTeethText = view.findViewById(R.id.noTeeth);
                        noTeethText.setText(isErupt() ? R.string.erupt_list_none : R.string.loss_list_none);
                        noTeethText.setVisibility(foundTeeth ? View.GONE : View.VISIBLE);
                        RecyclerView recyclerView = view.findViewById(R.id.list);
                        recyclerView.setVisibility(foundTeeth ? View.VISIBLE : View.GONE);
                        ((ToothAdapter)getAdapter()).addTeeth(teeth);
                        getAdapter().notifyDataSetChanged();
                    }
                }
            };
            // Observing with the view lifecycle owner stops updates when the view is destroyed and
            // avoids stacking observers when the view is recreated.
            viewModel.getList().observe(getViewLifecycleOwner(), observer);
            return view;
    }


    private TeethListFragmentListener getListener() {
        return listener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list is read again when the view comes back: a tooth may have changed meanwhile.
        getViewModelStore().clear();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a tap arriving after detach finds no listener and is ignored.
        listener = null;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Every id below must exist in the inflated menu, since the findItem results are used
        // without a null check. All are hidden except the loss-information item, which is shown
        // only in lost-teeth mode.
        MenuItem item = menu.findItem(R.id.action_person);
        item.setVisible(false);
        item = menu.findItem(R.id.action_animations);
        item.setVisible(false);
        item = menu.findItem(R.id.action_timeline);
        item.setVisible(false);
        item = menu.findItem(R.id.action_account);
        item.setVisible(false);

        item = menu.findItem(R.id.action_list_dentists);
        item.setVisible(false);
        item = menu.findItem(R.id.action_add_person);
        item.setVisible(false);
        item = menu.findItem(R.id.action_capture_screen);
        item.setVisible(false);
        item = menu.findItem(R.id.action_privacy_policy);
        item.setVisible(false);
        item = menu.findItem(R.id.action_about_loss);
        item.setVisible(!erupt);
        item = menu.findItem(R.id.action_settings);
        item.setVisible(false);
    }

    private boolean isErupt() {
        return erupt;
    }

    private RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    /**
     * Redraws the row of the tooth with the given id (1 to 20).
     */
    public void refreshItem(int toothId) {
        // Nothing is redrawn before onCreateView has created the view model, or while its list has
        // no value yet.
        List<Tooth> teeth = viewModel == null ? null : viewModel.getList().getValue();
        for (int i = 0; teeth != null && i < teeth.size(); i++) {
            // Every matching position is notified: with ids 3, 7 and 12 in the list, toothId 7
            // redraws position 1.
            if (teeth.get(i).id == toothId) adapter.notifyItemChanged(i);
        }
    }
}
