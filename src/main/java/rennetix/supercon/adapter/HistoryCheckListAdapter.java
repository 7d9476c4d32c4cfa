/*
 * Turns a list of string maps into the rows of a history list. Rows whose "header" value is "0"
 * become date section headers with a record count, and all other rows become order cards that show
 * customer, order, deposit, price, remarks and a coloured status. Each card reads its fields
 * straight from its map, where the text "null" stands for a missing value. Tapping the reason,
 * remarks or contact fields opens a dialog through the two private helpers, and the call dialog
 * can start a phone call.
 */
package rennetix.supercon.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennetix.supercon.R;

import java.util.ArrayList;
import java.util.HashMap;

import mhd.rr.xmlparser.Common;

/**
 * Items are addressed by position only: getItem and getItemId both return the position itself, so
 * a caller that needs a row's data must read it from the list it passed in.
 */
public class HistoryCheckListAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Only compared with "Joblist", which decides whether cards show the next arrow.
	 */
	private String classname = "";
	LayoutInflater mInflater;
	/**
	 * The constructor stores the caller's list itself, not a copy, so the count and rows follow
	 * any later change the caller makes to it.
	 */
	private ArrayList<HashMap<String, String>> temphashmap = new ArrayList<HashMap<String,String>>();
	
	public HistoryCheckListAdapter(Context context,ArrayList<HashMap<String, String>> temphashmap,String classname){
		this.context = context; this.temphashmap = temphashmap;
		this.classname = classname;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() { return temphashmap.size();}
	@Override
	public Object getItem(int position) { return position;}
	@Override
	public long getItemId(int position) { return position; }
	
	/**
	 * Each call inflates a new row and picks the header or card layout from the row's "header"
	 * value. Every map must hold a non-null "header", and each card map must hold every key read
	 * below, since equals is called on each value directly. Price text is parsed as a double and
	 * rounded to a whole number, so "149.5" shows 150; a value that is neither "null" nor numeric
	 * throws NumberFormatException.
	 */
	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		final View view;
		if(temphashmap.get(position).get("header").equals("0")){
			view =  mInflater.inflate(R.layout.section_header, null);
			view.setClickable(false);
			TextView sectionHeader = (TextView)view.findViewById(R.id.section_header);
			sectionHeader.setText(temphashmap.get(position).get("date"));
			TextView recordcount = (TextView)view.findViewById(R.id.recordcount);
			// The count is followed by a space and the localized record-count label, so a value of
			// "12" shows "12 " and then that label.
			recordcount.setText(temphashmap.get(position).get("recordcount") +" "+context.getResources().getString(R.string.noofrecords));
		}else{
			view = mInflater.inflate(R.layout.newdashboard_, parent,false);
			TextView txtLabel_customername = (TextView) view.findViewById(R.id.txtLabel_customername);
			TextView txtLabel_customerid = (TextView) view.findViewById(R.id.txtLabel_customerid);
			final TextView txtLabel_cust_orderno = (TextView) view.findViewById(R.id.txtLabel_cust_orderno);
			TextView txtLabel_cust_odb = (TextView) view.findViewById(R.id.txtLabel_cust_odb);
			TextView txtLabel_cust_status = (TextView) view.findViewById(R.id.txtLabel_cust_status);
			ImageView txtLabel_cust_image = (ImageView) view.findViewById(R.id.status);
			final TextView reason = (TextView) view.findViewById(R.id.reason);
			TextView predate_time = (TextView) view.findViewById(R.id.predatetime);
			txtLabel_customername.setText(temphashmap.get(position).get("customername"));//customername
			// Only the "Joblist" caller gets the forward arrow on each card.
			if(classname.equals("Joblist")){
				ImageView next = (ImageView) view.findViewById(R.id.next);
				next.setVisibility(ImageView.VISIBLE);				
			}
			TextView acceptdate = (TextView) view.findViewById(R.id.accepteddate);
			TextView depositstatus = (TextView) view.findViewById(R.id.depositstatus);
			TextView price = (TextView) view.findViewById(R.id.price);
			TextView assigndatelabel = (TextView) view.findViewById(R.id.assigndatelabel);
			// All four fields are made visible on every card whatever the caller; the deposit pair
			// may be hidden again further down, depending on user type.
			acceptdate.setVisibility(TextView.VISIBLE);
			depositstatus.setVisibility(TextView.VISIBLE);
			price.setVisibility(TextView.VISIBLE);
			assigndatelabel.setVisibility(TextView.VISIBLE);
			final TextView contactno = (TextView) view.findViewById(R.id.contactno);
			final TextView remarks = (TextView) view.findViewById(R.id.remarks2);
			txtLabel_customerid.setText(temphashmap.get(position).get("customerid"));//customerid
			// The text "null" becomes the resource named empty; any other value is shown as it is.
			reason.setText(temphashmap.get(position).get("reason").equals("null")?view.getResources().getString(R.string.empty) : temphashmap.get(position).get("reason"));//reason
			reason.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog opens only when the shown reason text is non-empty, so taps on a
					// blank reason are ignored.
					if(reason.getText().toString().length()>0){
						alertRemarks(context.getResources().getString(R.string.cr), reason.getText().toString());//reason
					}
				}
			});
			
			//setting contactno to blue & detail color 
			if(!temphashmap.get(position).get("contactno").equals("null") && temphashmap.get(position).get("contactno").length()!=0){
				// Shows the phone label in bold blue followed by the number in black. A value of
				// "null" or an empty value shows the empty resource instead.
				contactno.setText(Html.fromHtml("<font color="+view.getResources().getColor(R.color.blue)+"><b>" + view.getResources().getString(R.string.phno )+"</b><font color="+view.getResources().getColor(android.R.color.black)+"> "+temphashmap.get(position).get("contactno")));
			}else{
				contactno.setText(view.getResources().getString(R.string.empty));
			}
			contactno.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The number passed on is the piece after the first hyphen and before any
					// second one, so text "Ph-12345" gives "12345". Text with no hyphen makes the
					// tap do nothing.
					if(contactno.getText().toString().contains("-")){
						String [] mobileno;
						mobileno=contactno.getText().toString().split("\\-");

						alertdialog(mobileno[1]);
					}
				}
			});
			
			//appointment date
			if(!temphashmap.get(position).get("prefdate").contains("null") && temphashmap.get(position).get("prefdate").length()!=0){
				// Unlike the other fields, any value that merely contains "null" counts as missing
				// here.
				predate_time.setText(Html.fromHtml("<font color="+view.getResources().getColor(R.color.blue)+"><b>"+ view.getResources().getString(R.string.appt)+"</b><font color="+view.getResources().getColor(android.R.color.black)+"> "+temphashmap.get(position).get("prefdate")));
			}else{
				predate_time.setText(view.getResources().getString(R.string.empty));
			}
			
			//odb & order no
			txtLabel_cust_orderno.setText(temphashmap.get(position).get("orderno").equals("null") ? view.getResources().getString(R.string.na) : temphashmap.get(position).get("orderno"));
			// This value is not checked, so the text "null" is shown as it is.
			txtLabel_cust_odb.setText(temphashmap.get(position).get("odbno"));
			
			//accepted date
			acceptdate.setText(temphashmap.get(position).get("assigndate").equals("null") ? view.getResources().getString(R.string.empty) : temphashmap.get(position).get("assigndate"));
			
			//deposits
			String depositstatusval = temphashmap.get(position).get("dstatus");
			// "null" maps to the empty resource. "UNDEPOSIT" keeps its text but is drawn in red.
			if(depositstatusval.equals("null")){
				depositstatusval = view.getResources().getString(R.string.empty);
			}else{
				if(temphashmap.get(position).get("dstatus").equals("UNDEPOSIT")) depositstatus.setTextColor(Color.RED);//when the deposit status is undeposited then change the color to red
				depositstatusval = temphashmap.get(position).get("dstatus");
			}
			
			TextView deposittext = (TextView) view.findViewById(R.id.depositlabel);
			// Common.hashmap_userdetails must already hold a "type" entry. Only type "S" sees the
			// deposit label and value; for any other type both are removed from the layout.
			if(!Common.hashmap_userdetails.get("type").equals("S")){
				deposittext.setVisibility(TextView.GONE);
				depositstatus.setVisibility(TextView.GONE);
			}else{
				depositstatus.setText(depositstatusval);
				deposittext.setVisibility(TextView.VISIBLE);				
			}
			
			//price
			price.setText(temphashmap.get(position).get("price").equals("null") ? view.getResources().getString(R.string.empty) : String.valueOf((int)Math.round(Double.parseDouble(temphashmap.get(position).get("price")))));

			//remarks
			remarks.setText(temphashmap.get(position).get("remarks").equals("null") ? view.getResources().getString(R.string.empty) : temphashmap.get(position).get("remarks"));//remarks
			// Same rule as the reason field: a tap opens the full remarks only when the shown text
			// is non-empty.
			remarks.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(remarks.getText().toString().length()>0){
						alertRemarks(context.getResources().getString(R.string.remarks), remarks.getText().toString());
					}
				}
			});
			
			// Holds the raw status code first, which is then overwritten with its display label.
			String[] statusimgval = {temphashmap.get(position).get("status")};
			// N, R, A and L use the gray calendar colour; T, S, C and P use yellow; F uses green;
			// O and U use red. Any other code keeps the layout's image and shows the raw code as
			// its text.
			if(statusimgval[0].equals("N")){
				txtLabel_cust_image.setImageResource(mad.rr.hijrical.R.color.caldroid_gray);
				statusimgval[0] = view.getResources().getString(R.string.pending);//pending
			}else if(statusimgval[0].equals("R")){
				txtLabel_cust_image.setImageResource(mad.rr.hijrical.R.color.caldroid_gray);
				statusimgval[0] = view.getResources().getString(R.string.rejected);//rejected
			}else if(statusimgval[0].equals("A")){
				txtLabel_cust_image.setImageResource(mad.rr.hijrical.R.color.caldroid_gray);
				statusimgval[0] = view.getResources().getString(R.string.activated);//activated
			}else if(statusimgval[0].equals("L")){
				txtLabel_cust_image.setImageResource(mad.rr.hijrical.R.color.caldroid_gray);
				statusimgval[0] = view.getResources().getString(R.string.lflag);//lflag
			}else if(statusimgval[0].equals("T")){
				txtLabel_cust_image.setImageResource(R.drawable.yellow);
				statusimgval[0] = view.getResources().getString(R.string.att);
			}else if(statusimgval[0].equals("S")){
				txtLabel_cust_image.setImageResource(R.drawable.yellow);
				statusimgval[0] = view.getResources().getString(R.string.strip);
			}else if(statusimgval[0].equals("C")){
				txtLabel_cust_image.setImageResource(R.drawable.yellow);
				statusimgval[0] = view.getResources().getString(R.string.atc);
			}else if(statusimgval[0].equals("P")){
				txtLabel_cust_image.setImageResource(R.drawable.yellow);
				statusimgval[0] = view.getResources().getString(R.string.progress);//in progress
			}else if(statusimgval[0].equals("F")){
				txtLabel_cust_image.setImageResource(R.drawable.green);
				statusimgval[0] = view.getResources().getString(R.string.finish);//finish
			}else if(statusimgval[0].equals("O")){
				txtLabel_cust_image.setImageResource(R.drawable.red);
				statusimgval[0] = view.getResources().getString(R.string.poh);
			}else if(statusimgval[0].equals("U")){
				txtLabel_cust_image.setImageResource(R.drawable.red);
				statusimgval[0] = view.getResources().getString(R.string.uns);
			}
			txtLabel_cust_status.setText(statusimgval[0]);
			// Each newly built card plays the push-up animation; header rows do not.
			view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_up_in));//anime--from bottom to top of items moving.
		}
		return view;
	}
	
	/**
	 * Asks for confirmation before calling the given number. Because the dialog is not cancelable,
	 * only its two buttons close it.
	 */
	private void alertdialog(final String mobileno) {
		AlertDialog.Builder alertinfo = new AlertDialog.Builder(context);
		alertinfo.setTitle(context.getResources().getString(R.string.cm));
		alertinfo.setMessage(context.getResources().getString(R.string.callcustomer));//callcustomer
		alertinfo.setCancelable(false);
		alertinfo.setPositiveButton(context.getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				// ACTION_CALL places the call directly, so the app needs the CALL_PHONE
				// permission. Without it the number is opened in the dialer.
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + mobileno));
				try {
					context.startActivity(intent);
				} catch (SecurityException e) {
					intent.setAction(Intent.ACTION_DIAL);
					context.startActivity(intent);
				}
				dialog.cancel();
			}
		});
		
		alertinfo.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog alert = alertinfo.create();
		alert.show();
		// The message view is looked up after show(), once the dialog's content exists, and is
		// restyled to 15 scaled pixels in bold italic.
		TextView textView = (TextView) alert.findViewById(android.R.id.message);
		textView.setTextSize(15);
		textView.setTypeface(null, Typeface.BOLD_ITALIC);
	}
	
	/**
	 * Shows a full text under the given title with a single button, labelled with the cancel
	 * resource, that closes the dialog. The message is styled the same way as in the call dialog.
	 */
	private void alertRemarks(final String head,final String message) {
		AlertDialog.Builder alertinfo = new AlertDialog.Builder(context);
		alertinfo.setTitle(head);
		alertinfo.setMessage(message);
		alertinfo.setCancelable(false);
		alertinfo.setPositiveButton(context.getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.cancel();
			}
		});
		AlertDialog alert = alertinfo.create();
		alert.show();
		TextView textView = (TextView) alert.findViewById(android.R.id.message);
		textView.setTextSize(15);
		textView.setTypeface(null, Typeface.BOLD_ITALIC);
	}
}
