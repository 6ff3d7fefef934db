/*
 * Keeps the onboarding flow's shared state for the fragments of one activity: the AuthState,
 * one-shot next and previous page signals, a finish timer flag, the user and the child being set
 * up. Logins and code requests go to CloudSyncManager, whose callbacks post the outcome to state.
 * The LiveData fields are created only by their getters, so a fragment must call a field's getter
 * before any method that writes that field.
 */
package onboarding;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.api.CloudSyncManager;

import net.soltarel.littlefairy.core.data.Child;
import net.soltarel.littlefairy.core.data.User;

import app.comics.Session;

public class AuthViewModel extends ViewModel {

    public enum AuthState {
        None, AuthByCredentials, AuthByCode, CodeValidationSent, CodeEmailValidationSent, AuthByCodeFailed, CodeGetMax,
        AuthByCredentialsFailed, CredentialsForgotPwd, ForgotPwdMax, Failed
    }

    private MutableLiveData<AuthState> state = null;
    private MutableLiveData<Boolean> nextPage = null;
    private MutableLiveData<Boolean> previousPage = null;
    private MutableLiveData<Boolean> timerFinished = null;
    private MutableLiveData<User> currentUser = null;

    /**
     * Bound to the main looper so startFinishTimer may use setValue, which LiveData allows only on
     * the main thread.
     */
    private final android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    private Child child = null;
    /**
     * Feature switches that fragments read when building their screens; BirthdateFragment, for
     * one, hides its back icon when showNavigation is false.
     */
    public boolean allowEmailLogin = true;
    public boolean allowCodeLogin = true;
    public boolean showNavigation = true;
    public boolean allowForgotPwd = true;
    public boolean loggingIn = false;
    public boolean showOnboardingAccount = true;
    public boolean showOnboardingParent = true;
    public boolean showOnboardingChild = true;
    public boolean showOnboardingChildBirthdate = true;

    /**
     * Code requests sent for lastEmail; requestCode refuses once this reaches 2. forgotPwdCount
     * caps password resets at one per ViewModel.
     */
    private int codeRequestCount = 0;
    private String lastEmail = "";
    private int forgotPwdCount = 0;

    /**
     * Reads the user for the session's first name on a new thread; postValue hands the result to
     * the main thread.
     */
    private void loadCurrentUser() {
        new Thread(() -> currentUser.postValue(User.getInstance(Session.getInstance().getFirstname()))).start();
    }

    /**
     * A login counts only with success, a user and a non-zero id. On failure, CodeValidationSent
     * becomes AuthByCodeFailed, AuthByCredentials becomes AuthByCredentialsFailed, and any other
     * state is left unchanged.
     */
    private void handleAuthResult(boolean success, User user) {
        if (success && user != null && user.id != 0) {
            currentUser.postValue(user);
        } else {
            if (state.getValue() == AuthState.CodeValidationSent) {
                state.postValue(AuthState.AuthByCodeFailed);
            } else if (state.getValue() == AuthState.AuthByCredentials) {
                state.postValue(AuthState.AuthByCredentialsFailed);
            }
        }
    }

    /**
     * Example: two calls for email A raise the count to 2, and a third posts CodeGetMax with no
     * network call, while a call for email B restarts at 0 and is sent.
     */
    public void requestCode(String email) {
        // Reset counter if a different email is being used
        if (!email.equals(lastEmail)) {
            codeRequestCount = 0;
        }
        lastEmail = email;

        if (codeRequestCount >= 2) {
            state.postValue(AuthState.CodeGetMax);
            return;
        }
        // Counted before the request, so a failed send still uses up one of the two tries.
        codeRequestCount++;

        CloudSyncManager.getInstance().vkGenerateVerificationCode(email, (success, code) -> {
            if (success) {
                state.postValue(AuthState.CodeValidationSent);
            } else {
                state.postValue(AuthState.Failed);
            }
        });
    }

    public void skipAccount() {
        signalNextPage();
    }

    /**
     * Each signal is cleared once the observers have it, so a view made again (a rotation) does
     * not take it anew; the observers skip the null.
     */
    public void signalNextPage() {
        nextPage.setValue(true);
        nextPage.setValue(null);
    }

    public void retryCodeAgain() {
        signalNextPage();
    }

    public void signalPreviousPage() {
        previousPage.setValue(true);
        previousPage.setValue(null);
    }

    public void showCredentialsAuth() {
        state.setValue(AuthState.AuthByCredentials);
    }

    public void showCodeAuth() {
        state.setValue(AuthState.AuthByCode);
    }

    /**
     * Both login paths share handleAuthResult, so the failure posted depends on whether state is
     * AuthByCredentials or CodeValidationSent when the callback runs.
     */
    public void loginWithCredentials(String email, String password) {
        CloudSyncManager.getInstance().vkAccountValidateCredentials(email, password,
                (success, user) -> handleAuthResult(success, user));
    }

    public void loginWithCode(String email, String code) {
        CloudSyncManager.getInstance().vkAccountValidateCode(email, code,
                (success, user) -> handleAuthResult(success, user));
    }

    public void setChild(Child child) {
        this.child = child;
    }

    public void setFirstname(String firstname) {
        Session.getInstance().setFirstname(firstname);
    }

    public void finishOnboarding() {
        Session.getInstance().setOnboardingComplete(true);
    }

    public LiveData<AuthState> getAuthorizationStatus() {
        if (state == null) {
            state = new MutableLiveData<>();
        }
        return state;
    }

    public Child getChild() {
        return child;
    }

    public LiveData<Boolean> getTimerFinished() {
        if (timerFinished == null)
            timerFinished = new MutableLiveData<>();
        return timerFinished;
    }

    public LiveData<Boolean> getNextPage() {
        if (nextPage == null) {
            nextPage = new MutableLiveData<>();
        }
        return nextPage;
    }

    public LiveData<Boolean> getPreviousPage() {
        if (previousPage == null) {
            previousPage = new MutableLiveData<>();
        }
        return previousPage;
    }

    public LiveData<User> getUser() {
        if (currentUser == null) {
            currentUser = new MutableLiveData<>();
            loadCurrentUser(); // Load on creation
        }
        return currentUser;
    }

    public boolean isLoggedIn() {
        return Session.getInstance().isOnboardingComplete();
    }

    public void goToNextPage() {
        signalNextPage();
    }

    /**
     * Unlike requestCode, this sends without checking the limit, so one more requestCode for the
     * same email is allowed before CodeGetMax.
     */
    public void requestEmailCode(String email) {
        // Counts as the first code request for this email
        codeRequestCount = 1;
        lastEmail = email;
        CloudSyncManager.getInstance().vkGenerateVerificationCode(email, (success, code) -> {
            if (success) {
                state.postValue(AuthState.CodeEmailValidationSent);
            } else {
                state.postValue(AuthState.Failed);
            }
        });
    }

    /**
     * After 3000 ms on the main thread timerFinished becomes true; getTimerFinished must have run
     * first.
     */
    public void startFinishTimer() {
        mainHandler.postDelayed(() -> timerFinished.setValue(true), 3000);
    }

    /**
     * Only the first call sends; later ones post ForgotPwdMax. The callback posts
     * CredentialsForgotPwd whatever success reports.
     */
    public void requestPasswordReset(String email) {
        if (forgotPwdCount >= 1) {
            state.postValue(AuthState.ForgotPwdMax);
            return;
        }
        forgotPwdCount++;
        CloudSyncManager.getInstance().vkAccountSendCode(email, (success) -> {
            state.postValue(AuthState.CredentialsForgotPwd);
        });
    }

    /**
     * If under the code request limit, switches to code authentication.
     * If at/over the limit, sends CodeGetMax.
     */
    public void requestCodeIfAllowed() {
        // Uses the same limit of 2 as requestCode but reads the count as it stands, without the
        // reset for a new email.
        if (codeRequestCount >= 2) {
            state.postValue(AuthState.CodeGetMax);
        } else {
            showCodeAuth();
        }
    }
}
