/*
 * List adapter that renders rows from a list of string maps. Each row shows customer, order,
 * contact, appointment, deposit, price and remarks, plus a status label with an indicator image.
 * getView reads fixed keys from the row's map and treats the literal text "null" as a missing
 * value. It also resets state that a recycled row may carry from an earlier position. The
 * classname passed in switches on job-list extras, and the signed-in user's type from
 * Common.hashmap_userdetails decides whether deposit details show. Tapping the phone number or the
 * remarks opens dialogs built by alertdialog and alertRemarks, and the first of these can start a
 * call.
 */
package rennetix.supercon.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.TableLayout;
import android.widget.TextView;

import com.rennetix.supercon.R;

import java.util.ArrayList;
import java.util.HashMap;

import mhd.rr.xmlparser.Common;

public class CheckListAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> temphashmap = new ArrayList<HashMap<String, String>>();
	private Context context;
	/**
	 * Compared against "Joblist" in getView; any other value skips the job-list extras.
	 */
	private String classname = ""; //Joblist 

	public CheckListAdapter(Context context,
			ArrayList<HashMap<String, String>> temphashmap, String classname) {
		this.context = context;
		this.temphashmap = temphashmap;
		this.classname = classname;
	}

	public int getCount() {
		return temphashmap.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = li.inflate(R.layout.newdashboard_, parent, false);
		}else{
			view = convertView;
		}

		TextView customername = (TextView) view
				.findViewById(R.id.txtLabel_customername);
		TextView customerid = (TextView) view
				.findViewById(R.id.txtLabel_customerid);
		TextView orderno = (TextView) view
				.findViewById(R.id.txtLabel_cust_orderno);
		TextView odb = (TextView) view.findViewById(R.id.txtLabel_cust_odb);
		TextView statusTxt = (TextView) view
				.findViewById(R.id.txtLabel_cust_status);
		ImageView status = (ImageView) view
				.findViewById(R.id.status);

		customername.setText(temphashmap.get(position).get("customername"));

		TableLayout hande = (TableLayout) view.findViewById(R.id.hande);
		TextView maintainissue = (TextView) view.findViewById(R.id.maintainissue); 
		
		// Only in Joblist mode are the next arrow, row background and maintenance table touched.
		// In other modes they keep whatever the layout or a recycled row left.
		if (classname.equals("Joblist")) {
			ImageView next = (ImageView) view.findViewById(R.id.next);
			next.setVisibility(View.VISIBLE);
			TableLayout cbg = (TableLayout) view.findViewById(R.id.cbg);
			// Transaction type "00003" gives the row the sambal background and shows its
			// "maintenance" text. Any other type hides that table and uses a white background.
			if (temphashmap.get(position).get("transtype").equals("00003")) {
				cbg.setBackgroundColor(context.getResources().getColor(R.color.sambal));
				hande.setVisibility(View.VISIBLE);
				maintainissue.setText(temphashmap.get(position).get("maintenance"));
			} else {
				hande.setVisibility(View.GONE);
				cbg.setBackgroundColor(context.getResources().getColor(R.color.white));
			}
		} 
		TextView accepteddate = (TextView) view
				.findViewById(R.id.accepteddate);
		TextView depositstatus = (TextView) view
				.findViewById(R.id.depositstatus);
		TextView price = (TextView) view.findViewById(R.id.price);
		TextView assigndatelabel = (TextView) view
				.findViewById(R.id.assigndatelabel);
		TextView depositlabel = (TextView) view
				.findViewById(R.id.depositlabel);
		TextView contactno = (TextView) view
				.findViewById(R.id.contactno);
		TextView remarks = (TextView) view
				.findViewById(R.id.remarks2);
		TextView predatetime = (TextView) view
				.findViewById(R.id.predatetime);
		
		// Visibility is restored on every bind because depositstatus can be hidden further down
		// for a view reused from an earlier row.
		accepteddate.setVisibility(View.VISIBLE);
		depositstatus.setVisibility(View.VISIBLE);
		price.setVisibility(View.VISIBLE);
		assigndatelabel.setVisibility(View.VISIBLE);

		customerid.setText(temphashmap.get(position).get("customerid"));
		orderno.setText(temphashmap.get(position).get("orderno").equals("null") ? view.getResources().getString(R.string.na) : temphashmap.get(position).get("orderno"));
		odb.setText(temphashmap.get(position).get("odbno"));
		
		// A missing number (the text "null" or empty) shows the empty string resource. Otherwise
		// the number is set as HTML, with the phno label in bold blue and the number in black.
		if(temphashmap.get(position).get("mobileno1").equals("null") || temphashmap.get(position).get("mobileno1").length() == 0)
			contactno.setText(view.getResources().getString(R.string.empty));
		else{
			contactno.setText(Html.fromHtml("<font color=" + view.getResources().getColor(R.color.blue)
					+ "><b>" + view.getResources().getString(R.string.phno) + "</b>" + "<font color=" + view.getResources().getColor(android.R.color.black)
					+ "> " +temphashmap.get(position).get("mobileno1")));
		}
		
		// The handler reads the TextView's text at tap time, so it follows whatever this row was
		// last bound to. Only the piece between the first and second hyphen is passed on:
		// "a-123-4" gives "123".
		contactno.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The number follows the "-" in the label text
				if(contactno.getText().toString().contains("-")){
					String mobileNo[] = contactno.getText().toString().split("\\-");
					alertdialog(mobileNo[1]);
				}
			}
		});
		
		// Unlike the other fields, prefdate is tested with contains, so any value holding "null"
		// anywhere is treated as missing.
		if(temphashmap.get(position).get("prefdate").contains("null") || temphashmap.get(position).get("prefdate").length() == 0)
			predatetime.setText(view.getResources().getString(R.string.empty));
		else{
			predatetime.setText(Html.fromHtml("<font color=" + view.getResources().getColor(R.color.blue)
					+ "><b>" + view.getResources().getString(R.string.appt) + "</b>" + "<font color=" + view.getResources().getColor(android.R.color.black)
					+ "> " +temphashmap.get(position).get("prefdate")));
		}
		
		accepteddate.setText(temphashmap.get(position).get("assigndate").equals("null") ? view.getResources().getString(R.string.empty) : temphashmap.get(position).get("assigndate"));

		// The first time a view is bound, its default text colours are cached in a tag. Each bind
		// restores them before possibly turning the text red for "UNDEPOSIT", so a reused row does
		// not stay red.
		String dstatus = "";
		if (depositstatus.getTag(R.id.depositstatus) == null)
			depositstatus.setTag(R.id.depositstatus, depositstatus.getTextColors());
		depositstatus.setTextColor((ColorStateList) depositstatus.getTag(R.id.depositstatus));
		if (temphashmap.get(position).get("dstatus").equals("null"))
			dstatus = view.getResources().getString(R.string.empty);
		else {
			if (temphashmap.get(position).get("dstatus").equals("UNDEPOSIT"))
				depositstatus.setTextColor(Color.RED);

			dstatus = temphashmap.get(position).get("dstatus");
		}

		// Only user type "S" sees the deposit status and its label; for every other type both are
		// hidden.
		if (!(Common.hashmap_userdetails.get("type").equals("S"))) {
			depositlabel.setVisibility(View.GONE);
			depositstatus.setVisibility(View.GONE);
		} else {
			depositstatus.setText(dstatus);
			depositlabel.setVisibility(View.VISIBLE);
		}

		// Price text is parsed as a double and rounded to a whole number: "149.5" shows "150" and
		// "149.49" shows "149".
		price.setText(temphashmap.get(position).get("price").equals("null") ? view.getResources().getString(R.string.empty) : String
				.valueOf((int) Math.round(Double
                        .parseDouble(temphashmap.get(position).get("price")))));

		remarks.setText(temphashmap.get(position).get("remarks").equals("null") ? view.getResources().getString(R.string.empty) : temphashmap.get(position).get("remarks"));
		
		// Tapping a non-empty remarks field opens its text in a dialog titled with the remarks
		// string.
		remarks.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(remarks.getText().toString().length() > 0){
					alertRemarks(context.getResources().getString(R.string.remarks), remarks.getText().toString());
				}
			}
		});
		
		// Single-letter status codes map to a label and an indicator. N, R, A and L use the
		// caldroid_gray colour; T, S, C and P use yellow; F uses green; O and U use red. An
		// unrecognised code is shown as it stands and leaves the indicator image unchanged.
		String termCde = temphashmap.get(position).get("status");
		if (termCde.equals("N")) {
			termCde = view.getResources().getString(R.string.pending);
			status.setImageResource(mad.rr.hijrical.R.color.caldroid_gray);
		} else if (termCde.equals("R")) {
			termCde = view.getResources().getString(R.string.rejected);
			status.setImageResource(mad.rr.hijrical.R.color.caldroid_gray);
		} else if (termCde.equals("A")) {
			termCde = view.getResources().getString(R.string.activated);
			status.setImageResource(mad.rr.hijrical.R.color.caldroid_gray);
		} else if (termCde.equals("L")) {
			termCde = view.getResources().getString(R.string.lflag);
			status.setImageResource(mad.rr.hijrical.R.color.caldroid_gray);
		} else if (termCde.equals("T")) {
			termCde = view.getResources().getString(R.string.att);
			status.setImageResource(R.drawable.yellow);
		} else if (termCde.equals("S")) {
			termCde = view.getResources().getString(R.string.strip);
			status.setImageResource(R.drawable.yellow);
		} else if (termCde.equals("C")) {
			termCde = view.getResources().getString(R.string.atc);
			status.setImageResource(R.drawable.yellow);
		} else if (termCde.equals("P")) {
			termCde = view.getResources().getString(R.string.progress);
			status.setImageResource(R.drawable.yellow);
		} else if (termCde.equals("F")) {
			termCde = view.getResources().getString(R.string.finish);
			status.setImageResource(R.drawable.green);
		} else if (termCde.equals("O")) {
			termCde = view.getResources().getString(R.string.poh);
			status.setImageResource(R.drawable.red);
		} else if (termCde.equals("U")) {
			termCde = view.getResources().getString(R.string.uns);
			status.setImageResource(R.drawable.red);
		}
		statusTxt.setText(termCde);

		// The push_up_in animation plays on every bind, including rows reused while scrolling.
		view.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.push_up_in));
		return view;

	}
	
	/**
	 * Asks for confirmation before calling the given number. Because setCancelable(false) is set,
	 * only the two buttons close the dialog.
	 */
	private void alertdialog(final String mobileno) {
		AlertDialog.Builder alDialog = new AlertDialog.Builder(context);
		alDialog.setTitle(context.getResources().getString(R.string.cm));
		alDialog.setMessage(context.getResources().getString(R.string.callcustomer));

		alDialog.setCancelable(false);
		alDialog.setPositiveButton(context.getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + mobileno));
						// ACTION_CALL needs the call-phone permission. If it is refused, the
						// SecurityException is caught and the same intent is sent as ACTION_DIAL,
						// which opens the dialer with the number filled in.
						try {
							context.startActivity(intent);
						} catch (SecurityException e) {
							intent.setAction(Intent.ACTION_DIAL);
							context.startActivity(intent);
						}
						dialog.cancel();
					}
				});
		alDialog.setNegativeButton(context.getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		Dialog dialog = alDialog.create();
		dialog.show();

		// The message TextView exists only once the dialog has been shown, so its size and
		// bold-italic style are set after show().
		TextView textView = (TextView) dialog.findViewById(android.R.id.message);
		textView.setTextSize(15);
		textView.setTypeface(null, Typeface.BOLD_ITALIC);
	}
	
	/**
	 * Shows read-only text with one button, labelled with the cancel string, that just closes the
	 * dialog. The message is styled the same way as in alertdialog.
	 */
	private void alertRemarks(String title, String message) {
		AlertDialog.Builder alDialog = new AlertDialog.Builder(context);
		alDialog.setTitle(title);
		alDialog.setMessage(message);

		alDialog.setCancelable(false);
		alDialog.setPositiveButton(context.getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		Dialog dialog = alDialog.create();
		dialog.show();

		TextView textView = (TextView) dialog.findViewById(android.R.id.message);
		textView.setTextSize(15);
		textView.setTypeface(null, Typeface.BOLD_ITALIC);
	}

}
