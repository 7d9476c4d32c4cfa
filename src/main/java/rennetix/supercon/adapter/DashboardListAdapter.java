/*
 * Binds each map in the list to one row of the newdashboard_ layout, reusing the row view the list
 * passes in when there is one. getView reads the row's map and treats the text "null" or an empty
 * string as missing, showing a placeholder instead. It maps a one-letter status code to a string
 * and an image, and shows the deposit fields only when Common.hashmap_userdetails has type "S".
 * Taps on the contact, remarks and reason fields open dialogs through alertdialog and
 * alertRemarks, and an exception thrown while filling the fields is shown in an error dialog.
 */
package rennetix.supercon.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennetix.supercon.R;

import java.util.ArrayList;
import java.util.HashMap;

import mhd.rr.xmlparser.Common;

public class DashboardListAdapter extends BaseAdapter {
	private Context context;

	/**
	 * Rows to show, one map per row. The constructor replaces this empty list with the caller's
	 * list reference, so changes the caller makes to that list appear after notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> temphashmap = new ArrayList<HashMap<String, String>>();

	public DashboardListAdapter(Context _context,
			ArrayList<HashMap<String, String>> arrayList1) {
		this.context = _context;
		this.temphashmap = arrayList1;

	}

	@Override
	public int getCount() {
		return temphashmap.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row map; callers that want the data must index the
		// list they passed in.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		View v = view;

		// Inflates only when there is no row to recycle. A recycled row keeps whatever an earlier
		// position set, so each field below must be set or reset on every bind.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.newdashboard_, parent, false);
		}

		TextView txtcustomername = (TextView) v
				.findViewById(R.id.txtLabel_customername);
		TextView txtcustomerid = (TextView) v
				.findViewById(R.id.txtLabel_customerid);
		TextView txtorderno = (TextView) v
				.findViewById(R.id.txtLabel_cust_orderno);
		TextView txtfav5 = (TextView) v.findViewById(R.id.txtLabel_cust_odb);
		final TextView txtstatus = (TextView) v
				.findViewById(R.id.txtLabel_cust_status);
		TextView accepteddate = (TextView) v.findViewById(R.id.accepteddate);
		TextView depositstatus = (TextView) v.findViewById(R.id.depositstatus);
		TextView price = (TextView) v.findViewById(R.id.price);

		TextView assigndatelabel = (TextView) v
				.findViewById(R.id.assigndatelabel);
		TextView depositlabel = (TextView) v.findViewById(R.id.depositlabel);

		final ImageView localserver = (ImageView) v
				.findViewById(R.id.localserver);

		final TextView remarks = (TextView) v.findViewById(R.id.remarks2);

		final TextView reason = (TextView) v.findViewById(R.id.reason);
		final TextView predatetime = (TextView) v
				.findViewById(R.id.predatetime);
		final TextView contactno = (TextView) v.findViewById(R.id.contactno);

		// Reset to visible because a recycled row may have had the deposit views set GONE on an
		// earlier bind.
		accepteddate.setVisibility(View.VISIBLE);
		depositstatus.setVisibility(View.VISIBLE);
		price.setVisibility(View.VISIBLE);
		assigndatelabel.setVisibility(View.VISIBLE);
		depositlabel.setVisibility(View.VISIBLE);
		// Only on first inflate, the layout's own text colors are saved in the tag. Every bind
		// then restores them, so a row once painted red for UNDEPOSIT does not stay red when it
		// later shows another row.
		if (view == null) {
			depositstatus.setTag(depositstatus.getTextColors());
		}
		depositstatus.setTextColor((ColorStateList) depositstatus.getTag());

		try {
			// Shows assigndate unless it is the text "null" or empty, in which case the empty
			// placeholder string is used. A missing key makes HashMap.get return null, so equals
			// throws and the catch below takes over.
			accepteddate
					.setText((!temphashmap.get(
							position).get("assigndate")
							.equals("null") && temphashmap.get
							(position).get("assigndate")
							.length() != 0) ? (String) temphashmap
							.get(position).get("assigndate")
							: v.getResources().getString(R.string.empty));

			if (!temphashmap.get(
					position).get("contactno")
					.equals("null") && temphashmap.get
					(position).get("contactno")
					.length() != 0) {

				contactno.setText(Html.fromHtml("<font color="
						+ v.getResources().getColor(R.color.blue)
						+ "><b>"
						+ v.getResources().getString(R.string.phno) + "</b>"
						+ "<font color="
						+ v.getResources().getColor(android.R.color.black)
						+ "> "
						+ (String) temphashmap.get
						(position).get("contactno")));
			} else {
				contactno.setText(v.getResources().getString(R.string.empty));
			}
			contactno.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The number is the part after the dash in the shown text
					if (contactno.getText().toString().contains("-")) {
						// Example: a shown text "X- 123" splits into "X" and " 123", so the second
						// part is passed on with its leading space. With more dashes, only the
						// part between the first two is used.
						String[] mobileout = contactno.getText().toString()
								.split("\\-");

						alertdialog(mobileout[1].toString());
					}
				}
			});
			// Unlike the other fields, any prefdate that merely contains "null" counts as missing,
			// not only one equal to it.
			if (!temphashmap.get(
					position).get("prefdate")
					.contains("null") && temphashmap.get(position)
					.get("prefdate").length() != 0) {
				predatetime.setText(Html.fromHtml("<font color="
						+ v.getResources().getColor(R.color.blue)
						+ "><b>"
						+ v.getResources().getString(R.string.appt) + "</b>"
						+ "<font color="
						+ v.getResources().getColor(android.R.color.black)
						+ "> "
						+ (String) temphashmap.get
						(position).get("prefdate")));
			} else {
				predatetime.setText(v.getResources().getString(R.string.empty));
			}

			String depositstatus1;
			// A dstatus of "null" gives the placeholder. UNDEPOSIT is shown as well but painted
			// red, and the tag restore above undoes that colour for the next bind.
			if (temphashmap.get(
					position).get("dstatus")
					.equals("null")) {
				depositstatus1 = v.getResources()
						.getString(R.string.empty);
			} else {
				if (temphashmap.get(
						position).get("dstatus")
						.equals("UNDEPOSIT")) {
					depositstatus.setTextColor(Color.RED);
				}
				depositstatus1 = temphashmap.get(
						position).get("dstatus");
			}

			// The deposit label and value show only for a user whose type in
			// Common.hashmap_userdetails is "S", and the value text is set only in that case.
			if (!Common.hashmap_userdetails.get("type").equals("S")) {
				depositlabel.setVisibility(View.GONE);
				depositstatus.setVisibility(View.GONE);
			} else {
				depositstatus.setText(depositstatus1);
				depositlabel.setVisibility(View.VISIBLE);
			}
			// Price is parsed as a double and rounded to a whole number: "1234.5" shows 1235 and
			// "99.49" shows 99. A value that is not a number throws NumberFormatException, which
			// ends the bind in the catch below with the later fields unset.
			price.setText((temphashmap.get(
					position).get("price").equals("null") ? v
					.getResources().getString(R.string.empty) : String.valueOf(
					(int) Math.round(Double.parseDouble(temphashmap
							.get(position)
							.get("price"))))));
			final ImageView status_image = (ImageView) v
					.findViewById(R.id.status);

			txtcustomername.setText(temphashmap.get(
					position).get("customername"));
			txtcustomerid.setText(temphashmap.get(
					position).get("customerid"));
			txtorderno.setText(temphashmap.get(
					position).get("orderno")
					.equals("null") ? v.getResources().getString(
					R.string.na) : (String) temphashmap.get(
					position).get("orderno"));

			// An ls value equal to Transferred selects status_p; any other value selects status_c.
			if (temphashmap.get(
					position).get("ls").equals("Transferred")) {

				localserver.setImageResource(R.drawable.status_p);
			} else {
				localserver.setImageResource(R.drawable.status_c);

			}
			remarks.setText(temphashmap.get(
					position).get("remarks")
					.equals("null") ? v.getResources().getString(
					R.string.empty) : (String) temphashmap.get(
					position).get("remarks"));
			remarks.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (remarks.getText().toString().length() > 0) {
						alertRemarks(context.getResources().getString(
								R.string.remarks), remarks.getText()
								.toString());

					}
				}
			});
			String dash_reason = temphashmap.get(
					position).get("reason").equals("null") ? v
					.getResources().getString(R.string.empty) : temphashmap
					.get(position).get("reason");
			reason.setText(dash_reason);
			reason.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (reason.getText().toString().length() > 0) {
						alertRemarks(context.getResources().getString(
								R.string.cr), reason.getText().toString());

					}
				}
			});

			txtfav5.setText(temphashmap.get(
					position).get("odbno"));

			// Each known one-letter code picks an image and replaces the code with its string
			// resource. An unknown code is shown as is and leaves status_image with whatever a
			// recycled row last held. N, A and L use a gray color resource from the
			// mad.rr.hijrical library rather than a drawable.
			String status = temphashmap.get(
					position).get("status");
			if (status.equals("N")) {

				status_image.setImageResource(mad.rr.hijrical.R.color.caldroid_gray);
				status = v.getResources().getString(R.string.pending);
			} else if (status.equals("R")) {

				status_image.setImageResource(R.drawable.red);
				status = v.getResources().getString(R.string.rejected);
			} else if (status.equals("A")) {

				status_image.setImageResource(mad.rr.hijrical.R.color.caldroid_gray);
				status = v.getResources().getString(R.string.activated);
			} else if (status.equals("L")) {

				status_image.setImageResource(mad.rr.hijrical.R.color.caldroid_gray);
				status = v.getResources().getString(R.string.lflag);
			} else if (status.equals("T")) {

				status_image.setImageResource(R.drawable.yellow);
				status = v.getResources().getString(R.string.att);
			} else if (status.equals("S")) {

				status_image.setImageResource(R.drawable.yellow);
				status = v.getResources().getString(R.string.strip);
			} else if (status.equals("C")) {

				status_image.setImageResource(R.drawable.yellow);
				status = v.getResources().getString(R.string.atc);
			} else if (status.equals("P")) {

				status_image.setImageResource(R.drawable.green);
				status = v.getResources().getString(R.string.progress);
			} else if (status.equals("F")) {

				status_image.setImageResource(R.drawable.green);
				status = v.getResources().getString(R.string.finish);
			} else if (status.equals("O")) {

				status_image.setImageResource(R.drawable.red);
				status = v.getResources().getString(R.string.poh);
			} else if (status.equals("U")) {

				status_image.setImageResource(R.drawable.red);
				status = v.getResources().getString(R.string.uns);
			}
			txtstatus.setText(status);
		} catch (Exception e) {
			alertRemarks("Error!", e.getLocalizedMessage());
		}
		// The push_up_in animation starts on every bind, including rows brought back into view by
		// scrolling.
		v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_up_in));
		return v;
	}

	/**
	 * Asks for confirmation before calling mobileno. The dialog cannot be dismissed with back or
	 * an outside tap, only through its two buttons.
	 */
	private void alertdialog(final String mobileno) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(context.getResources().getString(R.string.cm));
		builder.setMessage(context.getResources()
				.getString(R.string.callcustomer));

		builder.setCancelable(false);
		builder.setPositiveButton(
				context.getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {

					// ACTION_CALL dials at once and needs CALL_PHONE granted at run time. The
					// annotation only silences lint. Without the grant startActivity throws
					// SecurityException, and the number is opened in the dialer instead.
					@SuppressLint("MissingPermission")
					public void onClick(DialogInterface dialog,
										int whichButton) {
						Intent call = new Intent(Intent.ACTION_CALL);
						call.setData(Uri.parse("tel:" + mobileno));
						try {
							context.startActivity(call);
						} catch (SecurityException e) {
							call.setAction(Intent.ACTION_DIAL);
							context.startActivity(call);
						}
						dialog.cancel();

					}
				});

		builder.setNegativeButton(
				context.getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
										int whichButton) {
						dialog.cancel();

					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();

		// The message view exists only once show has built the dialog, so the size and bold italic
		// style are applied after show.
		TextView textView = (TextView) dialog.findViewById(android.R.id.message);
		textView.setTextSize(15);
		textView.setTypeface(null, Typeface.BOLD_ITALIC);
	}

	/**
	 * Shows title and message with a single button, labeled with the cancel string, which closes
	 * the dialog. It is used for remarks, reason and bind errors.
	 */
	private void alertRemarks(final String title, String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(
				context.getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
										int whichButton) {

						dialog.cancel();

					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();

		TextView textView = (TextView) dialog.findViewById(android.R.id.message);

		textView.setTextSize(15);

		textView.setTypeface(null, Typeface.BOLD_ITALIC);
	}

}
