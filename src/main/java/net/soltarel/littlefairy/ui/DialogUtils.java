/*
 * Static helpers build Material alert dialogs titled with the app name, tint them with the app
 * colours once shown, hide the soft keyboard and pick placeholder icons. A lazily created shared
 * instance carries the timed-message and choice dialogs. The choice dialog stores its host
 * activity as a ChoiceListener in that instance and calls it back with the caller's code when the
 * positive button is pressed. Only dialogs sent through showDialog get tinted; showMessage and
 * showTimedMessage show theirs untinted.
 */
package net.soltarel.littlefairy.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.util.AppUtils;

import net.soltarel.littlefairy.LFApplication;
import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.core.data.Child;

public class DialogUtils {

    /**
     * Called from the on-show listener in showDialog, because a dialog's buttons exist only after
     * it is shown. Before that, getButton returns null, which is why each button is checked.
     */
    public static void tintDialog(androidx.appcompat.app.AlertDialog dialog) {
        dialog.getWindow().getDecorView().setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(LFApplication.getAppContext(), R.color.AppMainColorLight)));
        MaterialButton button = (MaterialButton)dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (button!=null)
            button.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(LFApplication.getAppContext(), R.color.AppAccentColor)));
        button = (MaterialButton)dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (button!=null)
            button.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(LFApplication.getAppContext(), R.color.AppAccentColor)));
    }

    public static Drawable getEmptyIcon(Resources res) {
        return AppUtils.getDrawable(res, R.drawable.ic_clear_undefined_24dp);
    }

    public static Drawable getGenderIcon(Resources res, Child.GenderType genderType) {
        return AppUtils.getDrawable(res, R.drawable.ic_clear_undefined_24dp);
    }

    public static Drawable getChildGenderIcon(Resources res, Child child) {
        // A null child falls back to the UNDEFINDED gender type instead of failing on
        // getGenderType.
        return getGenderIcon(res, child!=null ? child.getGenderType() : Child.GenderType.UNDEFINDED);
    }


    /**
     * Created on the first getInstance call and reused afterwards, so the listener below is shared
     * by every caller of the instance methods.
     */
    private static DialogUtils instance;

    public static DialogUtils getInstance() {
        if (instance == null) {
            instance = new DialogUtils();
        }
        return instance;
    }

    /**
     * Set by each showChoiceDialog call and read only when a positive button is clicked, so a
     * click reaches whichever activity the most recent call stored.
     */
    private ChoiceListener listener;

    public interface ChoiceListener {
        void onChoiceSelected(int code);
    }

    public static void hideKeyboard(Activity act) {
        InputMethodManager inputManager = (InputMethodManager) act.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Check if no view has focus:
        View v = act.getCurrentFocus();
        // Without a focused view there is no window token to pass, so nothing is hidden.
        if (v == null)
            return;
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    public static void showDialog(MaterialAlertDialogBuilder builder) {
        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> DialogUtils.tintDialog(dialog));
        dialog.show();
    }

    public static void showMessage(Activity activity, String message) {
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        builder.setTitle(activity.getString(R.string.app_name));
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.show();
    }

    public void showTimedMessage(Activity activity, int messageId, int seconds, final boolean finishActivity) {
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        builder.setTitle(activity.getString(R.string.app_name));
        builder.setMessage(activity.getString(messageId));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (finishActivity) activity.finish();
            }
        });
        final androidx.appcompat.app.AlertDialog dialog = builder.show();
        // The interval equals the total duration, so onTick does no useful work and onFinish fires
        // once after the full time. For example, seconds = 3 gives 3000 ms; then the dialog closes
        // and, if requested, the activity finishes.
        new CountDownTimer(1000 * seconds, 1000 * seconds) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                dialog.dismiss();
                if (finishActivity) activity.finish();
            }
        }.start();
    }

    public void showChoiceDialogByResource(Activity activity, int callerCode, int messageTextResourceId, int buttonTextResourceId) {
        showChoiceDialog(activity, callerCode, activity.getString(messageTextResourceId), buttonTextResourceId);
    }

    public void showChoiceDialog(Activity activity, final int callerCode, String message, int buttonTextResourceId) {
        // The activity must implement ChoiceListener; otherwise this cast throws
        // ClassCastException before any dialog is built.
        listener = (ChoiceListener) activity;
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        builder.setTitle(activity.getString(R.string.app_name));
        builder.setMessage(message);
        builder.setNegativeButton(android.R.string.cancel, (dialog, id) -> {
        });
        // A resource id of 0 means no custom label and falls back to the platform OK text. The
        // click hands callerCode back, so one activity can tell several choice dialogs apart.
        builder.setPositiveButton((buttonTextResourceId == 0) ? android.R.string.ok : buttonTextResourceId, (dialog, id) -> listener.onChoiceSelected(callerCode));
        DialogUtils.showDialog(builder);

    }
}
