/*
 * Handles a choice from a dialog about one tooth's date. Index 0 sets the date to today, index 1
 * opens a date picker and stores the picked date, and index 2 clears it. Any other index does
 * nothing. Each change goes through the CloudSyncManager singleton, keyed by the tooth id.
 */
package net.soltarel.littlefairy.ui;

import android.content.DialogInterface;

import com.google.android.material.datepicker.MaterialDatePicker;

import java.util.Calendar;
import java.util.Date;

import net.soltarel.littlefairy.R;

import app.api.CloudSyncManager;
import app.util.AppUtils;

class DialogActionListener implements DialogInterface.OnClickListener {

    final MainActivity activity;
    final long id;
    final String date;

    DialogActionListener(MainActivity activity, long id, String date) {
        this.activity = activity;
        this.id = id;
        this.date = date;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            CloudSyncManager.getInstance().setToothDateToday(id);
        } else if (which == 1) {
            // With no current item, a null date is handed to getUtcCalendar instead of parsing the
            // stored date string.
            Calendar calendar = AppUtils.getUtcCalendar(MainActivity.getUiManager(activity).getSelectedTooth() != null ? AppUtils.parseDate(date) : null);
            // The picker opens preselected on the calendar's time, either the stored date or the
            // default from getUtcCalendar.
            MaterialDatePicker<Long> datePicker = MaterialDatePicker.Builder.datePicker().setSelection(calendar.getTimeInMillis()).setTheme(R.style.ThemeOverlay_Custom_MaterialDatePicker).build();
            datePicker.show(activity.getSupportFragmentManager(), "DATE_PICKER");
            // Runs only on a positive click, so cancelling the picker leaves the stored date
            // unchanged.
            datePicker.addOnPositiveButtonClickListener(selection -> {
                // The picker's selection is UTC milliseconds. It is converted to a local date
                // before formatting so the day does not shift by the time zone.
                Date selectedDate = AppUtils.toLocalDate(selection);
                String sDate = AppUtils.formatDate(selectedDate, activity.getString(R.string.date_format));
                CloudSyncManager.getInstance().setToothDate(id, sDate);
            });
        } else if (which == 2) {
            CloudSyncManager.getInstance().clearToothDate(id);
        }
    }
}
