/*
 * Stand-in for the SearchableSpinner library (com.toptoche.searchablespinnerlibrary), which no
 * registry serves: a plain Spinner whose pick-list dialog carries the title it is given.
 */
package com.toptoche.searchablespinnerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class SearchableSpinner extends Spinner {

	public SearchableSpinner(Context context) {
		super(context, MODE_DIALOG);
	}

	public SearchableSpinner(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.spinnerStyle, MODE_DIALOG);
	}

	public void setTitle(String title) {
		setPrompt(title);
	}
}
