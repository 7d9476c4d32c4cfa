/*
 * Shows a date picker preset to the year, month and day taken from its arguments and hands the
 * chosen date to the listener given through setCallBack.
 */
package com.rennetix.supercon;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

public class DatePickerFragment extends DialogFragment implements
	DatePickerDialog.OnDateSetListener {

    private int year;
    private int month;
    private int day;
    OnDateSetListener ondateSet;

    public void setCallBack(OnDateSetListener ondate) {
	ondateSet = ondate;
    }

    /**
     * The date is read when the arguments are set, so they must be set before the dialog is built;
     * a missing key reads as 0.
     */
    @Override
    public void setArguments(Bundle args) {
	super.setArguments(args);
	year = args.getInt("year");
	month = args.getInt("month");
	day = args.getInt("day");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

	DatePickerDialog dp1 = new DatePickerDialog(getActivity(),R.style.MyCustomTheme, ondateSet, year, month, day);
		
	return dp1;
    }

    /**
     * Forwards the date to the host activity cast to OnDateSetListener; if the activity is not
     * one, the exception is printed.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
	try {
	    ((OnDateSetListener) getActivity()).onDateSet(view, year, month,
		    day);
	} catch (Exception e) {
	    System.out.println(e);
	}

    }
    
}
