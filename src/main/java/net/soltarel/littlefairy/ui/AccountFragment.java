/*
 * Shows an account form with a name and an email, prefilled from the fragment arguments, and sends
 * a name update to the cloud service on submit. onCreateView keeps the arguments. onViewCreated
 * fills the inputs from them and locks the email field when a login is given. onActivityCreated
 * then wires the submit and cancel buttons to those inputs. Submit hides the buttons and shows
 * progress, and the request callback restores them on the UI thread, then either closes the screen
 * through the host activity or shows the error code.
 */
package net.soltarel.littlefairy.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import app.api.CloudSyncManager;
import app.managers.UIManager;
import app.ui.BaseFragment;
import app.util.AppLogger;

import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.core.data.User;
import net.soltarel.littlefairy.ui.custom.ClearableEditText;

import app.comics.Session;

public class AccountFragment extends BaseFragment {

	/**
	 * Implemented by the host activity; closeAccount is called on cancel, after a successful
	 * update and from onUserLoaded.
	 */
	public interface AccountFragmentListener {
		void closeAccount();
	}

	private AccountFragmentListener listener;

	private UIManager uiManager = null;
	private Bundle args = null;
	private ClearableEditText nameInput = null;
	private EditText emailInput = null;

	/**
	 * Throws a ClassCastException at once if the activity does not implement
	 * AccountFragmentListener, so later uses of listener can rely on that type.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

        try {
        	listener = (AccountFragmentListener)activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnAccountFragmentListener");
        }

    }

	@Override
	public void onDetach() {
	    super.onDetach();
	    // Cleared here so the update callback can tell the fragment is gone and skip its view
	    // work.
	    this.listener = null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		String login = args != null ? args.getString("login") : "";

		setTitleResources(R.string.action_account, R.string.title_account);

		View contentView = getView();
		if (contentView == null) return;

		// Runs after onViewCreated, so nameInput and emailInput are already bound when these click
		// handlers read them.
		MaterialButton btn = contentView.findViewById(R.id.btn_submit);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// On a mismatch with the platform email pattern, the error is shown on the field
				// and no request is sent, so the buttons stay visible.
				if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText()).matches()) {
					emailInput.setError(getString(R.string.error_email_format));
					return;
				}

				final String email = emailInput.getText().toString();
				final String name = nameInput.getText().toString();
				// The buttons are hidden while the request runs and are shown again in the
				// callback. A failure keeps the form open with its error, to try again.
				setProgressVisible(true);
				setButtonWrapperVisible(false);

				// The session's first name is set only on success, and before the activity check,
				// so it is kept even if the screen has gone; view changes are posted to the UI
				// thread below.
				CloudSyncManager.getInstance().vkAccountUpdateName(email, name,
						(success, errorCode) -> {
							if (success) {
								Session session = Session.getInstance();
								session.setFirstname(name);
							}

							// The user may have left the screen while the request ran.
							Activity act = getActivity();
							if (act == null) return;
							act.runOnUiThread(() -> {
								// Checked again on the UI thread because onDetach may have cleared
								// listener after the post; in that case progress and buttons are
								// left as they are.
								if (listener == null) return;
								setProgressVisible(false);
								setButtonWrapperVisible(true);
								if (success)
									listener.closeAccount();
								else
									DialogUtils.showMessage(act, getString(R.string.error_code, errorCode));
							});

						});
			}
		});

		// Cancel closes the screen without sending anything.
		btn = contentView.findViewById(R.id.btn_cancel);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.closeAccount();
			}
		});


	}


	@Override
	public String getScreenName() { return "AccountFragment"; }

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		uiManager = UIManager.getInstance();

		// Makes the menu callbacks below run for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.account, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
	    super.onPrepareOptionsMenu(menu);
	    menu.findItem(R.id.action_person).setVisible(false);
		menu.findItem(R.id.action_animations).setVisible(false);
		menu.findItem(R.id.action_timeline).setVisible(false);
		menu.findItem(R.id.action_list_dentists).setVisible(false);
		menu.findItem(R.id.action_add_person).setVisible(false);
		menu.findItem(R.id.action_account).setVisible(false);
		menu.findItem(R.id.action_settings).setVisible(false);

		// show unsubscribe menu only when the login field is filled !
		String login = args == null ? "" : args.getString("login");
		// A non-empty login shows the unsubscribe item, while an empty login, a missing key (null)
		// or missing arguments hide it.
		menu.findItem(R.id.action_unsubscribe).setVisible(login != null && !login.isEmpty());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppLogger.debug("AccountFragment", this + " onCreateView ["+getScreenName()+"]");

		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_account, container, false);
		// Kept in a field because onViewCreated and onPrepareOptionsMenu read it later; null means
		// no arguments were given.
		args = getArguments();
		return view;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		TextInputLayout til;
		nameInput = view.findViewById(R.id.account_name);
		emailInput = view.findViewById(R.id.account_email);
		nameInput.setText( args == null ? "" : args.getString("firstname") );
		nameInput.setClearIconDrawable(DialogUtils.getEmptyIcon(getResources()));

		String login = args == null ? "" : args.getString("login");
		emailInput.setText( login );
		// The email is editable only when login is exactly empty: a given login locks it, and a
		// missing login key (null) also leaves it disabled.
		emailInput.setEnabled(login != null && login.isEmpty());
		emailInput.setFocusable(login != null && login.isEmpty());

		til = view.findViewById(R.id.input_account_password_confirm);
		// The password confirmation row is hidden when a login exists, as INVISIBLE so it keeps
		// its space, and shown when login is empty or null.
		if (til != null)
			til.setVisibility(login != null && !login.isEmpty() ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * Returns quietly when the view is gone or has no progress view, so calls made after the view
	 * is destroyed do nothing.
	 */
	public void setProgressVisible(boolean visible) {
		View contentView = getView();
		if (contentView == null) return;

		RelativeLayout progress = contentView.findViewById(R.id.progress);
		if (progress != null)
			progress.setVisibility( visible ? View.VISIBLE : View.GONE );
	}

	private void setButtonWrapperVisible(boolean visible) {
		View contentView = getView();
		if (contentView == null) return;

		LinearLayout wrapper = contentView.findViewById(R.id.buttonWrapper);
		if (wrapper != null)
			wrapper.setVisibility( visible ? View.VISIBLE : View.GONE );
	}

	/**
	 * Restores the buttons, then a user whose email is an empty string gets a not-confirmed
	 * message and the screen stays; any other case, including a null user or a null email, closes
	 * the screen.
	 */
	public void onUserLoaded(User user) {
		setProgressVisible(false);
		setButtonWrapperVisible(true);

		if (user != null && user.email != null && user.email.equals("")) {
			// not yet fully confirmed
			AppLogger.warn("AccountFragment","email address not yet confirmed");
			Activity act = getActivity();
			Resources rsc = act.getResources();
			DialogUtils.showMessage(act, rsc.getString(R.string.email_not_confirmed));
		}
		else {
			listener.closeAccount();
		}
	}

}
