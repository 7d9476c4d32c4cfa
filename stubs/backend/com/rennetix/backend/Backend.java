/*
 * Stand-in for the company's backend (the superconnapp API and the SuperConnection upload
 * scripts), which cannot be had here. A small HTTP server on loopback that keeps real state,
 * seeded from stubs/backend/seed.json, and answers every function the app calls with the request
 * and response shapes the app's own code builds and parses: {"error_code":0,"data":...} on
 * success, {"error_code":1,"data":"message"} on wrong input. Signed calls carry the SIGNATURE
 * header "clientId:Base64(HmacSHA256(apiKey, path))" and are refused when it does not match.
 */
package com.rennetix.backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class Backend {

	/** Functions the app always signs. */
	static final Set<String> SIGNED = new HashSet<String>(Arrays.asList("MposSaveCustomer",
			"MposSaveOrder", "Approvel", "CustDetails", "ReqStock", "AddODB", "saveorder",
			"updateorder"));

	static final String ISO = "yyyy-MM-dd'T'HH:mm:ss";

	final JSONObject seed;
	final JSONArray users, orders, customers, odbs, requests = new JSONArray(),
			sales = new JSONArray(), contracts = new JSONArray();
	final JSONObject stock, mpos;
	final File uploads;
	final List<String> calls = new ArrayList<String>();
	int nextTransNo = 1000;
	/** How far the server's clock runs ahead of this machine's. */
	public long clockOffsetMillis = 0;
	private HttpServer server;

	public Backend(File seedFile, File uploads) throws IOException, JSONException {
		seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
		users = seed.getJSONArray("users");
		orders = seed.getJSONArray("orders");
		stock = seed.getJSONObject("stock");
		mpos = seed.getJSONObject("mpos");
		customers = mpos.getJSONArray("customers");
		odbs = seed.getJSONArray("odbs");
		String today = format(ISO, new Date());
		for (int i = 0; i < orders.length(); i++) {
			JSONObject order = orders.getJSONObject(i);
			for (String key : new String[] { "SCOH_SALES_SHIFT_DATE", "SCOH_SD_SHIFT_DATE" })
				if (order.optString(key).equals("TODAY"))
					order.put(key, today);
			nextTransNo = Math.max(nextTransNo, order.getInt("SCOH_TRANS_NO") + 1);
		}
		this.uploads = uploads;
		uploads.mkdirs();
	}

	/** The default seed, relative to the project's root, and a new upload folder under target. */
	public static Backend start(int port) throws IOException, JSONException {
		new File("target").mkdirs();
		Backend backend = new Backend(new File("stubs/backend/seed.json"),
				Files.createTempDirectory(Paths.get("target"), "backend-uploads").toFile());
		backend.listen(port);
		return backend;
	}

	public void listen(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The address to give the app's server setting (system property supercon.server). */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The functions called so far, in order. */
	public synchronized List<String> calls() {
		return new ArrayList<String>(calls);
	}

	public File uploads() {
		return uploads;
	}

	// ---------------------------------------------------------------- state, for the tests

	/** The seeded settings and lists (app_version, master, ...), as the server holds them now. */
	public synchronized JSONObject seed() {
		return seed;
	}

	public synchronized JSONObject order(int transNo) {
		return find(orders, "SCOH_TRANS_NO", transNo);
	}

	public synchronized JSONArray orders() {
		return orders;
	}

	public synchronized JSONObject user(String id) {
		return find(users, "MUM_SALESMAN_ID", id);
	}

	public synchronized JSONObject stockOf(String user) throws JSONException {
		return stock.getJSONObject(user);
	}

	public synchronized JSONArray sales() {
		return sales;
	}

	public synchronized JSONArray requests() {
		return requests;
	}

	public synchronized JSONArray contracts() {
		return contracts;
	}

	public synchronized JSONArray customers() {
		return customers;
	}

	public synchronized JSONArray odbs() {
		return odbs;
	}

	// ---------------------------------------------------------------- HTTP

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String name = path.replaceAll("/+$", "");
		name = name.substring(name.lastIndexOf('/') + 1);
		byte[] body = read(exchange.getRequestBody());
		int status = 200;
		String answer;
		try {
			synchronized (this) {
				calls.add(name);
				if (name.endsWith(".php")) {
					answer = upload(name, exchange.getRequestHeaders().getFirst("Content-Type"), body);
				} else {
					JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
					String signature = exchange.getRequestHeaders().getFirst("SIGNATURE");
					if (SIGNED.contains(name) && !signed(path, signature))
						answer = err("Invalid signature").toString();
					else
						answer = function(name, request, signature).toString();
				}
			}
		} catch (NoSuchFunction e) {
			status = 404;
			answer = "Not Found";
		} catch (Exception e) {
			answer = err(String.valueOf(e.getMessage())).toString();
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	static class NoSuchFunction extends Exception {
	}

	JSONObject function(String name, JSONObject request, String signature) throws Exception {
		int flag = request.optInt("flag");
		JSONObject data = request.optJSONObject("data");
		if (data == null)
			data = new JSONObject();
		switch (name) {
		case "Login":
			return login(data);
		case "Password":
			return password(data);
		case "Master":
			return master(data);
		case "Dashboard":
			return dashboard(data);
		case "saveorder":
			return saveorder(data);
		case "updateorder":
			return updateorder(data);
		case "EditSale":
			return editsale(data);
		case "odbmaster":
			return odbmaster();
		case "odblist":
			return odblist(data);
		case "ODBMaster":
			return odbMasterAreas();
		case "CheckODB":
			return checkodb(data);
		case "AddODB":
			return addodb(data);
		case "GetJob":
			return getjob(data);
		case "ItemList":
			return itemlist(data);
		case "CustDetails":
			return custdetails(flag, data, signature);
		case "CheckserialList":
			return checkserial(data);
		case "currentstock":
			return currentstock(data);
		case "CurStock":
			return curstock(data);
		case "ReqStock":
			return reqstock(data, signature);
		case "RecStock":
			return recstock(data);
		case "Approvel":
			return approvel(data);
		case "MposMaster":
			return mposmaster(data);
		case "MposCustomer":
			return mposcustomer(data);
		case "MposSaveCustomer":
			return mpossavecustomer(data);
		case "MposSaveOrder":
			return mpossaveorder(data);
		case "MposSalesHistory":
			return saleshistory(data);
		case "MposSalesDetails":
			return salesdetails(data);
		case "contract_form":
			return contractform(data);
		default:
			throw new NoSuchFunction();
		}
	}

	// ---------------------------------------------------------------- users

	JSONObject login(JSONObject data) throws JSONException {
		JSONObject user = user(data.optString("user_id"));
		if (user == null || !user.getString("EMP_PASSWORD").equals(data.optString("password")))
			return err("Invalid user name or password");
		JSONObject out = new JSONObject(user.toString());
		out.remove("SHIFT_STATUS");
		return ok(new JSONObject()
				.put("User", new JSONArray().put(out))
				.put("APP_VERSION", new JSONArray().put(new JSONObject().put("SCIFP_APP_VERSION", seed.getString("app_version"))))
				.put("Server_Date", serverDate())
				.put("SHIFT", new JSONArray().put(new JSONObject().put("SHIFT_STATUS", user.getString("SHIFT_STATUS")))));
	}

	JSONObject password(JSONObject data) throws JSONException {
		JSONObject user = user(data.optString("user_id"));
		if (user == null || !user.getString("EMP_PASSWORD").equals(data.optString("old_password")))
			return err("Current password is wrong");
		if (data.optString("new_password").length() == 0)
			return err("New password is empty");
		user.put("EMP_PASSWORD", data.getString("new_password"));
		return ok("Password changed successfully");
	}

	// ---------------------------------------------------------------- sale orders

	JSONObject master(JSONObject data) throws JSONException {
		JSONObject out = new JSONObject(seed.getJSONObject("master").toString());
		JSONArray serials = new JSONArray();
		for (Iterator<String> it = stock.keys(); it.hasNext();) {
			JSONArray own = stock.getJSONObject(it.next()).getJSONArray("serials");
			for (int i = 0; i < own.length(); i++)
				serials.put(own.get(i));
		}
		out.put("SerialList", serials);
		out.put("Server_Date", serverDate());
		return ok(out);
	}

	JSONObject saveorder(JSONObject data) throws JSONException {
		JSONObject details = data.getJSONObject("Order_Details");
		if (details.optString("SCOH_CUST_NAME").length() == 0 || details.optString("SCOH_CUST_ID").length() == 0)
			return err("Customer name and id are required");
		JSONObject order = new JSONObject(details.toString());
		order.put("SCOH_TRANS_NO", nextTransNo++);
		String now = format(ISO, new Date());
		order.put("SCOH_SALES_SHIFT_DATE", now);
		order.put("SCOH_ACCEPT_DATE", now);
		if (data.has("OrderImageList"))
			order.put("OrderImageList", data.get("OrderImageList"));
		orders.put(order);
		return ok("Order saved successfully");
	}

	JSONObject updateorder(JSONObject data) throws JSONException {
		JSONObject details = data.getJSONObject("Order_Details");
		JSONObject order = find(orders, "SCOH_TRANS_NO", details.optInt("SCOH_TRANS_NO", -1));
		if (order == null)
			return err("Order not found");
		if (!order.optString("SCOH_STATUS").equals("R"))
			return err("Only rejected orders can be corrected");
		for (Iterator<String> it = details.keys(); it.hasNext();) {
			String key = it.next();
			if (!key.equals("SCOH_TRANS_NO"))
				order.put(key, details.get(key));
		}
		if (data.has("OrderImageList"))
			order.put("OrderImageList", data.get("OrderImageList"));
		return ok("Order updated successfully");
	}

	/** Key D: the user's orders of today. Key H: the orders in a date range, by status and customer. */
	JSONObject dashboard(JSONObject data) throws JSONException, ParseException {
		String user = data.optString("user_id");
		boolean history = data.optString("key").equals("H");
		boolean technician = data.optString("EMP_TYPE").equals("T");
		String today = format("yyyy-MM-dd", new Date());
		JSONArray list = new JSONArray();
		for (int i = 0; i < orders.length(); i++) {
			JSONObject order = orders.getJSONObject(i);
			String owner = technician ? order.optString("SCOH_TECH_EMP_ID") : order.optString("SCOH_CRE_BY");
			String day = day(order.optString(technician ? "SCOH_SD_SHIFT_DATE" : "SCOH_SALES_SHIFT_DATE"));
			if (!owner.equals(user))
				continue;
			if (!history && !day.equals(today))
				continue;
			if (history) {
				if (!inRange(day, data.optString("start_date"), data.optString("end_date"), data.optString("customer_id").length() > 0))
					continue;
				if (data.optString("customer_id").length() > 0 && !order.optString("SCOH_CUST_ID").equals(data.getString("customer_id")))
					continue;
				if (data.optString("Status").length() > 0 && !order.optString("SCOH_STATUS").equals(data.getString("Status")))
					continue;
			}
			list.put(view(order));
		}
		return ok(new JSONObject().put("Orders", list));
	}

	JSONObject editsale(JSONObject data) throws JSONException, ParseException {
		String user = data.optString("user_id");
		String customer = data.optString("customer_id");
		JSONArray list = new JSONArray();
		for (int i = 0; i < orders.length(); i++) {
			JSONObject order = orders.getJSONObject(i);
			if (!order.optString("SCOH_CRE_BY").equals(user) || !order.optString("SCOH_STATUS").equals("R"))
				continue;
			if (customer.length() > 0 ? !order.optString("SCOH_CUST_ID").equals(customer)
					: !inRange(day(order.optString("SCOH_SALES_SHIFT_DATE")), data.optString("start_date"), data.optString("end_date"), false))
				continue;
			list.put(view(order));
		}
		JSONObject master = seed.getJSONObject("master");
		JSONObject out = new JSONObject().put("Orders", list);
		for (String key : new String[] { "City", "Nationality", "Odb_status", "work_resons", "order_type", "work_no_city_id" })
			out.put(key, master.getJSONArray(key));
		return ok(out.put("Server_Date", serverDate()));
	}

	static final String[] ORDER_KEYS = { "SCOH_CUST_NAME", "SCOH_CUST_ID", "SCOH_SD_ORDER_NO", "SCOH_ODB_NO",
			"SCOH_STATUS", "SCOH_ACCEPT_DATE", "SCOH_DEPOSIT_STATUS", "SCOH_PRICE_AMT", "SCOH_REMARKS2", "SCOH_REASON",
			"SCOH_SD_SHIFT_DATE", "SCOH_SALES_SHIFT_DATE", "SCOH_EXPIRY_DATE", "SCOH_MOBILE1", "SCOH_MOBILE2",
			"SCOH_ADDRESS1", "SCOH_DOB_DATE", "SCOH_CITY", "SCOH_NATIONALITY", "SCOH_ODB_STATUS_ID", "SCOH_REQ_DATE",
			"SCOH_REQ_TIME", "SCOH_ORDER_MODE", "SCOH_WORKORDER_REASON_ID", "SCOH_FORM_SERIAL", "SCOH_BUS_UNIT",
			"SCOH_ITEM", "SCOH_CRE_BY", "SCOH_CRE_DATE", "SCOH_ISSUED_DEVICE", "ORDERTYPE_TITLE_P", "DEVICE_ITEM",
			"SCOH_LAST_STATUS", "SCOH_LATITUDE", "SCOH_LONGITUDE", "SCOH_ACTIVATION_TYPE", "SCOH_TRANS_TYPE",
			"SCOH_CPE_SERIAL", "SUBSCRIBTION_TITLE", "SERVICE_TITLE", "SCOH_MAINTENANCE_ISSUE" };

	/** Month, day and year of a date written MM-dd-yyyy, or null. */
	static String[] mdy(String date) {
		return date.matches("\\d{1,2}-\\d{1,2}-\\d{4}") ? date.split("-") : null;
	}

	/** An order as the lists read it: every key they read is there. */
	JSONObject view(JSONObject order) throws JSONException {
		JSONObject out = new JSONObject(order.toString());
		for (String key : ORDER_KEYS)
			if (!out.has(key) || out.isNull(key))
				out.put(key, "");
		// dates come in as the app writes them (MM-dd-yyyy) and go out as the server keeps them
		String[] mdy;
		if ((mdy = mdy(order.optString("SCOH_REQ_DATE"))) != null)
			out.put("SCOH_REQ_DATE", mdy[2] + "-" + mdy[0] + "-" + mdy[1] + "T00:00:00");
		if ((mdy = mdy(order.optString("SCOH_EXPIRY_DATE"))) != null)
			out.put("SCOH_EXPIRY_DATE", Integer.parseInt(mdy[0]) + "/" + Integer.parseInt(mdy[1]) + "/" + mdy[2]);
		if ((mdy = mdy(order.optString("SCOH_DOB_DATE"))) != null)
			out.put("SCOH_DOB_DATE", mdy[2] + "-" + Integer.parseInt(mdy[0]) + "-" + Integer.parseInt(mdy[1]));
		out.put("MOBILE", order.optString("SCOH_MOBILE1"));
		out.put("REQUEST_DATE", out.optString("SCOH_REQ_DATE"));
		out.put("REQUEST_TIME", order.optString("SCOH_REQ_TIME"));
		return out;
	}

	// ---------------------------------------------------------------- ODB

	JSONObject odbmaster() throws JSONException {
		JSONArray areas = new JSONArray();
		JSONArray seeded = seed.getJSONArray("odb_areas");
		for (int i = 0; i < seeded.length(); i++)
			areas.put(new JSONObject().put("ODB", seeded.getString(i)));
		return ok(new JSONObject().put("AREA", areas));
	}

	JSONObject odblist(JSONObject data) throws JSONException {
		String[] area = data.optString("AREA").split("-", 3);
		if (area.length < 3)
			return err("Area must be city-district-fdt");
		JSONArray list = new JSONArray();
		for (int i = 0; i < odbs.length(); i++) {
			JSONObject odb = odbs.getJSONObject(i);
			if (odb.getString("SOA_CITY").equals(area[0]) && odb.getString("SOA_DISTRIC").equals(area[1])
					&& odb.getString("SOA_FDT_ID").equals(area[2]))
				list.put(new JSONObject().put("SOA_ODB_ID", odb.getString("SOA_ODB_ID")));
		}
		return ok(new JSONObject().put("odb_list", list));
	}

	JSONObject odbMasterAreas() throws JSONException {
		JSONArray city = new JSONArray(), district = new JSONArray(), fdt = new JSONArray();
		Set<String> seen = new HashSet<String>();
		JSONArray seeded = seed.getJSONArray("odb_areas");
		for (int i = 0; i < seeded.length(); i++) {
			String[] area = seeded.getString(i).split("-", 3);
			if (seen.add("c" + area[0]))
				city.put(new JSONObject().put("SOA_CITY", area[0]));
			if (seen.add("d" + area[0] + "-" + area[1]))
				district.put(new JSONObject().put("SOA_CITY", area[0]).put("SOA_DISTRIC", area[1]));
			if (seen.add("f" + area[1] + "-" + area[2]))
				fdt.put(new JSONObject().put("SOA_FDT_ID", area[2]).put("SOA_DISTRIC", area[1]));
		}
		return ok(new JSONObject().put("City", city).put("Distric", district).put("FDT", fdt));
	}

	JSONObject checkodb(JSONObject data) throws JSONException {
		String id = data.optString("SOA_ODB_ID");
		if (find(odbs, "SOA_ODB_ID", id) != null)
			return err("ODB " + id + " exist in the system");
		return ok("ODB " + id + " does not exist in the system");
	}

	JSONObject addodb(JSONObject data) throws JSONException {
		String id = data.optString("SOM_ODB_ID");
		if (id.endsWith("-") || data.optString("SOM_FDT_ID").length() == 0)
			return err("ODB number is required");
		if (find(odbs, "SOA_ODB_ID", id) != null)
			return err("ORA-00001: unique constraint violated for ODB " + id);
		odbs.put(new JSONObject().put("SOA_CITY", data.optString("SOM_CITY")).put("SOA_DISTRIC", data.optString("SOM_DISTRIC"))
				.put("SOA_FDT_ID", data.optString("SOM_FDT_ID")).put("SOA_ODB_ID", id)
				.put("LATITUDE", data.optString("SOM_LATITUDE")).put("LONGITUDE", data.optString("SOM_LONGITUDE"))
				.put("CRE_BY", data.optString("SOM_CRE_BY")));
		return ok("ODB " + id + " Saved Successfully");
	}

	// ---------------------------------------------------------------- jobs

	static final List<String> OPEN = Arrays.asList("T", "S", "C", "P", "O");

	JSONObject getjob(JSONObject data) throws JSONException {
		JSONArray jobs = new JSONArray();
		for (int i = 0; i < orders.length(); i++) {
			JSONObject order = orders.getJSONObject(i);
			if (order.optString("SCOH_TECH_EMP_ID").equals(data.optString("user_id"))
					&& OPEN.contains(order.optString("SCOH_STATUS")))
				jobs.put(view(order));
		}
		JSONObject out = new JSONObject(seed.getJSONObject("job_reasons").toString());
		out.put("order_type", seed.getJSONObject("master").getJSONArray("order_type"));
		return ok(out.put("Jobs", jobs));
	}

	JSONObject itemlist(JSONObject data) throws JSONException {
		JSONObject job = find(orders, "SCOH_TRANS_NO", data.optInt("transaction_no", -1));
		if (job == null)
			return err("Job not found");
		JSONObject own = stock.optJSONObject(job.optString("SCOH_TECH_EMP_ID"));
		if (own == null)
			return err("No stock for the technician");
		JSONArray items = new JSONArray();
		JSONArray stockItems = own.getJSONArray("items");
		for (int i = 0; i < stockItems.length(); i++) {
			JSONObject item = stockItems.getJSONObject(i);
			items.put(new JSONObject().put("INV_ITEM", item.getString("INV_ITEM")).put("ITEM_DESC", item.getString("ITEM_DESC"))
					.put("VALIDATE_QTY", String.valueOf(item.getInt("VALIDATE_QTY")))
					.put("CURR_STOCK_QTY", String.valueOf(item.getInt("STOCK_QTY"))).put("ITEM_CAT", item.getString("ITEM_CAT")));
		}
		JSONObject out = new JSONObject(seed.getJSONObject("job_reasons").toString());
		return ok(out.put("Items", items).put("SerialList", own.getJSONArray("serials")));
	}

	/** Moves a job on: 4 start, 5 at customer, 6 in progress, 7 finish, 8 hold, 9 resume, 10 unsuccessful. */
	JSONObject custdetails(int flag, JSONObject data, String signature) throws JSONException {
		JSONObject job = find(orders, "SCOH_TRANS_NO", data.optInt("transaction_no", -1));
		if (job == null)
			return err("Job not found");
		if (!signature.startsWith(clientOf(job.optString("SCOH_TECH_EMP_ID")) + ":"))
			return err("Job belongs to another technician");
		String status = job.optString("SCOH_STATUS");
		String next;
		switch (flag) {
		case 4: next = status.equals("T") ? "S" : null; break;
		case 5: next = status.equals("S") ? "C" : null; break;
		case 6: next = status.equals("C") ? "P" : null; break;
		case 7: next = "TSCP".contains(status) ? "F" : null; break;
		case 8: next = "TSCP".contains(status) ? "O" : null; break;
		case 9: next = status.equals("O") ? job.optString("SCOH_LAST_STATUS", "T") : null; break;
		case 10: next = "TSCPO".contains(status) ? "U" : null; break;
		default: next = null;
		}
		if (next == null || status.length() == 0)
			return err("Job " + data.optInt("transaction_no") + " cannot move from status " + status + " with flag " + flag);
		if (flag == 8)
			job.put("SCOH_LAST_STATUS", status);
		if (flag == 7 && !useItems(job.optString("SCOH_TECH_EMP_ID"), data.optJSONArray("itemlist")))
			return err("Item or serial not in the technician's stock");
		for (String key : new String[] { "Reason_Id", "SCOH_REASON", "SCOH_TECH_REASON", "SCOH_FEEDBACK_REASON",
				"SCOH_REMARKS2", "SCOH_REMARKS3", "SCOH_REQ_DATE", "SCOH_REQ_TIME", "SCOH_ACTIVATION_TYPE",
				"SCOH_CUST_SIGNATURE_FILE", "SCOH_SPEED_RATE", "SCOH_FIXED_STATUS", "SCOH_PROBLEM_BEFORE_STATUS",
				"itemlist", "OrderImageList" })
			if (data.has(key) && !data.isNull(key))
				job.put(key, data.get(key));
		job.put("SCOH_STATUS", next);
		return ok("Job " + data.optInt("transaction_no") + " updated");
	}

	/** Takes the finished job's items and serials out of the technician's stock. */
	boolean useItems(String tech, JSONArray lines) throws JSONException {
		JSONObject own = stock.optJSONObject(tech);
		if (lines == null || own == null)
			return true;
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			String item = line.optString("SCOL_ITEM");
			int qty = count(line, "SCOL_QTY");
			if (item.length() == 0 || qty == 0)
				continue;
			JSONObject have = find(own.getJSONArray("items"), "INV_ITEM", item);
			if (have == null || have.getInt("STOCK_QTY") < qty)
				return false;
			String serial = line.optString("SCOL_SERIAL");
			if (serial.length() > 0 && find(own.getJSONArray("serials"), "MSTD_SERIAL_START", serial) == null)
				return false;
		}
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			String item = line.optString("SCOL_ITEM");
			int qty = count(line, "SCOL_QTY");
			if (item.length() == 0 || qty == 0)
				continue;
			JSONObject have = find(own.getJSONArray("items"), "INV_ITEM", item);
			have.put("STOCK_QTY", have.getInt("STOCK_QTY") - qty);
			remove(own.getJSONArray("serials"), "MSTD_SERIAL_START", line.optString("SCOL_SERIAL"));
		}
		return true;
	}

	JSONObject checkserial(JSONObject data) throws JSONException {
		String serial = data.optString("serialNumber");
		for (Iterator<String> it = stock.keys(); it.hasNext();)
			if (find(stock.getJSONObject(it.next()).getJSONArray("serials"), "MSTD_SERIAL_START", serial) != null)
				return ok("Serial " + serial + " is available");
		return err("Serial " + serial + " is not in stock");
	}

	// ---------------------------------------------------------------- stock

	JSONObject stockFor(JSONObject data) throws JSONException {
		return stock.optJSONObject(data.optString("user_id"));
	}

	JSONObject currentstock(JSONObject data) throws JSONException {
		JSONObject own = stockFor(data);
		if (own == null)
			return err("No stock for this user");
		JSONArray list = new JSONArray();
		JSONArray items = own.getJSONArray("items");
		for (int i = 0; i < items.length(); i++)
			list.put(new JSONObject().put("STOCK_QTY", String.valueOf(items.getJSONObject(i).getInt("STOCK_QTY")))
					.put("ITEM_DESC", items.getJSONObject(i).getString("ITEM_DESC")));
		return ok(new JSONObject().put("Inventory", list));
	}

	JSONObject curstock(JSONObject data) throws JSONException {
		JSONObject own = stockFor(data);
		JSONObject user = user(data.optString("user_id"));
		if (own == null || user == null)
			return err("No stock for this user");
		JSONArray list = new JSONArray();
		JSONArray items = own.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			list.put(new JSONObject().put("STOCK_QTY", String.valueOf(item.getInt("STOCK_QTY")))
					.put("ITEM_DESC", item.getString("ITEM_DESC")).put("INV_ITEM", item.getString("INV_ITEM"))
					.put("MAX_QTY", String.valueOf(item.getInt("MAX_QTY")))
					.put("REQUESTED_QTY", String.valueOf(requested(data.optString("user_id"), item.getString("INV_ITEM")))));
		}
		return ok(new JSONObject().put("Inventory", list)
				.put("Status", new JSONArray().put(new JSONObject().put("STATUS", user.getString("MUM_REQUEST_LIMIT_FLAG"))))
				.put("MPOS_Units", seed.getJSONArray("warehouses")));
	}

	int requested(String user, String item) throws JSONException {
		int sum = 0;
		for (int i = 0; i < requests.length(); i++) {
			JSONObject request = requests.getJSONObject(i);
			if (!request.getString("RQSTH_EMPLOYEE").equals(user))
				continue;
			JSONArray lines = request.getJSONArray("StockList");
			for (int j = 0; j < lines.length(); j++)
				if (lines.getJSONObject(j).getString("RQSTL_ITEM").equals(item))
					sum += lines.getJSONObject(j).getInt("RQSTL_QTY");
		}
		return sum;
	}

	JSONObject reqstock(JSONObject data, String signature) throws JSONException {
		JSONObject details = data.getJSONObject("Stock_Details");
		String user = details.optString("RQSTH_EMPLOYEE");
		if (!signature.startsWith(clientOf(user) + ":"))
			return err("Request signed by another user");
		JSONObject own = stock.optJSONObject(user);
		JSONArray lines = details.optJSONArray("StockList");
		if (own == null || lines == null || lines.length() == 0)
			return err("Nothing requested");
		if (find(seed.getJSONArray("warehouses"), "UNIT", details.optString("RQSTH_FROM_UNIT")) == null)
			return err("Unknown warehouse");
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			if (find(own.getJSONArray("items"), "INV_ITEM", line.optString("RQSTL_ITEM")) == null || line.optInt("RQSTL_QTY") <= 0)
				return err("Wrong item or quantity in line " + (i + 1));
		}
		details.put("RQSTH_NO", requests.length() + 1);
		requests.put(details);
		return ok("Request " + requests.length() + " sent");
	}

	JSONObject recstock(JSONObject data) throws JSONException {
		JSONObject own = stockFor(data);
		if (own == null)
			return err("No stock for this user");
		JSONArray rows = new JSONArray();
		JSONArray received = own.getJSONArray("received");
		for (int i = 0; i < received.length(); i++) {
			JSONObject invoice = received.getJSONObject(i);
			JSONArray lines = invoice.getJSONArray("lines");
			for (int j = 0; j < lines.length(); j++) {
				JSONObject line = lines.getJSONObject(j);
				rows.put(new JSONObject().put("INVH_NO", invoice.getString("INVH_NO")).put("INVH_DATE", invoice.getString("INVH_DATE"))
						.put("INVH_PFX", invoice.getString("INVH_PFX")).put("INVL_ITEM", line.getString("INVL_ITEM"))
						.put("ITEM_DESC", line.getString("ITEM_DESC")).put("INVL_QTY", String.valueOf(line.getInt("INVL_QTY"))));
			}
		}
		return ok(new JSONObject().put("Stock_Received", rows));
	}

	/** Approves a received invoice: its lines go into the user's stock and it leaves the list. */
	JSONObject approvel(JSONObject data) throws JSONException {
		JSONObject own = stockFor(data);
		if (own == null)
			return err("No stock for this user");
		JSONArray received = own.getJSONArray("received");
		for (int i = 0; i < received.length(); i++) {
			JSONObject invoice = received.getJSONObject(i);
			if (invoice.getString("INVH_NO").equals(data.optString("invh_no"))
					&& invoice.getString("INVH_PFX").equals(data.optString("prefix"))) {
				JSONArray lines = invoice.getJSONArray("lines");
				for (int j = 0; j < lines.length(); j++) {
					JSONObject line = lines.getJSONObject(j);
					JSONObject have = find(own.getJSONArray("items"), "INV_ITEM", line.getString("INVL_ITEM"));
					if (have == null) {
						have = new JSONObject().put("INV_ITEM", line.getString("INVL_ITEM")).put("ITEM_DESC", line.getString("ITEM_DESC"))
								.put("ITEM_CAT", "02").put("STOCK_QTY", 0).put("MAX_QTY", 0).put("VALIDATE_QTY", 1);
						own.getJSONArray("items").put(have);
					}
					have.put("STOCK_QTY", have.getInt("STOCK_QTY") + line.getInt("INVL_QTY"));
				}
				received.remove(i);
				return ok("Invoice " + data.optString("invh_no") + " approved");
			}
		}
		return err("Invoice " + data.optString("invh_no") + " not found");
	}

	// ---------------------------------------------------------------- product sale

	JSONObject mposmaster(JSONObject data) throws JSONException {
		if (user(data.optString("user_id")) == null)
			return err("Unknown user");
		JSONObject out = new JSONObject();
		for (String key : new String[] { "MPOS_TERM", "MPOS_SALES_TYPE", "MPOS_PAYMENT_TYPE", "MPOS_CITY",
				"MPOS_CUSTOMER_TYPE", "MPOS_DISCOUNT_PERCENTAGE" })
			out.put(key, mpos.getJSONArray(key));
		out.put("MPOS_ITEMS", mpos.getJSONArray("items"));
		out.put("TRANSACTION_NUMBER", new JSONArray().put(new JSONObject().put("TXN_NO", String.valueOf(mpos.getInt("next_transaction")))));
		return ok(out);
	}

	/** Flag "0": customers within 5 km of the point; flag "1": by id, name, city and mobile. */
	JSONObject mposcustomer(JSONObject data) throws JSONException {
		JSONArray list = new JSONArray();
		boolean nearby = data.optString("flag").equals("0");
		for (int i = 0; i < customers.length(); i++) {
			JSONObject c = customers.getJSONObject(i);
			boolean match;
			if (nearby) {
				try {
					match = distanceKm(Double.parseDouble(data.optString("latitude")), Double.parseDouble(data.optString("longitude")),
							Double.parseDouble(c.getString("MCUST_LATITUDE")), Double.parseDouble(c.getString("MCUST_LONGITUDE"))) <= 5;
				} catch (NumberFormatException e) {
					return err("Location is required");
				}
			} else {
				match = contains(c.optString("MCUST_CUSTOMER"), data.optString("customer_id"))
						&& contains(c.optString("MCUST_NAME1").toUpperCase(Locale.ENGLISH), data.optString("customer_name").toUpperCase(Locale.ENGLISH))
						&& contains(c.optString("MCUST_CITY"), data.optString("city"))
						&& contains(c.optString("MCUST_MOBILE1"), data.optString("mobile"));
			}
			if (match)
				list.put(c);
		}
		if (list.length() == 0)
			return err("No customer found");
		return ok(new JSONObject().put("MPOS_CUSTOMERS", list));
	}

	JSONObject mpossavecustomer(JSONObject data) throws JSONException {
		String id = data.optString("MCUST_CUSTOMER");
		if (id.length() == 0 || data.optString("MCUST_NAME1").length() == 0)
			return err("Customer id and name are required");
		if (find(customers, "MCUST_CUSTOMER", id) != null)
			return err("Customer " + id + " already exists");
		JSONObject customer = new JSONObject(data.toString());
		customer.put("MCUST_NAME2", data.optString("MCUST_NAME1"));
		customer.put("MCUST_TAX_CODE", JSONObject.NULL);
		customers.put(customer);
		return ok("Customer " + id + " saved successfully");
	}

	JSONObject mpossaveorder(JSONObject data) throws JSONException {
		JSONObject order = data.getJSONObject("Order_Details");
		int txn = order.optInt("MSOH_TRANS_NO");
		if (txn != mpos.getInt("next_transaction"))
			return err("Transaction number " + txn + " is not the current one");
		JSONObject customer = find(customers, "MCUST_CUSTOMER", order.optString("MSOH_CUSTOMER"));
		JSONArray lines = order.optJSONArray("MSOH_DETAILS_LN");
		if (customer == null || lines == null || lines.length() == 0)
			return err("Customer and items are required");
		double net = 0;
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			JSONObject item = find(mpos.getJSONArray("items"), "MCI_ITEM", line.optString("MSOL_ITEM"));
			int qty = count(line, "MSOL_QTY");
			if (item == null || qty <= 0 || item.getInt("IQTY") < qty)
				return err("Item " + line.optString("MSOL_ITEM") + " is not available in that quantity");
			net += lineNet(line);
		}
		double paid = 0;
		JSONArray payments = order.optJSONArray("MSOH_PAYMENT");
		for (int i = 0; payments != null && i < payments.length(); i++)
			paid += Double.parseDouble(payments.getJSONObject(i).optString("MSOP_AMOUNT", "0"));
		if (Math.abs(paid - net) > 0.05)
			return err("Payments " + round(paid) + " do not match the net amount " + round(net));
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			JSONObject item = find(mpos.getJSONArray("items"), "MCI_ITEM", line.optString("MSOL_ITEM"));
			item.put("IQTY", item.getInt("IQTY") - count(line, "MSOL_QTY"));
		}
		mpos.put("next_transaction", txn + 1);
		String taxNo = "3001234567" + String.format(Locale.ENGLISH, "%05d", txn);
		sales.put(new JSONObject().put("INV_NO", String.valueOf(txn)).put("INV_DATE", format(ISO, new Date()))
				.put("CUST_ID", customer.getString("MCUST_CUSTOMER")).put("CUST_NAME", customer.getString("MCUST_NAME1"))
				.put("EMPLOYEE", order.optString("MSOH_EMPLOYEE")).put("AMT", round(net)).put("DEP_STATUS", "N")
				.put("TAX_NO", taxNo).put("lines", lines));
		return ok("Order " + txn + " saved successfully;Tax No:" + taxNo);
	}

	static double lineNet(JSONObject line) {
		double qty = Double.parseDouble(line.optString("MSOL_QTY", "0"));
		double price = Double.parseDouble(line.optString("MSOL_PRICE", "0"));
		double disc = Double.parseDouble(line.optString("MSOL_DISC_PCT", "0"));
		double tax = Double.parseDouble(line.optString("MSOL_TAX_AMT", "0"));
		return qty * price * (1 - disc / 100) + tax;
	}

	JSONObject saleshistory(JSONObject data) throws JSONException, ParseException {
		JSONArray list = new JSONArray();
		for (int i = 0; i < sales.length(); i++) {
			JSONObject sale = sales.getJSONObject(i);
			if (sale.getString("EMPLOYEE").equals(data.optString("user_id"))
					&& inRange(day(sale.getString("INV_DATE")), data.optString("start_date"), data.optString("end_date"), false))
				list.put(sale);
		}
		return ok(new JSONObject().put("SALES_HISTORY", list));
	}

	JSONObject salesdetails(JSONObject data) throws JSONException {
		JSONObject sale = find(sales, "INV_NO", data.optString("transaction_no"));
		if (sale == null)
			return err("Invoice " + data.optString("transaction_no") + " not found");
		JSONArray details = new JSONArray();
		JSONArray lines = sale.getJSONArray("lines");
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			JSONObject item = find(mpos.getJSONArray("items"), "MCI_ITEM", line.optString("MSOL_ITEM"));
			details.put(new JSONObject().put("ITEM", line.optString("MSOL_ITEM"))
					.put("ITEM_DESC", item == null ? "" : item.getString("ITEM_DESC1"))
					.put("QTY", count(line, "MSOL_QTY"))
					.put("PRICE", line.optString("MSOL_PRICE")).put("DISC", line.optString("MSOL_DISC_PCT", "0"))
					.put("TAX_RATE", line.optString("MSOL_TAX_RATE", "0")).put("TAX_AMT", line.optString("MSOL_TAX_AMT", "0"))
					.put("NET_AMT", round(lineNet(line))));
		}
		return ok(new JSONObject().put("SALES_DETAILS", details));
	}

	// ---------------------------------------------------------------- forms

	/** Type "C" cancels a form serial (once); type "I" requests a new book of forms. */
	JSONObject contractform(JSONObject data) throws JSONException {
		String type = data.optString("SCICF_TRANS_TYPE");
		if (user(data.optString("SCICF_EMP_ID")) == null)
			return err("Unknown employee");
		if (type.equals("C")) {
			String serial = data.optString("SCICF_FROM_SERIAL");
			if (serial.length() == 0)
				return err("Form serial is required");
			for (int i = 0; i < contracts.length(); i++)
				if (contracts.getJSONObject(i).optString("SCICF_FROM_SERIAL").equals(serial))
					return err("Form " + serial + " is already canceled");
		} else if (!type.equals("I")) {
			return err("Unknown request type");
		}
		contracts.put(data);
		return ok(type.equals("C") ? "Form canceled" : "Book requested");
	}

	// ---------------------------------------------------------------- uploads

	/** Keeps every file part it receives; fileUploadNew.php answers the retrofit client in JSON. */
	String upload(String name, String contentType, byte[] body) throws IOException {
		int kept = 0;
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at >= 0) {
			String boundary = contentType.substring(at + 9).replace("\"", "").split(";")[0].trim();
			byte[] marker = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, marker, 0);
			while (pos >= 0) {
				int start = pos + marker.length + 2;
				int next = indexOf(body, marker, start);
				if (next < 0 || start >= body.length)
					break;
				int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
				int fn = headers.indexOf("filename=\"");
				if (fn >= 0) {
					String file = headers.substring(fn + 10, headers.indexOf('"', fn + 10));
					file = new File(file).getName();
					Files.write(new File(uploads, file).toPath(), Arrays.copyOfRange(body, headerEnd + 4, next - 2));
					kept++;
				}
				pos = next;
			}
		}
		if (kept == 0)
			return name.equals("fileUploadNew.php") ? "{\"error\":\"1\",\"message\":\"No file received\"}" : "No file received";
		return name.equals("fileUploadNew.php") ? "{\"error\":\"0\",\"message\":\"" + kept + " files uploaded\"}" : "File uploaded";
	}

	// ---------------------------------------------------------------- helpers

	boolean signed(String path, String signature) {
		if (signature == null || !signature.contains(":"))
			return false;
		String client = signature.substring(0, signature.indexOf(':'));
		JSONObject user = find(users, "EMP_CLIENT_ID", client);
		if (user == null)
			return false;
		// The corrected orders are signed with the address of saveorder.
		String signedPath = path.replace("updateorder", "saveorder");
		return signature.equals(client + ":" + hmac(user.optString("EMP_API_ID"), signedPath));
	}

	String clientOf(String userId) {
		JSONObject user = user(userId);
		return user == null ? "" : user.optString("EMP_CLIENT_ID");
	}

	static String hmac(String key, String message) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return Base64.getEncoder().encodeToString(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	JSONArray serverDate() throws JSONException {
		return new JSONArray().put(new JSONObject().put("SERVER_DATE",
				format("MM/dd/yyyy HH:mm:ss", new Date(System.currentTimeMillis() + clockOffsetMillis))));
	}

	static JSONObject ok(Object data) throws JSONException {
		return new JSONObject().put("error_code", 0).put("data", data);
	}

	static JSONObject err(String message) {
		try {
			return new JSONObject().put("error_code", 1).put("data", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static JSONObject find(JSONArray array, String key, Object value) {
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null && String.valueOf(item.opt(key)).equals(String.valueOf(value)))
				return item;
		}
		return null;
	}

	static void remove(JSONArray array, String key, String value) {
		for (int i = 0; i < array.length(); i++)
			if (array.optJSONObject(i).optString(key).equals(value)) {
				array.remove(i);
				return;
			}
	}

	static boolean contains(String value, String part) {
		return part == null || part.length() == 0 || value.contains(part);
	}

	/** The whole number a line holds under key ("2" or "2.0"); 0 when it holds none. */
	static int count(JSONObject line, String key) {
		String text = line.optString(key);
		return text.length() == 0 ? 0 : (int) Double.parseDouble(text);
	}

	static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
	}

	/** The day part of an ISO date-time, or "" when there is none. */
	static String day(String iso) {
		return iso.length() >= 10 ? iso.substring(0, 10) : "";
	}

	/** Whether day (yyyy-MM-dd) lies within from and to (MM-dd-yyyy); unreadable bounds pass when lenient. */
	static boolean inRange(String day, String from, String to, boolean lenient) throws ParseException {
		SimpleDateFormat app = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH);
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		app.setLenient(false);
		Date f, t;
		try {
			f = app.parse(from);
			t = app.parse(to);
		} catch (ParseException e) {
			if (lenient)
				return true;
			throw new ParseException("Dates must be MM-dd-yyyy", 0);
		}
		if (day.length() == 0)
			return false;
		Date d = iso.parse(day);
		return !d.before(f) && !d.after(t);
	}

	static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static String round(double value) {
		return String.format(Locale.ENGLISH, "%.2f", value);
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** Runs the backend on its own: java ... com.rennetix.backend.Backend [port]. */
	public static void main(String[] args) throws Exception {
		Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Backend stand-in at " + backend.url());
	}
}
