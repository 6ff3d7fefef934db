package onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;

import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.ui.DialogUtils;

/**
 * Onboarding step of the parent's profile: the first name, which the view model keeps in the
 * session and which invitations sent to followers carry.
 */
public class ParentFragment extends BaseOnboardingFragment {

    private AuthViewModel viewModel;
    /**
     * Set in onViewCreated and cleared in onDestroyView, so it is non-null only while the view
     * exists.
     */
    private EditText firstnameInput = null;

    public static ParentFragment newInstance() {
        return new ParentFragment();
    }

    @Override
    public String getScreenName() {
        return "ParentFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onboarding_parent, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the activity, like the other pages, so the next signal reaches the pager.
        viewModel = new ViewModelProvider(requireActivity()).get(AuthViewModel.class);

        firstnameInput = view.findViewById(R.id.parent_firstname);
        view.findViewById(R.id.next).setOnClickListener(v -> {
            // Trimmed, so input of only spaces counts as empty and is refused.
            String firstname = firstnameInput.getText().toString().trim();
            if (firstname.isEmpty()) {
                // The message takes the field's label; the page stays and nothing is stored.
                firstnameInput.setError(String.format(getString(R.string.error_input_required), getString(R.string.label_first_name)));
                return;
            }
            viewModel.setFirstname(firstname);
            DialogUtils.hideKeyboard(requireActivity());
            viewModel.goToNextPage();
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view; dropping the reference lets the old view be
        // collected.
        firstnameInput = null;
    }
}
