/*
 * Onboarding page that collects the child's birth date. onViewCreated finds the views, pads for
 * system bars, fades the header against the collapsed toolbar and loads the calendar animation.
 * onActivityCreated runs afterwards; it gets the activity-scoped AuthViewModel and wires the back
 * icon, the date picker and the next button. The picked date is shown in the date_format pattern
 * and converted by AppUtils.reformatDate when saved on the ViewModel's child. That child is then
 * handed to UIManager before the ViewModel signals the next page.
 */
package onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.datepicker.MaterialDatePicker;

import app.managers.UIManager;
import app.util.AppUtils;

import java.util.Calendar;

import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.core.data.Child;
import net.soltarel.littlefairy.ui.DialogUtils;
import net.soltarel.littlefairy.ui.custom.ClearableEditText;

public class BirthdateFragment extends BaseOnboardingFragment {

    private AuthViewModel viewModel;
    private ClearableEditText birthDateInput = null;
    private View separatorView;
    private TextView pageTitleView;
    private TextView descriptionView;
    private TextView toolbarTitleView;
    private String datePattern = null;
    private String shortDatePattern = null;

    public static BirthdateFragment newInstance() {
        return new BirthdateFragment();
    }

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scoped to the activity so every onboarding page shares the same AuthViewModel and the
        // child set earlier in the flow.
        viewModel = new ViewModelProvider(requireActivity()).get(AuthViewModel.class);

        ImageView navigationIcon = getView().findViewById(R.id.navigationIcon);
        if (viewModel.showNavigation) {
            if (navigationIcon != null) {
                navigationIcon.setOnClickListener(v -> viewModel.signalPreviousPage());
            }
        } else {
            if (navigationIcon != null) {
                navigationIcon.setVisibility(View.INVISIBLE);
            }
        }

        MaterialButton nextButton = getView().findViewById(R.id.next);
        if (nextButton != null) {

            // An empty field is marked in error and collapses the app bar, and the page does not
            // advance.
            nextButton.setOnClickListener(v -> {
                String birthDate = "";
                if (birthDateInput != null) {
                    birthDate = birthDateInput.getText().toString();
                    if (birthDate.isEmpty()) {
                        birthDateInput.setError("");
                        AppBarLayout appBarLayout = getView().findViewById(R.id.appBar);
                        if (appBarLayout != null) {
                            appBarLayout.setExpanded(false);
                        }
                        return;
                    }
                }
                // The child must already be set through setChild; its birthDate is converted from
                // the displayed datePattern form.
                Child child = viewModel.getChild();
                child.birthDate = AppUtils.reformatDate(birthDate, datePattern);
                // Flags a pending sync and makes this child current in UIManager before leaving
                // the page.
                UIManager.getInstance().hasPendingSync = true;
                UIManager.getInstance().currentChild = child;
                viewModel.goToNextPage();
                expandAppBar();
            });
        }

        // The picker opens on the current UTC date, and its selection, in UTC millis, is formatted
        // with the same datePattern that reformatDate later reads.
        birthDateInput.setOnClickListener(v -> {
            Calendar calendar = AppUtils.getUtcCalendar(null);
            MaterialDatePicker<Long> picker = MaterialDatePicker.Builder.datePicker()
                    .setSelection(calendar.getTimeInMillis())
                    .setTheme(R.style.ThemeOverlay_Custom_MaterialDatePicker)
                    .build();

            picker.show(getParentFragmentManager(), "DATE_PICKER");

            picker.addOnPositiveButtonClickListener(selection -> {
                String formatted = AppUtils.formatUtcMillis(selection, datePattern);
                birthDateInput.setText(formatted);
            });
            // Clears an earlier empty-field error as soon as the picker is opened.
            if (birthDateInput != null) {
                birthDateInput.setError(null);
            }
        });
    }

    @Override
    public View onCreateView(
            @androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup container,
            @androidx.annotation.Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onboarding_child_birthdate, container, false);
    }

    @Override
    public void onDestroyView() {
        // Dropping the view references lets the offset listener's null checks skip them, and keeps
        // the old views from being held after the view is gone.
        super.onDestroyView();
        separatorView = null;
        pageTitleView = null;
        descriptionView = null;
        toolbarTitleView = null;
        birthDateInput = null;
    }

    @Override
    public void onViewCreated(@androidx.annotation.NonNull View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Find views
        View nextButton = view.findViewById(R.id.next);

        // Apply window insets
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, 0);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) nextButton.getLayoutParams();
            layoutParams.bottomMargin = systemBars.bottom;
            nextButton.setLayoutParams(layoutParams);
            return insets;
        });

        // Read here from resources; the picker and the next button both use datePattern.
        datePattern = getString(R.string.date_format);
        shortDatePattern = getString(R.string.date_format_short);

        separatorView = view.findViewById(R.id.toolbarSeparator);
        pageTitleView = view.findViewById(R.id.pageTitle);
        descriptionView = view.findViewById(R.id.description);
        toolbarTitleView = view.findViewById(R.id.toolbarTitle);

        AppBarLayout appBarLayout = view.findViewById(R.id.appBar);
        if (appBarLayout != null) {
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // The float divisor avoids integer division. verticalOffset runs from 0 down
                    // to minus the scroll range, so -150 of 300 gives 0.5: the toolbar title and
                    // separator fade in as the page title and description fade out.
                    float percent = Math.abs(verticalOffset / (float) appBarLayout.getTotalScrollRange());
                    if (separatorView != null) separatorView.setAlpha(percent);
                    if (pageTitleView != null) pageTitleView.setAlpha(1 - percent);
                    if (descriptionView != null) descriptionView.setAlpha(1 - percent);
                    if (toolbarTitleView != null) toolbarTitleView.setAlpha(percent);
                }
            });
        }

        birthDateInput = view.findViewById(R.id.et_children_birthdate);
        birthDateInput.setClearIconDrawable(DialogUtils.getChildGenderIcon(getResources(), null));

        // Runs after super.onViewCreated has found the image view; resizing follows so the size
        // applies to whichever content was set.
        setAnimationOrImage(R.raw.calendar_booking, R.drawable.calendar_booking);

        resizeAnimationView();
    }
}
