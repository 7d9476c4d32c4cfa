package mad.rr.hijri.caldroid;

import java.util.Date;

import android.view.View;

/** What the calendar tells its screen: a day picked or long-pressed, a month changed, the view made. */
public abstract class CaldroidListener {

	public abstract void onSelectDate(Date date, View view);

	public void onLongClickDate(Date date, View view) {
	}

	public void onChangeMonth(int month, int year) {
	}

	public void onCaldroidViewCreated() {
	}
}
