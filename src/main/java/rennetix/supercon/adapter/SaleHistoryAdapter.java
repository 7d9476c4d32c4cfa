/*
 * Lists sales history as a mix of date section headers and sale rows, both built from string maps.
 * Each map's "header" value picks the layout: "0" gives a header row showing date, invoice count
 * and net total, and any other value gives a row with customer, invoice number, deposit status and
 * price. Rows are inflated fresh on every call rather than recycled.
 */
package rennetix.supercon.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennetix.supercon.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("InflateParams")
public class SaleHistoryAdapter extends BaseAdapter {

	private Context context;
	/**
	 * One map per list row, and the position in this list is the adapter position. Every map must
	 * hold a "header" key, or getView fails.
	 */
	private ArrayList<HashMap<String, String>> temphashmap = new ArrayList<HashMap<String, String>>();
	private String classname = "";
	LayoutInflater mInflater;

	public SaleHistoryAdapter(Context context,ArrayList<HashMap<String, String>> temphashmap, String classname) {
		this.context = context;
		this.temphashmap = temphashmap;
		this.classname = classname;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

	/**
	 * convertView is ignored, so each call inflates a new row in the layout its map asks for.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		View row = null;

		// A "header" value of "0" marks a section header, not a sale.
		if (temphashmap.get(position).get("header").equals("0")) {

			row = mInflater.inflate(R.layout.salesection_header, null);

			// Section headers are made non-clickable so only sale rows react to taps.
			row.setClickable(false);
			TextView headername = (TextView) row.findViewById(R.id.section_header);
			TextView recordcount = (TextView) row.findViewById(R.id.recordcount);
			TextView total = (TextView) row.findViewById(R.id.total);

			headername.setText(temphashmap.get(position).get("date"));
			// The count is followed by the invoice label, so a count of "3" is shown as the count,
			// a space, then that label.
			recordcount.setText(temphashmap.get(position).get("recordcount")+" "+context.getResources().getString(R.string.invoice));
			total.setText(context.getResources().getString(R.string.netamount)+" "+temphashmap.get(position).get("total"));

		} else {
			row = mInflater.inflate(R.layout.saleshistory, parent, false);
			
			TextView customername = (TextView) row.findViewById(R.id.customername);
			TextView custid = (TextView) row.findViewById(R.id.custid);
			TextView invoiceno = (TextView) row.findViewById(R.id.invoiceno);
			TextView amount = (TextView) row.findViewById(R.id.amount);
			TextView depstatus = (TextView) row.findViewById(R.id.depstatus);

			customername.setText(temphashmap.get(position).get("customername"));
			custid.setText(temphashmap.get(position).get("customerid"));
			// The literal text "null" shows the empty string resource. Any other value is parsed
			// as a double and cut to an int, so "1234.0" shows as "1234".
			invoiceno.setText(temphashmap.get(position).get("invoiceno").equals("null")?row.getResources().getString(R.string.empty):String.valueOf( (int) Double.parseDouble(temphashmap.get(position).get("invoiceno"))));
			amount.setText(temphashmap.get(position).get("odbno"));
			
			if(temphashmap.get(position).get("dstatus").equals("null")){
				depstatus.setText(row.getResources().getString(R.string.empty));
			}
			else{
				// Only the exact value "No" is red, and every other non-"null" status is green.
				depstatus.setTextColor(	temphashmap.get(position).get("dstatus").equals("No")?Color.RED:Color.GREEN	);
				depstatus.setText(temphashmap.get(position).get("dstatus"));
			}
			// Price is parsed and printed back as a double, so "250" shows as "250.0". A
			// non-numeric value throws NumberFormatException.
			amount.setText(temphashmap.get(position).get("price").equals("null")?row.getResources().getString(R.string.empty):String.valueOf(Double.parseDouble(temphashmap.get(position).get("price"))));
		}

		return row;
	}
}
