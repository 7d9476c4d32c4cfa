/*
 * Stores customer, edited-customer, added-customer and job-finish records in a local SQLite
 * database and hands them out through cursors or string lists. Every table keeps integer status
 * columns (flag, flag_image, rflag) that default to 1 on insert; the update methods set one of
 * them to 0, and the query methods pick rows by these values. Rows therefore move through a set
 * order: they are inserted as 1, set to 0 by an update, and then become visible to the queries
 * that look for 0. All methods open the database through SQLiteOpenHelper on each call, and
 * callers must close the cursors they receive.
 */
package rennetix.supercon.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "temp.db";
	/**
	 * The flag and id column names are shared across tables, so COLUMNNAME_FLAG and UPDATEFLAG
	 * both name the same "flag" column.
	 */
	public static final String TABLENAME = "customer";
	public static final String COLUMNID = "id";
	public static final String COLUMNNAME_DATA = "data";
	public static final String COLUMNNAME_HMAC = "hmac";
	public static final String COLUMNNAME_FLAG = "flag";
	public static final String COLUMNNAME_FLAG_IMAGE = "flag_image";
	public static final String COLUMNNAME_RFLAG = "rflag";
	public static final String COLUMNNAME_CUSTID = "custid";
	public static final String TABLENAME_JOB = "jobfinish";
	public static final String COLUMNID_JOBFINISH = "id";
	public static final String TABLENAME_EDIT = "customer_edit";
	public static final String TABLENAME_ADDCUSTOMER = "addcustomer";

	public static final String TRANSNO = "transno";
	public static final String IMAGEPATH = "imagepath";
	public static final String UPDATEFLAG = "flag";

	public DBHelper(Context context) {
		// Raising this version number makes SQLiteOpenHelper call onUpgrade on existing installs,
		// and onUpgrade empties every table.
		super(context, DATABASE_NAME, null, 8);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every status column defaults to 1, so a row inserted without it starts as 1 until one of
		// the update methods writes 0.
		db.execSQL("create table "
				+ "customer"
				+ "(id integer primary key,data text,hmac text,flag integer not null default 1,flag_image integer not null default 1,rflag integer not null default 1,custid text)");
		db.execSQL("create table " + "jobfinish"
				+ "(id integer primary key,flag integer not null default 1,transno text,imagepath text)");
		db.execSQL("create table if not exists " + "jobfinish"
				+ "(id integer primary key,flag integer not null default 1,transno text,imagepath text)");
		db.execSQL("create table if not exists "
				+ "customer_edit"
				+ "(id integer primary key,data text,flag integer not null default 1,flag_image integer not null default 1,hmac text,transno text,custid text)");
		db.execSQL("create table if not exists "
				+ "addcustomer"
				+ "(id integer primary key,custid text,data text,hmac text,flag integer not null default 1)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the three secondary tables are created when missing here; the customer table is
		// not, so it must already exist for the deleteAll call below.
		db.execSQL("create table if not exists " + "jobfinish"
				+ "(id integer primary key,flag integer not null default 1,transno text,imagepath text)");
		db.execSQL("create table if not exists "
				+ "customer_edit"
				+ "(id integer primary key,data text,flag integer not null default 1,flag_image integer not null default 1,hmac text,transno text,custid text)");
		db.execSQL("create table if not exists "
				+ "addcustomer"
				+ "(id integer primary key,custid text,data text,hmac text,flag integer not null default 1)");

		// SQLiteOpenHelper calls onUpgrade only when the stored version is lower than the
		// requested one, so this test passes on every call and stored rows are discarded, not
		// migrated.
		if (oldVersion < newVersion) {
			deleteAll(db, "customer");
			deleteAll(db, "customer_edit");
			deleteAll(db, "jobfinish");
			deleteAll(db, "addcustomer");

		}
	}

	/**
	 * The table name is joined straight into the SQL, and the callers in this class pass only
	 * literal table names.
	 */
	public void deleteAll(SQLiteDatabase db, String tablename) {
		db.execSQL("delete from " + tablename);

	}

	/**
	 * The new row gets flag, flag_image and rflag set to 1 by the column defaults; the method
	 * returns false only when insert reports -1, which SQLiteDatabase.insert uses for an error.
	 */
	public boolean insertData(String data, String hmac, String custid) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMNNAME_DATA, data);
		contentValues.put(COLUMNNAME_HMAC, hmac);
		contentValues.put(COLUMNNAME_CUSTID, custid);
		long l = db.insert(TABLENAME, null, contentValues);
		if (l == -1) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The transno stored here is what getData_Edit(String) later looks up.
	 */
	public boolean insert_EditData(String data, String hmac, String custid,
			String transno) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMNNAME_DATA, data);
		contentValues.put(COLUMNNAME_HMAC, hmac);
		contentValues.put(COLUMNNAME_CUSTID, custid);
		contentValues.put(TRANSNO, transno);
		long l = db.insert(TABLENAME_EDIT, null, contentValues);
		if (l == -1) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The result of insert is not checked, so this method returns true whatever insert reports.
	 */
	public boolean insertJobFinishData(String transno, String imagepath) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(TRANSNO, transno);
		contentValues.put(IMAGEPATH, imagepath);
		db.insert(TABLENAME_JOB, null, contentValues);
		return true;

	}

	/**
	 * As with the job insert, true is returned regardless of the insert result; the row starts
	 * with flag 1, so getProductSaleData can pick it up.
	 */
	public boolean insertAddCustomerData(String data, String hmac, String custid) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMNNAME_CUSTID, custid);
		contentValues.put(COLUMNNAME_DATA, data);
		contentValues.put(COLUMNNAME_HMAC, hmac);
		db.insert(TABLENAME_ADDCUSTOMER, null, contentValues);
		return true;

	}

	/**
	 * Only imagepath is replaced; the row's flag keeps its current value.
	 */
	public boolean updateJobFinishData(int id, String imagepath) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(IMAGEPATH, imagepath);
		long l = db.update(TABLENAME_JOB, contentValues, "id = ? ",
				new String[] { String.valueOf(id) });
		if (l == -1) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns at most one row: the lowest id among customer rows whose rflag was set to 0 by
	 * updatedata_rflag. The cursor is empty when there is none.
	 */
	public Cursor getData() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select * from "
								+ TABLENAME
								+ " where rflag = 0  order by id asc limit 1",

						null);
		return cursor;
	}

	/**
	 * Returns the same rows as getData(), all of them, in ascending id order.
	 */
	public Cursor getAllData() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from " + TABLENAME
				+ " where rflag = 0  order by id", null);
		return cursor;
	}

	/**
	 * Works as a queue: for addcustomer ids 3 and 4, both with flag 1, it returns 3; after
	 * updateACFlag(3) it returns 4.
	 */
	public Cursor getProductSaleData() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select * from "
								+ TABLENAME_ADDCUSTOMER
								+ " where "
								+ COLUMNNAME_FLAG
								+ " = 1  order by id asc limit 1",

						null);
		return cursor;
	}

	/**
	 * No status filter is applied, so rows that have already been set to 0 are returned as well.
	 */
	public Cursor getData_Edit() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from " + TABLENAME_EDIT
				+ " order by id", null);
		return cursor;
	}

	public Cursor getImageData(String transno) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from " + TABLENAME_JOB
				+ " where transno = ?", new String[] { String.valueOf(transno) });
		return cursor;
	}

	public Cursor getData_Edit(String transno) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from " + TABLENAME_EDIT
				+ " where transno = ?", new String[] { String.valueOf(transno) });
		return cursor;
	}

	/**
	 * Picks the oldest job row whose flag was set to 0, which updateimageflag does by transno.
	 */
	public Cursor getImageData() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from " + TABLENAME_JOB
				+ " where flag = 0  order by id asc limit 1", null);
		return cursor;
	}

	/**
	 * The opposite of getData(): it matches only while rflag is still 1, so the row drops out once
	 * updatedata_rflag has run for this id.
	 */
	public Cursor getData(String id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select * from " + TABLENAME + " where rflag = 1 and id = ?",
				new String[] { String.valueOf(id) });
		return cursor;
	}

	/**
	 * Matches customer rows for this custid whose flag is still 1, that is, rows not yet passed to
	 * updatedata.
	 */
	public Cursor getDatawithcondition(String custid) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from " + TABLENAME
				+ " where flag = 1 and " + COLUMNNAME_CUSTID + " = ?",
				new String[] { String.valueOf(custid) });
		return cursor;
	}

	public Cursor getDatawithcondition_Edit(String custid) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from " + TABLENAME_EDIT
				+ " where flag = 1 and " + COLUMNNAME_CUSTID + " = ?",
				new String[] { String.valueOf(custid) });
		return cursor;

	}

	/**
	 * Looks up the row by id alone, whatever its status columns hold.
	 */
	public Cursor getSelectedData_AppendImage(String id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select * from " + TABLENAME + " where id = ?",
				new String[] { String.valueOf(id) });
		return cursor;
	}

	/**
	 * Counts every customer row regardless of status; the long count is narrowed to int.
	 */
	public int numberOfRows() {
		SQLiteDatabase db = this.getReadableDatabase();

		int numRows = (int) DatabaseUtils.queryNumEntries(db, TABLENAME);
		return numRows;
	}

	/**
	 * Sets only the flag column to 0; flag_image and rflag are left unchanged.
	 */
	public boolean updatedata(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMNNAME_FLAG, 0);
		long l = db.update(TABLENAME, contentValues, "id = ? ",
				new String[] { String.valueOf(id) });
		if (l == -1) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Sets flag_image to 0, which removes the row from the results of getAllCotacts.
	 */
	public boolean updateImageFlag(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMNNAME_FLAG_IMAGE, 0);
		long l = db.update(TABLENAME, contentValues, "id = ? ",
				new String[] { String.valueOf(id) });
		if (l == -1) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Sets flag to 0 on the edit row, so getDatawithcondition_Edit stops returning it.
	 */
	public boolean updatedataEdit(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMNNAME_FLAG, 0);
		long l = db.update(TABLENAME_EDIT, contentValues, "id = ? ",
				new String[] { String.valueOf(id) });
		if (l == -1) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Sets flag_image to 0 on the edit row, which removes it from the results of getAllCotacts1.
	 */
	public boolean updateImageFlagEdit(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMNNAME_FLAG_IMAGE, 0);
		long l = db.update(TABLENAME_EDIT, contentValues, "id = ? ",
				new String[] { String.valueOf(id) });
		if (l == -1) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Advances the getProductSaleData queue by setting this row's flag to 0.
	 */
	public boolean updateACFlag(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMNNAME_FLAG, 0);
		long l = db.update(TABLENAME_ADDCUSTOMER, contentValues, "id = ? ",
				new String[] { String.valueOf(id) });
		if (l == -1) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Writes the same change as updatedataEdit.
	 */
	public boolean updatedata_Edit(int id) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMNNAME_FLAG, 0);
		long l = db.update(TABLENAME_EDIT, contentValues, "id = ? ",
				new String[] { String.valueOf(id) });
		if (l == -1) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * The table must have a flag_image column, as customer and customer_edit do. A missing id also
	 * yields 0, so callers cannot tell an absent row from a flag of 0. The cursor is closed here.
	 */
	public int getImageFlag(String tableName,int id){
		Cursor c = getReadableDatabase().rawQuery("select * from "+tableName+" where id ='"+id+"'", null);
		int flag=0;
		if(c.getCount() > 0){
			c.moveToFirst();
			flag=c.getInt(c.getColumnIndex(COLUMNNAME_FLAG_IMAGE));
		}
		c.close();
		return flag;
	}

	
	/**
	 * Reads the flag column, which all four tables have; as above, a missing id and a flag of 0
	 * both return 0.
	 */
	public int getDataFlag(String tableName,int id){
		Cursor c = getReadableDatabase().rawQuery("select * from "+tableName+" where id ='"+id+"'", null);
		int flag=0;
		if(c.getCount() > 0){
			c.moveToFirst();
			flag=c.getInt(c.getColumnIndex(COLUMNNAME_FLAG));
		}
		c.close();
		return flag;
	}
	/**
	 * Matches by transno, so every job row with that transno gets flag 0 and becomes visible to
	 * getImageData().
	 */
	public boolean updateimageflag(String transno) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMNNAME_FLAG, 0);
		long l = db.update(TABLENAME_JOB, contentValues, "transno = ? ",
				new String[] { String.valueOf(transno) });
		if (l == -1) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Replaces data and sets rflag to 0 in one update, which moves the row from the
	 * getData(String) result set to the getData() result set.
	 */
	public boolean updatedata_rflag(int id, String value) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMNNAME_DATA, value);
		contentValues.put(COLUMNNAME_RFLAG, 0);
		long l = db.update(TABLENAME, contentValues, "id = ? ",
				new String[] { String.valueOf(id) });
		if (l == -1) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns the number of rows removed, which is 0 when no row has this id.
	 */
	public Integer deleteContact(Integer id) {
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete(TABLENAME, "id = ? ",
				new String[] { Integer.toString(id) });
	}

	public Integer deleteData_Edit(Integer id) {
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete(TABLENAME_EDIT, "id = ? ",
				new String[] { Integer.toString(id) });
	}

	/**
	 * Removes every job row that shares this transno.
	 */
	public Integer deletedata(String transno) {
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete(TABLENAME_JOB, "transno = ? ",
				new String[] { transno });
	}

	/**
	 * Collects data for this custid's customer rows whose flag_image is still 1, in cursor order.
	 * On an empty cursor, moveToFirst fails and isAfterLast is true, so the loop is skipped and an
	 * empty list is returned.
	 */
	public ArrayList<String> getAllCotacts(String custid) {
		ArrayList<String> array_list = new ArrayList<String>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res = db.rawQuery("select * from " + TABLENAME
				+ " where custid = ?", new String[] { String.valueOf(custid) });
		res.moveToFirst();

		while (res.isAfterLast() == false) {
			if (res.getInt(res.getColumnIndex(COLUMNNAME_FLAG_IMAGE)) == 1) {
				array_list
						.add(res.getString(res.getColumnIndex(COLUMNNAME_DATA)));
			}
			res.moveToNext();
		}
		res.close();
		return array_list;
	}

	/**
	 * Same filter and loop as getAllCotacts, applied to customer_edit.
	 */
	public ArrayList<String> getAllCotacts1(String custid) {
		ArrayList<String> array_list = new ArrayList<String>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res = db.rawQuery("select * from " + TABLENAME_EDIT
				+ " where custid = ?", new String[] { String.valueOf(custid) });
		res.moveToFirst();

		while (res.isAfterLast() == false) {
			if (res.getInt(res.getColumnIndex(COLUMNNAME_FLAG_IMAGE)) == 1) {
				array_list
						.add(res.getString(res.getColumnIndex(COLUMNNAME_DATA)));
			}
			res.moveToNext();
		}
		res.close();
		return array_list;
	}

	/**
	 * addcustomer has no flag_image column, so every matching row's data is returned without
	 * filtering.
	 */
	public ArrayList<String> getAllCotacts2(String custid) {
		ArrayList<String> array_list = new ArrayList<String>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res = db.rawQuery("select * from " + TABLENAME_ADDCUSTOMER
				+ " where custid = ?", new String[] { String.valueOf(custid) });
		res.moveToFirst();

		while (res.isAfterLast() == false) {
			array_list.add(res.getString(res.getColumnIndex(COLUMNNAME_DATA)));
			res.moveToNext();
		}
		res.close();
		return array_list;
	}

}
