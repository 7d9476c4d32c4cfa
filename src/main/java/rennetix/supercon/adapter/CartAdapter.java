/*
 * List adapter that shows one read-only cart line for each map in the list it is given. It fills
 * each row's text fields from fixed keys and hides the row's delete checkbox. Rows are recycled
 * through convertView, so every field is set again on each bind.
 */
package rennetix.supercon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rennetix.supercon.ProductSale;
import com.rennetix.supercon.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CartAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> temphashmap = new ArrayList<HashMap<String, String>>();
	private Context context;

	public CartAdapter(Context context,
			ArrayList<HashMap<String, String>> temphashmap) {
		this.context = context;
		this.temphashmap = temphashmap;
	}

	public int getCount() {
		return temphashmap.size();
	}

	/**
	 * Returns the position, not the row's map, so callers must index the list themselves.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			LayoutInflater li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.invoiceitems, parent, false);
		}

		TextView itemname = (TextView) convertView
				.findViewById(R.id.itemname);

				CheckBox deleteitems=(CheckBox)convertView.findViewById(R.id.deleteitems);
				TextView price = (TextView) convertView
						.findViewById(R.id.price);
				TextView qty = (TextView) convertView
						.findViewById(R.id.qty);
				TextView discount = (TextView) convertView
						.findViewById(R.id.discount);
				TextView vat_rate = (TextView) convertView
						.findViewById(R.id.vat_rate);
				TextView extvalue = (TextView) convertView
						.findViewById(R.id.extvalue);

		itemname.setText(temphashmap.get(position).get("desc1"));
		price.setText(temphashmap.get(position).get("price"));
		qty.setText(temphashmap.get(position).get("sqty"));
		discount.setText(temphashmap.get(position).get("discount"));
		vat_rate.setText(temphashmap.get(position).get("vat_rate"));

		// When the static ProductSale.vat_e flag is set, the VAT column reads "0" for every row,
		// overriding the value just set from "vat_rate".
		if(ProductSale.vat_e) {
			vat_rate.setText("0");
		}
		extvalue.setText(temphashmap.get(position).get("total"));

		// INVISIBLE rather than GONE, so the checkbox still takes up its space in the row layout.
		deleteitems.setVisibility(View.INVISIBLE);

		return convertView;

	}

}
