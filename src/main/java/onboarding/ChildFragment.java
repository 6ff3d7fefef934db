/*
 * Reads the child's name and gender from this onboarding page and passes them to the activity-wide
 * view model, then asks it to move to the next page. The layout is inflated in onCreateView. The
 * inputs are looked up and the button wired in onViewCreated. The input references are dropped in
 * onDestroyView.
 */
package onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.lifecycle.ViewModelProvider;

import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.core.data.Child;
import net.soltarel.littlefairy.ui.DialogUtils;

/**
 * Onboarding step of the child's profile: the name and gender make the child that the view
 * model holds for the birth date page.
 */
public class ChildFragment extends BaseOnboardingFragment {

    /**
     * The view model and inputs are set in onViewCreated. The click listener reads the inputs only
     * while the view exists.
     */
    private AuthViewModel viewModel;
    private EditText nameInput = null;
    private RadioGroup genderGroup = null;

    public static ChildFragment newInstance() {
        return new ChildFragment();
    }

    @Override
    public String getScreenName() {
        return "ChildFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onboarding_child, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the activity, so BirthdateFragment finds the child set here.
        viewModel = new ViewModelProvider(requireActivity()).get(AuthViewModel.class);

        nameInput = view.findViewById(R.id.child_name);
        genderGroup = view.findViewById(R.id.child_gender);
        view.findViewById(R.id.next).setOnClickListener(v -> {
            // Trimming makes a name of only spaces count as empty, so "  " shows the
            // required-field error and the page does not change.
            String name = nameInput.getText().toString().trim();
            if (name.isEmpty()) {
                nameInput.setError(String.format(getString(R.string.error_input_required), getString(R.string.onboarding_child_name)));
                return;
            }
            // No choice leaves the gender undefined.
            int checked = genderGroup.getCheckedRadioButtonId();
            Child.GenderType gender = Child.GenderType.UNDEFINDED;
            if (checked == R.id.child_girl) gender = Child.GenderType.FEMALE;
            if (checked == R.id.child_boy) gender = Child.GenderType.MALE;
            // The child is stored before the page change is requested, so it is already set when
            // the view model moves on.
            viewModel.setChild(Child.getInstance(name, gender));
            DialogUtils.hideKeyboard(requireActivity());
            viewModel.goToNextPage();
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the destroyed view's widgets, since the fragment instance can outlive its view.
        nameInput = null;
        genderGroup = null;
    }
}
