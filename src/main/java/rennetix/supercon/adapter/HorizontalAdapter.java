/*
 * Binds a list of stock rows, each a string map, into item tiles, and opens a sale-entry dialog
 * when a tile is long-pressed. The dialog reads price, stock quantity, VAT rate and discount from
 * the row and recomputes the discount amount, VAT and line total as the quantity or discount text
 * changes. Confirming writes the chosen quantity, discount, total and VAT back into the matching
 * row of ProductSale.items, found through the row's "ipos" index. It also records that index in
 * ProductSale.avoidduplicatedata. Discounts come from ProductSale's customer and item discount
 * lists and apply only when the SIM is ready and the device uses automatic time.
 */
package rennetix.supercon.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennetix.supercon.ProductSale;
import com.rennetix.supercon.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import rennetix.supercon.common.CommonL;

public class HorizontalAdapter extends BaseAdapter {

	private Context context;
	/**
	 * VAT rate of the row whose dialog was opened last. addProductDetails sets it, and the
	 * dialog's listeners read it later, so opening a new dialog replaces the rate used by any
	 * older one.
	 */
	double vat_rate_ = 0.0;
	/**
	 * English-locale parser and formatter shared by every calculation here, so "1,234.5" parses as
	 * 1234.5; addProductDetails sets it to 2 to 8 fraction digits before use.
	 */
	NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);

	/**
	 * Rows are held by reference, not copied; every "qty", "price", "item" and "ipos" lookup below
	 * reads these maps.
	 */
	private ArrayList<HashMap<String, String>> temphashmap = new ArrayList<HashMap<String, String>>();

	public HorizontalAdapter(Context context,
			ArrayList<HashMap<String, String>> temps) {
		this.context = context;
		this.temphashmap = temps;
	}

	@Override
	public int getCount() {
		return temphashmap.size();
	}

	/**
	 * Returns the position itself rather than the row map, so callers get an Integer back from
	 * getItem.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View view;

		// Inflates a new tile only when there is no recycled view; the listener and texts are set
		// again on every call, so a recycled tile always reflects its current position.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = inflater.inflate(R.layout.viewitem, parent, false);
		} else {
			view = convertView;
		}

		final TextView desc = (TextView) view.findViewById(R.id.desc);
		final TextView qty = (TextView) view.findViewById(R.id.itemqty);
		final TextView price = (TextView) view.findViewById(R.id.price);
		final TextView itemcode = (TextView) view.findViewById(R.id.disc);
		LinearLayout lls_ = (LinearLayout) view.findViewById(R.id.onclick);
		// A long press opens the sale dialog only if a customer name is entered and the row's
		// stock "qty" parses to more than zero; otherwise it shows the matching alert.
		lls_.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (ProductSale.customername.getText().toString().length() > 0) {
					if (Integer.parseInt(temphashmap.get(position)
							.get("qty")) > 0) {
						addProductDetails(temphashmap.get(position));
					} else {
						alertDialog(
								"",
								context.getResources().getString(
										R.string.pdmakesureqtysize));
					}
				} else {
					alertDialog(
							"",
							context.getResources().getString(
									R.string.pdselectcustomer));
				}
				// Returning false leaves the long press reported as not consumed.
				return false;
			}
		});
		desc.setText(temphashmap.get(position).get("desc1"));
		price.setText(context.getResources().getString(R.string.price)
				+ " "
				+ temphashmap.get(position).get("price"));
		qty.setText(context.getResources().getString(R.string.qtys) + " "
				+ temphashmap.get(position).get("qty"));
		itemcode.setText(context.getResources().getString(R.string.itemcode)
				+ " " + temphashmap.get(position).get("item"));
		return view;
	}

	/**
	 * Builds and shows the sale dialog for one row; any exception during setup is caught and
	 * printed, so no dialog appears.
	 */
	private void addProductDetails(final HashMap<String, String> temphashmap) {
		try {

			nf.setMaximumFractionDigits(8);
			nf.setMinimumFractionDigits(2);
			Context contextThemeWrapper = new ContextThemeWrapper(context,
					android.R.style.Theme_DeviceDefault_Dialog);
			View alertLayout = LayoutInflater.from(context).inflate(
					R.layout.productsale_, null);

			final ImageView cls = (ImageView) alertLayout
					.findViewById(R.id.close);
			Button add_btn = (Button) alertLayout.findViewById(R.id.add);
			((TextView) alertLayout.findViewById(R.id.itemid)).setText(temphashmap
					.get("desc1"));
			((TextView) alertLayout.findViewById(R.id.itemqty)).setText(context
					.getResources().getString(R.string.qtys)
					+ " " + temphashmap.get("qty"));

			final TextView price = (TextView) alertLayout
					.findViewById(R.id.price);
			price.setText(temphashmap.get("price"));
			final EditText qty = (EditText) alertLayout.findViewById(R.id.qty);
			qty.setText(temphashmap.get("sqty"));
			// Puts the cursor after the prefilled quantity so typing appends to it.
			qty.setSelection(qty.getText().length());
			final EditText discount = (EditText) alertLayout
					.findViewById(R.id.discount);
			discount.setText(temphashmap.get("discount"));
			final TextView discamt = (TextView) alertLayout
					.findViewById(R.id.discountamount);
			discamt.setText(temphashmap.get("discamt"));
			final TextView tax2 = (TextView) alertLayout
					.findViewById(R.id.vat_rate);
			final TextView tax = (TextView) alertLayout
					.findViewById(R.id.vat_amount);
			final TextView amount = (TextView) alertLayout
					.findViewById(R.id.amount);

			// "sqty" is the quantity previously chosen for this row and must be numeric, or the
			// outer catch aborts the dialog.
			double qt = Double.parseDouble(temphashmap.get("sqty"));
			double price_ = 0;
			double disc_ = 0;
			try {
				price_ = nf.parse(temphashmap.get("price")).doubleValue();
				vat_rate_ = nf.parse(temphashmap.get("vat_rate")).doubleValue();
				// Initial discount amount is price × quantity × discount percent / 100, for
				// example 100 × 2 × 10 / 100 = 20. A ParseException leaves any value not yet
				// parsed at zero.
				disc_ = price_ * qt
						* nf.parse(temphashmap.get("discount")).doubleValue()
						/ 100;
			} catch (ParseException e) {
				e.printStackTrace();
			}
			discamt.setText(String.valueOf(CommonL.round(disc_, 2)));
			double tax_ = vat_rate_;

			double tax_calc = calculateVAT(tax_, price_, qt, disc_);
			// Opening total is the discounted net plus VAT, rounded to two places; with price 10,
			// quantity 3, discount 3 and VAT 1.35 it is 28.35.
			double tot = CommonL.round(price_ * qt - disc_ + tax_calc, 2);
			tax2.setText(String.valueOf(vat_rate_));

			// When ProductSale.vat_e is set the rate shows as 0, matching calculateVAT, which then
			// returns no tax.
			if (ProductSale.vat_e)
				tax2.setText("0");

			tax.setText(String.valueOf(nf.format(tax_calc)));
			amount.setText(String.valueOf(nf.format(tot)));
			discamt.setText(String.valueOf(CommonL.round(disc_, 2)));

			AlertDialog.Builder alert = new AlertDialog.Builder(
					contextThemeWrapper);
			alert.setCancelable(true);
			alert.setView(alertLayout);

			final AlertDialog dialog2 = alert.create();
			// Transparent window background lets the inflated layout's own shape show instead of
			// the dialog frame.
			dialog2.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog2.show();

			add_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Spaces are removed before parsing; a non-integer quantity makes
					// Integer.parseInt throw out of this click handler.
					String qt = qty.getText().toString().replace(" ", "");
					String price_ = price.getText().toString()
							.replace(" ", "");
					String discamt_ = discamt.getText().toString()
							.replace(" ", "");
					if (qt.length() > 0 && Integer.parseInt(qt) != 0) {
						// The entered quantity may not exceed the stock "qty" of the target row in
						// ProductSale.items, which is indexed by this row's "ipos".
						if (Integer.parseInt(
								ProductSale.items.get(
										Integer.parseInt(temphashmap
												.get("ipos"))).get(
										"qty")) >= Integer.parseInt(qt)) {
							ProductSale.items.get(
									Integer.parseInt(temphashmap
											.get("ipos"))).put("sqty", qt);
							ProductSale.items.get(
									Integer.parseInt(temphashmap
											.get("ipos"))).put(
									"selected",
									String.valueOf(0));

							// The discount percent is kept only when the field is non-empty and
							// the shown discount amount is not exactly "0.0"; otherwise "0" is
							// stored, so a discount that did not qualify is not saved.
							String dic = "0";
							if (discount.getText().toString().length() > 0
									&& !discamt_.equals("0.0")) {
								dic = discount.getText().toString()
										.replace(" ", "");
							}

							try {
								Number price, quantity, discount;
								price = nf.parse(price_);
								quantity = nf.parse(qt);
								discount = nf.parse(dic);
								// Recomputes the stored discount amount from the kept percent, for
								// example 10 × 3 × 5 × 0.01 = 1.5.
								discamt_ = String.valueOf(price.doubleValue()
										* quantity.doubleValue()
										* discount.doubleValue() * 0.01);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							ProductSale.items.get(
									Integer.parseInt(temphashmap
											.get("ipos"))).put("discount",
									dic);
							ProductSale.items.get(
									Integer.parseInt(temphashmap
											.get("ipos"))).put(
									"discamt",
									discamt_);

							Number parsedPrice = null;
							try {
								parsedPrice = nf.parse(price_);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							double price1 = parsedPrice.doubleValue();
							// The stored total is quantity × price only, before discount and VAT.
							double total = Double.parseDouble(qt) * price1;
							ProductSale.items.get(
									Integer.parseInt(temphashmap
											.get("ipos"))).put(
									"total",
									String.valueOf(nf.format(total)));

							double tax_amount = 0;
							// VAT is stored only for a positive rate. It is charged on the
							// discounted amount, using the discount amount computed above.
							if (vat_rate_ > 0.0) {
								tax_amount = calculateVAT(vat_rate_, price1,
										Double.parseDouble(qt),
										Double.parseDouble(discamt_));
							}
							ProductSale.items.get(
									Integer.parseInt(temphashmap
											.get("ipos"))).put(
									"vat_amount",
									String.valueOf(nf.format(tax_amount)));
							// Adds the row's index to the shared selection collection; its size is
							// then shown as the selected-item count.
							ProductSale.avoidduplicatedata.add(Integer
									.parseInt(temphashmap
											.get("ipos")));
							dialog2.dismiss();
						} else {
							alertDialog(
									context.getResources().getString(
											R.string.pdmakesureqtysize),
									context.getResources().getString(
											R.string.pdenterqtygreater));
							return;
						}
					} else {
						alertDialog(
								context.getResources().getString(
										R.string.pderrorqty),
								context.getResources().getString(
										R.string.pdqtyshouldbe));

					}
					// Runs after a successful add and after the zero or empty quantity alert, but
					// not after the over-stock alert, which returns early.
					ProductSale.count.setText(String.valueOf(ProductSale.avoidduplicatedata.size()));
				}
			});
			cls.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog2.dismiss();

				}
			});

			qty.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				// Recomputes discount, VAT and amount on each quantity edit. An empty or
				// non-integer entry throws, is caught and printed, and leaves the shown figures
				// unchanged.
				@Override
				public void afterTextChanged(Editable s) {
					try {
						double taxcalc_dis = 0;
						double disc_amount = 0;
						double taxcalc = 0;
						double taxcal = 0;

						// Quantity zero shows an alert and skips recalculation.
						if (Integer.parseInt(s.toString()) == 0) {
							alertDialog(
									context.getResources().getString(
											R.string.pderrorqty),
									context.getResources().getString(
											R.string.pdqtyshouldbe));
							return;
						}

						if (Integer.parseInt(ProductSale.items.get(
								Integer.parseInt(temphashmap
										.get("ipos"))).get("qty")) >= Integer
								.parseInt(s.toString())) {
							String dis = "0";
							if (discount.getText().toString().length() != 0) {
								dis = discount.getText().toString();
							}
							// The discount amount comes from the ProductSale discount rules; it is
							// zero when no rule applies, for example when the quantity is below
							// the rule's minimum.
							disc_amount = calculatePercentage(temphashmap,
									Integer.parseInt(s.toString()),
									Double.parseDouble(dis));
							discamt.setText(String
									.valueOf(CommonL.round(disc_amount, 2)));

							double qty_ = 0;
							if (s.length() != 0) {
								qty_ = Double.parseDouble(s.toString());
							}

							Number parsedPrice = null;
							try {
								parsedPrice = nf.parse(price.getText().toString());
							} catch (ParseException e) {
								e.printStackTrace();
							}
							double price_ = parsedPrice.doubleValue();
							// Amount shown is round(qty × price − discount, 2) plus VAT. For
							// example, quantity 3, price 10, discount 3 and VAT 5% give 27 + 1.35
							// = 28.35.
							taxcalc_dis = qty_ * price_ - disc_amount;
							taxcalc = CommonL.round(taxcalc_dis, 2);
							taxcal = calculateVAT(vat_rate_, price_, qty_,
									disc_amount);

							tax.setText(String.valueOf(nf.format(taxcal)));
							amount.setText(String.valueOf(nf.format((taxcalc + taxcal))));
							// Keeps the cursor at the end after the fields are updated.
							qty.setSelection(qty.getText().length());
						} else {
							alertDialog(
									context.getResources().getString(
											R.string.pderrorqty),
									context.getResources().getString(
											R.string.pdmakesureqty));
						}
					} catch (Exception e) {
						System.out.println(e);
					}
				}
			});

			discount.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				// Same recalculation as the quantity watcher, but driven by discount edits, with
				// the quantity read from its field. An empty discount counts as zero percent.
				@Override
				public void afterTextChanged(Editable s) {
					try {
						double cal_disc = 0;
						double disc = 0;
						double taxcalc = 0;
						double dis_price = 0;
						if (Integer.parseInt(qty.getText().toString()) == 0) {
							alertDialog(
									context.getResources().getString(
											R.string.pderrorqty),
									context.getResources().getString(
											R.string.pdqtyshouldbe));
							return;
						}
						if (Integer.parseInt(ProductSale.items.get(
								Integer.parseInt(temphashmap
										.get("ipos"))).get("qty")) >= Integer
								.parseInt(qty.getText().toString())) {
							String dis = "0";
							if (s.toString().length() != 0) {
								dis = s.toString();
							}
							cal_disc = calculatePercentage(temphashmap,
									Integer.parseInt(qty.getText().toString()),
									Double.parseDouble(dis));
							discamt.setText(String.valueOf(CommonL.round(
									cal_disc, 2)));

							double qty_ = 0;
							if (qty.getText().length() != 0) {
								qty_ = Double
										.parseDouble(qty.getText().toString());
							}
							Number parsedPrice = null;
							try {
								parsedPrice = nf.parse(price.getText().toString());
							} catch (ParseException e) {
								e.printStackTrace();
							}
							double price_ = parsedPrice.doubleValue();
							dis_price = qty_ * price_;
							disc = dis_price - cal_disc;
							taxcalc = CommonL.round(disc, 2);

							double taxcal = calculateVAT(vat_rate_, price_,
									qty_, cal_disc);
							tax.setText(String.valueOf(nf.format(taxcal)));
							amount.setText(String.valueOf(nf
									.format((taxcalc + taxcal))));
							qty.setSelection(qty.getText().length());
						} else {
							alertDialog(
									context.getResources().getString(
											R.string.pderrorqty),
									context.getResources().getString(
											R.string.pdmakesureqty));
						}
					} catch (Exception e) {
						System.out.println(e);
					}
				}

			});

		} catch (Exception e2) {
			System.out.println(e2);
		}
	}

	/**
	 * VAT on the discounted net: rate × (price × qty − discount) / 100, rounded to two places by
	 * CommonL.round, for example 5 × (30 − 1.5) / 100 = 1.425 before rounding. It is zero when
	 * ProductSale.vat_e is set or the rate is zero.
	 */
	private double calculateVAT(double vat_rate2, double price_, double qt,
			double disc_) {
		double tax = 0;
		if (ProductSale.vat_e || vat_rate2 == 0) {
			tax = 0;
		} else {
			double temp;
			try {
				tax = nf.parse(
						String.valueOf(vat_rate2 * (price_ * qt - disc_) / 100))
						.doubleValue();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			temp = CommonL.round(tax, 2);
			tax = temp;
		}
		return tax;
	}

	private void alertDialog(String msg_, String desc_) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(msg_);
		builder.setMessage(desc_);
		builder.setPositiveButton("Ok", null);
		builder.show();
	}

	/**
	 * Returns a discount amount, price × qty × disc / 100, not a percent, and only when a rule for
	 * this item allows it. Rules for the current customer id and item are checked first; the
	 * item-only list is checked only if no customer rule matched.
	 */
	private double calculatePercentage(HashMap<String, String> temphashmap,
			int qty, double disc) {
		String msg = "";
		boolean flag = false;
		double percentage = 0;
		// The loop does not stop at the first match, so a later matching rule can overwrite the
		// result and message set by an earlier one.
		for (int temp = 0; temp < ProductSale.discountpercentage_customer.size(); temp++) {
			if (ProductSale.customerid.getText().toString()
					.equals(ProductSale.discountpercentage_customer.get(temp).get("custid"))
					&& temphashmap
							.get("item")
							.equals(ProductSale.discountpercentage_customer.get(temp).get(
									"item"))) {
				flag = true;
				// A rule applies only if its "discount" is at least the requested percent and its
				// "qty" is at most the requested quantity.
				if (Double.parseDouble(ProductSale.discountpercentage_customer.get(temp)
						.get("discount")) >= disc) {
					if (Integer.parseInt(ProductSale.discountpercentage_customer.get(temp)
							.get("qty")) <= qty) {
						Date date1, date2, date3 = null;
						SimpleDateFormat sdf = new SimpleDateFormat(
								"dd-MM-yyyy", Locale.ENGLISH);

						try {
							date1 = sdf.parse(ProductSale.discountpercentage_customer.get(
									temp).get("from"));
							date2 = sdf.parse(ProductSale.discountpercentage_customer.get(
									temp).get("to"));
						} catch (ParseException e) {
							e.printStackTrace();
							return 0;
						}

						date3 = simstate();

						if (date3 != null) {

							// The product is non-negative when today lies between "from" and "to"
							// inclusive, in either order; days outside that range give a negative
							// product and no discount.
							if (date1.compareTo(date3) * date3.compareTo(date2) >= 0) {
								Number parsedPrice = null;
								try {
									parsedPrice = nf.parse(temphashmap.get("price"));
								} catch (ParseException e) {
									e.printStackTrace();
								}
								double price_ = parsedPrice.doubleValue();
								percentage = price_ * qty
										* disc / 100;

							}
						}
					} else {
						msg = context.getResources()
								.getString(R.string.pddiscountapplicable)
								+ " "
								+ context.getResources()
										.getString(R.string.pdqtys);
					}
				} else {
					msg = context.getResources().getString(
							R.string.pdmaximumdiscount);
				}
			}
		}
		// Item-wide rules are consulted only when no customer-specific rule matched the item.
		if (!flag) {
			for (int temp = 0; temp < ProductSale.discountpercentage_items.size(); temp++) {
				if (temphashmap.get("item").equals(
						ProductSale.discountpercentage_items.get(temp).get("item"))) {
					flag = true;
					if (Double.parseDouble(ProductSale.discountpercentage_items.get(temp)
							.get("discount")) >= disc) {
						if (Integer.parseInt(ProductSale.discountpercentage_items
								.get(temp).get("qty")) <= qty) {

							Date date1, date2, date3 = null;
							SimpleDateFormat sdf = new SimpleDateFormat(
									"dd-MM-yyyy", Locale.ENGLISH);

							try {
								date1 = sdf
										.parse(ProductSale.discountpercentage_items.get(temp)
												.get("from"));
								date2 = sdf.parse(ProductSale.discountpercentage_items.get(
										temp).get("to"));
							} catch (ParseException e) {
								e.printStackTrace();
								return 0;
							}

							date3 = simstate();
							if (date3 != null) {
								if (date1.compareTo(date3) * date3.compareTo(date2) >= 0) {
									Number parsedPrice = null;
									try {
										parsedPrice = nf.parse(
												temphashmap.get("price"));
									} catch (ParseException e) {
										e.printStackTrace();
									}
									double price_ = parsedPrice.doubleValue();
									percentage = price_ * qty
											* disc / 100;

								}
							}
						} else {
							msg = context.getResources().getString(
									R.string.pddiscountapplicable)
									+ " "
									+ context.getResources().getString(
											R.string.qtys);
						}
					} else {
						msg = context.getResources().getString(
								R.string.pdmaximumdiscount);
					}
				}
			}
		}
		// An alert appears only when a rule matched and gave nothing, a reason was recorded, and a
		// positive percent was asked for. A date or SIM failure records no reason, so it shows no
		// message here.
		if (flag && percentage == 0) {
			if (msg.length() > 0) {
				if (disc > 0) {
					alertDialog("", msg);
				}
			}
		}

		// Rounded to eight places; the callers round the displayed value to two.
		percentage = CommonL.round(percentage, 8);
		return percentage;
	}

	/**
	 * Returns today's date at midnight, or null after showing an alert when the SIM is not ready
	 * or automatic time is off. Null is also returned if the auto-time setting cannot be read.
	 */
	private Date simstate() {
		SimpleDateFormat sd = new SimpleDateFormat("dd-MM-yyyy",
				Locale.ENGLISH);
		Date date3 = null;
		try {
			if (((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE))
					.getSimState() != TelephonyManager.SIM_STATE_READY) {
				alertDialog(
						context.getResources().getString(
								R.string.simproblem),
						context.getResources().getString(
								R.string.simstatus));
				return null;
			}

			if (Settings.System.getInt(context.getContentResolver(),
					Settings.Global.AUTO_TIME) == 1) {
				GregorianCalendar date = new GregorianCalendar();
				date3 = date.getTime();
			} else {
				alertDialog(
						context.getResources().getString(
								R.string.dateproblem),
						context.getResources().getString(
								R.string.networkprovider));
				return null;
			}
		} catch (Settings.SettingNotFoundException e1) {
			e1.printStackTrace();
			return date3;
		}
		try {
			// Formatting and re-parsing with day-month-year drops the time of day, so comparisons
			// with the rule dates work on whole days.
			return sd.parse(sd.format(date3));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date3;
	}
}
