/*
 * Runs the onboarding account page, where the user signs in either with an email and password or
 * with a code. onViewCreated binds the views. onActivityCreated gets an AuthViewModel scoped to
 * the host activity and observes two of its LiveData streams. The auth-state observer shows or
 * hides the credentials box, the code box, the buttons and the links for each AuthState. The user
 * observer either asks for an email code or stores the login in Session and starts SetupActivity.
 * Click handlers check the inputs here and pass them to the view model, and authStatus keeps the
 * last state so the next button knows whether to send credentials or a code.
 */
package onboarding;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.text.HtmlCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.util.AppLogger;

import net.soltarel.littlefairy.LFApplication;
import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.core.data.User;
import net.soltarel.littlefairy.ui.DialogUtils;
import net.soltarel.littlefairy.ui.setup.SetupActivity;

import onboarding.AuthViewModel.AuthState;

import app.comics.Invitation;
import app.comics.Session;

/**
 * Fragment used for user onboarding parent login
 */
public class OnboardingAccountFragment extends BaseOnboardingFragment {

    /**
     * Taken from ViewModelProvider(requireActivity()), so it belongs to the host activity and
     * outlives this fragment's view.
     */
    private AuthViewModel viewModel;

    /**
     * Bound in onViewCreated (the radios in onActivityCreated); those cleared in onDestroyView
     * stay null until a new view is created, which is why most uses below check for null first.
     */
    private View toolbarSeparator;
    private RelativeLayout pageTitleBox, toolbarJump;
    private TextView pageTitle, description, toolbarTitle;
    private EditText emailInput = null;
    private TextInputLayout passwordLayout = null;
    private EditText passwordInput = null;
    private TextInputLayout passwordConfirmLayout = null;
    private EditText passwordConfirmInput = null;
    private EditText codeInput = null;
    private TextView methodHelp = null;
    private TextView retrievePasswordLink = null;
    private TextView getCodeNoEmailLink = null;
    private MaterialButton jumpButton;
    private MaterialButton secondJumpButton;
    private MaterialButton nextButton;
    private MaterialButton getCodeButton;
    private RadioGroup authMethodGroup = null;
    private RadioButton credentialsRadio = null;
    private RadioButton codeRadio = null;

    /**
     * Set from Session in onActivityCreated; if an invitation is also complete it is forced back
     * to false, so at most one of these two flags is true afterwards.
     */
    private boolean isFollower = false;
    private boolean isInvited = false;

    /**
     * Written first thing by the auth observer; while it is still None, the next button sends
     * nothing and only hides the keyboard.
     */
    private AuthViewModel.AuthState authStatus = AuthState.None;


    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Pads the root by the system-bar insets on the left, top and right but not the bottom;
        // the insets are returned as they are, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(v, (view, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, 0);
            return insets;
        });

        toolbarSeparator = v.findViewById(R.id.toolbarSeparator);
        pageTitleBox = v.findViewById(R.id.pageTitleBox);
        pageTitle = v.findViewById(R.id.pageTitle);
        description = v.findViewById(R.id.description);
        toolbarTitle = v.findViewById(R.id.toolbarTitle);
        toolbarJump = v.findViewById(R.id.toolbarJump);
        emailInput = v.findViewById(R.id.account_email);
        passwordLayout = v.findViewById(R.id.input_account_password);
        passwordInput = v.findViewById(R.id.account_pwd);
        passwordConfirmLayout = v.findViewById(R.id.input_account_password_confirm);
        passwordConfirmInput = v.findViewById(R.id.account_pwd_confirm);
        codeInput = v.findViewById(R.id.account_code);
        methodHelp = v.findViewById(R.id.account_method_help);
        retrievePasswordLink = v.findViewById(R.id.retrieve_password);
        getCodeNoEmailLink = v.findViewById(R.id.getcode_noemail);
        jumpButton = v.findViewById(R.id.jump);
        secondJumpButton = v.findViewById(R.id.jump2);
        nextButton = v.findViewById(R.id.next);
        getCodeButton = v.findViewById(R.id.getCode);

        AppBarLayout appBar = v.findViewById(R.id.appBar);
        if (appBar != null) {
            appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // Maps how far the bar has collapsed to 0..1; for example a scroll range of
                    // 200 and an offset of -50 give 0.25, so the toolbar items show at 0.25 alpha
                    // and the page title and description at 0.75.
                    float scale = (float) Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange();
                    if (toolbarTitle != null) toolbarTitle.setAlpha(scale);
                    if (toolbarJump != null) toolbarJump.setAlpha(scale);
                    if (toolbarSeparator != null) toolbarSeparator.setAlpha(scale);
                    if (pageTitleBox != null) pageTitleBox.setAlpha(1 - scale);
                    if (description != null) description.setAlpha(1 - scale);
                }
            });
        }

        // Collapsing the app bar when the email field is focused or tapped makes room for the form
        // below it.
        emailInput.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) appBar.setExpanded(false);
        });
        emailInput.setOnClickListener(view -> appBar.setExpanded(false));
        passwordInput.setOnFocusChangeListener((view, hasFocus) -> {
            // The password and code fields call scrollToInput(400) both on focus and on tap, while
            // the email field collapses the app bar instead.
            if (hasFocus) scrollToInput(400);
        });
        passwordInput.setOnClickListener(view -> scrollToInput(400));
        // Error display is turned on up front for both password layouts; submitCredentials later
        // sets and clears their messages.
        passwordLayout.setErrorEnabled(true);
        passwordConfirmLayout.setErrorEnabled(true);
        codeInput.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) scrollToInput(400);
        });
        codeInput.setOnClickListener(view -> scrollToInput(400));

        // underline the text links
        retrievePasswordLink.setPaintFlags(retrievePasswordLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // OR-ing the flag adds the underline and keeps the paint flags the link already had.
        getCodeNoEmailLink.setPaintFlags(getCodeNoEmailLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        setAnimationOrImage(R.raw.security, R.drawable.security);

        // Runs last, once the animation view has its resource.
        resizeAnimationView();
    }


    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Activity scope means the same instance, with its user and state, is returned for every
        // fragment of the host activity.
        viewModel = new ViewModelProvider(requireActivity()).get(AuthViewModel.class);

        ImageView navigationIcon = getView().findViewById(R.id.navigationIcon);
        // The back arrow is shown only while viewModel.loggingIn is true; otherwise it is
        // INVISIBLE, so it keeps its space, and gets no click listener.
        if (navigationIcon != null) navigationIcon.setVisibility(viewModel.loggingIn ? View.VISIBLE : View.INVISIBLE);
        if (viewModel.loggingIn && navigationIcon != null) {
            navigationIcon.setOnClickListener(view -> viewModel.signalPreviousPage());
        }

        String sessionEmail = Session.getInstance().getFollowerLogin();
        Invitation invitation = Session.getInstance().getDeeplinkData();
        // getFollowerLogin is dereferenced directly, so Session must return an empty string rather
        // than null when there is no follower.
        isFollower = !sessionEmail.isEmpty();
        // An invitation counts only when isComplete() is true; a partial one leaves isInvited
        // false.
        isInvited = invitation != null ? invitation.isComplete() : false;
        if (isFollower || isInvited) {
            // When both apply, the invitation wins, which selects the invite description and the
            // invited branch of the user observer.
            if (isInvited) isFollower = false;
            if (pageTitle != null) pageTitle.setText(R.string.onboarding_account_welcome);
            if (description != null) {
                if (isFollower) {
                    description.setText(R.string.onboarding_account_description_follower);
                } else if (isInvited) {
                    // The inviter text gets the invitation's userName in its format placeholder
                    // and is then parsed as HTML in legacy mode, so markup in the string resource
                    // is rendered.
                    String inv = String.format(getString(R.string.onboarding_account_description_invite), invitation != null ? invitation.userName : "");
                    description.setText(HtmlCompat.fromHtml(inv, HtmlCompat.FROM_HTML_MODE_LEGACY));
                }
            }
        }
        if (isFollower || isInvited) {
            if (emailInput != null) {
                // In either case the email is filled from the follower login and the field is
                // disabled, so submitCode sends that address unchanged.
                emailInput.setText(sessionEmail);
                emailInput.setEnabled(false);
            }
        }

        // A null user is ignored. A user whose email is not confirmed but is nonempty triggers an
        // email-code request and goes no further. The else branch runs only for a confirmed user
        // or one without an email, and it also needs a nonzero id.
        Observer<User> userObserver = user -> {
            if (user == null) return;
            // AUTHENTICATION SUCCESS
            if (!user.emailConfirmed && user.email != null && !user.email.isEmpty()) {
                viewModel.requestEmailCode(user.email);
            } else if (user.id != 0) {
                Session.getInstance().setLogin(user.email);
                Session.getInstance().setFirstname(user.firstname);
                // Followers finish onboarding here: the deeplink data is cleared, onboarding is
                // marked complete and an analytics event is logged. Invited users only have their
                // deeplink data cleared.
                if (isFollower) {
                    Session.getInstance().clearDeeplinkData();
                    Session.getInstance().setOnboardingComplete(true);
                    FirebaseAnalytics mFirebaseAnalytics = LFApplication.firebaseAnalytics;
                    if (mFirebaseAnalytics != null) {
                        Bundle bundle = new Bundle();
                        mFirebaseAnalytics.logEvent("onboarding_completed", bundle);
                    }
                }
                if (isInvited) {
                    Session.getInstance().clearDeeplinkData();
                }

                Intent i = new Intent(requireContext(), SetupActivity.class);
                // The setup screen is started with NEW_TASK, and then the host activity is
                // finished, which removes onboarding from its stack.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                getActivity().finish();
            }
        };
        // Tied to the view lifecycle, so the observer stops on onDestroyView and is added again
        // when a new view reaches onActivityCreated.
        viewModel.getUser().observe(getViewLifecycleOwner(), userObserver);

        // Each branch sets a full pattern of visibility for one state. authStatus is stored first
        // so that later next-button clicks match what is on screen.
        Observer<AuthViewModel.AuthState> authObserver = authorizationStatus -> {
            authStatus = authorizationStatus;
            AppLogger.debug("OnboardingAccountFragment", "onboarding authorizationStatus = " + authStatus);
            if (authStatus == AuthState.AuthByCredentials) {
                // show credential view, hide validatecode
                FirebaseAnalytics mFirebaseAnalytics = LFApplication.firebaseAnalytics;
                if (mFirebaseAnalytics != null) {
                    Bundle bundle = new Bundle();
                    mFirebaseAnalytics.logEvent("onboarding_account_credentials", bundle);
                }

                // AuthByCredentials: the credentials box replaces the code box, next replaces
                // get-code, and the reset-password link is shown.
                View validateCodeBox = getView().findViewById(R.id.validateCodeBox);
                if (validateCodeBox != null) validateCodeBox.setVisibility(View.GONE);
                View credentialsBox = getView().findViewById(R.id.credentialsBox);
                if (credentialsBox != null) credentialsBox.setVisibility(View.VISIBLE);
                if (getCodeButton != null) getCodeButton.setVisibility(View.GONE);
                if (nextButton != null) nextButton.setVisibility(View.VISIBLE);
                if (methodHelp != null) methodHelp.setText(R.string.onboarding_account_help_credentials);
                if (retrievePasswordLink != null) retrievePasswordLink.setVisibility(View.VISIBLE);
                if (getCodeNoEmailLink != null) getCodeNoEmailLink.setVisibility(View.INVISIBLE);
            }
            else if (authStatus == AuthState.AuthByCode) {
                FirebaseAnalytics mFirebaseAnalytics = LFApplication.firebaseAnalytics;
                if (mFirebaseAnalytics != null) {
                    Bundle bundle = new Bundle();
                    mFirebaseAnalytics.logEvent("onboarding_account_code", bundle);
                }

                // AuthByCode: the code box is shown but its input stays hidden until a code is
                // sent, so only the get-code button can act.
                View credentialsBox = getView().findViewById(R.id.credentialsBox);
                if (credentialsBox != null) credentialsBox.setVisibility(View.GONE);
                View validateCodeBox = getView().findViewById(R.id.validateCodeBox);
                if (validateCodeBox != null) validateCodeBox.setVisibility(View.VISIBLE);
                View view = getView().findViewById(R.id.input_account_code);
                if (view != null) view.setVisibility(View.GONE);
                if (nextButton != null) nextButton.setVisibility(View.GONE);
                if (getCodeButton != null) getCodeButton.setVisibility(View.VISIBLE);
                if (methodHelp != null) methodHelp.setText(R.string.onboarding_account_help_getcode);
                if (retrievePasswordLink != null) retrievePasswordLink.setVisibility(View.INVISIBLE);
                if (getCodeNoEmailLink != null) getCodeNoEmailLink.setVisibility(View.INVISIBLE);
            }
            else if (authStatus == AuthState.CodeValidationSent) {
                // show code input
                View view = getView().findViewById(R.id.input_account_code);
                // CodeValidationSent: the code input is revealed and next replaces get-code; in
                // this state next routes to submitCode.
                if (view != null) view.setVisibility(View.VISIBLE);

                if (getCodeButton != null) getCodeButton.setVisibility(View.GONE);
                if (nextButton != null) nextButton.setVisibility(View.VISIBLE);
                if (methodHelp != null) methodHelp.setText(R.string.onboarding_account_help_code);
                if (getCodeNoEmailLink != null) getCodeNoEmailLink.setVisibility(View.VISIBLE);

                // focus code input
                if (codeInput != null) codeInput.requestFocus();
            }
            else if (authStatus == AuthState.CodeEmailValidationSent) {
                // show code input
                View credentialsBox = getView().findViewById(R.id.credentialsBox);
                // Unlike CodeValidationSent, this state also swaps the credentials box for the
                // code box, so it works even when the credentials form is the one on screen.
                if (credentialsBox != null) credentialsBox.setVisibility(View.GONE);
                View validateCodeBox = getView().findViewById(R.id.validateCodeBox);
                if (validateCodeBox != null) validateCodeBox.setVisibility(View.VISIBLE);
                View view = getView().findViewById(R.id.input_account_code);
                if (view != null) view.setVisibility(View.VISIBLE);

                if (nextButton != null) nextButton.setVisibility(View.VISIBLE);
                if (methodHelp != null) methodHelp.setText(R.string.onboarding_account_help_code);
                if (retrievePasswordLink != null) retrievePasswordLink.setVisibility(View.INVISIBLE);
                if (getCodeNoEmailLink != null) getCodeNoEmailLink.setVisibility(View.VISIBLE);
            }
            else if (authStatus == AuthState.AuthByCodeFailed) {
                // invalid code
                FirebaseAnalytics mFirebaseAnalytics = LFApplication.firebaseAnalytics;
                if (mFirebaseAnalytics != null) {
                    Bundle bundle = new Bundle();
                    mFirebaseAnalytics.logEvent("onboarding_account_code_failed", bundle);
                }
                // AuthByCodeFailed clears the code, hides the code box and next, and clears the
                // radio group, so the user must pick a method again.
                codeInput.setText("");
                Toast.makeText(requireActivity(), R.string.onboarding_account_code_error, Toast.LENGTH_LONG).show();
                View view = getView().findViewById(R.id.validateCodeBox);
                if (view != null) view.setVisibility(View.GONE);
                if (nextButton != null) nextButton.setVisibility(View.GONE);
                if (methodHelp != null) methodHelp.setText(R.string.onboarding_account_help_none);
                if (authMethodGroup != null) authMethodGroup.clearCheck();
            }
            else if (authStatus == AuthState.CodeGetMax) {
                // asked code get too many time, restart
                codeInput.setText("");
                // CodeGetMax does the same reset as a failed code, and also hides get-code and the
                // no-email link, so no more codes can be asked for from this view.
                Toast.makeText(requireActivity(), R.string.onboarding_account_code_max_error, Toast.LENGTH_LONG).show();
                View view = getView().findViewById(R.id.validateCodeBox);
                if (view != null) view.setVisibility(View.GONE);
                if (nextButton != null) nextButton.setVisibility(View.GONE);
                if (methodHelp != null) methodHelp.setText(R.string.onboarding_account_help_none);
                if (authMethodGroup != null) authMethodGroup.clearCheck();
                if (getCodeButton != null) getCodeButton.setVisibility(View.GONE);
                if (getCodeNoEmailLink != null) getCodeNoEmailLink.setVisibility(View.INVISIBLE);
            }
            else if (authStatus == AuthState.AuthByCredentialsFailed) {
                // invalid credentials
                FirebaseAnalytics mFirebaseAnalytics = LFApplication.firebaseAnalytics;
                if (mFirebaseAnalytics != null) {
                    Bundle bundle = new Bundle();
                    mFirebaseAnalytics.logEvent("onboarding_account_credentials_failed", bundle);
                }
                // AuthByCredentialsFailed empties both password fields and focuses the password
                // field, but the credentials box is then hidden and the radio group cleared, so
                // the user picks a method again.
                passwordInput.setText("");
                passwordInput.requestFocus();
                passwordConfirmInput.setText("");
                Toast.makeText(requireActivity(), R.string.onboarding_account_credentials_error, Toast.LENGTH_LONG).show();
                View view = getView().findViewById(R.id.credentialsBox);
                if (view != null) view.setVisibility(View.GONE);
                if (nextButton != null) nextButton.setVisibility(View.GONE);
                if (methodHelp != null) methodHelp.setText(R.string.onboarding_account_help_none);
                if (authMethodGroup != null) authMethodGroup.clearCheck();
            }
            else if (authStatus == AuthState.CredentialsForgotPwd) {
                FirebaseAnalytics mFirebaseAnalytics = LFApplication.firebaseAnalytics;
                if (mFirebaseAnalytics != null) {
                    Bundle bundle = new Bundle();
                    mFirebaseAnalytics.logEvent("onboarding_account_forgot_pwd", bundle);
                }
                // CredentialsForgotPwd hides the form, shows the forgot-password help text and
                // hides the reset link, so it cannot be tapped again while in this state.
                passwordInput.setText("");
                passwordConfirmInput.setText("");
                View view = getView().findViewById(R.id.credentialsBox);
                if (view != null) view.setVisibility(View.GONE);
                if (nextButton != null) nextButton.setVisibility(View.GONE);
                if (methodHelp != null) methodHelp.setText(R.string.onboarding_account_help_forgotpwd);
                if (authMethodGroup != null) authMethodGroup.clearCheck();
                if (retrievePasswordLink != null) retrievePasswordLink.setVisibility(View.INVISIBLE);
            }
            else if (authStatus == AuthState.ForgotPwdMax) {
                // asked reset too many times
                Toast.makeText(requireActivity(), R.string.onboarding_account_credentials_forgotmax_error, Toast.LENGTH_LONG).show();
            }
            else if (authStatus == AuthState.Failed) {
                // generic failure, reset the views
                FirebaseAnalytics mFirebaseAnalytics = LFApplication.firebaseAnalytics;
                if (mFirebaseAnalytics != null) {
                    Bundle bundle = new Bundle();
                    mFirebaseAnalytics.logEvent("onboarding_account_code_failed", bundle);
                }
                // Failed returns every auth view to its no-method state through resetAuthViews and
                // then shows a generic error.
                resetAuthViews();
                Toast.makeText(requireActivity(), R.string.onboarding_account_generic_error, Toast.LENGTH_LONG).show();
            }
        };
        viewModel.getAuthorizationStatus().observe(getViewLifecycleOwner(), authObserver);

        if (jumpButton != null) {
            // The second call overrides the first: while not loggingIn the button is visible, but
            // followers and invited users never see it.
            jumpButton.setVisibility(viewModel.loggingIn ? View.INVISIBLE : View.VISIBLE);
            if (isFollower || isInvited) jumpButton.setVisibility(View.GONE);
            jumpButton.setOnClickListener(view -> {
                DialogUtils.hideKeyboard(requireActivity());
                viewModel.skipAccount();

                FirebaseAnalytics mFirebaseAnalytics = LFApplication.firebaseAnalytics;
                if (mFirebaseAnalytics != null) {
                    Bundle bundle = new Bundle();
                    mFirebaseAnalytics.logEvent("onboarding_account_jump", bundle);
                }
            });
        }

        if (secondJumpButton != null) {
            secondJumpButton.setVisibility((viewModel.loggingIn ? View.INVISIBLE : View.VISIBLE));
            if (isFollower || isInvited) secondJumpButton.setVisibility(View.GONE);
            secondJumpButton.setOnClickListener(view -> {
                DialogUtils.hideKeyboard(requireActivity());
                viewModel.skipAccount();

                FirebaseAnalytics mFirebaseAnalytics = LFApplication.firebaseAnalytics;
                if (mFirebaseAnalytics != null) {
                    Bundle bundle = new Bundle();
                    mFirebaseAnalytics.logEvent("onboarding_account_jump2", bundle);
                }
            });
        }

        if (nextButton != null) nextButton.setOnClickListener(view -> {
            // Next acts only in the credentials state and the two code-sent states; the keyboard
            // is hidden in every case.
            if (authStatus == AuthState.AuthByCredentials) {
                submitCredentials();
            } else if (authStatus == AuthState.CodeValidationSent || authStatus == AuthState.CodeEmailValidationSent) {
                submitCode();
            }
            DialogUtils.hideKeyboard(requireActivity());
        });

        if (getCodeButton != null) {
            getCodeButton.setOnClickListener(view -> submitEmail());
        }

        if (retrievePasswordLink != null) retrievePasswordLink.setOnClickListener(view -> retrievePassword());
        // The no-email link asks the view model for a code without reading the email field.
        if (getCodeNoEmailLink != null) getCodeNoEmailLink.setOnClickListener(view -> viewModel.requestCodeIfAllowed());

        // The radios are bound only here, after the observers are set up, rather than in
        // onViewCreated.
        authMethodGroup = getView().findViewById(R.id.radioGroup);
        credentialsRadio = getView().findViewById(R.id.radioCredentials);
        // The click listener fires even on a button that was already checked, so the checked test
        // makes any click on a checked credentials radio call showCredentialsAuth.
        credentialsRadio.setOnClickListener(v -> {
            boolean checked = ((RadioButton) v).isChecked();
            if (checked) {
                viewModel.showCredentialsAuth();
            }
        });
        // Followers and invited users cannot choose credentials.
        credentialsRadio.setEnabled(!isFollower && !isInvited);
        codeRadio = getView().findViewById(R.id.radioCode);
        codeRadio.setOnClickListener(v -> {
            boolean checked = ((RadioButton) v).isChecked();
            if (checked) {
                viewModel.showCodeAuth();
            }
        });
        if (isFollower || isInvited) {
            // performClick checks the code radio and runs its listener, so showCodeAuth is called
            // as if the user had tapped it; the listener has to be set above before this line
            // runs.
            codeRadio.performClick();
        }
    }

    /**** OPEN OR CREATE ACCOUNT ****/
    private void submitCredentials() {

        // Old errors are cleared first so a corrected field does not keep its previous message.
        passwordLayout.setError(null);
        passwordConfirmLayout.setError(null);

        // The checks run in order: email format, password not empty, password at least 8
        // characters, confirmation equal. The first failure shows its error and returns, so the
        // view model is called only if all pass; for example "abc12345" with the confirmation
        // "abc1234" fails only the last check.
        if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText()).matches()) {
            emailInput.setError(getString(R.string.error_email_format));
            return;
        }
        String email = emailInput.getText().toString();

        String password = passwordInput.getText().toString();
        if (password.equals("")) {
            Resources r = getActivity().getResources();
            String error = String.format(getString(R.string.error_input_required), r.getString(R.string.password));
            passwordLayout.setError(error);
            return;
        }
        if (password.length() < 8) {
            Resources r = getActivity().getResources();
            // The message is formatted with the localized field name and the minimum length, 8.
            String error = String.format(getString(R.string.error_input_minlength), r.getString(R.string.password), 8);
            passwordLayout.setError(error);
            return;
        }

        if (!passwordConfirmInput.getText().toString().equals(password)) {
            passwordConfirmLayout.setError(getString(R.string.error_passwords_differ));
            return;
        }

        // The result comes back later through the user and auth-state observers, not as a return
        // value.
        viewModel.loginWithCredentials(email, password);

        FirebaseAnalytics mFirebaseAnalytics = LFApplication.firebaseAnalytics;
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            mFirebaseAnalytics.logEvent("onboarding_account_credentials", bundle);
        }
    }

    /**
     * Checks the email format and, if it is valid, asks the view model for a password reset; the
     * outcome arrives through the auth-state observer.
     */
    private void retrievePassword() {

        if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText()).matches()) {
            emailInput.setError(getString(R.string.error_email_format));
            return;
        }
        String email = emailInput.getText().toString();

        viewModel.requestPasswordReset(email);
    }

    /**
     * Puts the form back in the no-method state: both boxes, the code input, get-code and next are
     * hidden, the passwords are emptied and the radio is cleared. The links are set to GONE here,
     * not INVISIBLE, so they give up their space.
     */
    private void resetAuthViews() {
        View view = getView().findViewById(R.id.credentialsBox);
        if (view != null)  view.setVisibility(View.GONE);
        view = getView().findViewById(R.id.validateCodeBox);
        if (view != null) view.setVisibility(View.GONE);
        if (authMethodGroup != null) authMethodGroup.clearCheck();
        if (getCodeButton != null) getCodeButton.setVisibility(View.GONE);
        view = getView().findViewById(R.id.input_account_code);
        if (view != null) view.setVisibility(View.GONE);
        if (passwordInput != null) passwordInput.setText("");
        if (passwordConfirmInput != null) passwordConfirmInput.setText("");
        if (methodHelp != null) methodHelp.setText(R.string.onboarding_account_help_none);
        if (retrievePasswordLink != null) retrievePasswordLink.setVisibility(View.GONE);
        if (getCodeNoEmailLink != null) getCodeNoEmailLink.setVisibility(View.GONE);
        if (nextButton != null) nextButton.setVisibility(View.GONE);
    }

    private void submitCode() {

        // A code is sent only with a well-formed email; a bad email stops before the code is read.
        if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText()).matches()) {
            emailInput.setError(getString(R.string.error_email_format));
            return;
        }
        String email = emailInput.getText().toString();

        String code = codeInput.getText().toString();
        if (code.equals("")) {
            // The required-field message is formatted with an empty field name.
            String error = String.format(getString(R.string.error_input_required), "");
            codeInput.setError(error);
            return;
        }

        // The email and the entered code are sent together through loginWithCode.
        viewModel.loginWithCode(email, code);

        FirebaseAnalytics mFirebaseAnalytics = LFApplication.firebaseAnalytics;
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            mFirebaseAnalytics.logEvent("onboarding_account_code", bundle);
        }
    }

    private void submitEmail() {

        String email = emailInput.getText().toString();
        String trimmed = email.trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(trimmed).matches()) {
            emailInput.setError(getString(R.string.error_email_format));
            return;
        }
        if (!email.equals(trimmed)) {
            emailInput.setText(trimmed);
            emailInput.setSelection(trimmed.length());
        }

        viewModel.requestCode(trimmed);
    }

    /**
     * It asks Android for an inflated view to be used as the fragment content
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_onboarding_account, container, false);
    }

    @Override
    public void onDestroyView() {
        // Clearing the references after the view is destroyed stops this fragment from holding
        // that view tree.
        super.onDestroyView();

        // release view references
        toolbarSeparator = null;
        pageTitleBox = null;
        pageTitle = null;
        description = null;
        toolbarTitle = null;
        toolbarJump = null;

        emailInput = null;
        passwordInput = null;
        passwordConfirmInput = null;
        codeInput = null;
        methodHelp = null;
        retrievePasswordLink = null;
        getCodeNoEmailLink = null;
        authMethodGroup = null;
        credentialsRadio = null;
        codeRadio = null;
        jumpButton = null;
        secondJumpButton = null;
        nextButton = null;
        getCodeButton = null;
    }

    /**
     * A factory method to be used when creating this fragment.
     */
    public static OnboardingAccountFragment newInstance() {
        // Needs no arguments; the page reads all of its state from Session and the shared view
        // model.
        return new OnboardingAccountFragment();
    }
}
