/*
 * Edits one date of a tooth, either its eruption or its loss as chosen by the action argument,
 * together with a comment and, for a loss, an amount of money. onCreateView reads the tooth, the
 * action, the current child and the date format. onViewCreated fills the views from the tooth, and
 * onActivityCreated wires the submit, cancel and date-picker handlers. Submit copies the inputs
 * back into the tooth and passes it to the host activity with a save code. The two changed flags
 * let an empty date through only after one warning or after the user cleared the field.
 */
package net.soltarel.littlefairy.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.TextInputLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.managers.UIManager;
import app.ui.BaseFragment;
import app.util.AppLogger;
import app.util.AppUtils;

import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.core.data.Child;
import net.soltarel.littlefairy.core.data.Tooth;
import net.soltarel.littlefairy.ui.custom.ClearableEditText;

public class ToothFragment extends BaseFragment implements ClearableEditText.OnClearListener {

	/**
	 * Implemented by the host; showDateRequired gets true for a loss, and saveTooth gets one of
	 * the codes 1 to 4 built in the submit handler.
	 */
	public interface ToothFragmentListener {
		void showDateRequired(boolean isLost);
		void saveTooth(Tooth tooth, int action);
		void onToothCancelled();
	}

	private ToothFragmentListener listener;

	private String dateFormat = null;
	private ClearableEditText dateInput = null;
	private EditText commentInput = null;
	private EditText moneyInput = null;

	/**
	 * Read from the arguments in onCreateView and changed in place by the submit handler before it
	 * goes to saveTooth.
	 */
	private Tooth tooth = null;
	// 0 = erupt, 1 = loss
	private int action = 0;
	private Child currentChild = null;
	/**
	 * Set by the first empty submit or by clearing the date field; once true, an empty date for
	 * that action is saved as erased instead of prompting again.
	 */
	private boolean lostDateChanged = false;
	private boolean eruptedDateChanged = false;
	private InputFilter moneyFilter = null;

	/**
	 * Throws a ClassCastException at once if the activity does not implement
	 * ToothFragmentListener.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

        try {
        	listener = (ToothFragmentListener)activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnToothFragmentListener");
        }

    }

	@Override
	public void onDetach() {
	    super.onDetach();
	    this.listener = null;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		View contentView = getView();
		if (contentView == null) return;

		MaterialButton btn = contentView.findViewById(R.id.btn_children_submit);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shown date is converted from the display format and written into the tooth
				// before the empty-date check, so the tooth already holds the empty value when the
				// prompt returns early.
				String reformattedDate = AppUtils.reformatDate(
						dateInput.getText().toString(), dateFormat);

				if (action == 0)
					tooth.eruptedDate = reformattedDate;
				else
					tooth.lostDate = reformattedDate; // loss

				// Example: action 1 with an empty field and lostDateChanged false shows the prompt
				// and sets the flag; a second submit with the field still empty skips the prompt
				// and saves with code 4.
				boolean needDate = reformattedDate.equals("")
						&&
						(
							 (action == 0 && !eruptedDateChanged)
							 || (action == 1 && !lostDateChanged)
						);

				if (needDate) {
					// user needs to enter a date
					listener.showDateRequired(action != 0);
					if (action == 0)
						eruptedDateChanged = true;
					if (action == 1)
						lostDateChanged = true;

					return;
				}

				EditText input = contentView.findViewById(R.id.et_tooth_comment);
				if (action == 0)
					tooth.eruptedComment = input.getText().toString();
				else
					tooth.lostComment = input.getText().toString();

				input = contentView.findViewById(R.id.et_tooth_money);
				// Money is read only for a loss, since the money field is hidden for an eruption.
				if (action != 0)
					tooth.money = input.getText().toString();

				// 1/2 = erupt set/erased, 3/4 = loss set/erased
				int saveAction = 0;

				// An eruption with a date gives 1 and with an empty date gives 2; a loss gives 3
				// or 4 the same way; any other action leaves 0.
				if (action == 0) {
					if (reformattedDate.isEmpty())
						saveAction = 2;
					else
						saveAction = 1;
				}
				else if (action == 1) {
					if (reformattedDate.isEmpty())
						saveAction = 4;
					else
						saveAction = 3;
				}
				listener.saveTooth(tooth, saveAction);
			}
		});


		btn = contentView.findViewById(R.id.btn_children_cancel);
		btn.setOnClickListener(view -> listener.onToothCancelled());


		// modal calendar view
		dateInput.setOnClickListener(v -> {
			// The picker opens on the tooth's stored date for this action, turned into UTC
			// milliseconds, the form MaterialDatePicker takes as its selection.
			long utcTimeMillis = AppUtils.getUtcCalendar(
					AppUtils.parseDate(
							action == 0 ?
									tooth.eruptedDate : tooth.lostDate)
					).getTimeInMillis();

			MaterialDatePicker<Long> picker =
					MaterialDatePicker.Builder.datePicker()
							.setSelection(utcTimeMillis)
							.setTheme(R.style.ThemeOverlay_Custom_MaterialDatePicker)
							.build();

			picker.show(getParentFragmentManager(), "DATE_PICKER");
			// A confirmed pick only updates the shown text through showDate; the tooth itself
			// changes only on submit.
			picker.addOnPositiveButtonClickListener((Long utcTimeMs) -> {
				showDate( AppUtils.formatUtcMillis(utcTimeMs,dateFormat) );
			});

			// Focus moves to the comment field only when that field is still empty.
			if (commentInput != null && commentInput.getText().toString().isEmpty())
				commentInput.requestFocus();

		});

	}


	@Override
	public String getScreenName() { return "ToothFragment"; }

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes onPrepareOptionsMenu run for this fragment so it can hide the items below.
        setHasOptionsMenu(true);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
	    super.onPrepareOptionsMenu(menu);
	    menu.findItem(R.id.action_person).setVisible(false);
		menu.findItem(R.id.action_animations).setVisible(false);
		menu.findItem(R.id.action_timeline).setVisible(false);
		menu.findItem(R.id.action_list_dentists).setVisible(false);
	    menu.findItem(R.id.action_account).setVisible(false);
		menu.findItem(R.id.action_add_person).setVisible(false);
		menu.findItem(R.id.action_privacy_policy).setVisible(false);
		menu.findItem(R.id.action_settings).setVisible(false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppLogger.debug("ToothFragment", this + " onCreateView ["+getScreenName()+"]");

		Context ctx = getActivity();
		Resources rsc = ctx.getResources();

		currentChild = UIManager.getInstance().getCurrentChild();
		dateFormat = ctx.getString(R.string.date_format);

		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_tooth, container, false);
		setMainBackground(view);

		// The arguments must hold a serializable tooth and an int action; getInt gives 0, an
		// eruption, when the key is missing.
		tooth = (Tooth)getArguments().getSerializable("tooth");
		action = getArguments().getInt("action");

		String childname = rsc.getString(R.string.app_name);
		// The child's name replaces the app name in the title only when it is non-null and
		// non-empty.
		if (currentChild != null && currentChild.name != null && !currentChild.name.equals(""))
			childname = currentChild.name;

		setSubtitleResWithTitle(childname, (action == 0 ? R.string.erupt_tooth : R.string.lost_tooth));

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ImageView icon = view.findViewById(R.id.iv_tooth_img);
		icon.setImageResource(UIManager.toothDrawableId(tooth, false, false));

		TextView t = view.findViewById(R.id.tv_tooth);
		t.setText(tooth.name);

		t = view.findViewById(R.id.tv_tooth_position);
		t.setText(tooth.description);

		EditText value;

		// date
		TextInputLayout til = view.findViewById(R.id.til_tooth_date);
		til.setHint(getString(action == 0 ? R.string.tooth_label_erupt_onthe : R.string.tooth_label_loss_onthe));

		// custom edit text
		dateInput = view.findViewById(R.id.et_tooth_date);
		// The stored date is converted to the display format before it is shown, matching what the
		// submit handler converts back.
		showDate( AppUtils.formatDate(
				(action == 0) ? tooth.eruptedDate : tooth.lostDate, dateFormat)
		);
		dateInput.setListener(this);


		commentInput = view.findViewById(R.id.et_tooth_comment);
		value = commentInput;
		value.setText(action == 0 ? tooth.eruptedComment : tooth.lostComment);

		// money
		if (action == 0) {
			// no gift on erupt date
			til = view.findViewById(R.id.money);
			til.setVisibility(View.GONE);
		}
		else {
			// money
			til = view.findViewById(R.id.money);
			// Only a loss shows the money field; its hint puts the currency string into the
			// tooth_label_money format.
			til.setHint(String.format(getString(R.string.tooth_label_money), getString(R.string.currency)));

			// The pattern is built from 3 - 1 = 2 and 2 - 1 = 1, giving digit groups of up to 2
			// digits before the point and up to 1 after it.
			moneyFilter = new DecimalInputFilter(3, 2);

			value = moneyInput = view.findViewById(R.id.et_tooth_money);
			moneyInput.setFilters(new InputFilter[] { moneyFilter });
			value.setText(tooth.money);

		}

	}


	/**
	 * View references are dropped so a late date picker confirmation finds dateInput null and
	 * showDate returns early.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		dateInput = null;
		commentInput = null;
		moneyInput = null;
	}

	/**
	 * Clearing the date with its clear icon counts as a deliberate change, so the next submit with
	 * an empty date saves it as erased without prompting.
	 */
	@Override
	public void onClear(ClearableEditText editText) {
		if (editText == dateInput) {
			if (action == 0)
				eruptedDateChanged = true;
			if (action == 1)
				lostDateChanged = true;
		}
	}

	/**
	 * The clear icon is the child's gender icon and is shown only for a non-empty dateStr; dateStr
	 * must not be null.
	 */
	private void showDate(String dateStr) {
		if (dateInput == null) return;
		Resources rsc = getResources();
		dateInput.setText(dateStr);
		dateInput.setClearIconDrawable( DialogUtils.getChildGenderIcon(rsc, currentChild) );
		dateInput.setClearVisible(!dateStr.isEmpty());
	}

	/**
	 * Accepts or rejects an edit by matching the field's current content, dest, against the
	 * pattern; the inserted source text is not examined.
	 */
	private static class DecimalInputFilter implements InputFilter {

		Pattern pattern;

		public DecimalInputFilter(int digitBeforeZero, int digitAfterZero) {
			pattern = Pattern.compile("[0-9]{0," + (digitBeforeZero - 1)
					+ "}+((\\.[0-9]{0," + (digitAfterZero - 1) + "})?)||(\\.)?");
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

			Matcher matcher = pattern.matcher(dest);
			// Returning an empty string drops the inserted text, while returning null keeps it as
			// typed.
			if (!matcher.matches())
				return "";
			return null;
		}

	}

}
