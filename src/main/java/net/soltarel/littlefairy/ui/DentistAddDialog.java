/*
 * Shows a dialog where the user enters a dentist's name, phone and email, then passes the result
 * to the hosting activity, which must implement DentistAddListener. onCreateDialog builds the
 * dialog with a positive button that has no listener. DentistAddShowListener, set as the show
 * listener, replaces that button's click handler so a failed check can keep the dialog open.
 * getCallback gives that helper the activity bound in onAttach.
 */
package net.soltarel.littlefairy.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.core.data.Dentist;

/**
 * Hint per l'inserimento di un nuovo dentist
 */
public class DentistAddDialog extends DialogFragment {
    /**
     * Used to pass the dentist to add
     */
    public interface DentistAddListener {
        void onDentistAdded(Dentist dentist);
    }

    private DentistAddListener callback;

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement DentistAddListener fails at attach time, with a
            // message naming the activity.
            callback = (DentistAddListener)activity;
        } catch (ClassCastException e1) {
            throw new ClassCastException(activity.toString() + " must implement OnDentistCallDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Build the dialog and set up the button click handlers
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_dentist_add, null);

        TextView subtitle = view.findViewById(R.id.subtitle);
        Resources res = getActivity().getResources();
        // The app name is inserted into the subtitle string through String.format.
        subtitle.setText(String.format(res.getString(R.string.dentist_add_subtitle), res.getString(R.string.app_name)));

        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setTitle(R.string.dentist_add_title);
        builder.setView(view);
        // No listener is set here; the real handler is attached in onShow, once the button exists.
        builder.setPositiveButton(R.string.recommend, null);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancel closes the dialog without calling the callback.
                DentistAddDialog.this.getDialog().cancel();
            }
        });
        AlertDialog alert = builder.create();
        DialogUtils.tintDialog(alert);

        alert.setOnShowListener(new DentistAddShowListener(this, view, alert));

        return alert;
    }

    static DentistAddListener getCallback(DentistAddDialog dialog) {
        return dialog.callback;
    }
}
