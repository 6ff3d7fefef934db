/*
 * Sends a code to an entered email through CloudSyncManager.vkAccountSendCode. onCreateView
 * captures the arguments, and onViewCreated uses them to prefill the email field.
 * onActivityCreated wires the buttons: submit checks the text against Patterns.EMAIL_ADDRESS
 * before sending and reports the outcome to the host, while cancel reports false.
 */
package net.soltarel.littlefairy.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import net.soltarel.littlefairy.R;

import app.api.CloudSyncManager;
import app.api.DoneCallback;

import app.ui.BaseFragment;
import app.util.AppLogger;

public class ForgotPasswordFragment extends BaseFragment {

	private ForgotPasswordListener listener;
	/**
	 * Captured in onCreateView so that onViewCreated and onActivityCreated, which run after it,
	 * can read it.
	 */
	private Bundle arguments = null;
	/**
	 * Bound in onViewCreated and nulled in onDestroyView; the submit handler reads it on each tap.
	 */
	private EditText emailField = null;

	@Override
	public String getScreenName()
	{
		return "ForgotPasswordFragment";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		if(arguments != null) {
			arguments.getString("login");
		}
		setTitleResources(R.string.app_name, R.string.title_forgot_password);
		View rootView = this.getView();
		// With no view there are no buttons to wire, so setup stops after the title.
		if (rootView == null) {
			return;
		}
		rootView.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text that does not match the platform email pattern gets an inline error, and no
				// request is sent.
				if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText()).matches()) {
					emailField.setError(getString(R.string.error_email_format));
					return;
				}
				String email = emailField.getText().toString();
				CloudSyncManager.getInstance().vkAccountSendCode(email, new DoneCallback() {
					@Override
					public void onDone(boolean success) {
						// The reply can arrive after onDetach has cleared listener, so it is
						// checked before reporting.
						if (listener != null) {
							listener.onRetrieveResult(success);
						}
					}
				});
			}
		});
		rootView.findViewById(R.id.btn_cancel).setOnClickListener(t -> {
			if (listener != null) {
				listener.onRetrieveResult(false);
			}
		});
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try {
			this.listener = ((ForgotPasswordListener) activity);
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnRetrievePasswordFragmentListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		AppLogger.verbose("ForgotPasswordFragment", this + " onCreateView [" + getScreenName() + "]");
		View rootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);
		arguments = this.getArguments();
		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		emailField = null;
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
		super.onPrepareOptionsMenu(menu);
		// Inflates no menu of its own and only hides entries already in the menu.
		menu.findItem(R.id.action_person).setVisible(false);
		menu.findItem(R.id.action_animations).setVisible(false);
		menu.findItem(R.id.action_timeline).setVisible(false);
		menu.findItem(R.id.action_list_dentists).setVisible(false);
		menu.findItem(R.id.action_add_person).setVisible(false);
		menu.findItem(R.id.action_account).setVisible(false);
		menu.findItem(R.id.action_settings).setVisible(false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Without arguments the field starts empty.
		String email = arguments == null ? "" : arguments.getString("email");
		emailField = view.findViewById(R.id.account_email);
		emailField.setText(email);
	}

	public interface ForgotPasswordListener
	{
		/**
		 * true only when the send request succeeded; cancel also reports false.
		 */
		void onRetrieveResult(boolean success);
	}
}
