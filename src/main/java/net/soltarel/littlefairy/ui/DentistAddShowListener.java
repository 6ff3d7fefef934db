/*
 * Checks the dentist form when the positive button is pressed. If the input is valid, it sends a
 * new Dentist to DentistAddDialog's callback and dismisses the dialog. The positive button's click
 * handler is replaced once the dialog is shown, so a failed check only marks the field and leaves
 * the dialog open.
 */
package net.soltarel.littlefairy.ui;

import android.content.DialogInterface;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.core.data.Dentist;

class DentistAddShowListener implements DialogInterface.OnShowListener {

    final DentistAddDialog dialog;
    final View view;
    final AlertDialog alertDialog;

    DentistAddShowListener(DentistAddDialog dialog, View view, AlertDialog alertDialog) {
        this.dialog = dialog;
        this.view = view;
        this.alertDialog = alertDialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        AlertDialog alertDialog = (AlertDialog)dialog;
        Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(v -> {
            EditText et = view.findViewById(R.id.input_name);
            String name = et.getText().toString();
            // The name is required; an empty name sets an error on its field and stops.
            if (name.equals("")) {
                et.setError(this.dialog.getString(R.string.error_mandatory_dentist_name));
                return;
            }
            et = view.findViewById(R.id.input_phone);
            String phone = et.getText().toString();
            et = view.findViewById(R.id.input_email);
            String email = et.getText().toString();
            // The email must match the platform email pattern, so an empty email is rejected too.
            // The phone is not checked.
            if (!Patterns.EMAIL_ADDRESS.matcher(et.getText()).matches()) {
                et.setError(this.dialog.getString(R.string.error_email_format));
                return;
            }

            Dentist rec = new Dentist();
            rec.name = name;
            rec.phone = phone;
            rec.email = email;
            DentistAddDialog.getCallback(this.dialog).onDentistAdded(rec);

            // Dismissed only after the callback, because this handler replaced the default one
            // that would have closed the dialog.
            this.alertDialog.dismiss();
        });
    }
}
