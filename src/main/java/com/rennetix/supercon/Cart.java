/*
 * Shows the sale cart held in ProductSale's static collections, lets the user change or remove
 * each line and enter payment amounts, and posts the finished order to a server. Line discount and
 * VAT figures are computed with one shared NumberFormat, which both formats the displayed amounts
 * and parses them back. calculateAmount writes the net amount and enablePrintButton writes the
 * payment sum, and the print button is enabled only when those two formatted strings match.
 * Submitting checks the SIM and the automatic-time setting, builds the order JSON with createJson,
 * and posts it on an AsyncTask. When that task finishes it clears the cart and sets
 * ProductSale.callServer, and the print handler then refuses a second submit.
 */
package com.rennetix.supercon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import mad.rr.encode.EncodeClass;

import rennetix.supercon.adapter.CartAdapter;
import rennetix.supercon.common.CommonL;

import mhd.rr.xmlparser.Common;
import mhd.rr.xmlparser.Deprycate;
import mhd.rr.xmlparser.XMLParser;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity keeps little state of its own: cart lines, stock rows and payment rows live in
 * ProductSale fields, and the handlers below change those fields directly.
 */
@SuppressLint("ClickableViewAccessibility")
public class Cart extends Activity {

	/**
	 * List of cart lines; setListviewheight grows it to the full height of its rows.
	 */
	ListView lv;
	/**
	 * Summary labels that calculateAmount fills in; the text of netamount, including its " SAR"
	 * suffix, is the value the print check compares against.
	 */
	TextView total_before_discount, totalprice, discountprice, vat_total,
			netamount;
	/**
	 * Adapter over ProductSale.selecteditems; handlers change that list and then call
	 * notifyDataSetChanged on this adapter.
	 */
	CartAdapter cartadapter;
	/**
	 * print submits the order and is enabled only when paid equals net; tp opens the payment
	 * dialog, and its label shows the current payment sum.
	 */
	Button print, tp;
	/**
	 * Shows the grand total; it is given no click action.
	 */
	Button finalAmount;
	ImageView logo;
	String PrinterID;

	/**
	 * Set by getTotalHeightofListView and read afterwards by setListviewheight for the row count.
	 */
	ListAdapter mAdapter;

	/**
	 * Spinner created by Progress before the upload and dismissed in onPostExecute.
	 */
	ProgressDialog progress;
	/**
	 * English locale, so grouping uses commas and the decimal separator is a dot; every amount
	 * string in the cart is written and read through this instance.
	 */
	NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
	ArrayAdapter<String> adapter;
	/**
	 * VAT rate of the product most recently opened in addProductDetails; the dialog's watchers and
	 * its Add handler read this field rather than the product map.
	 */
	double vat_rate_ = 0;
	/**
	 * totalpayment holds the formatted payment sum from enablePrintButton and stays null until
	 * that method first runs.
	 */
	String imagefile = "", totalpayment;
	/**
	 * Text of the printer_profiles.JSON asset, loaded by readAssetFiles.
	 */
	private String jsonCmdAttribStr = null;
	private String base64LogoPng = null;
	/**
	 * Base64 text of the printlogo.jpg asset, loaded by readAssetFiles.
	 */
	private String base64LogoPng1 = null;
	/**
	 * Running sum that getTotalHeightofListView adds to; it must be reset to zero before each
	 * measurement.
	 */
	int totalHeight = 0;
	String MacAddr;

	/**
	 * Wires the views and handlers, then runs setListviewheight, calculateAmount and
	 * enablePrintButton in that order. enablePrintButton compares against the netamount text, so
	 * calculateAmount must write that text first.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invoice);
		// With a minimum of 2 digits, 5 formats as "5.00"; with a maximum of 8, parsed values such
		// as 0.125 are not cut short when they are formatted again.
		nf.setMaximumFractionDigits(8);
		nf.setMinimumFractionDigits(2);

		lv = (ListView) findViewById(R.id.items);
		total_before_discount = (TextView) findViewById(R.id.total_before_discount);
		totalprice = (TextView) findViewById(R.id.totalprice);
		discountprice = (TextView) findViewById(R.id.discountprice);
		vat_total = (TextView) findViewById(R.id.vat_total);
		netamount = (TextView) findViewById(R.id.netamount);

		// Binds the adapter to the shared cart list that ProductSale fills.
		cartadapter = new CartAdapter(this, ProductSale.selecteditems);
		print = (Button) findViewById(R.id.print);
		// Stays disabled until enablePrintButton or calculateAmount finds that the payments equal
		// the net amount.
		print.setEnabled(false);
		finalAmount = (Button) findViewById(R.id.totalamount);
		finalAmount.setOnClickListener(null);
		tp = (Button) findViewById(R.id.payment);
		logo = (ImageView) findViewById(R.id.logo);

		lv.setAdapter(cartadapter);
		readAssetFiles();

		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes both the row map and its list position, so the Add and Remove handlers
				// can update or delete that same row.
				addProductDetails(ProductSale.selecteditems.get(position), position);
			}
		});

		print.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled at once so a second tap cannot start another upload; simstate
				// re-enables it on a failed check, and onPostExecute re-enables it when the task
				// ends.
				print.setEnabled(false);

				// Submission needs at least one cart line, at least one edited payment row, a
				// usable date from simstate, and no earlier completed upload.
				if (ProductSale.avoidduplicatedata.size() > 0) {

					if (ProductSale.avoidduplicatedata_pay.size() > 0) {

						String result = simstate();
						// simstate returns "0" when the SIM is not ready or automatic time is off,
						// and it has already shown an alert in that case.
						if (result != null && !result.equals("0")) {
							// onPostExecute sets callServer to true after an upload finishes, so
							// the same cart cannot be posted twice from this screen.
							if (!ProductSale.callServer) {
								new insertCartDetails(getApplicationContext()).execute(createJson(result));
							} else {
								alertDialog(getResources().getString(R.string.error), getResources().getString(R.string.dublicate));
							}
						}

					} else {
						alertDialog(getResources().getString(R.string.error), getResources().getString(R.string.pmp));
					}
				} else {
					alertDialog(getResources().getString(R.string.error), getResources().getString(R.string.pdmakesurecartlist));
				}

			}
		});

		tp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addPaymentDetails();

			}
		});

		// The list height depends on the adapter rows, so it is set after the adapter is attached.
		setListviewheight();
		calculateAmount();
		enablePrintButton();
	}

	/**
	 * Sets the ListView height to the summed height of its rows plus the dividers between them.
	 * For example, 3 rows of 60px with a 2px divider give 180 + 2 × 2 = 184px. It is called again
	 * after a row is removed.
	 */
	private void setListviewheight() {

		totalHeight = 0;
		// Fills totalHeight and mAdapter, and the next lines need both of them.
		getTotalHeightofListView(lv);

		ViewGroup.LayoutParams params = lv.getLayoutParams();
		params.height = totalHeight + (lv.getDividerHeight() * (mAdapter.getCount() - 1));
		lv.setLayoutParams(params);
		lv.requestLayout();
	}

	/**
	 * Measures each adapter row at its natural size and adds the result to the totalHeight field,
	 * logging the running total per row. It returns nothing; callers read totalHeight and mAdapter
	 * afterwards.
	 */
	public void getTotalHeightofListView(ListView listView) {

		mAdapter = listView.getAdapter();

		for (int i = 0; i < mAdapter.getCount(); i++) {
			View mView = mAdapter.getView(i, null, listView);

			// UNSPECIFIED in both directions lets each row report its full natural height with no
			// parent limit.
			mView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

			totalHeight += mView.getMeasuredHeight();
			Log.w("HEIGHT" + i, String.valueOf(totalHeight));
		}

	}

	/**
	 * Opens an editor dialog for one cart line. It shows price, quantity, discount percent,
	 * discount amount, VAT and total, and recomputes them as the user types. Add writes the
	 * changes into ProductSale.items at the row's "ipos" index and then copies that row into
	 * selecteditems at position. Remove deletes the line from the cart. Any exception while
	 * building the dialog is printed and no dialog appears.
	 */
	private void addProductDetails(final HashMap<String, String> productinfo, final int position) {
		try {
			final TextView vat_rate, vat_amount, amount, discountper;
			final EditText qty, discount;
			final TextView price;

			LayoutInflater li;
			final android.app.AlertDialog alertdialog;
			ContextThemeWrapper ctw = new ContextThemeWrapper(Cart.this, android.R.style.Theme_DeviceDefault);

			li = LayoutInflater.from(getApplicationContext());
			// Inflated with no parent because the AlertDialog owns the view.
			final View layout = li.inflate(R.layout.productsale_remove, null);

			final ImageView close = (ImageView) layout.findViewById(R.id.close);

			final Button add = (Button) layout.findViewById(R.id.add);
			final Button remove = (Button) layout.findViewById(R.id.remove);

			TextView itemid = (TextView) layout.findViewById(R.id.itemid);
			itemid.setText(productinfo.get("desc1"));

			TextView itemqty = (TextView) layout.findViewById(R.id.itemqty);
			itemqty.setText(getResources().getString(R.string.qtys) + " " + productinfo.get("qty"));

			price = (TextView) layout.findViewById(R.id.price);
			price.setText(productinfo.get("price"));

			qty = (EditText) layout.findViewById(R.id.qty);
			// Puts the cursor after the existing quantity so typing appends to it.
			qty.setText(productinfo.get("sqty"));
			Editable editable = qty.getText();
			int posi = editable.length();
			qty.setSelection(posi);

			discount = (EditText) layout.findViewById(R.id.discount);
			discount.setText(productinfo.get("discount"));

			discountper = (TextView) layout.findViewById(R.id.discountamount);
			discountper.setText(productinfo.get("discamt"));

			vat_rate = (TextView) layout.findViewById(R.id.vat_rate);
			vat_amount = (TextView) layout.findViewById(R.id.vat_amount);
			amount = (TextView) layout.findViewById(R.id.amount);

			double item_price = 0f, calculatepercentage = 0f;
			// Read with Double.parseDouble rather than nf, so "sqty" must be plain digits with no
			// grouping commas.
			double item_qty = Double.parseDouble(productinfo.get("sqty"));

			try {
				item_price = nf.parse(productinfo.get("price")).doubleValue();
				// Overwrites the shared vat_rate_ field with this product's rate, which the later
				// handlers in this dialog use.
				vat_rate_ = nf.parse(productinfo.get("vat_rate")).doubleValue();

				double percentage = nf.parse(productinfo.get("discount")).doubleValue();
				double total_percentage = item_price * item_qty;
				// Discount amount is percent of price × quantity: price 10, sqty 3 and discount 10
				// give 30 × 10 / 100 = 3.
				calculatepercentage = (total_percentage * percentage) / 100;
			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			discountper.setText(String.valueOf(CommonL.round(calculatepercentage, 2)));
			// For the example above with a rate of 15: base 30 − 3 = 27, VAT 4.05, total 31.05.
			double vat = calculateVAT(vat_rate_, item_price, item_qty, calculatepercentage);

			double total_private = (item_price * item_qty) - calculatepercentage;
			double total = CommonL.round(total_private + vat, 2);

			vat_rate.setText(String.valueOf(vat_rate_));

			// When ProductSale.vat_e is set, the rate is shown as 0; calculateVAT also returns 0
			// in that case.
			if (ProductSale.vat_e) {
				vat_rate.setText("0");
			}

			vat_amount.setText(String.valueOf(nf.format(vat)));
			amount.setText(String.valueOf(String.valueOf(nf.format(total))));

			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw);
			alertDialogBuilder.setCancelable(true);
			alertDialogBuilder.setView(layout);

			alertdialog = alertDialogBuilder.create();
			// Transparent window background so only the inflated layout's own background is
			// visible.
			alertdialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			alertdialog.show();

			add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String newqty = qty.getText().toString().replace(" ", "");
					String newprice = price.getText().toString().replace(" ", "");
					String newdiscount = discountper.getText().toString().replace(" ", "");

					// An empty or zero quantity falls to the final else branch and shows the
					// "quantity should be" alert.
					if (newqty.length() > 0 && Integer.parseInt(newqty) != 0) {
						// "qty" in ProductSale.items is the quantity available for the item;
						// asking for more than that is rejected and the dialog stays open.
						if (Integer.parseInt(ProductSale.items.get(Integer.parseInt(productinfo.get("ipos"))).get("qty")) < Integer.parseInt(newqty)) {
							alertDialog(getResources().getString(R.string.pderrorqty), getResources().getString(R.string.pdenterqtygreater));
							return;
						} else if (newqty.length() > 0 && Integer.parseInt(newqty) == 0) {
							alertDialog(getResources().getString(R.string.pderrorqty), getResources().getString(R.string.pdqtyshouldbe));
							return;
						} else if (newqty.length() != 0) {
							// Writes only when the quantity or the discount amount differ from the
							// row's stored values; otherwise the dialog just closes.
							if (!newqty.equals(productinfo.get("sqty")) || !newdiscount.equals(productinfo.get("discount"))) {

								ProductSale.items.get(Integer.parseInt(productinfo.get("ipos"))).put("sqty", newqty);
								ProductSale.items.get(Integer.parseInt(productinfo.get("ipos"))).put("selected", "0");

								String newdiscount_ = "0";
								// A discount amount showing "0.0", for example when
								// calculatePercentage refused the requested discount, stores the
								// percent as "0" instead of the typed value.
								if (discount.getText().toString().length() > 0 && !newdiscount.equals("0.0")) {
									newdiscount_ = discount.getText().toString().replace(" ", "");
								}

								try {
									// Reparsing through nf and Double.toString gives a form that
									// Double.parseDouble can read at the VAT call below.
									newdiscount = String.valueOf(nf.parse(newdiscount).doubleValue());
								} catch (ParseException e) {
									e.printStackTrace();
								}

								ProductSale.items.get(Integer.parseInt(productinfo.get("ipos"))).put("discount", newdiscount_);
								ProductSale.items.get(Integer.parseInt(productinfo.get("ipos"))).put("discamt", newdiscount);

								Number var_price = null;
								try {
									var_price = (Number) nf.parse(newprice);
								} catch (ParseException e) {
									e.printStackTrace();
								}

								double var_price_ = var_price.doubleValue();
								// Stored "total" is gross price × quantity before discount;
								// calculateAmount subtracts "discamt" from it.
								double total = var_price_ * Double.parseDouble(newqty);

								ProductSale.items.get(Integer.parseInt(productinfo.get("ipos"))).put("total", String.valueOf(nf.format(total)));

								double vat_amt = 0;
								// A rate of zero skips calculateVAT and stores a VAT amount of
								// "0.00".
								if (vat_rate_ > 0) {
									vat_amt = calculateVAT(vat_rate_, var_price_, Double.parseDouble(newqty), Double.parseDouble(newdiscount));
								}

								ProductSale.items.get(Integer.parseInt(productinfo.get("ipos"))).put("vat_amount", String.valueOf(nf.format(vat_amt)));
								// Copies every key of the items row into the cart row so the list
								// and the totals show the new values.
								ProductSale.selecteditems.get(position).putAll(ProductSale.items.get(Integer.parseInt(productinfo.get("ipos"))));
								cartadapter.notifyDataSetChanged();

								calculateAmount();
							} else {
								alertdialog.dismiss();
								return;
							}

							alertdialog.dismiss();

						}
					} else {
						alertDialog(getResources().getString(R.string.pderrorqty), getResources().getString(R.string.pdqtyshouldbe));
					}
					// Updates the cart badge with the number of entries in avoidduplicatedata.
					ProductSale.count.setText(String.valueOf(ProductSale.avoidduplicatedata.size()));
				}

			});

			remove.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// "ipos" is the product's index in ProductSale.items; the cart list itself is
					// updated by position.
					int ipos = Integer.parseInt(productinfo.get("ipos"));
					ProductSale.avoidduplicatedata.remove(ipos);
					ProductSale.selecteditems.remove(position);

					cartadapter.notifyDataSetChanged();

					// One row fewer changes the list height, so the height and the totals are
					// recomputed.
					setListviewheight();
					calculateAmount();
					ProductSale.count.setText(String.valueOf(ProductSale.avoidduplicatedata.size()));

					// Once the cart is empty, every recorded payment amount is reset to "0" and
					// the record set is cleared, so the next cart starts with no payments.
					if (ProductSale.avoidduplicatedata.size() == 0) {
						Iterator itr = ProductSale.avoidduplicatedata_pay.iterator();
						while (itr.hasNext()) {
							int ii = (Integer) itr.next();
							ProductSale.paymenttype.get(ii).put("price", "0");
						}

						ProductSale.avoidduplicatedata_pay.clear();
						tp.setText(getResources().getString(R.string.payment) + " " + "0" + " SAR");

					}

					alertdialog.dismiss();
				}

			});

			close.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					alertdialog.dismiss();
				}
			});

			// Runs after each quantity edit. It asks calculatePercentage for the discount amount
			// the rules allow, then redraws the VAT and total fields. Non-numeric or empty text
			// makes Integer.parseInt throw; the catch below prints the error and the fields keep
			// their old values.
			TextWatcher textwatcher = new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					try {

						if (Integer.parseInt(s.toString()) == 0) {
							alertDialog(getResources().getString(R.string.pderrorqty),
									getResources().getString(R.string.pdqtyshouldbe));
							return;
						} else if (Integer
								.parseInt(ProductSale.items.get(Integer.parseInt(productinfo.get("ipos"))).get("qty")) >= Integer.parseInt(s
										.toString())) {
							// An empty discount field counts as 0 percent.
							String discount_val = "0";

							if (discount.getText().toString().length() != 0) {
								discount_val = discount.getText().toString();
							}

							// Returns an amount, not a percent, and may show its own alert when a
							// rule refuses the discount.
							double percentage = calculatePercentage(productinfo, Integer.parseInt(s.toString()), Double.parseDouble(discount_val));
							discountper.setText(String.valueOf(percentage));

							double qty_val = 0d;
							if (s.length() != 0) {
								qty_val = Double.parseDouble(s.toString());
							}

							Number var_price = null;
							try {
								var_price = (Number) nf.parse(price.getText().toString());
							} catch (ParseException e) {
								e.printStackTrace();
							}

							double var_price_ = var_price.doubleValue();

							// Net of discount, for example 3 × 10 − 3 = 27, before VAT is added on
							// the next lines.
							double total = CommonL.round((qty_val * var_price_) - percentage, 2);

							double ggst = calculateVAT(vat_rate_, var_price_, qty_val, percentage);

							vat_amount.setText(String.valueOf(nf.format(ggst)));
							amount.setText(String.valueOf(nf.format(total + ggst)));

							// Changing the text can reset the cursor, so it is moved back to the
							// end.
							Editable editable = qty.getText();
							int posi = editable.length();
							qty.setSelection(posi);
						} else {
							alertDialog(getResources().getString(R.string.pderrorqty),
									getResources().getString(R.string.pdmakesureqty));
						}

					} catch (Exception e) {
						System.out.println(e);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}
			};
			qty.addTextChangedListener(textwatcher);

			// Same recalculation as the quantity watcher, triggered by edits to the discount
			// percent and reading the quantity from its field.
			discount.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					try {
						if (Integer.parseInt(qty.getText().toString()) == 0) {
							alertDialog(getResources().getString(R.string.pderrorqty),
									getResources().getString(R.string.pdqtyshouldbe));
							return;
						} else if (Integer
								.parseInt(ProductSale.items.get(Integer.parseInt(productinfo.get("ipos"))).get("qty")) >= Integer.parseInt(qty
										.getText().toString())) {

							String discount_val = "0";
							if (s.toString().length() != 0) {
								discount_val = s.toString();
							}

							double percentage = calculatePercentage(productinfo, Integer.parseInt(qty.getText().toString()),
									Double.parseDouble(discount_val));
							discountper.setText(String.valueOf(percentage));

							double qty_val = 0d;
							if (qty.getText().length() != 0) {
								qty_val = Double.parseDouble(qty.getText().toString());
							}

							Number var_price = null;
							try {
								var_price = (Number) nf.parse(price.getText().toString());
							} catch (ParseException e) {
								e.printStackTrace();
							}

							double var_price_ = var_price.doubleValue();

							double total = CommonL.round((qty_val * var_price_) - percentage, 2);

							double ggst = calculateVAT(vat_rate_, var_price_, qty_val, percentage);

							vat_amount.setText(String.valueOf(nf.format(ggst)));
							amount.setText(String.valueOf(nf.format(total + ggst)));

							Editable editable = qty.getText();
							int posi = editable.length();
							qty.setSelection(posi);

						} else {
							alertDialog(getResources().getString(R.string.pderrorqty),
									getResources().getString(R.string.pdmakesureqty));
						}

					} catch (Exception e) {
						System.out.println(e);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}
			});

		} catch (Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * Builds a dialog with one label and one numeric field per ProductSale.paymenttype entry,
	 * prefilled with each entry's "price". Any edit records that row's index in
	 * avoidduplicatedata_pay. Add writes back only the recorded rows and then re-runs
	 * enablePrintButton. Cancel closes the dialog without writing anything back.
	 */
	private void addPaymentDetails() {

		try {
			final EditText[] edittextpay;
			final android.app.AlertDialog alertdialog;
			Button add, cancel;
			ContextThemeWrapper ctw = new ContextThemeWrapper(Cart.this, android.R.style.Theme_DeviceDefault);
			LayoutInflater li = LayoutInflater.from(getApplicationContext());
			final View layout = li.inflate(R.layout.invoice_, null);

			TextView itemqty = (TextView) layout.findViewById(R.id.totalpayment);
			itemqty.setText(getResources().getString(R.string.netamount) + " " + netamount.getText().toString());

			add = (Button) layout.findViewById(R.id.add);
			cancel = (Button) layout.findViewById(R.id.cancel);
			TableLayout invoice_layout = (TableLayout) layout.findViewById(R.id.items);

			TextView[] tv = new TextView[ProductSale.paymenttype.size()];
			edittextpay = new EditText[ProductSale.paymenttype.size()];
			LayoutParams param;
			float d = getResources().getDisplayMetrics().density;
			// 15dp converted to pixels using the screen density.
			int margin = (int) (d * 15);
			for (int i = 0; i < ProductSale.paymenttype.size(); i++) {

				final int position = i;

				param = new LayoutParams(LayoutParams.MATCH_PARENT, margin);
				param.weight = 1.0f;

				LinearLayout ll = new LinearLayout(getApplicationContext());
				ll.setOrientation(LinearLayout.HORIZONTAL);
				LayoutParams lparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				lparams.weight = 0.5f;
				tv[i] = new TextView(getApplicationContext());
				tv[i].setText(ProductSale.paymenttype.get(i).get("type"));
				tv[i].setTextColor(getResources().getColor(android.R.color.black));
				tv[i].setGravity(Gravity.CENTER_VERTICAL);
				tv[i].setLayoutParams(lparams);

				edittextpay[i] = new EditText(getApplicationContext());
				edittextpay[i].setText(ProductSale.paymenttype.get(i).get("price"));
				edittextpay[i].setLayoutParams(lparams);
				edittextpay[i].setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				edittextpay[i].setTextColor(getResources().getColor(android.R.color.black));

				// Only the first field gets its cursor moved to the end of its text.
				if (i == 0) {
					Editable editable = edittextpay[i].getText();
					int pos = editable.length();
					edittextpay[i].setSelection(pos);
				}

				edittextpay[i].addTextChangedListener(new TextWatcher() {

					@Override
					public void afterTextChanged(Editable s) {
						// Recording the index is what makes Add save this row and what makes
						// createJson send it as a payment.
						ProductSale.avoidduplicatedata_pay.add(position);
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}
				});

				ll.addView(tv[i]);
				ll.addView(edittextpay[i]);
				invoice_layout.addView(ll);
			}

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw);
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.setView(layout);

			alertdialog = alertDialogBuilder.create();
			alertdialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			alertdialog.show();

			// The window size is applied after show(): 95% of the screen width and 50% of its
			// height, with the background dimmed by half.
			WindowManager.LayoutParams wmlp = alertdialog.getWindow().getAttributes();
			DisplayMetrics dm = getResources().getDisplayMetrics();

			int h = (int) (dm.heightPixels * 0.50);
			try {
				wmlp.height = h;
				int w = (int) (dm.widthPixels * 0.95);
				wmlp.width = w;
				wmlp.alpha = 1.0f;
				wmlp.dimAmount = 0.5f;
				alertdialog.getWindow().setAttributes(wmlp);

				add.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// Rows that were never edited keep their stored "price" unchanged.
						Iterator itr = ProductSale.avoidduplicatedata_pay.iterator();
						while (itr.hasNext()) {
							int i = (Integer) itr.next();

							// A blank edited row is stored as "0".
							if (edittextpay[i].getText().toString().replace(" ", "").length() == 0) {
								ProductSale.paymenttype.get(i).put("price", "0");
							} else {
								// Spaces and commas are stripped before parsing, so "1,250.5"
								// becomes 1250.5 and is stored as "1,250.50". Text that still is
								// not a number throws here, and the outer catch prints it.
								double price = Double.parseDouble(edittextpay[i].getText().toString().replace(" ", "").replace(",", ""));
								ProductSale.paymenttype.get(i).put("price", String.valueOf(nf.format(price)));
							}
						}

						// Recomputes the payment sum so the print button reflects the new amounts.
						enablePrintButton();
						alertdialog.cancel();
					}
				});

				cancel.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						alertdialog.cancel();
					}
				});

			} catch (Exception e) {
				System.out.println(e);
			}
		} catch (Exception e) {
			System.out.println(e);
		}

	}

	/**
	 * Sums the "price" of every payment type, not only the edited ones, skipping any that fail to
	 * parse. It rounds the sum to 2 places, shows it on the payment button, stores it in
	 * totalpayment, and enables print only if the netamount text equals that sum plus " SAR".
	 */
	protected void enablePrintButton() {
		double amt = 0;
		int l = ProductSale.paymenttype.size();
		for (int i = 0; i < l; i++) {
			try {
				amt = amt + nf.parse(ProductSale.paymenttype.get(i).get("price")).doubleValue();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		amt = CommonL.round(amt, 2);

		tp.setText(getResources().getString(R.string.payment) + " " + nf.format(amt) + " SAR");
		totalpayment = String.valueOf(nf.format(amt));

		String total = netamount.getText().toString();

		// String match: a net of 115 shows "115.00 SAR", and payments of 100 + 15 give "115.00",
		// so print is enabled; a payment sum of 114.99 leaves it disabled.
		if (netamount.getText().toString().equals(totalpayment + " SAR")) {
			print.setEnabled(true);
		} else {
			print.setEnabled(false);
		}

	}

	/**
	 * Modal message with a single OK button that only closes it.
	 */
	private void alertDialog(String title, String message) {
		android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(Cart.this);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("Ok", null);
		alertDialog.show();
	}

	/**
	 * Shows a message whose OK button settles the cart into stock and resets it. Each cart item's
	 * available "qty" is reduced by its selected quantity, and the item goes back to quantity 1,
	 * selected, with no discount and total equal to price. Every payment is set to zero, each
	 * affected list adapter is refreshed once, all cart collections are cleared, and the activity
	 * finishes.
	 */
	private void alertDialogRefresh(String title, String message) {
		android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(Cart.this);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				Set<Integer> set = new HashSet<Integer>();

				Iterator itr = ProductSale.avoidduplicatedata.iterator();
				while (itr.hasNext()) {
					int i = (Integer) itr.next();
					// For example, qty 10 with sqty 3 leaves 7 available.
					int temp = Integer.parseInt(ProductSale.items.get(i).get("qty"))
							- Integer.parseInt(ProductSale.items.get(i).get("sqty"));
					ProductSale.items.get(i).put("qty", String.valueOf(temp));
					ProductSale.items.get(i).put("sqty", "1");
					ProductSale.items.get(i).put("selected", "1");
					ProductSale.items.get(i).put("discount", "0");
					ProductSale.items.get(i).put("discamt", "0");
					ProductSale.items.get(i).put("total", ProductSale.items.get(i).get("price"));
					// A set is used so that an adapter shared by several items is notified once.
					set.add(Integer.parseInt(ProductSale.items.get(i).get("adpater")));
				}

				itr = ProductSale.avoidduplicatedata_pay.iterator();
				while (itr.hasNext()) {
					int i = (Integer) itr.next();
					ProductSale.paymenttype.get(i).put("price", "0");
				}

				Iterator itr1 = set.iterator();
				while (itr1.hasNext()) {
					int i = (Integer) itr1.next();
					ProductSale.arrayadapter[i].notifyDataSetChanged();
				}

				ProductSale.count.setText("0");
				ProductSale.selecteditems.clear();
				ProductSale.avoidduplicatedata.clear();
				ProductSale.avoidduplicatedata_pay.clear();
				Cart.this.finish();
				dialog.cancel();
			}
		});
		alertDialog.show();
	}

	/**
	 * Totals the cart rows: gross from "total", discount from "discamt", VAT from "vat_amount",
	 * and the net of each line as its gross minus its discount. It writes the labels and the net
	 * amount with " SAR", then repeats the print check. If a row fails to parse partway, the sums
	 * already added for that row stay in place.
	 */
	private void calculateAmount() {

		double disc = 0;
		double totalprice_ = 0;
		double vat_total_ = 0;
		double total_before_discount_ = 0;

		for (int i = 0; i < ProductSale.selecteditems.size(); i++) {

			Number var_price = null;
			try {

				var_price = (Number) nf.parse(ProductSale.selecteditems.get(i).get("total"));
				total_before_discount_ = total_before_discount_ + var_price.doubleValue();

				Number perce = (Number) nf.parse(ProductSale.selecteditems.get(i).get("discamt"));
				disc = disc + perce.doubleValue();

				Number perce_ = (Number) nf.parse(ProductSale.selecteditems.get(i).get("vat_amount"));
				vat_total_ = vat_total_ + perce_.doubleValue();

				// Each line's net is rounded before it is added, so the total price is a sum of
				// rounded lines.
				double temp_ = var_price.doubleValue() - perce.doubleValue();
				totalprice_ = totalprice_ + CommonL.round(temp_, 2);

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		total_before_discount.setText(String.valueOf(nf.format(CommonL.round(total_before_discount_, 2))));
		discountprice.setText(String.valueOf(nf.format(CommonL.round(disc, 2))));
		totalprice.setText(String.valueOf(nf.format(CommonL.round(totalprice_, 2))));
		vat_total.setText(String.valueOf(nf.format(CommonL.round(vat_total_, 2))));

		// Example with two rows (30 gross, 3 discount, 4.05 VAT) and (20, 0, 3): gross 50,
		// discount 3, price 47, VAT 7.05, net "54.05 SAR".
		netamount.setText(nf.format(CommonL.round(totalprice_ + vat_total_, 2)) + " SAR");
		finalAmount.setText(getResources().getString(R.string.total) + "  " + nf.format(CommonL.round(totalprice_ + vat_total_, 2)) + " SAR");

		// Before enablePrintButton first runs, totalpayment is null and the comparison text is
		// "null SAR", so print stays disabled.
		if (netamount.getText().toString().equals(totalpayment + " SAR")) {
			print.setEnabled(true);
		} else {
			print.setEnabled(false);
		}
	}

	/**
	 * Returns VAT on the discounted line amount: rate × (quantity × price − discount) / 100. For
	 * example, 15 × (3 × 10 − 3) / 100 = 4.05. It returns 0 when VAT is switched off through
	 * ProductSale.vat_e or when the rate is zero.
	 */
	private double calculateVAT(double vat_rate, double price, double quantity, double calculatepercentage) {
		if (ProductSale.vat_e || vat_rate == 0) {
			return 0;
		}

		double tax = 0;
		try {
			double total_private = (quantity * price) - calculatepercentage;
			// The raw product goes through String.valueOf and nf.parse before being passed to
			// CommonL.round with 2 places.
			Number var_tax = (Number) nf.parse(String.valueOf((vat_rate * total_private) / 100));
			tax = var_tax.doubleValue();
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		return CommonL.round(tax, 2);

	}

	/**
	 * Uploads the order JSON off the UI thread, maps the server reply to "sucess", "Error" or
	 * "issue", and updates the sale screen's shared fields when it finishes.
	 */
	private class insertCartDetails extends AsyncTask<String, Integer, String> {
		/**
		 * Second part of a successful reply's data, shown afterwards in ProductSale.transno.
		 */
		String taxno = "";

		public insertCartDetails(Context context) {
		}

		protected void onPreExecute() {
			super.onPreExecute();
			Progress();
		}

		/**
		 * The URL comes from Deprycate.function("MposSaveOrder"). The value from EncodeClass.hmac
		 * over that URL, the client id and the API key is passed with the UTF-8 body to
		 * XMLParser.getXmlFromUrl.
		 */
		protected String doInBackground(String... jsonparam) {

			String stringurl = (String) Deprycate.function("MposSaveOrder");

			String secret = EncodeClass.hmac(stringurl, Common.hashmap_userdetails.get("clientid"),
					Common.hashmap_userdetails.get("apikey"));

			String response = "", Where = "";
			XMLParser parser = new XMLParser();

			StringEntity entity = null;
			try {
				// If the entity cannot be built, the exception is swallowed and entity stays null.
				entity = new StringEntity(jsonparam[0], HTTP.UTF_8);
			} catch (Exception e) {
			}

			response = parser.getXmlFromUrl(stringurl, entity, secret);

			// null and the strings "TimeOut", "NoInternet", "ServerError" and "common" all map to
			// "issue"; in that case Common.title and Common.message are not set here, so the
			// dialog shows whatever they already hold.
			if (response == null) {
				Where = "issue";
			} else if (response.equals("TimeOut")) {
				Where = "issue";
			} else if (response.equals("NoInternet")) {
				Where = "issue";
			} else if (response.equals("ServerError")) {
				Where = "issue";
			} else if (response.equals("common")) {
				Where = "issue";
			} else {
				try {
					JSONObject objc = new JSONObject(response);
					// An error_code of 0 means success; any other code shows the server's "data"
					// text as the error.
					int check = (Integer) objc.get("error_code");

					if (check == 0) {
						Common.title = "";
						// On success, "data" is split at ';' and the second part at ':'. For
						// example, "Saved;No:42" gives the message "Saved" and taxno "42". If the
						// second part has no ':', taxno is "0".
						String tmp[] = ((String) objc.get("data")).split("\\;");
						if (tmp.length > 1) {
							String tmp1[] = tmp[1].split("\\:");
							if (tmp1.length > 1) {
								taxno = tmp1[1];
							} else {
								taxno = "0";
							}
						}
						Common.message = tmp[0];
						Where = "sucess";
					} else {
						Common.title = "";
						Common.message = (String) objc.get("data");
						Where = "Error";
					}
				} catch (Exception e) {
					Where = "Error";
				}
			}
			return Where;
		}

		/**
		 * Clears the sale screen and sets callServer whatever the result, then closes this screen
		 * with a toast on success or shows the error dialog. The print button ends enabled in
		 * every path, because the last statement re-enables it.
		 */
		@Override
		protected void onPostExecute(String result) {

			try {
				ProductSale.transnumber = 0;
				ProductSale.transno.setText(taxno);
				ProductSale.customerid.setText("");
				ProductSale.customername.setText("");
				ProductSale.selecteditems.clear();
				ProductSale.count.setText("0");
				// Read by the print handler to refuse a second upload.
				ProductSale.callServer = true;

				if (result.equals("sucess")) {
					// Returns to the sale screen on success; the toast uses this activity as its
					// context.
					onBackPressed();
					Toast.makeText(Cart.this, Common.message, Toast.LENGTH_SHORT).show();
				} else {
					alertDialog(Common.title, Common.message);
				}
				
				if (progress != null & progress.isShowing() == true) {
					progress.dismiss();
				}

				print.setEnabled(false);
			} catch (Exception e) {
				print.setEnabled(true);
				System.out.println(e);
			}
			print.setEnabled(true);
			super.onPostExecute(result);
		}

	}

	/**
	 * Non-cancelable spinner shown for the length of the upload; it is kept in the progress field
	 * so onPostExecute can dismiss it.
	 */
	private void Progress() {
		progress = new ProgressDialog(Cart.this);
		progress.setMessage(getResources().getString(R.string.urap));
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);
		progress.setCancelable(false);
		progress.show();
	}



	/**
	 * Loads two assets into memory: printer_profiles.JSON as text into jsonCmdAttribStr, and
	 * printlogo.jpg as Base64 text into base64LogoPng1. Any failure stops the loop, so a missing
	 * JSON file also leaves the logo unread.
	 */
	private void readAssetFiles() {
		/* Variable decleration */
		AssetManager assetManager = this.getAssets();
		InputStream ins = null;
		ByteArrayOutputStream baos = null;
		String jsonFileNM = "printer_profiles.JSON";
		String fileNameArray[] = { jsonFileNM, "printlogo.jpg" };

		/********** JSON File read section Start here *********/
		try {
			/* Reading all files from assets folder */
			for (int fileIndx = 0, bufSZ = 8000; fileIndx < fileNameArray.length; fileIndx++, bufSZ = 2500) {
				// The loop starts with an 8000-byte output buffer for the JSON file and uses 2500
				// bytes for the files after it; each buffer grows as needed.
				ins = assetManager.open(fileNameArray[fileIndx]);

				baos = new ByteArrayOutputStream(bufSZ);
				int i;
				byte[] buffer = new byte[1024];
				// Copies in 1024-byte chunks until read returns no more bytes.
				while ((i = ins.read(buffer)) > 0) {
					baos.write(buffer, 0, i);
				}
				ins.close();
				baos.flush();
				baos.close();

				// The index decides the destination: 0 is the profile text and 1 is the logo
				// bytes.
				switch (fileIndx) {
				case 0:
					jsonCmdAttribStr = baos.toString();
					break;

				case 1:
					byte[] bitMapData = baos.toByteArray();
					base64LogoPng1 = Base64.encodeToString(bitMapData, Base64.DEFAULT);
				default:
					break;
				}
			} /* for(...) end */
		} catch (Exception e) {
			System.out.println();
		} finally {
			// Closes whichever stream the loop left open when it stopped early; close errors are
			// ignored.
			try {
				if (ins != null)
					ins.close();
				ins = null;
				if (baos != null)
					baos.close();
				baos = null;
			} catch (IOException e) { /* Ignore IO Exception */
			}
		}
		/********** JSON File read section End Here *********/
	}

	/**
	 * Deletes the file at the path in imagefile; any exception is printed.
	 */
	private void deletefile() {
		try {
			File filedelete = new File(imagefile);
			filedelete.delete();
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * Builds the order body {"flag":0,"data":{"Order_Details":{...}}}. The header fields come from
	 * the transaction number, the selected customer and the user details. "MSOH_DETAILS_LN" has
	 * one object per index in avoidduplicatedata, and "MSOH_PAYMENT" has one object per index in
	 * avoidduplicatedata_pay. On a JSONException the error is printed, and whatever was added
	 * before it is returned.
	 */
	private String createJson(String dateparm) {

		JSONObject ProductInfo = new JSONObject();
		try {
			ProductInfo.put("flag", 0);
			JSONObject ProductInfo_data = new JSONObject();
			JSONObject Order_Details = new JSONObject();

			Order_Details.put("MSOH_TRANS_NO", ProductSale.transnumber);
			Order_Details.put("MSOH_VAT_ID", "");
			Order_Details.put("MSOH_TAX_CODE", ProductSale.selectedcust.get("TAX_CODE"));
			Order_Details.put("MSOH_CUSTOMER", ProductSale.selectedcust.get("custid"));
			Order_Details.put("MSOH_EMPLOYEE", Common.hashmap_userdetails.get("userid"));
			Order_Details.put("MSOH_TYPE", "C");
			Order_Details.put("MSOH_TERM", "00");
			Order_Details.put("MSOH_CRE_BY", Common.hashmap_userdetails.get("userid"));
			Order_Details.put("MSOH_BUS_UNIT", Common.hashmap_userdetails.get("sunit"));
			// Device text is the accounts string and the device information from CommonL, joined
			// by " * ".
			Order_Details.put("DEVICE_INFO", CommonL.getAccounts(Cart.this) + " * " + CommonL.deviceinformation(Cart.this));

			JSONObject[] OrderObjects = null;
			JSONArray mainarray = new JSONArray();
			int i = 0;
			Iterator itr = ProductSale.avoidduplicatedata.iterator();
			// The array is sized from the set, and i fills it in iteration order.
			OrderObjects = new JSONObject[ProductSale.avoidduplicatedata.size()];
			while (itr.hasNext()) {
				int temp = (Integer) itr.next();
				OrderObjects[i] = new JSONObject();

				// Grouping commas added by nf are stripped, so "1,234.50" is sent as "1234.50".
				String tax = String.valueOf(ProductSale.items.get(temp).get("vat_amount").replaceAll(",", ""));
				OrderObjects[i].put("MSOL_TAX_CODE", ProductSale.items.get(temp).get("vat_code"));
				OrderObjects[i].put("MSOL_TAX_RATE", ProductSale.items.get(temp).get("vat_rate"));
				OrderObjects[i].put("MSOL_TAX_AMT", tax);

				// With VAT switched off, the customer's tax code replaces the item's, and the rate
				// and amount are sent as "0".
				if (ProductSale.vat_e) {
					OrderObjects[i].put("MSOL_TAX_CODE", ProductSale.selectedcust.get("TAX_CODE"));
					OrderObjects[i].put("MSOL_TAX_RATE", "0");
					OrderObjects[i].put("MSOL_TAX_AMT", "0");
				}

				OrderObjects[i].put("MSOL_BAR_CODE", "");
				OrderObjects[i].put("MSOL_ITEM", ProductSale.items.get(temp).get("item"));
				OrderObjects[i].put("MSOL_ITEM_REV", ProductSale.items.get(temp).get("itemrev"));
				OrderObjects[i].put("MSOL_UOM", "");
				OrderObjects[i].put("MSOL_UOM_STOCK", "");
				OrderObjects[i].put("MSOL_CONV_FACTOR", 0);
				OrderObjects[i].put("MSOL_QTY", ProductSale.items.get(temp).get("sqty"));
				String cost = String.valueOf(ProductSale.items.get(temp).get("cost").replaceAll(",", ""));
				OrderObjects[i].put("MSOL_COST", cost);
				String price = String.valueOf(ProductSale.items.get(temp).get("price").replaceAll(",", ""));
				OrderObjects[i].put("MSOL_PRICE", price);

				// MSOL_DISC_PCT holds the discount percent, and MSOL_DISC_AMT is sent as "0".
				OrderObjects[i].put("MSOL_DISC_PCT", ProductSale.items.get(temp).get("discount"));
				OrderObjects[i].put("MSOL_DISC_AMT", "0");
				OrderObjects[i].put("MSOL_CRE_BY", Common.hashmap_userdetails.get("userid"));
				mainarray.put(OrderObjects[i]);
				i = i + 1;
			}

			Order_Details.put("MSOH_DETAILS_LN", mainarray);

			JSONObject[] MSOH_PAYMENT = null;
			JSONArray maininfoarray = new JSONArray();

			i = 0;
			Iterator itr1 = ProductSale.avoidduplicatedata_pay.iterator();
			// Every recorded payment row is sent, including rows whose amount is "0".
			MSOH_PAYMENT = new JSONObject[ProductSale.avoidduplicatedata_pay.size()];
			while (itr1.hasNext()) {
				int temp = (Integer) itr1.next();
				MSOH_PAYMENT[i] = new JSONObject();

				MSOH_PAYMENT[i].put("MSOP_PAY", ProductSale.paymenttype.get(temp).get("type"));
				Number price = null;
				try {
					// The stored amount "1,250.50" is sent as "1250.5". If it does not parse,
					// MSOP_AMOUNT is left out of that payment object.
					price = (Number) nf.parse(ProductSale.paymenttype.get(temp).get("price"));
					MSOH_PAYMENT[i].put("MSOP_AMOUNT", String.valueOf(price.doubleValue()));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				MSOH_PAYMENT[i].put("MPOS_CRE_BY", Common.hashmap_userdetails.get("userid"));
				maininfoarray.put(MSOH_PAYMENT[i]);

				i++;
			}

			Order_Details.put("MSOH_PAYMENT", maininfoarray);
			ProductInfo_data.put("Order_Details", Order_Details);

			ProductInfo.put("data", ProductInfo_data);
			System.out.println("");

		} catch (JSONException e) {
			System.out.print(e.toString());
			e.printStackTrace();
		}

		// Returned as compact JSON text for the upload task.
		return ProductInfo.toString();
	}

	/**
	 * Checks that the SIM is ready and that automatic time is on. It then returns the current time
	 * formatted as "MM/dd/yyyy HH:mm:ss", for example "03/07/2021 14:05:09". Otherwise it shows an
	 * alert, re-enables print and returns "0", which the print handler treats as a failure.
	 */
	private String simstate() {
		String result_find_date = "";
		TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telMgr.getSimState();

		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);

		if (simState == TelephonyManager.SIM_STATE_READY) {

			int autoTimeStatus = 0;
			Date gregTimeDate = null;
			try {
				autoTimeStatus = Settings.System.getInt(getContentResolver(), android.provider.Settings.System.AUTO_TIME);

				// The setting value 1 means automatic time is on; any other value blocks
				// submission.
				if (autoTimeStatus != 1) {
					alertDialog(getResources().getString(R.string.dateproblem), getResources().getString(R.string.networkprovider));
					print.setEnabled(true);
					return "0";
				}

				gregTimeDate = new GregorianCalendar().getTime();

				SimpleDateFormat isoDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
				try {
					// Formatting and parsing again drops the milliseconds, which the pattern does
					// not hold.
					gregTimeDate = isoDateFormat.parse(isoDateFormat.format(gregTimeDate));
				} catch (ParseException e) {
					e.printStackTrace();
				}

			} catch (SettingNotFoundException e) {
				e.printStackTrace();
			}

			result_find_date = sdf.format(gregTimeDate);

		} else {

			alertDialog(getResources().getString(R.string.simproblem), getResources().getString(R.string.simstatus));

			result_find_date = "0";
			print.setEnabled(true);
		}

		return result_find_date;
	}

	/**
	 * Returns the discount amount, price × quantity × percent / 100, that the discount rules allow
	 * for this line, or 0 when no rule allows it. Customer-specific rules for the current customer
	 * id and item are checked first; item-wide rules are checked only if none matched. A matching
	 * rule allows the discount when its maximum is at least percent, its minimum quantity is at
	 * most quantity, and today falls in its from–to dates. The loops do not stop at the first
	 * match, so a later matching rule overwrites the result or the message.
	 */
	private double calculatePercentage(HashMap<String, String> productinfo, int quantity, double percent) {
		double result_ = 0;
		boolean exit = false;
		String message = "";

		for (int i = 0; i < ProductSale.discountpercentage_customer.size(); i++) {
			if (ProductSale.customerid.getText().toString().equals(ProductSale.discountpercentage_customer.get(i).get("custid"))
					&& productinfo.get("item").equals(ProductSale.discountpercentage_customer.get(i).get("item"))) {
				exit = true;

				// The rule's "discount" is the largest percent allowed; asking for more sets the
				// "maximum discount" message.
				if (Double.parseDouble(ProductSale.discountpercentage_customer.get(i).get("discount")) >= percent) {
					// The rule's "qty" is the smallest quantity for which the discount applies.
					if (Integer.parseInt(ProductSale.discountpercentage_customer.get(i).get("qty")) <= quantity) {

						SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
						Date todate = null;
						Date in_from = null;
						Date in_to = null;

						try {
							// Rule dates are "dd-MM-yyyy"; an unparsable date returns 0 straight
							// away with no alert.
							in_from = (Date) dateFormat.parse(ProductSale.discountpercentage_customer.get(i).get("from"));
							in_to = (Date) dateFormat.parse(ProductSale.discountpercentage_customer.get(i).get("to"));
						} catch (ParseException e) {
							e.printStackTrace();
							return 0;
						}

						// Returns today truncated to the day, or null when the SIM or time check
						// fails; null allows no discount.
						todate = simstate1();

						// The product of the two comparisons is non-negative when today is on or
						// between from and to, for example from 01-01, today 15-01, to 31-01 gives
						// (−1) × (−1) = 1.
						if (todate != null && in_from.compareTo(todate) * todate.compareTo(in_to) >= 0) {
							Number value_qty = null;
							double value_price_ = 0d, calculate_percentage_ = 0d;
							try {
								value_qty = (Number) nf.parse(productinfo.get("price"));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							value_price_ = value_qty.doubleValue();
							calculate_percentage_ = value_price_ * quantity;

							// Example: price 20, quantity 5 and percent 10 give 100 × 10 / 100 =
							// 10.
							result_ = (calculate_percentage_ * percent) / 100;
						}

					} else {
						message = getResources().getString(R.string.pddiscountapplicable) + " "
								+ getResources().getString(R.string.pdqtys);
					}
				} else {
					message = getResources().getString(R.string.pdmaximumdiscount);
				}
			}
		}

		// Item-wide rules apply only when no customer-specific rule matched the item.
		if (!exit) {
			for (int i = 0; i < ProductSale.discountpercentage_items.size(); i++) {
				if (productinfo.get("item").equals(ProductSale.discountpercentage_items.get(i).get("item"))) {
					exit = true;

					if (Double.parseDouble(ProductSale.discountpercentage_items.get(i).get("discount")) >= percent) {
						if (Integer.parseInt(ProductSale.discountpercentage_items.get(i).get("qty")) <= quantity) {

							SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
							Date todate = null;
							Date in_from = null;
							Date in_to = null;

							try {
								in_from = (Date) dateFormat.parse(ProductSale.discountpercentage_items.get(i).get("from"));
								in_to = (Date) dateFormat.parse(ProductSale.discountpercentage_items.get(i).get("to"));
							} catch (ParseException e) {
								e.printStackTrace();
								return 0;
							}

							todate = simstate1();

							if (todate != null && in_from.compareTo(todate) * todate.compareTo(in_to) >= 0) {
								Number value_qty = null;
								double value_price_ = 0d, calculate_percentage_ = 0d;
								try {
									value_qty = (Number) nf.parse(productinfo.get("price"));
								} catch (ParseException e) {
									e.printStackTrace();
								}
								value_price_ = value_qty.doubleValue();
								calculate_percentage_ = value_price_ * quantity;

								result_ = (calculate_percentage_ * percent) / 100;
							}

						} else {
							message = getResources().getString(R.string.pddiscountapplicable) + " "
									+ getResources().getString(R.string.qtys);
						}
					} else {
						message = getResources().getString(R.string.pdmaximumdiscount);
					}
				}
			}
		}

		// The refusal alert appears only when a rule matched, no discount was allowed, a reason
		// was recorded, and the user asked for a positive percent.
		if (exit && result_ == 0 && message.length() > 0 && percent > 0) {
			alertDialog("", message);
		}

		// Passed through CommonL.round with 8 places.
		return CommonL.round(result_, 8);
	}

	/**
	 * Same SIM and automatic-time checks as simstate. It returns today's date with the time
	 * removed, or null after showing an alert, so it can be compared day by day with the rule
	 * dates.
	 */
	private Date simstate1() {
		Date result_find_date = null;

		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

		TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		int simState = telMgr.getSimState();

		if (simState == TelephonyManager.SIM_STATE_READY) {

			int autoTimeStatus = 0;
			Date gregTimeDate = null;
			try {
				autoTimeStatus = Settings.System.getInt(getContentResolver(), android.provider.Settings.System.AUTO_TIME);

				if (autoTimeStatus != 1) {
					alertDialog(getResources().getString(R.string.dateproblem), getResources().getString(R.string.networkprovider));
					return null;
				}

				gregTimeDate = new GregorianCalendar().getTime();

				try {
					// Formatting to "dd-MM-yyyy" and parsing back sets the time to midnight, so a
					// rule ending today still includes today.
					gregTimeDate = sdf.parse(sdf.format(gregTimeDate));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				result_find_date = gregTimeDate;

			} catch (SettingNotFoundException e) {
				e.printStackTrace();
			}

		} else {

			alertDialog(getResources().getString(R.string.simproblem), getResources().getString(R.string.simstatus));

			result_find_date = null;
		}

		return result_find_date;
	}

	/**
	 * Runs the default back handling and then finishes this activity explicitly; onPostExecute
	 * also calls this after a successful upload.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Cart.this.finish();
	}
}
