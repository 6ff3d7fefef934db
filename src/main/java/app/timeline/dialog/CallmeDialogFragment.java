/*
 * Shows a bottom sheet where the user asks for a call about a visit event. It prefills the login
 * email, the visit name and the current child's age, takes a phone number, and submits them
 * through EventCountViewModel. show() builds the fragment with the event in its arguments and a
 * weak listener. onCreateView reads the event back and starts observing the child's age in months,
 * and onViewCreated wires the form. On a successful submit the sheet closes itself by tag and then
 * tells the listener.
 */
package app.timeline.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.ref.WeakReference;

import app.managers.UIManager;
import app.comics.Session;
import app.ui.GenderViewUtils;
import app.util.AppUtils;
import app.viewmodel.EventCountViewModel;
import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.core.data.Child;
import net.soltarel.littlefairy.core.data.Event;

public class CallmeDialogFragment extends BottomSheetDialogFragment {

    /**
     * Weak so the dialog never keeps the caller alive; it is set only in show(), so an instance
     * recreated by the system has no listener and closes.
     */
    private WeakReference listenerRef;
    private Event event = null;
    private EditText phoneInput = null;
    private EditText childAgeInput = null;
    /**
     * Age text sent with the request. It stays empty until the view model reports a month count of
     * zero or more, so a submit before that sends an empty age.
     */
    private String childAgeText = "";

    private EventCountViewModel viewModel;

    /**
     * Closes the sheet shown under the tag that show() uses. It does nothing if the context is not
     * an AppCompatActivity or no added fragment has that tag; the submit callback relies on it to
     * close this sheet.
     */
    public static void dismissExisting(Context context) {
        if (context instanceof AppCompatActivity) {
            CallmeDialogFragment fragment = (CallmeDialogFragment) ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("TimelineCallmeDialogFragment");
            if (fragment != null && fragment.isAdded()) {
                fragment.dismiss();
            }
        }
    }

    public static CallmeDialogFragment newInstance(Event event) {
        Bundle args = new Bundle();
        // The event goes into the arguments bundle, which the fragment manager keeps across
        // recreation, unlike the listener.
        args.putSerializable("event", event);
        CallmeDialogFragment fragment = new CallmeDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }


    // Shows the child's age, given in months, as years and months.
    private void updateChildAge(int months) {
        // A negative count leaves the last shown text in place.
        if (months < 0) return;
        Resources resources = this.getResources();
        // Splits months into whole years and remaining months. For example, 14 gives 1 year and 2
        // months, so the join word appears; 12 gives 1 year with empty join and months parts; 5
        // gives only the months part; 0 leaves all three parts empty.
        int years = months / 12;
        months = months % 12;
        String yearsStr = (years == 0) ? "" : resources.getQuantityString(R.plurals.numberOfYears, years, years);
        String join = (months == 0 || years == 0) ? "" : " " + resources.getString(R.string.and) + " ";
        String monthsStr = (months == 0) ? "" : resources.getQuantityString(R.plurals.numberOfMonths, months, months);
        // The format string receives the three parts in the order years, join, months; the same
        // text is kept in childAgeText for submitting.
        this.childAgeText = String.format(this.getString(R.string.timeline_contact_child_age), yearsStr, join, monthsStr);
        childAgeInput.setText(childAgeText);
    }

    public static void show(Context context, Event event, CallmeListener listener) {
        if (context instanceof AppCompatActivity) {
            CallmeDialogFragment fragment = newInstance(event);
            // Set before the fragment is shown, so onViewCreated finds it for this instance.
            fragment.listenerRef = new WeakReference(listener);
            fragment.setStyle(STYLE_NORMAL, R.style.MyBottomSheetDialogTheme);
            // The tag must match the one dismissExisting looks up.
            fragment.show(((AppCompatActivity) context).getSupportFragmentManager(), "TimelineCallmeDialogFragment");
        }
    }

    public interface CallmeListener {
        void onSubmitted();
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_callme_item_detail, container, false);
        event = (Event) getArguments().getSerializable("event");
        GenderViewUtils.applyGenderBackground(getContext(), view, UIManager.getInstance().getCurrentChild());
        // The ViewModel is scoped to this fragment, so it survives a configuration change of the
        // sheet.
        viewModel = new ViewModelProvider(this).get(EventCountViewModel.class);

        // Observed with the view lifecycle owner, so updates stop once the view is destroyed; each
        // value rewrites the age field through updateChildAge.
        viewModel.getChildMonths().observe(getViewLifecycleOwner(), value -> {
                    updateChildAge(value);
                });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared together with the view so the fragment holds no views after it.
        phoneInput = null;
        childAgeInput = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Made again by the system, it has no listener (the main screen made again has closed the
        // timeline), so it closes too.
        if (listenerRef == null) {
            dismiss();
            return;
        }
        Child child = UIManager.getInstance().getCurrentChild();

        phoneInput = view.findViewById(R.id.callme_phone);

        String email = Session.getInstance().getLogin();
        EditText emailInput = view.findViewById(R.id.callme_email);
        emailInput.setText(email);
        // An email from the login is shown read-only, while an empty login leaves the field
        // editable.
        emailInput.setEnabled(email.isEmpty());

        childAgeInput = view.findViewById(R.id.callme_childage);
        // The age is filled only from the view model, never typed.
        childAgeInput.setEnabled(false);

        TextInputLayout input = view.findViewById(R.id.callme_input_childage);
        input.setHint(String.format(getString(R.string.timeline_contact_age_of), child.name));

        EditText visitNameInput = view.findViewById(R.id.callme_visitname);
        visitNameInput.setText(event._visit.name);
        visitNameInput.setEnabled(false);

        MaterialButton submitBtn = view.findViewById(R.id.btn_submit);

        CallmeDialogFragment fragment = this;
        submitBtn.setOnClickListener((callView) -> {
            // An invalid number puts an error on the field and keeps the sheet open; only a valid
            // number is normalized and sent.
            String phone = fragment.phoneInput.getText().toString();
            if (!AppUtils.isValidPhone(phone)) {
                fragment.phoneInput.setError(fragment.getString(R.string.error_phone_format));
                return;
            }
            phone = AppUtils.normalizePhone(phone);
            // Sends the event, the normalized phone and the current age text; the callback reports
            // whether the request went through.
            this.viewModel.submitVisit(event, phone, childAgeText, done -> {
                // A request the server did not get leaves the sheet open, to be sent again.
                if (!done) {
                    Toast.makeText(fragment.requireContext(), R.string.onboarding_account_generic_error, Toast.LENGTH_LONG).show();
                    return;
                }
                // Closes the sheet first, then notifies the listener only if the caller is still
                // alive.
                dismissExisting(getActivity());
                Object listener = fragment.listenerRef.get();
                if (listener == null) return;
                ((CallmeListener) listener).onSubmitted();
            });
        });

    }
}
