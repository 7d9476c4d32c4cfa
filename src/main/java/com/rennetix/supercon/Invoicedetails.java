/*
 * Loads the item lines of one sale, whose transaction number comes from the "invoiceno" intent
 * extra, and shows them with their totals. onCreate attaches a CartAdapter over the items list and
 * starts mposSaleData. That task shows a spinner, posts a JSON request built from the invoice
 * number and the user's "sunit", and parses SALES_DETAILS into string maps in a task-local list.
 * onPostExecute copies that list into items on the UI thread and signals the handler. The handler
 * refreshes the adapter, stretches the ListView to the full height of its rows, and recomputes the
 * summary amounts, or else shows an alert using Common.title and Common.message.
 */
package com.rennetix.supercon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import rennetix.supercon.adapter.CartAdapter;
import rennetix.supercon.common.CommonL;

import mhd.rr.xmlparser.Common;
import mhd.rr.xmlparser.Deprycate;
import mhd.rr.xmlparser.XMLParser;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "ClickableViewAccessibility", "HandlerLeak" })
public class Invoicedetails extends Activity{

	 ProgressDialog progress;
	 CartAdapter cartadapter;
	 ListAdapter mAdapter ;
	 ArrayAdapter<String> adapter;
	 ListView lv;
	 // English locale formatting uses '.' for decimals and ',' for grouping, so amounts parse the
	 // same on every device. With at least 2 and at most 8 fraction digits, 5 formats as "5.00"
	 // and 1234.5 as "1,234.50".
	 NumberFormat nf= NumberFormat.getInstance(Locale.ENGLISH);
	 String invno="";
	 // Backs the CartAdapter. It is only replaced on the UI thread, in onPostExecute, and is then
	 // announced through handler message 0.
	 ArrayList<HashMap<String, String>> items=new ArrayList<HashMap<String, String>>();
	 TextView totalprice,discountprice,total_before_discount,vat_total,netamount;
	 int totalHeight = 0;
	 ImageView logo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invoice__);
		nf.setMaximumFractionDigits(8);
		nf.setMinimumFractionDigits(2);
		
		lv=(ListView)findViewById(R.id.items);
		
		total_before_discount=(TextView)findViewById(R.id.total_before_discount);
		totalprice=(TextView)findViewById(R.id.totalprice);
		discountprice=(TextView)findViewById(R.id.discountprice);
		vat_total=(TextView)findViewById(R.id.vat_total);
		netamount=(TextView)findViewById(R.id.netamount);
		
		cartadapter=new CartAdapter(Invoicedetails.this,items);
		logo=(ImageView)findViewById(R.id.logo);
		
		lv.setAdapter(cartadapter);
		invno=getIntent().getStringExtra("invoiceno");
		// Runs while items is still empty, so the list starts at a height of zero. It runs again
		// after the data arrives.
		setListviewheight();
		new mposSaleData(Invoicedetails.this).execute("");
	}
	
	
	// Sets the ListView to the sum of its row heights plus the dividers between them, so the whole
	// list can sit inside a scrolling parent. For example, 3 rows of 60 px with 2 px dividers give
	// 180 + 2*2 = 184 px. mAdapter must be assigned by getTotalHeightofListView before the divider
	// count is read, which is why that call comes first.
	private void setListviewheight() 
    {
    	totalHeight = 0;
		getTotalHeightofListView(lv);
		ViewGroup.LayoutParams layoutParams = lv.getLayoutParams();
		layoutParams.height = totalHeight+ (lv.getDividerHeight() * Math.max(0, mAdapter.getCount() - 1));
		lv.setLayoutParams(layoutParams);
		lv.requestLayout();	
    	
    }
	
	public  void getTotalHeightofListView(ListView listView) 
	{
		mAdapter = listView.getAdapter();
		for (int i = 0; i < mAdapter.getCount(); i++) 
		{
			// Each row is inflated fresh and measured with no size limit, so its natural height
			// counts no matter how much room is on screen.
			View mView = mAdapter.getView(i, null, listView);

			mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

			totalHeight += mView.getMeasuredHeight();

			Log.w("HEIGHT" + i, String.valueOf(totalHeight));
		}
	}
	
	
private void alertDialog(String title,String Msg)
	{
		// Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(Invoicedetails.this);
        
        builder.setTitle(title);
        builder.setMessage(Msg);
     
        builder.setPositiveButton("Ok",null);
                
       builder.show();
	}
// Message 0 means rows are loaded and the list and totals should refresh. Messages 1 and 2 both
// show whatever title and message were last stored in Common.
private Handler handler = new Handler() 
{
	public void handleMessage(Message msg) 
	{
		switch (msg.what) 
		{
			case 0:
				cartadapter.notifyDataSetChanged();
			    setListviewheight();
			    calculateAmount();
				break;
		case 1:
			
			alertDialog(Common.title,Common.message);
			break;
		case 2:
			alertDialog(Common.title,Common.message);
			break;
			
		}
	}
};

// Sums each row's "total", "discamt" and "vat_amount". The total price is the sum of each row's
// (total - discount), rounded to 2 places, and the net amount adds VAT. For example, price 10, qty
// 3 and DISC 5 give a total of 30 and a discount of 1.5, so the company amount is 28.5. With a VAT
// of 4.28, the net is 32.78 SAR.
private void calculateAmount() 
{

	double totaldiscount=0,companyamount=0,vatamount=0,itemtotal=0;
	
	Number total;
	Number discount;
	Number vatamt; 
	
	
	for(int i=0;i<items.size();i++)
	{
		try {
			total = nf.parse(items.get(i).get("total"));
			discount = nf.parse(items.get(i).get("discamt"));
			vatamt = nf.parse(items.get(i).get("vat_amount"));
			
			// All three parses happen before any sum changes, so a row with any unparsable field
			// adds nothing to any total.
			totaldiscount+=discount.doubleValue();
			itemtotal+=total.doubleValue();
			vatamount+=vatamt.doubleValue();
			
			companyamount+=CommonL.round(total.doubleValue()-discount.doubleValue(),2);
			
			
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		}
		
	}
	
	
	
	

	
	total_before_discount.setText(String.valueOf(nf.format(CommonL.round(itemtotal,2))));
	discountprice.setText(String.valueOf(nf.format(CommonL.round(totaldiscount,2))));
	totalprice.setText(String.valueOf(nf.format(CommonL.round(companyamount,2))));
	
	vat_total.setText(String.valueOf(nf.format(CommonL.round(vatamount,2))));
	netamount.setText(nf.format(CommonL.round(companyamount+vatamount,2))+" SAR");
	
}



private void Progress()
{
	progress = new ProgressDialog(this);
	progress.setMessage(getResources().getString(R.string.urap));
	progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	progress.setIndeterminate(true);
	progress.setCancelable(false);
	progress.show();
}

private class mposSaleData extends AsyncTask<String, Integer, String> 
{
	 ArrayList<HashMap<String, String>> rows=new ArrayList<HashMap<String, String>>();
	 @SuppressWarnings("unused")
	public mposSaleData(Context applicationContext) 
	 {
	     
	}

	  @Override
	  protected void onPreExecute() 
	  {
	    super.onPreExecute();
	    Progress();
	  }

	protected void onProgressUpdate(Integer... values) 
	{
	  super.onProgressUpdate(values);

	}

	@Override
	protected String doInBackground(String... aurl)
	{      
		// The endpoint address is resolved by name through Deprycate.function.
		String url=Deprycate.function("MposSalesDetails");
		XMLParser xml=new XMLParser();
		JSONObject jsonObject = null;
		StringEntity entity = null; 
		try{
		jsonObject = new JSONObject();
		JSONObject data = new JSONObject();
		// Request body shape: {"flag":0,"data":{"transaction_no":invno,"bus_unit":sunit}}.
		jsonObject.put("flag",0);
		data.put("transaction_no",invno);
		data.put("bus_unit", Common.hashmap_userdetails.get("sunit"));
		jsonObject.put("data",data);

		entity = new StringEntity(jsonObject.toString(),"UTF-8");
		}
		catch(Exception e){}

		String xmlString=xml.getXmlFromUrl(url,entity,"");
		
		// A null reply and each sentinel string from getXmlFromUrl all collapse to "issue", which
		// onPostExecute reports through handler message 2.
		if (xmlString == null)
        {
        	return "issue";
        }
		if (xmlString.equals("TimeOut"))
        {
            return "issue";
        }
        else if (xmlString.equals("NoInternet"))
       
        {
           return "issue";
        }
        else if(xmlString.equals("ServerError"))
        {
            return "issue";  
        }
        else if(xmlString.equals("common"))
        {
            return "issue";  
        }
		
		try 
		{
			jsonObject = new JSONObject(xmlString);
			// The cast expects error_code to be a JSON integer. Anything else throws, and the
			// catch below turns it into an "Error" with the exception text as the message.
			int error_code = (Integer) jsonObject.get("error_code");
			
			if (error_code == 0) 
			{			
				
				jsonObject=jsonObject.getJSONObject("data");
				
				if(jsonObject.length()>0)
				{
					JSONArray jsonarray=jsonObject.getJSONArray("SALES_DETAILS");
					
					if(jsonarray.length()>0)
					{
						// rows is cleared and refilled only when the array has entries. An empty
						// or missing data set still returns "sucess", and onPostExecute then
						// reports no data.
						rows.clear();
						for(int i=0;i<jsonarray.length();i++)
						{
							HashMap<String, String> hashmap=new HashMap<String, String>();//storing list of items in hashmap for displayed in listview
							
							jsonObject=jsonarray.getJSONObject(i);
							
							hashmap.put("desc1", jsonObject.getString("ITEM_DESC"));
							hashmap.put("item", jsonObject.getString("ITEM"));
							hashmap.put("sqty", String.valueOf(jsonObject.getInt("QTY")));
							hashmap.put("net_amount", jsonObject.getString("NET_AMT"));
							// "total" starts as NET_AMT and is replaced by PRICE*QTY when both are
							// positive. So for normal lines the displayed total is the gross
							// amount before discount.
							hashmap.put("total", jsonObject.getString("NET_AMT"));
							hashmap.put("price", jsonObject.getString("PRICE"));
							
							if(Double.parseDouble(jsonObject.getString("PRICE"))>0 &&Double.parseDouble(jsonObject.getString("QTY"))>0)
							{
								hashmap.put("total", String.valueOf(Double.parseDouble(jsonObject.getString("PRICE"))*Double.parseDouble(jsonObject.getString("QTY"))));
							}
							
							
							
							hashmap.put("discamt", "0");
							hashmap.put("discount","0");
							
							if(!jsonObject.isNull("DISC"))
							{
								hashmap.put("discount", jsonObject.getString("DISC"));
								// DISC is treated as a percentage of PRICE*QTY. For example, DISC
								// 10, PRICE 20 and QTY 2 give a discamt of 4. The amount stays "0"
								// unless all three values are positive.
								if(Double.parseDouble(jsonObject.getString("DISC"))>0 &&Double.parseDouble(jsonObject.getString("PRICE"))>0
										&& Double.parseDouble(jsonObject.getString("QTY"))>0)
								hashmap.put("discamt", String.valueOf((Double.parseDouble(jsonObject.getString("DISC"))*Double.parseDouble(jsonObject.getString("PRICE"))*Double.parseDouble(jsonObject.getString("QTY")))/100));
							}
							
							// VAT rate and amount default to "0" when the server sends null, so
							// calculateAmount always finds a parsable value.
							hashmap.put("vat_rate", "0");
							
							if(!jsonObject.isNull("TAX_RATE"))
								hashmap.put("vat_rate", jsonObject.getString("TAX_RATE"));
							
							hashmap.put("vat_amount", "0");
							
							if(!jsonObject.isNull("TAX_AMT"))
								hashmap.put("vat_amount", jsonObject.getString("TAX_AMT"));
							
							rows.add(hashmap);//adding to array list
						}
							
							
					}
					
					
				}
			
				return "sucess";
			}
			else
			{
				Common.title="";
				Common.message =getResources().getString(R.string.ndf);
				return "Error";
	       	}
	     
		}
		catch (Exception e) 
		{
	        Common.title="";
	        Common.message = e.toString();
	        return "Error";
	    }
	}
	
	@Override
	protected void onPostExecute(String result){ 
		try{
				
				
			
				if(result.equals("Error"))
				{
					handler.sendEmptyMessage(1);
				}
				else if(result.equals("issue"))
				{
					handler.sendEmptyMessage(2);
				}
				else if(result.equals("sucess"))
				{
					// items is only replaced when new rows arrived. If nothing came back, any
					// earlier items are kept and are still what the check below looks at.
					if(rows.size()>0)
					{
						items.clear();
						items.addAll(rows);
					}
					if(items.size()>0)
						handler.sendEmptyMessage(0);
					else
					{
						Common.title="";
						Common.message=getResources().getString(R.string.ndf);
						handler.sendEmptyMessage(2);
					}
				}
				
				
				// Dismisses the spinner opened in onPreExecute once the result has been routed.
				// Any exception in this block is printed and otherwise ignored.
				boolean exist = (progress != null) ? true:false;
				if((progress.isShowing())&exist)
				{
				     progress.dismiss();
				}
			}
			catch (Exception e) {
			    System.out.println(e);
	        }
			super.onPostExecute(result);
	    }
	 
	}
}
