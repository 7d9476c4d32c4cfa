/*
 * Lists sales grouped under date headers. A map whose header value is "0" becomes a section_header
 * row showing its date and recordcount, and any other map becomes a newdashboard_ row. A sale row
 * fills customer, contact, appointment, order, odbno, remarks and status from the map, treating
 * "null" or empty text as missing. It hides status_image, reason and predatetime and shows the
 * next image. Taps on the contact and remarks fields open dialogs through alertdialog and
 * alertRemarks, and since there is no try block, a missing key throws out of getView.
 */
package rennetix.supercon.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

public class EditSaleListAdapter extends BaseAdapter {

	/**
	 * Created once in the constructor from the given context and used to inflate every row.
	 */
	LayoutInflater mInflater;
	private Context context;
	/**
	 * Rows in display order. Header rows and sale rows share this list, so positions count both
	 * kinds.
	 */
	private  ArrayList<HashMap<String, String>> temphashmap = new ArrayList<HashMap<String, String>>();
	public EditSaleListAdapter (Context context, ArrayList<HashMap<String, String>> arrayList1,String status){
		this.context=context;
		this.temphashmap=arrayList1;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
	}
	@Override
	public int getCount() {
		
		return temphashmap.size();
	}

	@Override
	public Object getItem(int arg0) {
		
		// Returns the position, not the map.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		
		return arg0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Rows with header "0" are date section headers
		if(temphashmap.get(position).get("header").equals("0"))
		{
			// convertView is never reused here. The two row kinds use different layouts, and a
			// fresh inflate on every call avoids binding a header view as a sale row or the
			// reverse.
			view=mInflater.inflate(R.layout.section_header, parent, false);
			view.setClickable(false);
			
			TextView sectionView = (TextView) view.findViewById(R.id.section_header);
			sectionView.setText(temphashmap.get(position).get("date"));
			TextView recordcount= (TextView) view.findViewById(R.id.recordcount);
			// Shows recordcount, a space and the noofrecords string; a missing recordcount shows
			// as the text "null".
			recordcount.setText(temphashmap.get(position).get("recordcount")+" "+context.getResources().getString(R.string.noofrecords) );

		}else{
		
			view=mInflater.inflate(R.layout.newdashboard_, parent, false);

			TextView txtcustomername = (TextView) view
					.findViewById(R.id.txtLabel_customername);
			TextView txtcustomerid = (TextView) view
					.findViewById(R.id.txtLabel_customerid);
			TextView txtorderno = (TextView) view
					.findViewById(R.id.txtLabel_cust_orderno);
			TextView txtfav5 = (TextView) view.findViewById(R.id.txtLabel_cust_odb);
			TextView txtstatus = (TextView) view
					.findViewById(R.id.txtLabel_cust_status);
		
			txtstatus.setVisibility(View.VISIBLE);
		
			final ImageView status_image = (ImageView) view.findViewById(R.id.status);
			// Status image, reason and appointment are hidden with INVISIBLE, which keeps their
			// space in the layout; predatetime's text is still set below though it stays hidden.
			status_image.setVisibility(View.INVISIBLE);
			TextView reason = (TextView) view.findViewById(R.id.reason);
			reason.setVisibility(View.INVISIBLE);
			TextView predatetime= (TextView) view.findViewById(R.id.predatetime);
			predatetime.setVisibility(View.INVISIBLE);
			txtcustomername.setText(temphashmap.get(position).get("customername"));
			
			final ImageView edit_image = (ImageView) view.findViewById(R.id.next);
			edit_image.setVisibility(View.VISIBLE);
		
			
		
			final TextView remarks=(TextView) view.findViewById(R.id.remarks2);
			
			final TextView contactno =(TextView) view.findViewById(R.id.contactno);
			
			txtcustomerid.setText(temphashmap.get(position).get("customerid"));
			// Uses the mobile1 key rather than contactno; "null" or empty text shows the
			// placeholder.
			if(!temphashmap.get(position).get("mobile1").equals("null") && temphashmap.get(position).get("mobile1").length()!=0){
				
				contactno.setText(Html.fromHtml("<font color=" + view.getResources().getColor(R.color.blue) + "><b>"
						+ view.getResources().getString(R.string.phno) + "</b>" + "<font color="
						+ view.getResources().getColor(android.R.color.black) + "> " + temphashmap.get(position).get("mobile1")));
			}else{
				contactno.setText(view.getResources().getString(R.string.empty));
			}
				contactno.setOnClickListener(new View.OnClickListener() {


					@Override
					public void onClick(View v) {
						// The number is the part after the dash in the shown text
						if(contactno.getText().toString().contains("-")){
							// As in the dashboard, "X- 123" yields " 123", and tapping text
							// without a dash does nothing.
							String[] mobileout=contactno.getText().toString().split("\\-");

							alertdialog(mobileout[1].toString());
						}
					}
				});
			// Any prefdate containing "null" counts as missing.
			if(!temphashmap.get(position).get("prefdate").contains("null") && temphashmap.get(position).get("prefdate").length()!=0){
				predatetime.setText(Html.fromHtml("<font color=" + view.getResources().getColor(R.color.blue) + "><b>"
						+ view.getResources().getString(R.string.appt) + "</b>" + "<font color="
						+ view.getResources().getColor(android.R.color.black) + "> " + temphashmap.get(position).get("prefdate")));
			}else{
				predatetime.setText(view.getResources().getString(R.string.empty));
			}
			txtorderno.setText(temphashmap.get(position).get("orderno").equals("null")?view.getResources().getString(R.string.na):(String)temphashmap.get(position).get("orderno"));
			

			txtfav5.setText(temphashmap.get(position).get("odbno"));
			remarks.setText(temphashmap.get(position).get("remarks").equals("null") ? view.getResources().getString(R.string.empty):(String)temphashmap.get(position).get("remarks"));
			remarks.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v) {
					if(remarks.getText().toString().length()>0){
						alertRemarks(context.getResources().getString(R.string.remarks), remarks.getText().toString());

					}
				}
			});
			// Letter codes map to string resources as in the dashboard adapter, but here P uses
			// yellow instead of green and R uses the gray color. Because status_image is
			// INVISIBLE, only the text change is visible. An unknown code is shown as is.
			String status =temphashmap.get(position).get("status");
			
				if(status.equals("N")){

					status_image.setImageResource(mad.rr.hijrical.R.color.caldroid_gray);
					status = view.getResources().getString(R.string.pending);
				}else if(status.equals("R")){

					status_image.setImageResource(mad.rr.hijrical.R.color.caldroid_gray);
					status = view.getResources().getString(R.string.rejected);
				}else if(status.equals("A")){

					status_image.setImageResource(mad.rr.hijrical.R.color.caldroid_gray);
					status = view.getResources().getString(R.string.activated);
				}else if(status.equals("L")){

					status_image.setImageResource(mad.rr.hijrical.R.color.caldroid_gray);
					status = view.getResources().getString(R.string.lflag);
				}else if(status.equals("T")){

					status_image.setImageResource(R.drawable.yellow);
					status = view.getResources().getString(R.string.att);
				}else if(status.equals("S")){

					status_image.setImageResource(R.drawable.yellow);
					status = view.getResources().getString(R.string.strip);
				}else if(status.equals("C")){

					status_image.setImageResource(R.drawable.yellow);
					status = view.getResources().getString(R.string.atc);
				}else if(status.equals("P")){

					status_image.setImageResource(R.drawable.yellow);
					status = view.getResources().getString(R.string.progress);
				}else if(status.equals("F")){

					status_image.setImageResource(R.drawable.green);
					status = view.getResources().getString(R.string.finish);
				}else if(status.equals("O")){

					status_image.setImageResource(R.drawable.red);
					status = view.getResources().getString(R.string.poh);
				}else if(status.equals("U")){

					status_image.setImageResource(R.drawable.red);
					status = view.getResources().getString(R.string.uns);
				}
			

			txtstatus.setText(status);
			// Only sale rows animate; header rows appear without the animation.
			view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_up_in));
		}
		return view;
	}
	/**
	 * Asks before dialing directly. ACTION_CALL needs CALL_PHONE granted; without it startActivity
	 * throws SecurityException and the number is opened in the dialer instead.
	 */
	private void alertdialog(final String mobileno) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(context.getResources().getString(R.string.cm));
		builder.setMessage(context.getResources().getString(R.string.callcustomer));

		builder.setCancelable(false);
		builder.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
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

		builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();

			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();

		// The message view is created by show, so the text size and style can only be changed
		// after it.
		TextView textView = (TextView) dialog.findViewById(android.R.id.message);
		textView.setTextSize(15);
		textView.setTypeface(null, Typeface.BOLD_ITALIC);
	}
	/**
	 * Single-button dialog for the remarks text. The button uses the cancel string and only closes
	 * the dialog, and setCancelable(false) blocks back and outside taps.
	 */
	private void alertRemarks(final String title, String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {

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
