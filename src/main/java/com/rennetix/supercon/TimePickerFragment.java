/*
 * Shows a 24-hour TimePickerDialog that starts at the "hour" and "minute" values taken from its
 * arguments. The chosen time goes to the listener given through setCallBack, which has to be set
 * before the dialog is created.
 */
package com.rennetix.supercon;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private int hour;
    private int minute;
	
	TimePickerDialog.OnTimeSetListener ontimeset;

	public void setCallBack(TimePickerDialog.OnTimeSetListener ontimeset) {
		this.ontimeset = ontimeset;
	}
	
	@Override
	public void setArguments(Bundle args) {
        super.setArguments(args);
        // Bundle.getInt returns 0 for a missing key, so missing arguments start the picker at
        // 00:00.
        hour = args.getInt("hour");
        minute = args.getInt("minute");
        // assigning the hour and minute to be shown in the time picker
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The dialog reports to the stored ontimeset listener, not to this class's onTimeSet.
		return new TimePickerDialog(getActivity(), R.style.MyCustomTheme, ontimeset, hour, minute, true);
	}	

	@Override
	public void onTimeSet(TimePicker timePicker, int arg1, int arg2) {
	}
}
