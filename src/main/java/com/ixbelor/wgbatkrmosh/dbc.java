/*
 * Reads and writes the app's prepackaged SQLite database, which SQLiteAssetHelper opens as one
 * shared instance, through one method per query, insert, update or delete on its tables of
 * branches, menu items, carts, saved orders, messages, transactions and balances. Most methods
 * fetch a readable or writable handle into the shared db field, run raw SQL or a ContentValues
 * write, and turn cursor rows into strings, ints or ArrayLists of list records whose unused slots
 * stay blank. Numbers typed by users go through convertArabicToEnglish before they are stored, so
 * later parseInt calls and SQL casts see ASCII digits. The triggers chk_b and chk_param hold
 * certain columns of b and param at their old values, so writers that must change those columns
 * drop the triggers, write, and then create them again. Backup copies the database file to
 * external storage and AES-encrypts it in place; restore decrypts such a file and copies it over
 * the live database file.
 */
package com.ixbelor.wgbatkrmosh;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.Toast;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Subclasses SQLiteAssetHelper, so the database file comes from the app's assets and is not built
 * with CREATE statements in onCreate. The last handle opened is kept in db, and c_t, d_t, c_t1 and
 * d_t1 use that field without reopening it, so another method must already have set it before any
 * of them runs.
 */
public class dbc extends SQLiteAssetHelper {
	/**
	 * Context saved at construction; through getInstance it is the application context.
	 * BackupDatabase passes it when storing the backup path and name as preferences.
	 */
	private final Context myContext;
	private static String DB_PATH = "/data/data/com.ixbelor.wgbatkrmosh/databases/"; 
	/**
	 * File name given to SQLiteAssetHelper and to Context.getDatabasePath in backup and restore,
	 * so changing it changes both the asset that is looked up and the file that is backed up or
	 * overwritten.
	 */
	private static String DB_NAME = "wgbat.sqlite";//the extension may be .sqlite or .db
	/**
	 * Shared handle that almost every method overwrites with a readable or writable database. No
	 * single call owns it, so code must not assume it is still writable after a read method has
	 * run.
	 */
	private SQLiteDatabase db;
	/**
	 * Single instance handed out by getInstance; it stays null until the first call.
	 */
	private static dbc mInstance = null;

	/**
	 * Version 5 is passed to SQLiteAssetHelper, which compares it with the installed database's
	 * version and calls onUpgrade when they differ. The null argument means the default cursor
	 * factory.
	 */
	public dbc(Context context) {
		super(context, DB_NAME, null, 5);
		this.myContext = context;
	}

	/**
	 * To Add Static Instant
	 */
	public static dbc getInstance(Context context) {
		// Created lazily on the first call. The application context is stored so the singleton
		// does not hold on to the Activity that asked for it. Later calls ignore their context
		// argument.
		if (mInstance == null) {
			mInstance = new dbc(context.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * Left empty, so an upgrade runs no migration here. The extra table and columns are added
	 * separately by alter_db, which tolerates being run again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {


	}

	@Override
	public synchronized void close() {
		// Closes the shared handle and then the helper, but only when some method has opened db;
		// before any query ran, nothing is closed.
		if (db != null) {
			db.close();
			super.close();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Runs close when the instance is garbage collected, and then chains to Object.finalize.
		close();
		super.finalize();
	}

	/**
	 * Returns every branch row as a list record with id in F1 and name in F2. The remaining slots
	 * are blank and the last is "0", the same padding used by the other list builders in this
	 * class.
	 */
	public ArrayList getbrm(){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			
			String Query ="select id,name from branch order by id";
			cursor=db.rawQuery(Query,null);
			// The cursor walk moveToFirst, then loop while not isAfterLast, ends at once on an
			// empty result, so an empty table gives an empty list. The same pattern appears in
			// nearly every reader below.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(new list(cursor.getString(0),cursor.getString(1),
						"","","","","","","","",
						"","","","","","","","","0"));
				cursor.moveToNext();
			}
		} 
		finally {
			cursor.close();

		}
		return list; 
	}

	/**
	 * Reads at most one wtemp row because of limit 1, with its ten columns in F1 to F10. The clear
	 * inside the loop also guarantees no more than one entry would ever be kept.
	 */
	public ArrayList getw_temp_data(){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			String Query = "select id,brno,namew,price,priceold,classw,unit,imgfrom,imgname,othersoptioin "
					+" from wtemp "
					+" limit 1";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.clear();
				list.add(new list(cursor.getString(0),cursor.getString(1),cursor.getString(2),
						cursor.getString(3),cursor.getString(4),cursor.getString(5),cursor.getString(6),
						cursor.getString(7),cursor.getString(8),cursor.getString(9),
						"","","","","","","","","0"));
				cursor.moveToNext();
			}
		} 
		finally {
			cursor.close();

		}
		return list; 
	}

	/**
	 * Copies each wtemp row that has no brno once for each branch with chk=1, then replaces the
	 * contents of wtemp with those copies, each tagged with its branch. The copies are also
	 * returned.
	 */
	public ArrayList getw_temp(){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			// The comma join is a cross product, so each unassigned wtemp row pairs with every
			// checked branch. chk comes from branch, while brno refers to the wtemp column.
			String Query = "select w.id,namew,price,priceold,classw,unit,imgfrom,imgname,othersoptioin,b.id "
					+" from wtemp w,branch b where brno is null and chk=1";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// The new id joins the wtemp id and the branch id as text. For example, row "7"
				// with checked branches "1" and "2" becomes "71" and "72". F10 carries the branch
				// id used as brno when the rows are inserted again.
				list.add(new list(cursor.getString(0)+cursor.getString(9),cursor.getString(1),cursor.getString(2),
						cursor.getString(3),cursor.getString(4),cursor.getString(5),cursor.getString(6),
						cursor.getString(7),cursor.getString(8), cursor.getString(9),
						"","","","","","","","","0"));
				cursor.moveToNext();
			}
		} 
		finally {
			cursor.close();

		}
		// Clearing wtemp happens only after the cursor is closed and every row has been copied
		// into list, because the rows written back come from that list and not from the table.
		deletedata("wtemp");
		for(int i=0 ;i<list.size(); i++){
			// Passing true for column10 makes insertwtemp store brno from F10, so the reinserted
			// rows carry a branch and would not match brno is null if this method were called
			// again.
			insertwtemp(
					(((list) list.get(i)).getF1()),   
					(((list) list.get(i)).getF2()),  
					(((list) list.get(i)).getF3()),  
					(((list) list.get(i)).getF4()),  
					(((list) list.get(i)).getF5()),  
					(((list) list.get(i)).getF6()),  
					(((list) list.get(i)).getF7()),  
					(((list) list.get(i)).getF8()),  
					(((list) list.get(i)).getF9()),  true,(((list) list.get(i)).getF10()) );
		}
		return list; 
	}

	/**
	 * Returns every unit name from un in F1 of a list record. getunit(boolean) reads the same data
	 * as plain strings.
	 */
	public ArrayList getun(){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			String Query = "select n from un";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(new list(cursor.getString(0),"",
						"","","","","","","","",
						"","","","","","","","","0"));
				cursor.moveToNext();
			}
		} 
		finally {
			cursor.close();

		}
		return list; 
	}

	/**
	 * Returns unit names as plain strings for a picker. When showfi is true, a fixed prompt string
	 * comes first, so table rows start at index 1 and not 0.
	 */
	public ArrayList getunit(boolean showfi){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			String Query = "select n from un ";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			if(showfi)
				list.add("اختر الوحده");
			while (!cursor.isAfterLast()) {
				list.add(cursor.getString(0));
				cursor.moveToNext();
			}
		} 
		finally {
			cursor.close();

		}
		return list; 
	}

	/**
	 * Returns classifications ordered by ord, with ord in F1 and name in F2.
	 */
	public ArrayList getclassificationord(){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			String Query ="select ord,n from cls order by ord ";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(new list(cursor.getString(0),cursor.getString(1),
						"","","","","","","","",
						"","","","","","","","","0"));
				cursor.moveToNext();
			}
		} 
		finally {
			cursor.close();

		}
		return list; 
	}

	/**
	 * Same data as getclassificationord but as plain name strings. It can put a fixed prompt
	 * string first when showfi is true.
	 */
	public ArrayList getclassification(boolean showfi){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			String Query = "select n from cls order by ord";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			if(showfi)
				list.add("اختر تصنيف الوجبه");
			while (!cursor.isAfterLast()) {
				list.add(cursor.getString(0));
				cursor.moveToNext();
			}
		} 
		finally {
			cursor.close();

		}
		return list; 
	}



	/**
	 * Looks up the image blob stored under name n and decodes it to a Bitmap. It returns null when
	 * there is no row or no blob can be decoded.
	 */
	public Bitmap get_img(String n){
		Bitmap bitmap = null;
		db = getReadableDatabase();
		Cursor cursor = null;
		int  ch=0;
		try {
			// ifnull(i,null) leaves i unchanged. The alias keeps the column named i for the
			// getColumnIndex lookup below.
			cursor = db.rawQuery("SELECT ifnull(i,null) as i  FROM " + 
					"img" + " WHERE n=?", new String[]{n});

			ch=cursor.getCount();

			// getCount is checked first because the do-while would otherwise read a row before
			// knowing one exists.
			if(ch>0){
				cursor.moveToFirst();
				// With several rows for the same n, each one is decoded in turn and the last one
				// that decodes wins.
				do {
					try {  
						// A decoding failure or a null blob throws, and the empty catch swallows
						// it, so the previous bitmap (or null) is kept.
						bitmap = BitmapFactory.decodeByteArray(cursor.getBlob(cursor.getColumnIndex("i")), 0, cursor.getBlob(cursor.getColumnIndex("i")).length);   
					} catch (Exception e) {
					}

				} while(cursor.moveToNext());
			}
			cursor.close();

		} finally {

		}
		return bitmap; 
	}

	/**
	 * Stores an image blob under name column1. SQLiteDatabase.insert returns -1 on failure, which
	 * becomes false.
	 */
	public boolean insert_img(String column1,byte[] columns) {
		db = getWritableDatabase();
		ContentValues	contentValues = new ContentValues();
		contentValues.put("n",column1);
		try{
			contentValues.put("i",columns);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return db.insert("img", null, contentValues)!=-1;
	}

	/**
	 * Adds a returned-item row. Quantity, price, id and device pass through convertArabicToEnglish
	 * so they hold ASCII digits, while name and unit are stored as given.
	 */
	public boolean insert_returnw(String column1,String column2,
			String column3,String column4,String column5,
			String column6) {
		db = getWritableDatabase();
		ContentValues	contentValues = new ContentValues();
		contentValues.put("name",column1);
		contentValues.put("u",column2);
		contentValues.put("q",convertArabicToEnglish(column3));
		// Arabic-Indic digits become ASCII and the Arabic thousands separator is removed first,
		// then ASCII commas are removed. For example, "١٬٢٥٠" ends up as "1250".
		contentValues.put("price",convertArabicToEnglish(column4).replace(",", ""));
		contentValues.put("id",convertArabicToEnglish(column5));
		contentValues.put("device",convertArabicToEnglish(column6));

		return db.insert("returnw", null, contentValues)!=-1;
	}

	/**
	 * Adds one line to the report scratch table rep_temp. amt is already an int, and n_id is the
	 * key that get_rep_temp groups by.
	 */
	public boolean insert_rep_temp(String column1,int column2,
			String column3) {
		db = getWritableDatabase();
		ContentValues	contentValues = new ContentValues();
		contentValues.put("n",column1);
		contentValues.put("amt",column2);
		contentValues.put("n_id",column3);

		return db.insert("rep_temp", null, contentValues)!=-1;
	}

	/**
	 * Same conversions as insert_returnw, but targets additionw and also stores the extra options
	 * text in otho without conversion.
	 */
	public boolean insert_additionw(String column1,String column2,
			String column3,String column4,String column5,
			String column6,String column7) {
		db = getWritableDatabase();
		ContentValues	contentValues = new ContentValues();
		contentValues.put("name",column1);
		contentValues.put("u",column2);
		contentValues.put("q",convertArabicToEnglish(column3));
		contentValues.put("price",convertArabicToEnglish(column4).replace(",", ""));
		contentValues.put("id",convertArabicToEnglish(column5));
		contentValues.put("device",convertArabicToEnglish(column6));
		contentValues.put("otho",column7);

		return db.insert("additionw", null, contentValues)!=-1;
	}

	/**
	 * Records one transaction. The amount fields lose both commas and dots after digit conversion,
	 * so "1,250.50" is stored as "125050". post is stored as given.
	 */
	public boolean insert_trans(String column1,String column2,
			String column3,int column4,String column5,String column6) {
		db = getWritableDatabase();
		ContentValues	contentValues = new ContentValues();
		contentValues.put("amt",convertArabicToEnglish(column1).replace(",", "").replace(".", ""));
		// The Arabic morning and evening markers in the date string are replaced with AM and PM,
		// so stored dates use one Latin form. Lookups such as update_trans and delete_trans match
		// dat exactly.
		contentValues.put("dat",convertArabicToEnglish(column2).replace("ص", "AM").replace("م", "PM"));
		contentValues.put("totalwgbat",convertArabicToEnglish(column3).replace(",", "").replace(".", ""));
		contentValues.put("post",column4);
		contentValues.put("br",convertArabicToEnglish(column5));
		contentValues.put("dis",convertArabicToEnglish(column6).replace(",", "").replace(".", ""));

		return db.insert("trans", null, contentValues)!=-1;
	}

	/**
	 * Stores an opening balance for branch br, using the same amount and date normalisation as
	 * insert_trans.
	 */
	public boolean insert_bal(String column1,String column2,
			String column3) {
		db = getWritableDatabase();
		ContentValues	contentValues = new ContentValues();
		contentValues.put("amt",convertArabicToEnglish(column1).replace(",", "").replace(".", ""));
		contentValues.put("dat",convertArabicToEnglish(column2).replace("ص", "AM").replace("م", "PM"));
		contentValues.put("br",convertArabicToEnglish(column3));

		return db.insert("bal", null, contentValues)!=-1;
	}

	/**
	 * Queues a node and key pair in delnode. ischk is left to its column default, which alter_db
	 * declares as 0, so get_del_nod picks the row up.
	 */
	public boolean insertdelnode(String column1,String column2) {
		db = getWritableDatabase();
		ContentValues	contentValues = new ContentValues();
		contentValues.put("nod",convertArabicToEnglish(column1));
		contentValues.put("ke",convertArabicToEnglish(column2));


		return db.insert("delnode", null, contentValues)!=-1;
	}

	/**
	 * Adds a classification name with its sort position. It writes the same table and columns as
	 * insert_cls.
	 */
	public boolean insertclassw(String column1,String column2) {
		db = getWritableDatabase();
		ContentValues	contentValues = new ContentValues();
		contentValues.put("n",column1);
		contentValues.put("ord",column2);


		return db.insert("cls", null, contentValues)!=-1;
	}

	/**
	 * Inserts a row that sets just one column, given by name and value, into any table. Other
	 * columns get their defaults.
	 */
	public boolean insert(String name,String value,String tablename) {
		db = getWritableDatabase();
		ContentValues	contentValues = new ContentValues();
		contentValues.put(name,value);

		return db.insert(tablename, null, contentValues)!=-1;
	}

	/**
	 * Registers a device in devicesa. The result is compared with >=1 instead of !=-1, so only
	 * positive row ids count as success.
	 */
	public boolean insertdevicea(String column1,String column2,String column3,String column4) {
		db = getWritableDatabase();
		ContentValues	contentValues = new ContentValues();
		contentValues.put("serial",convertArabicToEnglish(column1));
		contentValues.put("phon",convertArabicToEnglish(column3));
		contentValues.put("cellphon",convertArabicToEnglish(column4));
		contentValues.put("name",column2);
		return db.insert("devicesa", null, contentValues)>=1;
	}

	public boolean insertdevice(String column1,String column2,String column3,String column4) {
		db = getWritableDatabase();
		ContentValues	contentValues = new ContentValues();
		contentValues.put("serial",convertArabicToEnglish(column1));
		contentValues.put("phon",convertArabicToEnglish(column3));
		contentValues.put("cellphon",convertArabicToEnglish(column4));
		contentValues.put("name",column2);

		return db.insert("devices", null, contentValues)>=1;
	}

	/**
	 * Inserts a menu item into w. Ids and prices are converted to ASCII digits, while names,
	 * class, unit, image fields and options are kept as text.
	 */
	public boolean insertw(String column1,
			String column2,String column3,
			String column4,String column5,String column6,
			String column7,String column8,String column9,String column10) {
		try{
			// A null options value is stored as an empty string, so later reads of othersoptioin
			// do not return null for rows added here.
			if(column10==null)
				column10="";
		}catch (Exception e) {

		}
		db = getWritableDatabase();
		ContentValues	contentValues = new ContentValues();
		contentValues.put("id",convertArabicToEnglish(column1));
		contentValues.put("brno",convertArabicToEnglish(column2));
		contentValues.put("namew",column3);
		// ASCII commas are removed before digit conversion, and convertArabicToEnglish then
		// removes the Arabic separator, so both kinds of grouping mark are gone.
		contentValues.put("price",convertArabicToEnglish(column4.replace(",", "")));
		contentValues.put("priceold",convertArabicToEnglish(column5.replace(",", "")));
		contentValues.put("classw",column6);
		contentValues.put("unit",column7);
		contentValues.put("imgfrom",column8);
		contentValues.put("imgname",column9);
		contentValues.put("othersoptioin",column10);

		return db.insert("w", null, contentValues)!=-1;
	}

	/**
	 * Inserts into the wtemp staging table. Unlike insertw, the id is not converted, and brno is
	 * written from column11 only when column10 is true; otherwise it stays null, which is what
	 * getw_temp looks for.
	 */
	public boolean insertwtemp(String column1,
			String column2,String column3,
			String column4,String column5,String column6,
			String column7,String column8,String column9,boolean column10,String column11) {
		try{
			if(column9==null)
				column9="";
		}catch (Exception e) {

		}
		db = getWritableDatabase();
		ContentValues	contentValues = new ContentValues();
		contentValues.put("id",column1);
		if(column10)
			contentValues.put("brno",column11);
		contentValues.put("namew",column2);
		contentValues.put("price",convertArabicToEnglish(column3.replace(",", "")));
		contentValues.put("priceold",convertArabicToEnglish(column4.replace(",", "")));
		contentValues.put("classw",column5);
		contentValues.put("unit",column6);
		contentValues.put("imgfrom",column7);
		contentValues.put("imgname",column8);
		contentValues.put("othersoptioin",column9);

		return db.insert("wtemp", null, contentValues)!=-1;
	}

	/**
	 * Returns the class of the item with this branch, name and unit. If several distinct classes
	 * exist, the last one the cursor returns is kept, and an empty string means no match.
	 */
	public String getcw(String id,String name,String unit){
		String id1="";
		db = getReadableDatabase();
		Cursor cursor = null;
		try {

			String Query = "select distinct classw from w where brno=? and namew=? and unit=? ";
			cursor=db.rawQuery(Query,new String[]{id,name,unit});
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				id1=cursor.getString(0);
				cursor.moveToNext();
			}

		} finally {
			cursor.close();
		}		

		return  id1;
	}

	/**
	 * Lists branches with name in F1, chk flag in F2 and id in F3. The order of fields differs
	 * from getbrm.
	 */
	public ArrayList branch_chk(){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			String Query = "select name,chk,id from branch order by id";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(new list(cursor.getString(0),cursor.getString(1),cursor.getString(2),
						"","","","","","","",
						"","","","","","","","","0"));
				cursor.moveToNext();
			}
		} 
		finally {
			cursor.close();

		}
		return list; 
	}

	/**
	 * Returns max price, max unit and max priceold for one item name in a branch. Each max is
	 * taken separately, so the unit shown need not be the unit that has the highest price.
	 */
	public ArrayList get_max_price_unit(String id,String name){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			// Aggregates with no GROUP BY always return exactly one row, so the list has one entry
			// even when no item matches; its fields are then null.
			String Query = "select max(price),max(unit),max(priceold) from w where brno=? and namew=?";
			cursor=db.rawQuery(Query,new String[]{id,name});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(new list(cursor.getString(0),cursor.getString(1),cursor.getString(2),
						"","","","","","","",
						"","","","","","","","","0"));
				cursor.moveToNext();
			}
		} 
		finally {
			cursor.close();

		}
		return list; 
	}

	/**
	 * Returns province labels from gov for a picker. A fixed prompt string is added at index 0
	 * before any row is read.
	 */
	public ArrayList getg(){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			String Query = "select g from gov";
			cursor=db.rawQuery(Query,null);

			list.add("حدد المحافظه");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// Only the text before the first comma is kept, so a stored value "A,B" shows as
				// "A".
				list.add(cursor.getString(0).split(",")[0]);
				cursor.moveToNext();
			} 
		} 
		finally {
			cursor.close();

		}
		return list; 
	}

	/**
	 * Splits the tel column of branch id on '#' and adds each piece as its own entry with the
	 * number in F1. The inner catch keeps an error in splitting one row from ending the whole
	 * walk.
	 */
	public ArrayList gettel(String id){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			String Query = "select tel from b where id=? ";
			cursor=db.rawQuery(Query,new String[]{id});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String split_tel = cursor.getString(0);
				try {
					String[] splitStr = split_tel.split("#");
					for(int i=0;i<=splitStr.length;i++){
						list.add(new list(splitStr[i],"",
								"","","","","","","","",
								"","","","","","","","","0"));
					}
				} catch (Exception e) {

				}
				
				cursor.moveToNext();

			}
		} 
		finally {
			cursor.close();

		}
		return list; 
	}
	
	
	/**
	 * Same splitting as gettel but over every row of b, so the numbers of all branches end up in
	 * one flat list.
	 */
	public ArrayList getalltel(){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			String Query = "select tel from b ";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String split_tel = cursor.getString(0);
				try {
					String[] splitStr = split_tel.split("#");
					for(int i=0;i<=splitStr.length;i++){
						list.add(new list(splitStr[i],"",
								"","","","","","","","",
								"","","","","","","","","0"));
					}
				} catch (Exception e) {

				}
				
				cursor.moveToNext();

			}
		} 
		finally {
			cursor.close();

		}
		return list; 
	}
	
	
	/**
	 * Returns the from and to times for one branch, period and day name. A stored "0" becomes an
	 * empty string, so callers can show a blank instead of a zero time.
	 */
	public ArrayList get_time(String id,String period,String dayn){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			String Query = "select tfrom,tto from t where br=? and f=? and dayn=? ";
			cursor=db.rawQuery(Query,new String[]{id,period,dayn});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				String h1=cursor.getString(0);
				String h2=cursor.getString(1);
				if(h1.equalsIgnoreCase("0"))h1="";
				if(h2.equalsIgnoreCase("0"))h2="";
					list.add(new list(h1,h2,
							"","","","","","","","",
							"","","","","","","","","0"));

				cursor.moveToNext();

			}
		} 
		finally {
			cursor.close();

		}
		return list; 
	}
	
	/**
	 * Builds a flat schedule for a branch: for each distinct period f, one header entry with the
	 * period in F1, followed by one entry per day with dayn, tfrom and tto in F1 to F3.
	 */
	public ArrayList gett(String id){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			
			String Query = "select distinct f from t where br=? ";
			cursor=db.rawQuery(Query,new String[]{id});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String period=cursor.getString(0);
				list.add(new list(period,"",
						"","","","","","","","",
						"","","","","","","","","0"));

				Cursor cursor2 = null;
				try {
					// The inner query reuses the same handle while the outer cursor is still open,
					// which SQLite allows on one connection.
					Query = "select dayn,tfrom,tto from t where br=? and f=? ";
					 cursor2=db.rawQuery(Query,new String[]{id,period});
					cursor2.moveToFirst();
					while (!cursor2.isAfterLast()) {
					
						list.add(new list(cursor2.getString(0),cursor2.getString(1),cursor2.getString(2),
								"","","","","","","",
								"","","","","","","","","0"));
						cursor2.moveToNext();
					}
				} finally {
					cursor2.close();
				}		
				
				cursor.moveToNext();

			}
		} 
		finally {
			cursor.close();

		}
		return list; 
	}

	/**
	 * Adds each line of saved order idbuyok back to the cart table buy, priced at the item's
	 * current price in w and not the saved price.
	 */
	public boolean insertbuyfrombuyok(String idbuyok){
		db = getReadableDatabase();
		Cursor cursor = null;
		boolean chk=false;
		try {

			cursor=db.rawQuery("select name,quntity,unit,brno,ifnull(othersoptioin,'') from buyok where id=? ",
					new String[]{idbuyok});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				try {
					// The current price is looked up by brno, name and unit. An empty result means
					// the item no longer exists in w, and that line is skipped.
					String price_w=get_w_price(cursor.getString(3),cursor.getString(0),cursor.getString(2));
					if(!price_w.equalsIgnoreCase("")){
						// chk only reflects the last line that was inserted, so a true result does
						// not prove every line was copied.
						chk= insertbuy(cursor.getString(3), cursor.getString(0),  cursor.getString(2),
								price_w,  cursor.getString(1),cursor.getString(4));

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				cursor.moveToNext();
			}
		} 
		finally {
			cursor.close();

		}
		return chk; 
	}

	/**
	 * Same as insertbuyfrombuyok but the source is the favourites group in fav. Any exception on a
	 * line is ignored silently.
	 */
	public boolean insertbuyfromfav(String idbuyok){
		db = getReadableDatabase();
		Cursor cursor = null;
		boolean chk=false;
		try {

			cursor=db.rawQuery("select name,quntity,unit,brno,ifnull(othersoptioin,'') from fav where id=? ",
					new String[]{idbuyok});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				try {
					String price_w=get_w_price(cursor.getString(3),cursor.getString(0),cursor.getString(2));
					if(!price_w.equalsIgnoreCase("")){
						chk= insertbuy(cursor.getString(3), cursor.getString(0),  cursor.getString(2),
								price_w,  cursor.getString(1),cursor.getString(4));

					}
				} catch (Exception e) {

				}
				cursor.moveToNext();
			}
		} 
		finally {
			cursor.close();

		}
		return chk; 
	}
	
	/**
	 * Builds a flat list for each saved order: a header entry with the order id, one entry per
	 * line with its line total, and then a totals entry. Callers can tell them apart by which
	 * slots are filled.
	 */
	public ArrayList getbuyok(){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		String Query="";
		try {
			Query = "select distinct id from buyok";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				String idbuyok=cursor.getString(0);
				list.add(new list(idbuyok,"",
						"","","","","","","","",
						"","","","","","","","","0"));
				Cursor cursor2 = null;
				try{
					Query = "select name,quntity,unit,price,ifnull(othersoptioin,'') from buyok where id=? ";

					 cursor2=db.rawQuery(Query,new String[]{idbuyok});
					cursor2.moveToFirst();
					while (!cursor2.isAfterLast()) {
						// Line total is quantity times price after commas are removed from the
						// quantity. For example, quantity "3" and price "40" give "120" in F5.
						int sum=Integer.parseInt(cursor2.getString(1).replace(",",""))*
								Integer.parseInt(cursor2.getString(3));
						list.add(new list(cursor2.getString(0),cursor2.getString(1),cursor2.getString(2),
								cursor2.getString(3),String.valueOf(sum),cursor2.getString(4),
								"","","","",
								"","","","","","","","","0"));
						cursor2.moveToNext();

					}
				} finally {
					cursor2.close();
				}

				Cursor cursor3 = null;
				try{
					// A third query adds price times quantity for the whole order again, this time
					// removing commas from the price instead of from the quantity.
					Query = "select price,quntity from buyok where id=? ";
					cursor3=db.rawQuery(Query,new String[]{idbuyok});
					cursor3.moveToFirst();
					int sum=0;
					while (!cursor3.isAfterLast()) {
						String price=cursor3.getString(0).replace(",", "");
						String q=cursor3.getString(1);
						sum +=(Integer.parseInt(price)*Integer.parseInt(q));
						cursor3.moveToNext();
					}
					// The totals entry leaves F1 to F9 blank and puts the order total in F10.
					list.add(new list("","","","","","","","","",
							String.valueOf(sum),
							"","","","","","","","","0"));
				} finally {
					cursor3.close();
				}		

				cursor.moveToNext();

			}
		} 
		finally {
			cursor.close();

		}
		return list; 
	}

	/**
	 * Builds a flat list of favourite groups: a header with the group id in F1, then one entry per
	 * item with quantity in F2 and unit in F3.
	 */
	public ArrayList getfav(){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {
			String Query = "select distinct id from fav";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				String idfav=cursor.getString(0);
				list.add(new list(idfav,"",
						"","","","","","","","",
						"","","","","","","","","0"));
				Cursor cursor2 = null;
				try{
					String Query2 = "select name,quntity,unit,othersoptioin from fav where id=? ";
					cursor2=db.rawQuery(Query2,new String[]{idfav});
					cursor2.moveToFirst();
					while (!cursor2.isAfterLast()) {

						// F1 joins the item name and its options text with a newline. A null
						// options value shows as the text "null".
						list.add(new list(cursor2.getString(0)+"\n"+
								cursor2.getString(3),cursor2.getString(1),cursor2.getString(2),
								"","","","","","","",
								"","","","","","","","","0"));
						cursor2.moveToNext();

					}
				} finally {
					cursor2.close();
				}		
				cursor.moveToNext();

			}
		} 
		finally {
			cursor.close();

		}
		return list; 
	}

	/**
	 * Returns distinct image source and name pairs for quote entries with this id in any branch.
	 */
	public ArrayList getq_img(String id){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {
			String Query = "select distinct imgfrom,imgname from q where id=? ";
			cursor=db.rawQuery(Query,new String[]{id});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(new list(cursor.getString(0),cursor.getString(1),
						"","","","","","","","",
						"","","","","","","","","0"));
				cursor.moveToNext();

			}
		} 
		finally {
			cursor.close();

		}
		return list; 
	}

	/**
	 * Like getq_img(String) but also limited to branch brno. getover calls it and reads element 0.
	 */
	public ArrayList getq_img(String id,String id1){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor  cursor = null;
		try {
			String Query = "select distinct imgfrom,imgname from q where brno=? and id=? ";
			cursor=db.rawQuery(Query,new String[]{id,id1});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(new list(cursor.getString(0),cursor.getString(1),
						"","","","","","","","",
						"","","","","","","","","0"));
				cursor.moveToNext();

			}
		} 
		finally {
			cursor.close();

		}

		return list; 
	}

	/**
	 * Returns distinct image source and name pairs for one item in one branch and unit. getw,
	 * getover and get_buy use the first pair.
	 */
	public ArrayList getw_img(String id,String name,String unit){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {
			String Query = "select distinct imgfrom,imgname from w where brno=? and namew=? and unit=?";
			cursor=db.rawQuery(Query,new String[]{id,name,unit});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(new list(cursor.getString(0),cursor.getString(1),
						"","","","","","","","",
						"","","","","","","","","0"));
				cursor.moveToNext();

			}
		} 
		finally {
			cursor.close();

		}
		return list; 
	}
	
	/**
	 * Returns the branch's image source and name and its curr value in F3.
	 */
	public ArrayList getb_img(String id){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {
			String Query = "select distinct imgfrom,imgname,curr from b where id=?";
			cursor=db.rawQuery(Query,new String[]{id});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(new list(cursor.getString(0),cursor.getString(1),cursor.getString(2),
						"","","","","","","",
						"","","","","","","","","0"));
				cursor.moveToNext();

			}
		} 
		finally {
			cursor.close();

		}
		return list; 
	}

	/**
	 * Builds a branch menu as a flat list: a class header entry, then one entry per item name with
	 * its max price, image and old price, repeated class by class.
	 */
	public ArrayList getw(String brno){
		ArrayList list = new ArrayList();
		ArrayList price_temp = new ArrayList();
		ArrayList unit_temp = new ArrayList();

		price_temp.clear();
		unit_temp.clear();
		db = getReadableDatabase();
		Cursor cursor = null;
		String Query="";
		try { String grp="classw";
		// The LEFT JOIN to cls gives each class its ord, and classes missing from cls are sorted
		// as if ord were 100, so they come after every class with a lower ord.
		Query = "select distinct "+grp+" from w LEFT JOIN cls on n="+grp+"  where brno=?   order by ifnull(ord,100)";
		cursor=db.rawQuery(Query,new String[]{brno});
		cursor.moveToFirst();


		while (!cursor.isAfterLast()) {
			String classw=cursor.getString(0);
			list.add(new list(classw,"",
					"","","","","","","","",
					"","","","","","","","","0"));
			Cursor cursor2 = null;
			try{
				// CAST(id as INTEGER) sorts item names by numeric id, so "10" comes after "9"
				// instead of between "1" and "2".
				Query = "select distinct namew from w where brno=? and "+grp+"=? order by CAST(id as INTEGER)";

				cursor2=db.rawQuery(Query,new String[]{brno,classw});
				cursor2.moveToFirst();
				while (!cursor2.isAfterLast()) {
					String wname=cursor2.getString(0);
					// One extra query per item fetches its max price, unit and old price, and
					// another fetches the image for that unit.
					ArrayList max = get_max_price_unit(brno,wname);
					String price=(((list) max.get(0)).getF1());
					String unit1=(((list) max.get(0)).getF2());
					String priceold=(((list) max.get(0)).getF3());
					ArrayList wimg = getw_img(brno,wname,unit1);
					String img1=(((list) wimg.get(0)).getF1());
					String img2=(((list) wimg.get(0)).getF2());
					list.add(new list(wname,price,img1,img2,priceold,
							"","","","","",
							"","","","","","","","","0"));


					cursor2.moveToNext();
				}
			} finally {
				cursor2.close();
			}		
			cursor.moveToNext();

		}
		} 
		finally {
			cursor.close();

		}
		return list; 
	}

	/**
	 * Builds a menu listing for branch id with one entry per distinct name, unit, price and old
	 * price. Items with several units appear once for each unit.
	 */
	public ArrayList getwshow(String id){
		ArrayList list = new ArrayList();
		ArrayList price_temp = new ArrayList();
		ArrayList unit_temp = new ArrayList();

		price_temp.clear();
		unit_temp.clear();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {
			String grp = "classw";
			String	Query = "select distinct "+grp+" from w LEFT JOIN cls on n="+grp+"  where brno=?   order by ifnull(ord,100)";
			cursor=db.rawQuery(Query,new String[]{id});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String classw=cursor.getString(0);
				list.add(new list(classw,"",
						"","","","","","","","",
						"","","","","","","","","0"));
				Cursor cursor2 = null;
				try{
					Query = "select distinct namew,unit,price,priceold from w where "
							+ "brno=? and "+grp+"=? order by namew,price";
					cursor2=db.rawQuery(Query,new String[]{id,classw});
					cursor2.moveToFirst();
					while (!cursor2.isAfterLast()) {
						String wname=cursor2.getString(0);
						String unit=cursor2.getString(1);
						String price1=cursor2.getString(2);
						String price2=cursor2.getString(3);

						// Item entries leave F1 blank while class header entries fill F1, which is
						// how the two kinds of row are told apart.
						list.add(new list("",wname,unit,price1,price2,
								"","","","","",
								"","","","","","","","","0"));


						cursor2.moveToNext();
					}
				} finally {
					cursor2.close();
				}		
				cursor.moveToNext();

			}
		} 
		finally {
			cursor.close();

		}
		return list; 
	}

	/**
	 * Builds the same kind of listing from wtemp instead of w, with no branch filter, and shows at
	 * most two unit and price pairs per item name.
	 */
	public ArrayList getwshow(){
		ArrayList list = new ArrayList();
		ArrayList price_temp = new ArrayList();
		ArrayList unit_temp = new ArrayList();

		price_temp.clear();
		unit_temp.clear();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {
			String grp = "classw";
			String	Query = "select distinct "+grp+" from wtemp LEFT JOIN cls on n="+grp+"  " + 
					" order by ifnull(ord,100)";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String classw=cursor.getString(0);
				list.add(new list(classw,"",
						"","","","","","","","",
						"","","","","","","","","0"));
				Cursor cursor2 = null;
				try{
					Query = "select distinct namew from wtemp where "
							+ grp+"=? ";
					cursor2=db.rawQuery(Query,new String[]{classw});
					cursor2.moveToFirst();
					while (!cursor2.isAfterLast()) {
						String wname=cursor2.getString(0);

						ArrayList new_list = new ArrayList();
						// get_unit_price_temp returns the units of this name ordered by price,
						// highest first.
						new_list = get_unit_price_temp(wname);
						// With two or more units, the first two pairs go into F3 to F6. With one
						// unit, only F3 and F4 are filled.
						if(new_list.size()>1){
							list.add(new list("",wname,
									(((list) new_list.get(0)).getF1()),
									(((list) new_list.get(0)).getF2()),
									(((list) new_list.get(1)).getF1()),
									(((list) new_list.get(1)).getF2()),
									"","","","",
									"","","","","","","","","0"));
						}
						else{
							list.add(new list("",wname,
									(((list) new_list.get(0)).getF1()),
									(((list) new_list.get(0)).getF2()),
									"","","","","","",
									"","","","","","","","","0"));
						}
						cursor2.moveToNext();
					}
				} finally {
					cursor2.close();
				}		
				cursor.moveToNext();

			}
		} 
		finally {
			cursor.close();

		}
		return list; 
	}

	/**
	 * Stores a reply message. id, text and date are converted to ASCII digits, and the date's
	 * Arabic morning and evening markers become AM and PM.
	 */
	public boolean insertreplay(String id,String mess,String dat,String br) {
		db = getWritableDatabase();
		ContentValues	contentValues = new ContentValues();
		contentValues.put("id",convertArabicToEnglish(id));
		contentValues.put("mess",convertArabicToEnglish(mess));
		contentValues.put("dat",convertArabicToEnglish(dat).replace("ص", "AM").replace("م", "PM"));
		contentValues.put("brname",br);
		return db.insert("replay", null, contentValues)!=-1;
	}

	/**
	 * Stores one quote or offer entry with a title, four text fields and an image. id and brno are
	 * converted to ASCII digits.
	 */
	public boolean insertq(String column1,String column2,String column3,String column4,
			String column5,String column6,String column7,String column8,
			String column9) {
		db = getWritableDatabase();
		ContentValues	contentValues = new ContentValues();
		contentValues.put("id",convertArabicToEnglish(column1));
		contentValues.put("brno",convertArabicToEnglish(column2));
		contentValues.put("title",column3);
		contentValues.put("txt1",column4);
		contentValues.put("txt2",column5);
		contentValues.put("txt3",column6);
		contentValues.put("txt4",column7);
		contentValues.put("imgfrom",column8);
		contentValues.put("imgname",column9);
		return db.insert("q", null, contentValues)!=-1;
	}

	/**
	 * Creates a trigger that, after any update to param, writes back the old values of
	 * enable_butt, device, active and id, so those columns keep their values while the trigger
	 * exists. update_param drops it before writing.
	 */
	public void c_t1(){
		db.execSQL("CREATE TRIGGER chk_param AFTER UPDATE ON param\n" + 
				"BEGIN\n" + 
				"    UPDATE param SET enable_butt = OLD.enable_butt,device = OLD.device," +
				"active = OLD.active,id= OLD.id;\n" + 
				"END;");
	}

	/**
	 * DROP TRIGGER without IF EXISTS raises an error when the trigger is absent, which is why
	 * callers wrap it in try.
	 */
	public void d_t1(){
		db.execSQL("DROP TRIGGER chk_param;");
	}
	
	/**
	 * Creates chk_b, which puts back the old id, device, minreq, selected, p and wht after any
	 * update to b. Methods that must change one of those columns drop it first and create it again
	 * afterwards.
	 */
	public void c_t(){
		db.execSQL("CREATE TRIGGER chk_b AFTER UPDATE ON b\n" + 
				"BEGIN\n" + 
				"    UPDATE b SET id = OLD.id,device=OLD.device,minreq=OLD.minreq,selected=OLD.selected,p=OLD.p,wht=OLD.wht;\n" + 
				"END;");
	}
	
	/**
	 * Uses the db field as it is, so a method that opened a handle must run first. It errors if
	 * chk_b does not exist.
	 */
	public void d_t(){
		db.execSQL("DROP TRIGGER chk_b;");
	}

	/**
	 * Applies additive schema changes. Each statement has its own try, so a failure such as adding
	 * a column that already exists does not stop the others, and the method can be run on every
	 * start.
	 */
	public void alter_db(){
		db = getWritableDatabase();
		
		try{
			// The IF NOT EXISTS form makes this statement safe to repeat. The ALTER statements
			// below rely on the catch instead.
			db.execSQL("CREATE TABLE if not exists reqcnt(reqn INTEGER,req INTEGER PRIMARY KEY AUTOINCREMENT )");
		}catch (Exception e) {

		}
		try{
			db.execSQL("ALTER TABLE n ADD COLUMN activewithw INTEGER DEFAULT 0");
		}catch (Exception e) {

		}
		try{
			db.execSQL("ALTER TABLE delnode ADD COLUMN ischk INTEGER DEFAULT 0");
		}catch (Exception e) {

		}

		try{
			db.execSQL("ALTER TABLE replay ADD COLUMN ischk INTEGER DEFAULT 0");
		}catch (Exception e) {

		}
	}

	/**
	 * Returns the ids of branches with chk=1 as comma-terminated text. Ids 1 and 3 give "1,3,",
	 * and none gives "".
	 */
	public String chk_br(){
		String id="";
		db = getReadableDatabase();
		Cursor cursor = null;
		try {
			String Query = "select id from branch where chk=1 order by id ";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				id+=cursor.getString(0)+",";
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return id;
	}

	/**
	 * Returns the name of branch id, or "" when it does not exist.
	 */
	public String getnamebranch(String id){
		String name="";
		db = getReadableDatabase();
		Cursor cursor = null;
		try {
			String Query = "select name from branch where id=?";
			cursor=db.rawQuery(Query,new String[]{id});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				name=cursor.getString(0);
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}

		return name;
	}

	/**
	 * Saves a location record. mob and phon are converted to ASCII digits, and any exception
	 * during the insert is reported as false.
	 */
	public boolean insertloc(String column1,String column2,String column3,
			String column4,String column5,String column6,String column7,
			String column8,String column9) {
		db = getWritableDatabase();
		ContentValues	contentValues = new ContentValues();
		contentValues.put("name",column1);
		contentValues.put("phon",convertArabicToEnglish(column2));
		contentValues.put("mob",convertArabicToEnglish(column3));
		contentValues.put("gov",column4);
		contentValues.put("zon",column5);
		contentValues.put("typ",column6);
		contentValues.put("describe",column7);
		contentValues.put("active",column8);
		contentValues.put("locmap",column9);

		try{
			return db.insert("loc", null, contentValues)!=-1;
		}catch (Exception e) {
			return false;
		}
	}

	/**
	 * Stores a message in n with its branch number. Date markers are converted to AM and PM, and
	 * typ, brname and ord are stored as given.
	 */
	public boolean insertn_with_brno(String column1,String column2,String column3,String column4,String column5,String column6,String column7,String column8,String column9,int column10) {
		db = getWritableDatabase();
		ContentValues	contentValues = new ContentValues();
		contentValues.put("id",convertArabicToEnglish(column1));
		contentValues.put("mess",convertArabicToEnglish(column2));
		contentValues.put("mess2",convertArabicToEnglish(column3));
		contentValues.put("dat",convertArabicToEnglish(column4).replace("ص", "AM").replace("م", "PM"));
		contentValues.put("typ",column5);
		contentValues.put("firstreq",column6);
		contentValues.put("brname",column7);
		contentValues.put("ord",column8);
		contentValues.put("brno",convertArabicToEnglish(column9));
		contentValues.put("activewithw",column10);

		try{
			return db.insert("n", null, contentValues)!=-1;
		}catch (Exception e) {
			return false;
		}
	}

	/**
	 * Same as insertn_with_brno without brno, except firstreq is also converted to ASCII digits.
	 */
	public boolean insertn(String column1,String column2,String column3,String column4,
			String column5,String column6,String column7,String column8,
			int column9) {
		db = getWritableDatabase();
		ContentValues	contentValues = new ContentValues();
		contentValues.put("id",convertArabicToEnglish(column1));
		contentValues.put("mess",convertArabicToEnglish(column2));
		contentValues.put("mess2",convertArabicToEnglish(column3));
		contentValues.put("dat",convertArabicToEnglish(column4).replace("ص", "AM").replace("م", "PM"));
		contentValues.put("typ",column5);
		contentValues.put("firstreq",convertArabicToEnglish(column6));
		contentValues.put("brname",column7);
		contentValues.put("ord",column8);
		contentValues.put("activewithw",column9);
		
		try{
			return db.insert("n", null, contentValues)!=-1;
		}catch (Exception e) {
			return false;
		}
	}

	/**
	 * Adds a cart line to buy. The price loses its commas before digit conversion, and the
	 * quantity is converted but keeps any commas.
	 */
	public boolean insertbuy(String column1,String column2,String column3,
			String column4,String column5,String column6) {
		db = getWritableDatabase();
		ContentValues	contentValues = new ContentValues();
		contentValues.put("brno",convertArabicToEnglish(column1));
		contentValues.put("name",column2);
		contentValues.put("unit",column3);
		contentValues.put("price",convertArabicToEnglish(column4.replace(",", "")));
		contentValues.put("quntity",convertArabicToEnglish(column5));
		contentValues.put("othersoptioin",column6);
		try{
			return db.insert("buy", null, contentValues)!=-1;
		}catch (Exception e) {
			return false;
		}
	}

	/**
	 * Adds a branch with a converted id and its name.
	 */
	public boolean insertbranch(String column1,String column2) {
		db = getWritableDatabase();
		ContentValues	contentValues = new ContentValues();
		contentValues.put("id",convertArabicToEnglish(column1));
		contentValues.put("name",column2);
		return db.insert("branch", null, contentValues)!=-1;
	}

	/**
	 * Inserts a branch row into b. The trigger chk_b is dropped before the insert and created
	 * again on both the success and the failure path.
	 */
	public boolean insertbr(String column1,String column2,String column3,
			String column4,String column5,String column6,
			String column7,String column8,String column9,
			String column10,String column11,String column12,String column13) {
		try {
			// A failed drop is ignored, for example when the trigger is already absent.
			d_t();
		} catch (Exception e) {
		}
		
		db = getWritableDatabase();
		ContentValues	contentValues = new ContentValues();
		contentValues.put("id",convertArabicToEnglish(column1));
		contentValues.put("name",column2);
		contentValues.put("device",column3);
		contentValues.put("imgfrom",column4);
		contentValues.put("imgname",column5);
		contentValues.put("minreq",column6);
		contentValues.put("curr",column7);
		contentValues.put("isopen",column8);
		contentValues.put("p",column9);
		contentValues.put("tel",column10);
		contentValues.put("a",column11);
		contentValues.put("dis",convertArabicToEnglish(column12));
		contentValues.put("isdoam",column13);
		// On failure the trigger is recreated before returning false, so neither path leaves b
		// without chk_b.
		if (db.insert("b", null, contentValues)==-1) {
			try {
				c_t();
			} catch (Exception e) {
			}
			return false;
		}
		try {
			   c_t();
			} catch (Exception e) {
		}
		return true;
	}

	/**
	 * Adds a time slot for branch br: period f, day name, and from and to times.
	 */
	public boolean insertbrt(String column1,String column2,String column3,String column4,String column5) {
		db = getWritableDatabase();
		ContentValues	contentValues = new ContentValues();
		contentValues.put("br",convertArabicToEnglish(column1));
		contentValues.put("f",column2);
		contentValues.put("dayn",column3);
		contentValues.put("tfrom",column4);
		contentValues.put("tto",column5);
		return db.insert("t", null, contentValues)!=-1;
	}

	/**
	 * Adds a classification name with its sort position, the same as insertclassw.
	 */
	public boolean insert_cls(String column1,String column2) {
		db = getWritableDatabase();
		ContentValues	contentValues = new ContentValues();
		contentValues.put("n",column1);
		contentValues.put("ord",column2);
		return db.insert("cls", null, contentValues)!=-1;
	}

	/**
	 * Adds a province value. getg later shows only the part before its first comma.
	 */
	public boolean insertgov(String column1) {
		db = getWritableDatabase();
		ContentValues	contentValues = new ContentValues();
		contentValues.put("g",column1);
		return db.insert("gov", null, contentValues)!=-1;
	}

	/**
	 * Deletes every row of table tt. chk_b is dropped and recreated around the delete whatever
	 * table is named.
	 */
	public Boolean deletedata(String tt){
		try {
		    d_t();
		} catch (Exception e) {
		}
		// Returns true only when at least one row was deleted, so clearing an empty table returns
		// false even though nothing failed.
		if(getWritableDatabase().delete(tt,"1=1",null)>=1){
			try {
				  c_t();
				} catch (Exception e) {
			}
			return true;
		}
		try {
			c_t();
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Returns at most one delnode pair that has already been marked checked, with nod in F1 and ke
	 * in F2.
	 */
	public ArrayList get_del_nod_thatcheck(){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			String Query = "select nod,ke from delnode where ischk=1 limit 1 ";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(new list(cursor.getString(0),cursor.getString(1),
						"","","","","","","","",
						"","","","","","","","","0"));
				cursor.moveToNext();
			}
		} 
		finally {
			cursor.close();

		}
		return list; 
	}

	/**
	 * Returns at most one delnode pair still waiting, with ischk=0; update_delnode later sets the
	 * flag.
	 */
	public ArrayList get_del_nod(){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			String Query = "select nod,ke from delnode where ischk=0 limit 1 ";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(new list(cursor.getString(0),cursor.getString(1),
						"","","","","","","","",
						"","","","","","","","","0"));
				cursor.moveToNext();
			}
		} 
		finally {
			cursor.close();

		}
		return list; 
	}


	/**
	 * Returns one additionw row with net=0. The null options value becomes "" through ifnull.
	 */
	public ArrayList getaddition_not_sendnet(){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			String Query = "select name,u,q,price,ifnull(otho,''),id,device from additionw where net=0 limit 1 ";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(new list(cursor.getString(0),cursor.getString(1),cursor.getString(2),
						cursor.getString(3),cursor.getString(4),cursor.getString(5),cursor.getString(6),
						"","","",
						"","","","","","","","","0"));
				cursor.moveToNext();
			}
		} 
		finally {
			cursor.close();

		}
		return list; 
	}

	/**
	 * Returns the additions for id. The column order here is name, unit, price, quantity, options,
	 * which differs from the insert order.
	 */
	public ArrayList getaddition(String idw){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			String Query = "select name,u,price,q,ifnull(otho,'') from additionw where id=?";
			cursor=db.rawQuery(Query,new String[]{idw});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(new list(cursor.getString(0),cursor.getString(1),cursor.getString(2),
						cursor.getString(3),cursor.getString(4),
						"","","","","",
						"","","","","","","","","0"));
				cursor.moveToNext();
			}
		} 
		finally {
			cursor.close();

		}
		return list; 
	}

	/**
	 * Returns one reply that has been marked checked. update_replay sets ischk to 1.
	 */
	public ArrayList getreplayaftercheck(){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			String Query = "select id,mess,dat,brname from replay where ischk=1 limit 1";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				list.add(new list(cursor.getString(0),cursor.getString(1),cursor.getString(2),
						cursor.getString(3),
						"","","","","","",
						"","","","","","","","","0"));
				cursor.moveToNext();

			}
		} 
		finally {
			cursor.close();

		}
		return list; 
	}


	/**
	 * Returns one reply that has not been checked yet, so callers can handle replies one at a
	 * time.
	 */
	public ArrayList getreplay(){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			String Query = "select id,mess,dat,brname from replay where ischk=0 limit 1";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				list.add(new list(cursor.getString(0),cursor.getString(1),cursor.getString(2),
						cursor.getString(3),
						"","","","","","",
						"","","","","","","","","0"));
				cursor.moveToNext();

			}
		} 
		finally {
			cursor.close();

		}
		return list; 
	}

	/**
	 * Returns the device value of every b row whose device differs from the given one.
	 */
	public ArrayList getserial(String device){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			String Query = "select device from b where device<>?";
			cursor=db.rawQuery(Query,new String[]{device});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(new list(cursor.getString(0),"",
						"","","","","","","","",
						"","","","","","","","","0"));
				cursor.moveToNext();
			}
		} 
		finally {
			cursor.close();

		}
		return list; 
	}

	/**
	 * Returns open branches with isopen=1, ordered by id, with ten columns in F1 to F10.
	 */
	public ArrayList getbr(){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			String Query = "select id,name,device,imgfrom,imgname,minreq,curr,isopen,a,isdoam from b where isopen=1 order by id ";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(new list(cursor.getString(0),cursor.getString(1),cursor.getString(2),
						cursor.getString(3),cursor.getString(4),cursor.getString(5),cursor.getString(6)
						,cursor.getString(7),cursor.getString(8),cursor.getString(9),
						"","","","","","","","","0"));
				cursor.moveToNext();
			}
		} 
		finally {
			cursor.close();

		}
		return list; 
	}

	/**
	 * Returns every quote entry in numeric id order, with columns in F1 to F9.
	 */
	public ArrayList getq(){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			String Query = "select id,brno,title,txt1,txt2,txt3,txt4,imgfrom,imgname from q order by CAST(id as INTEGER) asc";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(new list(cursor.getString(0),cursor.getString(1),cursor.getString(2),
						cursor.getString(3),cursor.getString(4),cursor.getString(5),cursor.getString(6),
						cursor.getString(7),cursor.getString(8),"",
						"","","","","","","","","0"));
				cursor.moveToNext();

			}
		} 
		finally {
			cursor.close();

		}
		return list; 
	}

	/**
	 * Builds a branch name list for a picker: a fixed prompt first, an optional fixed extra entry
	 * when addopet is true, then names.
	 */
	public ArrayList getbranchall(boolean addopet,boolean all,String id){
		ArrayList list = new ArrayList();
		// A local handle shadows the field here, so this method leaves db unchanged.
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			String Query;
			// When all is true, only the branch matching id is listed; otherwise every branch is
			// listed in id order.
			if(all){// تم عرض جميع الفروع طبقا لمعرف اليوزر
				Query = "select name  from branch where id=?";
				cursor=db.rawQuery(Query,new String[]{id});
			}
			else{
				Query = "select name  from branch order by id";
				cursor=db.rawQuery(Query,null);
			}
			cursor.moveToFirst();
			list.add("اختر الفرع");
			if(addopet){
				list.add("الاداره");
			}

			while (!cursor.isAfterLast()) {
				list.add(cursor.getString(0));
				cursor.moveToNext();
			}
		}
		finally {
			cursor.close();

		}
		return list; 
	}

	/**
	 * Returns the highest req in reqcnt, or 0 when the table is empty, because of ifnull.
	 */
	public int maxreq(){
		int gg=0;
		db = getReadableDatabase();
		Cursor cursor = null;
		try {
			String Query="select ifnull(max(req),0) from reqcnt";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				gg=Integer.parseInt(cursor.getString(0));	
				cursor.moveToNext();	
			}
		}finally {
			cursor.close();
		}
		return gg;
	}

	/**
	 * Returns the largest item id in branch idbr, or 0 when the branch has no items.
	 */
	public int maxidw(String idbr){
		int gg=0;
		db = getReadableDatabase();
		Cursor cursor = null;
		try {
			String Query="select ifnull(max(id),0) from w where brno=?";
			cursor=db.rawQuery(Query,new String[]{idbr});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				gg=Integer.parseInt(cursor.getString(0));	
				cursor.moveToNext();	
			}
		}finally {
			cursor.close();
		}
		return gg;
	}

	/**
	 * Returns the dis value of an open branch, or 0 when it is missing or closed.
	 */
	public int disbr(String id){
		int gg=0;
		db = getReadableDatabase();
		Cursor cursor = null;
		try {
			String Query="select ifnull(dis,0) from b where id=? and isopen=1";
			cursor=db.rawQuery(Query,new String[]{id});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				gg=Integer.parseInt(cursor.getString(0));	
				cursor.moveToNext();	
			}
		}finally {
			cursor.close();
		}
		return gg;
	}

	/**
	 * Returns 1 when branch id exists and is open, and 0 otherwise, assuming ids are unique.
	 */
	public int brisopen(String id){
		int gg=0;
		db = getReadableDatabase();
		Cursor cursor = null;
		try {
			String Query="select ifnull(count(1),0) from b where id=? and isopen=1";
			cursor=db.rawQuery(Query,new String[]{id});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				gg=Integer.parseInt(cursor.getString(0));	
				cursor.moveToNext();	
			}
		}finally {
			cursor.close();
		}
		return gg;
	}

	/**
	 * Looks up the id by name in table b, while getidbr below looks it up in table branch. In
	 * both, the last match wins and "" means none.
	 */
	public String getidbrw(String name){
		String gg="";
		db = getReadableDatabase();
		Cursor cursor = null;
		try {
			String Query="select id from b where name=?";
			cursor=db.rawQuery(Query,new String[]{name});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				gg=cursor.getString(0);	
				cursor.moveToNext();	
			}
		}finally {
			cursor.close();
		}
		return gg;
	}

	public String getidbr(String name){
		String gg="";
		db = getReadableDatabase();
		Cursor cursor = null;
		try {
			String Query="select id from branch where name=?";
			cursor=db.rawQuery(Query,new String[]{name});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				gg=cursor.getString(0);	
				cursor.moveToNext();	
			}
		}finally {
			cursor.close();
		}
		return gg;
	}

	/**
	 * Marks messages of id, typ and branch name that have not been answered as read and answered,
	 * storing the reply text and date. The replay=0 condition keeps an earlier reply from being
	 * overwritten.
	 */
	public boolean update_nmanager(String id,String column2,String column3,String column4,String column5) {
		db = getWritableDatabase();
		ContentValues	contentValues = new ContentValues();
		contentValues.put("whtreplay",column2);
		contentValues.put("readed",1);
		contentValues.put("replay",1);
		contentValues.put("replaydat",column4);
		return db.update("n", contentValues,"id=? and typ=? and brname=? and replay=0", new String[]{id,column3,column5})>=1;
	}

	/**
	 * Adds one to the stored quantity of a matching addition row. For example, q 2 becomes 3; a
	 * missing row reads as 0 and then updates nothing.
	 */
	public boolean update_q_addition(String name,String unit,String id,String device) {
		db = getWritableDatabase();
		ContentValues	contentValues = new ContentValues();
		contentValues.put("q",get_addition_q(name,unit,id,device)+1);
		return db.update("additionw", contentValues,"name=? and u=? and id=? and device=?", new String[]{name,unit,id,device})>=1;
	}

	/**
	 * Same read, add one and write sequence as update_q_addition, on returnw.
	 */
	public boolean update_q_returnw(String name,String unit,String id,String device) {
		db = getWritableDatabase();
		ContentValues	contentValues = new ContentValues();
		contentValues.put("q",get_returnw_q(name,unit,id,device)+1);
		return db.update("returnw", contentValues,"name=? and u=? and id=? and device=?", new String[]{name,unit,id,device})>=1;
	}

	/**
	 * Same as update_nmanager without the branch name condition.
	 */
	public boolean update_n(String id,String column2,String column3,String column4) {
		db = getWritableDatabase();
		ContentValues	contentValues = new ContentValues();
		contentValues.put("whtreplay",column2);
		contentValues.put("readed",1);
		contentValues.put("replay",1);
		contentValues.put("replaydat",column4);
		return db.update("n", contentValues,"id=? and typ=? and replay=0", new String[]{id,column3})>=1;
	}


	/**
	 * Marks the reply that matches all four fields as checked. update_replay is what moves a row
	 * from getreplay to getreplayaftercheck.
	 */
	public boolean update_replay(String column1,String column2,String column3,String column4) {
		db = getWritableDatabase();
		ContentValues	contentValues = new ContentValues();
		contentValues.put("ischk","1");
		return db.update("replay", contentValues,"id=? and mess=? and dat=? and brname=?", new String[]{column1,column2,column3,column4})>=1;
	}

	/**
	 * The arguments are key first and node second, which is the reverse of insertdelnode's order.
	 */
	public boolean update_delnode(String column1,String column2) {
		db = getWritableDatabase();
		ContentValues	contentValues = new ContentValues();
		contentValues.put("ischk","1");

		return db.update("delnode", contentValues,"ke=? and nod=?", new String[]{column1,column2})>=1;
	}

	/**
	 * Sets post on every transaction whose date string matches exactly, so the date must be in the
	 * normalised stored form.
	 */
	public boolean update_trans(String column1,String column2) {
		db = getWritableDatabase();
		ContentValues	contentValues = new ContentValues();
		contentValues.put("post",column2);

		return db.update("trans", contentValues,"dat=?", new String[]{column1})>=1;
	}

	/**
	 * Marks every message of type column1 as read and answered in one update.
	 */
	public boolean update_n(String column1) {
		db = getWritableDatabase();
		ContentValues	contentValues = new ContentValues();
		contentValues.put("readed",1);
		contentValues.put("replay",1);
		return db.update("n", contentValues,"typ=?", new String[]{column1})>=1;
	}

	/**
	 * Generic single-column update: sets column1 to column2 in table column3 where column4 equals
	 * column5. Both triggers are dropped first, because they would otherwise write back the old
	 * values of the columns they cover.
	 */
	public boolean update_param(String column1,String column2,String column3,String column4,String column5){
		db = getWritableDatabase();
		try {
			d_t1();
			d_t();
		} catch (Exception e) {

		}
		
		ContentValues	contentValues = new ContentValues();
		contentValues.put(column1,column2);
		// Table and column names are joined into the SQL text; only the compared value is bound.
		if(db.update(column3, contentValues,column4+"=?", new String[]{column5})>=1){
			try {
				c_t1();
				c_t();
			} catch (Exception e) {

			}
			return true;
		}
		try {
			c_t1();
			c_t();
		} catch (Exception e) {

		}
		return false;
	}
	
	/**
	 * Same as the five-argument form but updates every row of table column3.
	 */
	public boolean update_param(String column1,String column2,String column3){
		db = getWritableDatabase();
		try {
			d_t1();
			d_t();
		} catch (Exception e) {

		}
		
		ContentValues	contentValues = new ContentValues();
		contentValues.put(column1,column2);
		if(db.update(column3, contentValues,"1=1", null)>=1){
			try {
				c_t1();
				c_t();
			} catch (Exception e) {

			}
			return true;
		}
		try {
			c_t1();
			c_t();
		} catch (Exception e) {

		}
		return false;
	}
	
	

	/**
	 * Marks every saved location inactive.
	 */
	public boolean update_active_loc() {
		db = getWritableDatabase();
		ContentValues	contentValues = new ContentValues();
		contentValues.put("active",0);

		return db.update("loc", contentValues,"1=1", null)>=1;
	}

	/**
	 * Clears the selected flag on all branches. selected is one of the columns chk_b writes back,
	 * so the trigger is dropped for the change to stay.
	 */
	public boolean update_selected_br() {
		db = getWritableDatabase();
		try {
			d_t();
		} catch (Exception e) {

		}
		
		ContentValues	contentValues = new ContentValues();
		contentValues.put("selected",0);
		if(db.update("b", contentValues,"1=1", null)>=1){
			// This c_t call has no try, so an error creating the trigger reaches the caller on the
			// success path.
			c_t();
			return true;
		}
		try {
			c_t();
		} catch (Exception e) {

		}
		return false;
	}


	/**
	 * Marks the branch with this device as selected. The trigger drop and recreate are not guarded
	 * here, so any SQL error they raise reaches the caller.
	 */
	public boolean update_selected_brm(String id) {
		db = getWritableDatabase();
		d_t();
		
		ContentValues	contentValues = new ContentValues();
		contentValues.put("selected",1);
		if(db.update("b", contentValues,"device=?", new String[]{id})>=1){
			c_t();
			return true;
		}
		c_t();
		return false;
	}
	
	/**
	 * Same as update_selected_brm but matches by branch id.
	 */
	public boolean update_selected_br(String id) {
		db = getWritableDatabase();
		d_t();
		
		ContentValues	contentValues = new ContentValues();
		contentValues.put("selected",1);
		if( db.update("b", contentValues,"id=?", new String[]{id})>=1){
			c_t();
			return true;
		}
		c_t();
		return false;
	}

	/**
	 * Returns the ord of classification classw, or "" when it is not found.
	 */
	public String getparamrowidclass(String classw){
		String id="";
		db = getReadableDatabase();
		Cursor cursor = null;
		try{
			String Query = "select distinct ord from cls where n=?";
			cursor=db.rawQuery(Query,new String[]{classw});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				id=cursor.getString(0);
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}		


		return id;
	}

	/**
	 * Finds the rowid of a province containing gov anywhere in its text. With several matches, the
	 * last one is kept.
	 */
	public String getparamrowidgov(String gov){
		String id="";
		db = getReadableDatabase();
		Cursor cursor = null;
		try{
			String Query = "select rowid from gov where g like ?";
			cursor=db.rawQuery(Query,new String[]{"%"+gov+"%"});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				id=cursor.getString(0);
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}		
		return id;
	}

	/**
	 * Returns the rowid of unit name unit in un, or "".
	 */
	public String getparamrowid(String unit){
		String id="";
		db = getReadableDatabase();
		Cursor cursor = null;
		try{
			String Query = "select rowid from un where n=?";
			cursor=db.rawQuery(Query,new String[]{unit});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				id=cursor.getString(0);
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}		
		return id;
	}

	/**
	 * Builds "select column1 from column2 where column3=column4" with every part joined in, so a
	 * text value in column4 must already carry its own SQL quotes. The last row's value is
	 * returned.
	 */
	public String getparam(String column1,String column2,String column3,String column4){
		String fg="";
		db = getReadableDatabase();
		Cursor cursor = null;
		try{
			String Query = "select "+column1+" from "+column2+" where "+column3+"="+column4;
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				fg=cursor.getString(0);
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}		
		return fg;
	}


	/**
	 * Returns two thirds of param.pm rounded to zero places; for example, pm 90 gives 60.
	 */
	public String getpm(){
		String fg="";
		db = getReadableDatabase();
		Cursor cursor = null;
		try{
			String Query = "select round((pm*2)/3,0) from param";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				fg=cursor.getString(0);
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}		
		return fg;
	}

	/**
	 * Returns column1 from the last row of table column2, or "" when the table is empty.
	 */
	public String getparam(String column1,String column2){
		String fg="";
		db = getReadableDatabase();
		Cursor cursor = null;
		try{
			String Query = "select "+column1+" from "+column2;
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				fg=cursor.getString(0);
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}		
		return fg;
	}

	/**
	 * Sets the options text on a cart line and then calls getquantity, which removes the line if
	 * its quantity is 0.
	 */
	public boolean update_othop(String column1,String column2,String column3,String column4) {
		db = getWritableDatabase();
		ContentValues	contentValues = new ContentValues();
		contentValues.put("othersoptioin",column4);
		if(db.update("buy", contentValues,"brno=? and name=? and unit=?", new String[]{column1,column2,column3})>=1){
			getquantity(column1,column2,column3);
			return true;
		}
		return false;
	}

	/**
	 * Walks every cart line and syncs it with the menu: lines still in w get their current price,
	 * and lines no longer there are deleted.
	 */
	public void buy(){
		db = getReadableDatabase();
		Cursor cursor = null;
		try {

			cursor=db.rawQuery("select brno,name,unit from buy ",null );
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				update_w_if_change(cursor.getString(0),cursor.getString(1),cursor.getString(2));
				cursor.moveToNext();
			}
		} 
		finally {
			cursor.close();

		}
	}

	/**
	 * When the item exists in w, each matching menu price is copied onto the cart line through
	 * update_p; otherwise the cart line is removed.
	 */
	public void update_w_if_change(String column1,String column2,String column3){
		db = getReadableDatabase();
		if(w_is_exist(column1,column2,column3)>0){
			Cursor cursor = null;
			try {
				cursor=db.rawQuery("select ifnull(price,0) from w where brno=? and namew=? and unit=? ",
						new  String[]{column1,column2,column3} );
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					update_p(column1,column2,column3,cursor.getString(0).replace(",", ""));
					cursor.moveToNext();
				}
			}
			finally {
				cursor.close();
			}
		}
		else{
			delete_buy_if_not_exist(column1,column2,column3);
		}

	}

	/**
	 * Counts wtemp rows with this name and unit, in any branch.
	 */
	public int w_is_exist_temp(String column2,String column3)
	{
		db = getReadableDatabase();
		Cursor	cursor = null;
		int gg=0;
		try{
			cursor=null;
			cursor=db.rawQuery("select ifnull(count(1),0) from wtemp where namew=? and unit=?",
					new String[]{column2,column3});
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				gg=Integer.parseInt(cursor.getString(0));
				cursor.moveToNext();
			}
		}finally{
			cursor.close();
		}
		return gg;
	}

	/**
	 * Counts w rows with this branch, name and unit. update_w_if_change treats 0 as meaning the
	 * item is gone.
	 */
	public int w_is_exist(String column1,String column2,String column3)
	{
		db = getReadableDatabase();
		Cursor	cursor = null;
		int gg=0;
		try{
			cursor=null;
			cursor=db.rawQuery("select ifnull(count(1),0) from w where brno=? and namew=? and unit=?",
					new String[]{column1,column2,column3});
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				gg=Integer.parseInt(cursor.getString(0));
				cursor.moveToNext();
			}
		}finally{
			cursor.close();
		}
		return gg;
	}

	/**
	 * Deletes every classification whose ord is greater than 1, so only those at position 1 or
	 * lower stay.
	 */
	public Boolean del_dep(){
		if(getWritableDatabase().delete("cls", "ord>1",null)>=1){
			return true;
		}
		return false;
	}

	/**
	 * Deletes the cart line for this branch, name and unit; it is the fallback path of
	 * update_w_if_change.
	 */
	public Boolean delete_buy_if_not_exist(String column1,String column2,String column3){
		if(getWritableDatabase().delete("buy","brno=? and name=? and unit=?",new String[]{column1,column2,column3})>=1){
			return true;
		}
		return false;
	}

	public Boolean del_reqcnt(String req){
		if(getWritableDatabase().delete("reqcnt","req=?",new String[]{req})>=1){
			return true;
		}
		return false;
	}

	/**
	 * Removes every wtemp row with this name.
	 */
	public Boolean del_w(String column1){
		if(getWritableDatabase().delete("wtemp","namew=?",new String[]{column1})>=1){
			return true;
		}
		return false;
	}
	
	/**
	 * Removes wtemp rows with this id; after getw_temp, ids are branch-suffixed.
	 */
	public Boolean del_wid(String column1){
		if(getWritableDatabase().delete("wtemp","id=?",new String[]{column1})>=1){
			return true;
		}
		return false;
	}

	/**
	 * Writes a new price on a cart line, then calls getquantity so a zero-quantity line is removed
	 * as a side effect.
	 */
	public boolean update_p(String column1,String column2,String column3,String column4) {
		db = getWritableDatabase();
		ContentValues	contentValues = new ContentValues();
		contentValues.put("price",convertArabicToEnglish(column4.replace(",", "")));
		if(db.update("buy", contentValues,"brno=? and name=? and unit=?", new String[]{column1,column2,column3})>=1){
			getquantity(column1,column2,column3);
			return true;
		}
		return false;
	}

	/**
	 * Reads the current quantity and writes it back plus or minus one. Going from 1 to 0 makes the
	 * getquantity call below delete the line.
	 */
	public boolean update_quantity(String column1,String column2,String column3,String column4) {
		db = getWritableDatabase();
		ContentValues	contentValues = new ContentValues();
		if(column4.equalsIgnoreCase("plus")){
			contentValues.put("quntity",getquantity(column1,column2,column3)+1); 
		}
		else if(column4.equalsIgnoreCase("minus")){
			contentValues.put("quntity",getquantity(column1,column2,column3)-1);
		}
		// Any column4 other than plus or minus leaves contentValues empty, and
		// SQLiteDatabase.update rejects empty values with IllegalArgumentException.
		if(db.update("buy", contentValues,"brno=? and name=? and unit=?", new String[]{column1,column2,column3})>=1)
		{
			getquantity(column1,column2,column3);
			return true;
		}
		return false;
	}

	/**
	 * Counts transactions on the date at the start of dat. dat must be at least ten characters
	 * with day, month and year at positions 0, 3 and 6, or substring throws.
	 */
	public int is_insert(String dat)
	{
		db = getReadableDatabase();
		// The three pieces are joined year, month, day, so "ab/cd/efgh" becomes "efghcdab", a key
		// that compares numerically in date order.
		String ff1=dat.substring(0,2);
		String ff2=dat.substring(3,5);
		String ff3=dat.substring(6,10);
		ff3=ff3+ff2+ff1;
		Cursor	cursor = null;
		int gg=0;
		try{
			cursor=null;
			// The stored dat is rearranged the same way into a year, month, day integer, so the
			// match does not depend on the time part that follows the date.
			cursor=db.rawQuery("select ifnull(count(1),0) from trans" +
					" where CAST(substr(substr(dat,0,11),7,9)||substr(substr(dat,0,11),4,2)||substr(substr(dat,0,11),1,2)as INTEGER)=?",
					new String[]{ff3});

			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				gg=Integer.parseInt(cursor.getString(0));
				cursor.moveToNext();
			}
		}finally{
			cursor.close();
		}
		return gg;
	}   

	/**
	 * Returns the total number of transactions.
	 */
	public int have_trans(){
		db = getReadableDatabase();
		Cursor	cursor = null;
		int gg=0;
		try{
			cursor=null;
			cursor=db.rawQuery("select ifnull(count(1),0) from trans",null);
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				gg=Integer.parseInt(cursor.getString(0));
				cursor.moveToNext();
			}
		}finally{
			cursor.close();
		}
		return gg;
	}

	/**
	 * Runs the same kind of string-built query as getparam, but parses the last row's value as an
	 * int. A non-numeric value throws NumberFormatException.
	 */
	public int select_exist(String column1,String column2,String column3,String column4){
		db = getReadableDatabase();
		Cursor	cursor = null;
		int gg=0;
		try{
			cursor=null;
			cursor=db.rawQuery("select "+column1+" from "+column2+" where "+column3+"="+column4,null);
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				gg=Integer.parseInt(cursor.getString(0));
				cursor.moveToNext();
			}
		}finally{
			cursor.close();
		}
		return gg;

	}




	/**
	 * count(q) skips rows whose q is null, so this counts additions with a quantity, not every
	 * row.
	 */
	public int is_have_additionw(String id){
		db = getReadableDatabase();
		Cursor	cursor = null;
		int gg=0;
		try{
			cursor=null;
			cursor=db.rawQuery("select ifnull(count(q),0)  from additionw where id=? ",new String[]{id});
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				gg=Integer.parseInt(cursor.getString(0));
				cursor.moveToNext();
			}
		}finally{
			cursor.close();
		}
		return gg;
	}

	public int is_have_return(String id){
		db = getReadableDatabase();
		Cursor	cursor = null;
		int gg=0;
		try{
			cursor=null;
			cursor=db.rawQuery("select ifnull(count(q),0)  from returnw where id=? ",new String[]{id});
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				gg=Integer.parseInt(cursor.getString(0));
				cursor.moveToNext();
			}
		}finally{
			cursor.close();
		}
		return gg;
	}
	/**
	 * Sums quantity times price for the additions of id, with nulls counted as 0. For example,
	 * rows 2×50 and 1×30 give 130.
	 */
	public int get_sumadditionw_byid(String id){
		db = getReadableDatabase();
		Cursor	cursor = null;
		int gg=0;
		try{
			cursor=null;
			cursor=db.rawQuery("select ifnull(sum(ifnull(q,0)*ifnull(price,0)),0) from additionw where id=? ",new String[]{id});
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				gg=Integer.parseInt(cursor.getString(0));
				cursor.moveToNext();
			}
		}finally{
			cursor.close();
		}
		return gg;
	}


	/**
	 * Same sum over returnw. get_totwg subtracts it where the additions sum is added.
	 */
	public int get_sumreturnw_byid(String id){
		db = getReadableDatabase();
		Cursor	cursor = null;
		int gg=0;
		try{
			cursor=null;
			cursor=db.rawQuery("select ifnull(sum(ifnull(q,0)*ifnull(price,0)),0) from returnw where id=? ",new String[]{id});
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				gg=Integer.parseInt(cursor.getString(0));
				cursor.moveToNext();
			}
		}finally{
			cursor.close();
		}
		return gg;
	}

	/**
	 * Returns the stored quantity of one addition line, or 0 when it is missing. update_q_addition
	 * adds one to it.
	 */
	public int get_addition_q(String name,String unit,String id,String device){
		db = getReadableDatabase();
		Cursor	cursor = null;
		int gg=0;
		try{
			cursor=null;
			cursor=db.rawQuery("select ifnull(q,0) from additionw where name=? and u=? and id=? and device=? ",
					new String[]{name,unit,id,device});
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				gg=Integer.parseInt(cursor.getString(0));
				cursor.moveToNext();
			}
		}finally{
			cursor.close();
		}
		return gg;
	}

	public int get_returnw_q(String name,String unit,String id,String device){
		db = getReadableDatabase();
		Cursor	cursor = null;
		int gg=0;
		try{
			cursor=null;
			cursor=db.rawQuery("select ifnull(q,0) from returnw where name=? and u=? and id=? and device=? ",
					new String[]{name,unit,id,device});
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				gg=Integer.parseInt(cursor.getString(0));
				cursor.moveToNext();
			}
		}finally{
			cursor.close();
		}
		return gg;
	}


	/**
	 * Returns the cart quantity for one line and also deletes the line when that quantity is 0.
	 * Callers use it both as a getter and as a cleanup step.
	 */
	public int getquantity(String column1,String column2,String column3)
	{
		db = getReadableDatabase();
		Cursor	cursor = null;
		int gg=0;
		try{
			cursor=null;
			cursor=db.rawQuery("select quntity from buy where brno=? and name=? and unit=?",
					new String[]{column1,column2,column3});
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				gg=Integer.parseInt(cursor.getString(0));
				// The delete runs while the cursor is still open. The cursor already holds the
				// row, and the loop only moves on afterwards.
				if(gg==0){
					delete_buy(column1,column2,column3);
				}
				cursor.moveToNext();
			}
		}finally{
			cursor.close();
		}
		return gg;
	}

	/**
	 * Removes transactions whose date string matches exactly.
	 */
	public Boolean delete_trans(String dat){
		if(getWritableDatabase().delete("trans", "dat=?",new String[]{dat})>=1){
			return true;
		}
		return false;
	}

	/**
	 * Removes units by ord.
	 */
	public Boolean delete_un(String ord){
		if(getWritableDatabase().delete("un", "ord=?",new String[]{ord})>=1){
			return true;
		}
		return false;
	}
	
	/**
	 * Removes a classification by name.
	 */
	public Boolean delete_classific(String n){
		if(getWritableDatabase().delete("cls", "n=?",new String[]{n})>=1){
			return true;
		}
		return false;
	}

	/**
	 * Removes one delnode pair. The one-argument form below removes every node under the key.
	 */
	public Boolean delete_node(String column1,String column2){
		if(getWritableDatabase().delete("delnode","ke=? and nod=?",new String[]{column1,column2})>=1){
			return true;
		}
		return false;
	}

	public Boolean delete_node(String column1){
		if(getWritableDatabase().delete("delnode","ke=?",new String[]{column1})>=1){
			return true;
		}
		return false;
	}

	/**
	 * Removes a reply by id and branch name.
	 */
	public Boolean delete_replay(String column1,String column2){
		if(getWritableDatabase().delete("replay","id=? and brname=?",new String[]{column1,column2})>=1){
			return true;
		}
		return false;
	}
	/**
	 * Removes messages by type and id. The argument order is typ then id.
	 */
	public Boolean delete_n(String column1,String column2){
		if(getWritableDatabase().delete("n","typ=? and id=?",new String[]{column1,column2})>=1){
			return true;
		}
		return false;
	}
	/**
	 * Removes blocked serials.
	 */
	public Boolean delete_blk(String column1){
		if(getWritableDatabase().delete("blk","serial=?",new String[]{column1})>=1){
			return true;
		}
		return false;
	}

	/**
	 * Deletes every param row except the one whose id equals column1, leaving at most one kind of
	 * row.
	 */
	public Boolean delete_param(String column1){
		if(getWritableDatabase().delete("param","id<>?",new String[]{column1})>=1){
			return true;
		}
		return false;
	}

	/**
	 * Removes a branch's transaction on an exact date string.
	 */
	public Boolean delete_trans(String column1,String column2){
		if(getWritableDatabase().delete("trans","dat=? and br=?",new String[]{column1,column2})>=1){
			return true;
		}
		return false;
	}

	/**
	 * Removes a branch's opening balance.
	 */
	public Boolean delete_bal(String column1){
		if(getWritableDatabase().delete("bal","br=?",new String[]{column1})>=1){
			return true;
		}
		return false;
	}

	/**
	 * Removes every line of saved order column1.
	 */
	public Boolean delete_buyok(String column1){
		if(getWritableDatabase().delete("buyok","id=?",new String[]{column1})>=1){
			return true;
		}
		return false;
	}

	public Boolean delete_loc(String column1){
		if(getWritableDatabase().delete("loc","id=?",new String[]{column1})>=1){
			return true;
		}
		return false;
	}
	
	/**
	 * Removes every item of favourites group column1.
	 */
	public Boolean delete_fav(String column1){
		if(getWritableDatabase().delete("fav","id=?",new String[]{column1})>=1){
			return true;
		}
		return false;
	}
		
	/**
	 * Removes one cart line by branch, name and unit; getquantity calls it when quantity reaches
	 * 0.
	 */
	public Boolean delete_buy(String column1,String column2,String column3){
		if(getWritableDatabase().delete("buy","brno=? and  name=? and unit=?",new String[]{column1,column2,column3})>=1){
			return true;
		}
		return false;
	}

	/**
	 * Counts active saved locations.
	 */
	public int maxloc(){
		int fg=0;
		db = getReadableDatabase();
		Cursor	cursor = null;

		try{

			String Query = "select ifnull(count(1),0) from loc where active=1";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				fg=Integer.parseInt(cursor.getString(0));
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return fg;
	}

	/**
	 * Returns every active location with eight fields in F1 to F8.
	 */
	public ArrayList get_activeloc(){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			String Query = "select name,phon,mob,gov,zon,typ,describe,locmap from loc where active=1";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				list.add(new list(
						cursor.getString(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4),
						cursor.getString(5),cursor.getString(6),cursor.getString(7),
						"","",
						"","","","","","","","","0"));
				cursor.moveToNext();

			}
		} 
		finally {
			cursor.close();

		}
		return list; 
	}

	/**
	 * Groups report lines by n_id and adds their amounts. For example, two lines with the same
	 * n_id and amounts 100 and 250 become one entry with 350 in F2.
	 */
	public ArrayList get_rep_temp(){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			String Query = "select max(n),sum(amt),n_id from rep_temp group by n_id ";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				list.add(new list(
						cursor.getString(0),cursor.getString(1),cursor.getString(2),
						"","","","","","","",
						"","","","","","","","","0"));
				cursor.moveToNext();

			}
		} 
		finally {
			cursor.close();

		}
		return list; 
	}

	/**
	 * Returns locations newest id first. F2 joins province, zone and description with newlines for
	 * display.
	 */
	public ArrayList get_loc(){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			String Query = "select id,gov,zon,describe from loc order by id desc";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String ff=cursor.getString(1)+"\n"+cursor.getString(2)+"\n"+cursor.getString(3);

				list.add(new list(
						cursor.getString(0),ff,
						"","","","","","","","",
						"","","","","","","","","0"));
				cursor.moveToNext();

			}
		} 
		finally {
			cursor.close();

		}
		return list; 
	}

	/**
	 * Copies every cart line into additionw under id ff and device, reusing insert_additionw's
	 * conversions for each line.
	 */
	public void insertadditionw(String ff,String device){
		db = getReadableDatabase();
		Cursor cursor = null;
		try {

			cursor=db.rawQuery("select name,unit,quntity,price,ifnull(othersoptioin,'') from buy ",
					null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				insert_additionw(cursor.getString(0),  cursor.getString(1),cursor.getString(2),
						cursor.getString(3),ff, device,cursor.getString(4));
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}		
	}
	/**
	 * Returns the cart lines of branch id with the item's image. Lines whose item has no image
	 * pair in w are left out.
	 */
	public ArrayList get_buy(String id){
		ArrayList list = new ArrayList();
		ArrayList img_img = new ArrayList();

		db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			String Query = "select name,unit,price,quntity,brno,ifnull(othersoptioin,'')"
					+ " from buy where brno=? "; 
			cursor=db.rawQuery(Query,new String[]{id});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				img_img = getw_img(id,cursor.getString(0),cursor.getString(1));
				if(img_img.size()>0){
					list.add(new list(
							cursor.getString(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),
							cursor.getString(4),cursor.getString(5),(((list) img_img.get(0)).getF1()),(((list) img_img.get(0)).getF2()),
							"","",
							"","","","","","","","","0"));
				}
				cursor.moveToNext();
			}
		} 
		finally {
			cursor.close();

		}
		return list; 
	}

	/**
	 * Replaces Arabic-Indic digits with ASCII digits and leaves everything else. Prepending ""
	 * turns a null argument into the text "null" instead of throwing.
	 */
	public String convert_only_number(String s){
		s=""+s;
		s=s.replace("١","1");
		s=s.replace("٢","2");
		s=s.replace("٣","3");
		s=s.replace("٤","4");
		s=s.replace("٥","5");
		s=s.replace("٦","6");
		s=s.replace("٧","7");
		s=s.replace("٨","8");
		s=s.replace("٩","9");
		s=s.replace("٠","0");
		return s; 
	}

	/**
	 * Same digit mapping as convert_only_number, and also removes the Arabic thousands separator,
	 * so "١٬٢٥٠" becomes "1250".
	 */
	public String convertArabicToEnglish(String s){
		s=""+s;
		s=s.replace("١","1");
		s=s.replace("٢","2");
		s=s.replace("٣","3");
		s=s.replace("٤","4");
		s=s.replace("٥","5");
		s=s.replace("٦","6");
		s=s.replace("٧","7");
		s=s.replace("٨","8");
		s=s.replace("٩","9");
		s=s.replace("٠","0");
		s=s.replace("\u066c","");
		return s; 
	}

	/**
	 * Returns the curr value of an open branch, or "0" when it is missing or closed.
	 */
	public String getcurr(String id){
		String fg="0";
		db = getReadableDatabase();
		Cursor	cursor = null;

		try{

			String Query = "select curr from b where isopen=1 and  id=?";
			cursor=db.rawQuery(Query,new String[]{id});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				fg=cursor.getString(0);
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return fg;
	}

	/**
	 * Returns isdoam for branch id without checking isopen, or "0".
	 */
	public String isdoam(String id){
		String fg="0";
		db = getReadableDatabase();
		Cursor	cursor = null;

		try{

			String Query = "select isdoam from b where  id=?";
			cursor=db.rawQuery(Query,new String[]{id});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				fg=cursor.getString(0);
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return fg;
	}

	/**
	 * Reads curr, name or id of the open branch with this device, chosen by pa and compared
	 * without regard to case. The default "0" is kept when nothing matches.
	 */
	public String getcurr(String id,String pa){
		String fg="0";
		db = getReadableDatabase();
		Cursor	cursor = null;

		try{
			if(pa.equalsIgnoreCase("curr")){
				String Query = "select curr from b where isopen=1 and  device=?";
				cursor=db.rawQuery(Query,new String[]{id});
			}
			else if(pa.equalsIgnoreCase("name")){
				String Query = "select name from b where isopen=1 and  device=?";
				cursor=db.rawQuery(Query,new String[]{id});
			}
			else if(pa.equalsIgnoreCase("id")){
				String Query = "select id from b where isopen=1 and  device=?";
				cursor=db.rawQuery(Query,new String[]{id});
			}
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				fg=cursor.getString(0);
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return fg;
	}

	/**
	 * Returns the name of open branch id, or "0". getover uses it for the branch label.
	 */
	public String get_namebr(String id){
		String fg="0";
		db = getReadableDatabase();
		Cursor	cursor = null;

		try{

			String Query = "select name from b where isopen=1 and  id=?";
			cursor=db.rawQuery(Query,new String[]{id});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				fg=cursor.getString(0);
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return fg;
	}

	/**
	 * Returns the cart total as price times quantity summed over all lines. The second and third
	 * columns are read and not used, and an empty cart makes sum yield NULL, so null is returned
	 * instead of "0".
	 */
	public String get_sum_buy(){
		String fg="0";
		db = getReadableDatabase();
		Cursor	cursor = null;

		try{
			String Query = "select sum(price*quntity),quntity,price from buy";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				fg=cursor.getString(0);
				cursor.getString(1);
				cursor.getString(2);
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return fg;
	}
	
	/**
	 * Counts cart lines belonging to any branch other than column1, so 0 means the cart holds only
	 * that branch's items or nothing.
	 */
	public int chkbr(String column1){
		int fg=0;
		db = getReadableDatabase();
		Cursor	cursor = null;
		try{
			String Query = "select ifnull(count(1),0) from buy where brno<>?";
			cursor=db.rawQuery(Query,new String[]{column1});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				fg=Integer.parseInt(cursor.getString(0));

				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return fg;
	}
	
	/**
	 * Counts messages of type column1 not yet read.
	 */
	public int messcustnotread(String column1){
		int fg=0;
		db = getReadableDatabase();
		Cursor	cursor = null;
		try{
			String Query = "select ifnull(count(id),0) from n where readed=0 and typ=?";
			cursor=db.rawQuery(Query,new String[]{column1});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				fg=Integer.parseInt(cursor.getString(0));

				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return fg;
	}
	
	/**
	 * Counts messages of type column1 not yet answered.
	 */
	public int messbrnotreplay(String column1){
		int fg=0;
		db = getReadableDatabase();
		Cursor	cursor = null;
		try{
			String Query = "select ifnull(count(id),0) from n where replay=0 and typ=?";
			cursor=db.rawQuery(Query,new String[]{column1});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				fg=Integer.parseInt(cursor.getString(0));

				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return fg;
	}
	/**
	 * Returns the branch of the cart, as the last distinct brno, or "0" when the cart is empty.
	 */
	public String get_brno_buy(){
		String fg="0";
		db = getReadableDatabase();
		Cursor	cursor = null;

		try{
			String Query = "select distinct brno from buy";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				fg=cursor.getString(0);

				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return fg;
	}

	/**
	 * Returns the quantity of the last matching cart line for this name in the branch, across
	 * units.
	 */
	public int get_sumq_buy(String column1,String column2){
		int fg=0;
		db = getReadableDatabase();
		Cursor	cursor = null;
		try{
			String Query = "select quntity from buy where brno=? and name=?";
			cursor=db.rawQuery(Query,new String[]{column1,column2});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				fg=Integer.parseInt(cursor.getString(0));

				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return fg;
	}

	/**
	 * Returns the quantity of the one cart line for this branch, name and unit, or 0.
	 */
	public int get_sumq_buy(String column1,String column2,String column3){
		int fg=0;
		db = getReadableDatabase();
		Cursor	cursor = null;
		try{
			String Query = "select quntity from buy where brno=? and name=? and unit=?";
			cursor=db.rawQuery(Query,new String[]{column1,column2,column3});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				fg=Integer.parseInt(cursor.getString(0));

				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return fg;
	}


	/**
	 * Returns the key of the first delnode row, or "0" when there is none.
	 */
	public String delnode(){
		String fg="0";
		db = getReadableDatabase();
		Cursor	cursor = null;
		try{
			String Query = "select ifnull(ke,0) from delnode limit 1 ";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				fg=cursor.getString(0);

				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return fg;
	}

	/**
	 * Returns the id of the open branch owned by this device, or 0.
	 */
	public int brid(String id){
		int fg=0;
		db = getReadableDatabase();
		Cursor	cursor = null;
		try{
			String Query = "select ifnull(id,0) from b where isopen=1 and device=?";
			cursor=db.rawQuery(Query,new String[]{id});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				fg=Integer.parseInt(cursor.getString(0));

				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return fg;
	}
	
	/**
	 * Counts menu rows for this item name in the branch, in any unit.
	 */
	public int w_isexist(String column1,String column2){
		int fg=0;
		db = getReadableDatabase();
		Cursor	cursor = null;
		try{
			String Query = "select ifnull(count(1),0) from w where brno=? and namew=?";
			cursor=db.rawQuery(Query,new String[]{column1,column2});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				fg=Integer.parseInt(cursor.getString(0));

				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return fg;
	}
	
	
	/**
	 * Counts open branches whose device matches, so a nonzero result means this device owns an
	 * open branch.
	 */
	public int isbr(String id){
		int fg=0;
		db = getReadableDatabase();
		Cursor	cursor = null;
		try{
			String Query = "select ifnull(count(1),0) from b where isopen=1 and device=?";
			cursor=db.rawQuery(Query,new String[]{id});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				fg=Integer.parseInt(cursor.getString(0));

				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return fg;
	}
	

	/**
	 * Returns the total number of favourite rows; checkfav counts distinct groups instead.
	 */
	public int existfav(){
		int fg=0;
		db = getReadableDatabase();
		Cursor	cursor = null;
		try{
			String Query = "select count(1) from fav";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				fg=Integer.parseInt(cursor.getString(0));

				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return fg;
	}

	/**
	 * Counts blocked entries for this serial. get_bloking uses it to filter messages.
	 */
	public int existblk(String serial){
		int fg=0;
		db = getReadableDatabase();
		Cursor	cursor = null;
		try{
			String Query = "select ifnull(count(1),0) from blk where serial=?";
			cursor=db.rawQuery(Query,new String[]{serial});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				fg=Integer.parseInt(cursor.getString(0));

				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return fg;
	}

	/**
	 * Returns the discount stored on a branch's transaction for an exact date string, or 0.
	 */
	public int dis_from_trans(String id,String dat){
		int fg=0;
		db = getReadableDatabase();
		Cursor	cursor = null;
		try{
			String Query = "select ifnull(dis,0) from trans where br=? and dat=?";
			cursor=db.rawQuery(Query,new String[]{id,dat});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				fg=Integer.parseInt(cursor.getString(0));

				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return fg;
	}

	/**
	 * Creates n_archive with n's columns and current rows only the first time. Later runs keep it
	 * unchanged because of IF NOT EXISTS.
	 */
	public void create_tbl_archive(){
		db = getWritableDatabase();
		db.execSQL("CREATE TABLE if not exists n_archive as select *from n");
	}

	/**
	 * Appends every row of n to the archive, so running it twice stores duplicate rows.
	 */
	public void insert_archive(){
		db = getWritableDatabase();
		db.execSQL("INSERT INTO n_archive SELECT * FROM n");
	}

	/**
	 * Copies distinct archive rows back into n. Rows already in n are not checked for, so this can
	 * duplicate them.
	 */
	public void insert_n(){
		db = getWritableDatabase();
		db.execSQL("INSERT INTO n SELECT distinct * FROM n_archive");
	}

	/**
	 * Counts the rows of any named table; the name is joined into the SQL text.
	 */
	public int cnt(String tab)
	{
		int fg=0;
		db = getReadableDatabase();
		Cursor	cursor = null;
		try{
			String Query = "select count(1) from "+tab;
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				fg=cursor.getInt(0);

				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return fg;
	}

	/**
	 * Deletes every row of the named table without touching triggers, unlike deletedata.
	 */
	public void del(String tab){
		db = getWritableDatabase();
		db.execSQL("delete from "+tab);
	}

	/**
	 * Creates the rep_temp scratch table used by the daily reports when it is missing.
	 */
	public void create_tbl(){
		db = getWritableDatabase();
		db.execSQL("CREATE TABLE if not exists rep_temp(n TEXT,amt INTEGER,n_id TEXT)");
	}

	/**
	 * Builds a daily report for one type, date and reply status: an opening balance entry first,
	 * then one entry per report key with its summed amount. rep_temp is recreated and emptied
	 * first, so each call starts clean.
	 */
	public ArrayList get_daily_rep(String typ,String dat,String whtreplay){
		create_tbl();
		deletedata("rep_temp");
		ArrayList list = new ArrayList();
		ArrayList list1 = new ArrayList();
		db = getReadableDatabase();
		String ff1=dat.substring(0,2);
		String ff2=dat.substring(3,5);
		String ff3=dat.substring(6,10);
		ff3=ff3+ff2+ff1;
		// When no message matches, only the opening balance entry is returned, using the else
		// branch below.
		if(get_daily_repint(typ,dat,whtreplay)>0){
			Cursor cursor = null;
			try {
				// Matches messages on the same date key as is_insert, plus type and stored reply
				// text.
				cursor=db.rawQuery("select ifnull(mess,0),ifnull(id,0) from n where typ=? and " +
						"CAST(substr(substr(dat,0,11),7,9)||substr(substr(dat,0,11),4,2)||substr(substr(dat,0,11),1,2)as INTEGER)=? and whtreplay=? ",new String[]{typ,ff3,whtreplay} );
				cursor.moveToFirst();
				int ch=0;
				while (!cursor.isAfterLast()) {
					String f1=cursor.getString(0);
					String id=cursor.getString(1);
					String[] splitStr = new String[]{};
					try{
						splitStr = f1.split(",");					
					}
					catch(Exception e){

					}
					// The group key joins the first and tenth comma-separated fields of the
					// message, so mess must have at least ten fields.
					String name=splitStr[0]+"_"+splitStr[9];
					int sumg=0;
					try{
						// Each message's goods value comes from get_totwg_with_id; if that throws,
						// the message counts as 0.
						sumg=get_totwg_with_id(typ,dat,whtreplay,id);
					}
					catch(Exception e){

					}
					// ch makes sure the opening balance entry is added only once, before the first
					// message is processed, with 0 used when get_baki throws.
					if(ch==0){
						try{
							int bal=get_baki(dat);
							ch++;
							list.add(new list("الرصيد السابق",String.valueOf(bal),
									"","","","","","","","",
									"","","","","","","","","0"));
						}
						catch(Exception e){
							ch++;
							list.add(new list("الرصيد السابق","0",
									"","","","","","","","",
									"","","","","","","","","0"));
						}
					}
					try {
						// Messages with an empty first field add no report line.
						if(splitStr[0].length()>0)
							insert_rep_temp(splitStr[0],sumg,name);		
					}catch (Exception e) {
					}
					cursor.moveToNext();
				}
				try{
					// After all messages are staged, rep_temp is read back grouped by key, and
					// each key's name and total become one entry.
					ArrayList listrep=get_rep_temp();
					for(int j=0;j<listrep.size();j++)
						list.add(new list(
								(((list) listrep.get(j)).getF1()),
								(((list) listrep.get(j)).getF2()),
								"","","","","","","","",
								"","","","","","","","","0"));
				}
				catch(Exception e){

				}
			}
			finally {
				cursor.close();
			}
		}
		else{
			try{
				int bal=get_baki(dat);
				list.add(new list("الرصيد السابق",String.valueOf(bal),
						"","","","","","","","",
						"","","","","","","","","0"));
			}
			catch(Exception e){
				list.add(new list("الرصيد السابق","0",
						"","","","","","","","",
						"","","","","","","","","0"));
			}
		}
		return list; 
	}
	
	/**
	 * Returns the number of cart lines.
	 */
	public int existbuy(){
		int fg=0;
		db = getReadableDatabase();
		Cursor	cursor = null;
		try{
			String Query = "select count(1) from buy";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				fg=Integer.parseInt(cursor.getString(0));

				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return fg;
	}
	
	/**
	 * Counts the distinct name and unit pairs in the cart of branch id with quantity above 0. For
	 * example, lines (A,kg) and (A,box) give 2.
	 */
	public int getbuy(String id){
		int fg=0;

		db = getReadableDatabase();
		Cursor	cursor = null;
		try{
			String Query = "select count(distinct name||unit) from buy" +
					" where quntity>0 and brno=?";
			cursor=db.rawQuery(Query,new String[]{id});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				fg=Integer.parseInt(cursor.getString(0));

				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return fg;
	}

	/**
	 * Returns the id of the menu item with this branch, name and unit, or "".
	 */
	public String get_w_id(String brno,String namew,String unit){
		String fg="";

		db = getReadableDatabase();
		Cursor	cursor = null;

		try{
			String Query = "select id from w where brno=? and namew=? and unit=?";
			cursor=db.rawQuery(Query,new String[]{brno,namew,unit});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				fg=cursor.getString(0);

				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return fg;
	}

	/**
	 * Returns price, old price and image fields for each menu row matching branch, name and unit.
	 */
	public ArrayList getd(String brno,String namew,String unit){
		ArrayList list = new ArrayList();

		db = getReadableDatabase();
		Cursor	cursor = null;

		try{
			String Query = "select price,priceold,imgfrom,imgname from w where brno=? and namew=? and unit=?";
			cursor=db.rawQuery(Query,new String[]{brno,namew,unit});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(new list(
						cursor.getString(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),
						"","","","","","",
						"","","","","","","","","0"));
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}

		return list; 
	}

	/**
	 * Returns the current menu price. An empty string tells insertbuyfrombuyok and
	 * insertbuyfromfav that the item no longer exists.
	 */
	public String get_w_price(String brno,String namew,String unit){
		String fg="";

		db = getReadableDatabase();
		Cursor	cursor = null;

		try{
			String Query = "select price from w where brno=? and namew=? and unit=?";
			cursor=db.rawQuery(Query,new String[]{brno,namew,unit});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				fg=cursor.getString(0);

				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return fg;
	}

	/**
	 * Lists messages, newest id first, whose sender serial is in the blocked table blk, taking the
	 * fields from the comma-separated mess text.
	 */
	public ArrayList get_bloking(){
		ArrayList list = new ArrayList();

		db = getReadableDatabase();
		Cursor	cursor = null;

		try{
			String Query = "select mess,dat,id,typ,brname,replay from n order by id desc";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String f1=cursor.getString(0);
				String f2=cursor.getString(1);
				String id=cursor.getString(2);
				String[] splitStr = f1.split(",");
				try {
					// When the first field is "a", every field is shifted one place right, so the
					// serial is at index 10 instead of 9, and the two fields joined by a comma
					// shift the same way.
					if(splitStr[0].equalsIgnoreCase("a")){
						// A message with too few fields throws here, and the catch skips just that
						// row.
						if(existblk(splitStr[10])>0){
							list.add(new list(
									splitStr[1],splitStr[2],splitStr[3],splitStr[4],splitStr[5],splitStr[6],
									splitStr[7],splitStr[8]+","+splitStr[9],
									splitStr[10],f2,id,
									"","","","","","","","0"));
						}
					}
					else{
						if(existblk(splitStr[9])>0){
							list.add(new list(
									splitStr[0],splitStr[1],splitStr[2],splitStr[3],splitStr[4],splitStr[5],
									splitStr[6],splitStr[7]+","+splitStr[8],
									splitStr[9],f2,id,
									"","","","","","","","0"));
						}
					}	
				} catch (Exception e) {
				}
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return list; 
	}

	/**
	 * Counts the messages that get_daily_rep would process, using the same date key, type and
	 * reply filters.
	 */
	public int get_daily_repint(String typ,String dat,String replay){
		int fg=0;
		db = getReadableDatabase();
		String ff1=dat.substring(0,2);
		String ff2=dat.substring(3,5);
		String ff3=dat.substring(6,10);
		ff3=ff3+ff2+ff1;
		Cursor	cursor = null;

		try{
			String Query = "select ifnull(count(mess),0) from n where typ=? and " +
					"CAST(substr(substr(dat,0,11),7,9)||substr(substr(dat,0,11),4,2)||substr(substr(dat,0,11),1,2)as INTEGER)=? and whtreplay=? ";
			cursor=db.rawQuery(Query,new String[]{typ,ff3,replay});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				fg=Integer.parseInt(cursor.getString(0));
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return fg;
	}

	/**
	 * Same count as get_daily_repint, with an extra brno filter.
	 */
	public int get_daily_rep_brint(String typ,String dat,String replay,String brno){
		int fg=0;
		db = getReadableDatabase();
		String ff1=dat.substring(0,2);
		String ff2=dat.substring(3,5);
		String ff3=dat.substring(6,10);
		ff3=ff3+ff2+ff1;
		Cursor	cursor = null;

		try{
			String Query = "select ifnull(count(mess),0) from n where typ=? and " +
					"CAST(substr(substr(dat,0,11),7,9)||substr(substr(dat,0,11),4,2)||substr(substr(dat,0,11),1,2)as INTEGER)=? and whtreplay=? and brno=? ";
			cursor=db.rawQuery(Query,new String[]{typ,ff3,replay,brno});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				fg=Integer.parseInt(cursor.getString(0));
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return fg;
	}

	/**
	 * Branch version of get_daily_rep: messages are filtered by brno, and the opening balance
	 * comes from get_baki_brno.
	 */
	public ArrayList get_daily_rep_br(String typ,String dat,String whtreplay,String brno){
		create_tbl();
		deletedata("rep_temp");
		ArrayList list = new ArrayList();
		ArrayList list1 = new ArrayList();
		db = getReadableDatabase();
		String ff1=dat.substring(0,2);
		String ff2=dat.substring(3,5);
		String ff3=dat.substring(6,10);
		ff3=ff3+ff2+ff1;
		if(get_daily_rep_brint(typ,dat,whtreplay,brno)>0){
			Cursor cursor = null;
			try {
				cursor=db.rawQuery("select ifnull(mess,0),ifnull(id,0) from n where typ=? and " +
						"CAST(substr(substr(dat,0,11),7,9)||substr(substr(dat,0,11),4,2)||substr(substr(dat,0,11),1,2)as INTEGER)=? and whtreplay=? and brno=? ",
						new String[]{typ,ff3,whtreplay,brno} );
				cursor.moveToFirst();
				int ch=0;
				while (!cursor.isAfterLast()) {
					String f1=cursor.getString(0);
					String id=cursor.getString(1);
					String[] splitStr = new String[]{};
					try{
						splitStr = f1.split(",");					
					}
					catch(Exception e){

					}
					String name=splitStr[0]+"_"+splitStr[9];
					int sumg=0;
					try{
						sumg=get_totwg_with_id(typ,dat,whtreplay,id);
					}
					catch(Exception e){

					}
					if(ch==0){
						try{
							int bal=get_baki_brno(dat,brno);
							ch++;
							list.add(new list("الرصيد السابق",String.valueOf(bal),
									"","","","","","","","",
									"","","","","","","","","0"));
						}
						catch(Exception e){
							ch++;
							list.add(new list("الرصيد السابق","0",
									"","","","","","","","",
									"","","","","","","","","0"));
						}
					}
					try {
						if(splitStr[0].length()>0)
							insert_rep_temp(splitStr[0],sumg,name);		
					}catch (Exception e) {
					}
					cursor.moveToNext();
				}
				try{
					ArrayList listrep=get_rep_temp();
					for(int j=0;j<listrep.size();j++)
						list.add(new list(
								(((list) listrep.get(j)).getF1()),
								(((list) listrep.get(j)).getF2()),
								"","","","","","","","",
								"","","","","","","","","0"));
				}
				catch(Exception e){

				}
			}
			finally {
				cursor.close();
			}
		}
		else{
			try{
				int bal=get_baki_brno(dat,brno);
				list.add(new list("الرصيد السابق",String.valueOf(bal),
						"","","","","","","","",
						"","","","","","","","","0"));
			}
			catch(Exception e){
				list.add(new list("الرصيد السابق","0",
						"","","","","","","","",
						"","","","","","","","","0"));
			}
		}
		return list; 
	}

	/**
	 * Returns the dates of a branch's balance records, then of its transactions, whose date key
	 * falls between the two given dates, both ends included.
	 */
	public ArrayList get_date_between(String dat1,String dat2,String id){

		ArrayList list =new ArrayList();
		db = getReadableDatabase();
		String ff1=dat1.substring(0,2);
		String ff2=dat1.substring(3,5);
		String ff3=dat1.substring(6,10);
		ff3=ff3+ff2+ff1;

		String ff11=dat2.substring(0,2);
		String ff21=dat2.substring(3,5);
		String ff31=dat2.substring(6,10);
		ff31=ff31+ff21+ff11;

		Cursor cursor = null;
		try {

			// Both bounds are turned into year, month, day keys as in is_insert, and the CASTs
			// make BETWEEN compare numbers instead of text.
			String Query="select ifnull(dat,0) from bal where br=? and CAST(substr(substr(dat,0,11),7,9)||substr(substr(dat,0,11),4,2)||substr(substr(dat,0,11),1,2)" +
					" as INTEGER) between CAST(? as INTEGER) and CAST(? as INTEGER)";
			cursor=db.rawQuery(Query,new String[]{id,ff3,ff31} );
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String f3=cursor.getString(0);
				list.add(new list(f3,"",
						"","","","","","","","",
						"","","","","","","","","0"));
				cursor.moveToNext();
			}
		}finally {
			cursor.close();
		}
		cursor=null;
		try {
			String Query="select ifnull(dat,0) from trans where br=? and CAST(substr(substr(dat,0,11),7,9)||substr(substr(dat,0,11),4,2)" +
					"||substr(substr(dat,0,11),1,2)as INTEGER) between CAST(? as INTEGER) and CAST(? as INTEGER) order by dat";
			cursor=db.rawQuery(Query,new String[]{id,ff3,ff31} );
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String f3=cursor.getString(0);
				list.add(new list(f3,"",
						"","","","","","","","",
						"","","","","","","","","0"));
				cursor.moveToNext();
			}
		}finally {
			cursor.close();
		}
		return list;

	}

	/**
	 * Adds up the goods value of every message on a date, then adds additions and subtracts
	 * returns for the same message ids.
	 */
	public int get_totwg(String typ,String dat,String whtreplay,Activity activity){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		String ff1=dat.substring(0,2);
		String ff2=dat.substring(3,5);
		String ff3=dat.substring(6,10);
		ff3=ff3+ff2+ff1;
		Cursor cursor = null;
		try {

			String Query="select ifnull(mess2,0),ifnull(id,0) from n where typ=? and " +
					"CAST(substr(substr(dat,0,11),7,9)||substr(substr(dat,0,11),4,2)||substr(substr(dat,0,11),1,2)as INTEGER)=? and whtreplay=?";
			cursor=db.rawQuery(Query,new String[]{typ,ff3,whtreplay} );
			cursor.moveToFirst();
			int sumg=0;
			int sumr=0;
			int suma=0;
			while (!cursor.isAfterLast()) {
				String f2=cursor.getString(0);
				String id=cursor.getString(1);
				// Returns and additions are summed for each message id in turn, so a message with
				// several rows is added more than once.
				sumr +=get_sumreturnw_byid(id);
				suma +=get_sumadditionw_byid(id);
				try {
					// mess2 holds comma-separated records whose fields are separated by '#'. Each
					// record adds field 2 times field 3, so "x#y#3#250" adds 750.
					String[] splitStr = f2.split(",");
					for(int i=0;i<splitStr.length;i++){
						String[] splitStr1 = splitStr[i].split("#");
						String dis="";
						try {
							dis=splitStr1[4];
						} catch (Exception e) {

						}
						sumg +=Integer.parseInt(splitStr1[2])*Integer.parseInt(splitStr1[3]);
					}
				} catch (Exception e) {
					// If the comma pass throws, the whole mess2 is parsed again as one '#' record,
					// and a failure there adds nothing.
					try{
						String[] splitStr1 = f2.split("#");
						String dis="";
						try {
							dis=splitStr1[4];
						} catch (Exception e1) {
							sumg +=0;
						}
						sumg +=Integer.parseInt(splitStr1[2])*Integer.parseInt(splitStr1[3]);
					}
					catch (Exception e2) {
					}
				}
				sumg +=0;
				cursor.moveToNext();
			}
			// The result is the goods total plus additions minus returns. For example, 750 + 130 −
			// 50 = 830.
			return sumg+suma-sumr;
		}finally {
			cursor.close();
		}

	}

	/**
	 * Returns the paid amount of a branch's transaction on the given date, keeping the last row if
	 * several match, or 0.
	 */
	public int get_ward_brno(String dat,String id){
		int amt=0;
		db = getReadableDatabase();
		Cursor	cursor = null;


		String ff1=dat.substring(0,2);
		String ff2=dat.substring(3,5);
		String ff3=dat.substring(6,10);
		ff3=ff3+ff2+ff1;
		try{
			// The stored date is cut with fixed positions 7, 4 and 1 into a year, month, day key,
			// which assumes dat starts with a full day, month and four-digit year.
			String Query = "select ifnull(amt,0) from trans where CAST(substr(dat,7,4)||substr(dat,4,2)||substr(dat,1,2)" +
					"as INTEGER)=? and br=?";
			cursor=db.rawQuery(Query,new String[]{ff3,id});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				amt=Integer.parseInt(cursor.getString(0));
				cursor.moveToNext();
			}

		} finally {
			cursor.close();
		}
		return amt;
	}

	/**
	 * Same as get_ward_brno for every branch; the last matching transaction's amount is returned.
	 */
	public int get_ward(String dat){
		int amt=0;
		db = getReadableDatabase();
		Cursor	cursor = null;


		String ff1=dat.substring(0,2);
		String ff2=dat.substring(3,5);
		String ff3=dat.substring(6,10);
		ff3=ff3+ff2+ff1;
		try{
			String Query = "select ifnull(amt,0) from trans where CAST(substr(dat,7,4)||substr(dat,4,2)||substr(dat,1,2)" +
					"as INTEGER)=?";
			cursor=db.rawQuery(Query,new String[]{ff3});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				amt=Integer.parseInt(cursor.getString(0));
				cursor.moveToNext();
			}

		} finally {
			cursor.close();
		}
		return amt;
	}


	/**
	 * Returns a branch's balance before a date: the sum over earlier transactions of net total
	 * minus paid amount, plus the branch's opening balance.
	 */
	public int get_baki_brno(String dat,String id){
		int total=0;
		db = getReadableDatabase();
		Cursor	cursor = null;


		String ff1=dat.substring(0,2);
		String ff2=dat.substring(3,5);
		String ff3=dat.substring(6,10);
		ff3=ff3+ff2+ff1;
		try{
			// The net total removes a dis percent discount. For example, totalwgbat 1000, dis 10
			// and amt 600 give 1000 − 100 − 600 = 300.
			String Query = "select ifnull(sum((totalwgbat-(totalwgbat*dis/100))-amt),0) from trans where CAST(substr(dat,7,4)||substr(dat,4,2)||substr(dat,1,2)" +
					"as INTEGER)<? and br=?";
			cursor=db.rawQuery(Query,new String[]{ff3,id});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int tr=Integer.parseInt(cursor.getString(0));
				// The aggregate returns one row, so the opening balance from bal(id) is added
				// exactly once.
				tr +=bal(id);
				total +=tr;
				cursor.moveToNext();
			}

		} finally {
			cursor.close();
		}
		return total;
	}
	
	/**
	 * Same carried balance as get_baki_brno over every branch, with bal() giving the opening
	 * amount of the last balance row.
	 */
	public int get_baki(String dat){
		int total=0;
		db = getReadableDatabase();
		Cursor	cursor = null;


		String ff1=dat.substring(0,2);
		String ff2=dat.substring(3,5);
		String ff3=dat.substring(6,10);
		ff3=ff3+ff2+ff1;
		try{
			String Query = "select ifnull(sum((totalwgbat-(totalwgbat*dis/100))-amt),0) from trans where CAST(substr(dat,7,4)||substr(dat,4,2)||substr(dat,1,2)" +
					"as INTEGER)<?";
			cursor=db.rawQuery(Query,new String[]{ff3});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int tr=Integer.parseInt(cursor.getString(0));
				tr +=bal();
				total +=tr;
				cursor.moveToNext();
			}

		} finally {
			cursor.close();
		}
		return total;
	}

	/**
	 * Same goods, additions and returns calculation as get_totwg, limited to message id nid; the
	 * daily reports use it for each message.
	 */
	public int get_totwg_with_id(String typ,String dat,String whtreplay,String nid){
		db = getReadableDatabase();
		String ff1=dat.substring(0,2);
		String ff2=dat.substring(3,5);
		String ff3=dat.substring(6,10);
		ff3=ff3+ff2+ff1;
		Cursor cursor = null;
		try {

			String Query="select mess2 from n where typ=? and " +
					"CAST(substr(substr(dat,0,11),7,9)||substr(substr(dat,0,11),4,2)||substr(substr(dat,0,11),1,2)as INTEGER)=? and whtreplay=? and id=?";
			cursor=db.rawQuery(Query,new String[]{typ,ff3,whtreplay,nid} );
			cursor.moveToFirst();
			int sumg=0;
			int sumr=0;
			int suma=0;
			while (!cursor.isAfterLast()) {
				String f2=cursor.getString(0);
				sumr +=get_sumreturnw_byid(nid);
				suma +=get_sumadditionw_byid(nid);
				try {
					String[] splitStr = f2.split(",");
					for(int i=0;i<splitStr.length;i++){
						String[] splitStr1 = splitStr[i].split("#");
						String dis="";
						try {
							dis=splitStr1[4];
						} catch (Exception e) {

						}
						sumg +=Integer.parseInt(splitStr1[2])*Integer.parseInt(splitStr1[3]);
					}
				} catch (Exception e) {
					try{
						String[] splitStr1 = f2.split("#");
						String dis="";
						try {
							dis=splitStr1[4];
						} catch (Exception e1) {

						}
						sumg +=Integer.parseInt(splitStr1[2])*Integer.parseInt(splitStr1[3]);
					}
					catch (Exception e2) {

					}
				}
				cursor.moveToNext();
			}
			return sumg+suma-sumr;
		}finally {
			cursor.close();
		}

	}

	/**
	 * Builds a branch ledger: opening balance entries, then transactions in date order, then one
	 * summary entry with both totals and which side owes the difference.
	 */
	public ArrayList get_trans(String id){

		ArrayList list =new ArrayList();
		db = getReadableDatabase();

		Cursor cursor = null;
		int balance=0;
		try {
			String Query="select amt,'الرصيد الافتتاحي',dat from bal where br=?";
			cursor=db.rawQuery(Query,new String[]{id});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String f1=cursor.getString(0);
				String f2=cursor.getString(1);
				String f3=cursor.getString(2);		
				// F4 "0", F5 "1" and F17 "0" set opening balance entries apart from transaction
				// entries, which carry F17 "1".
				list.add(new list(f1,f2,f3,"0","1",
						"","","",
						"","","","","","","","",
						"0","","0"));
				// balance keeps the last opening amount read, and it becomes the starting value of
				// the charged total.
				balance=Integer.parseInt(cursor.getString(0));
				cursor.moveToNext();
			}
		}finally {
			cursor.close();
		}

		cursor=null;
		try {
			// Net total per transaction applies the dis percent, and the order by the date key
			// lists entries oldest first.
			String Query="select amt,'الدخل والواصل في تاريخ',dat,(totalwgbat-(totalwgbat*dis/100)),post from trans where br=? order by " +
					"CAST(substr(dat,7,4)||substr(dat,4,2)||substr(dat,1,2)as INTEGER)";
			cursor=db.rawQuery(Query,new String[]{id});
			cursor.moveToFirst();
			int sumg=balance;
			int sumr=0;
			while (!cursor.isAfterLast()) {		
				list.add(new list(cursor.getString(0),cursor.getString(1),cursor.getString(2),
						cursor.getString(3),cursor.getString(4),
						"","","",
						"","","","","","","","",
						"1","","0"));
				// sumg adds the net charges onto the opening balance, while sumr adds the amounts
				// paid.
				sumg +=Integer.parseInt(cursor.getString(3));
				sumr +=Integer.parseInt(cursor.getString(0));
				cursor.moveToNext();
			}
			String yours="",mydebit="0";
			// Whichever total is larger chooses one of two fixed labels and the positive
			// difference. For example, charges 1100 and payments 600 give the first label and 500;
			// equal totals leave the label empty and the difference "0".
			if(sumg>sumr){
				yours="عليكم";
				mydebit=String.valueOf(sumg-sumr);
			}
			else if(sumr>sumg){
				yours="لكم";
				mydebit=String.valueOf(sumr-sumg);
			}
			// The summary entry puts charged total, paid total, label and difference in F6 to F9.
			list.add(new list("",
					"","","","",
					String.valueOf(sumg),String.valueOf(sumr),yours,mydebit,
					"","","","","","","",
					"1","","0"));
		}finally {
			cursor.close();
		}

		return list;

	}

	/**
	 * Same ledger as get_trans(String) across every branch. The opening balance is the last bal
	 * row, not a sum over branches.
	 */
	public ArrayList get_trans(){

		ArrayList list =new ArrayList();
		db = getReadableDatabase();

		Cursor cursor = null;
		int balance=0;
		try {
			String Query="select amt,'الرصيد الافتتاحي',dat from bal";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String f1=cursor.getString(0);
				String f2=cursor.getString(1);
				String f3=cursor.getString(2);		
				list.add(new list(f1,f2,f3,"0","1",
						"","","",
						"","","","","","","","",
						"0","","0"));
				balance=Integer.parseInt(cursor.getString(0));
				cursor.moveToNext();
			}
		}finally {
			cursor.close();
		}

		cursor=null;
		try {
			String Query="select amt,'الدخل والواصل في تاريخ',dat,(totalwgbat-(totalwgbat*dis/100)),post from trans order by " +
					"CAST(substr(dat,7,4)||substr(dat,4,2)||substr(dat,1,2)as INTEGER)";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			int sumg=balance;
			int sumr=0;
			while (!cursor.isAfterLast()) {		
				list.add(new list(cursor.getString(0),cursor.getString(1),cursor.getString(2),
						cursor.getString(3),cursor.getString(4),
						"","","",
						"","","","","","","","",
						"1","","0"));
				sumg +=Integer.parseInt(cursor.getString(3));
				sumr +=Integer.parseInt(cursor.getString(0));
				cursor.moveToNext();
			}
			String yours="",mydebit="0";
			if(sumg>sumr){
				yours="عليكم";
				mydebit=String.valueOf(sumg-sumr);
			}
			else if(sumr>sumg){
				yours="لكم";
				mydebit=String.valueOf(sumr-sumg);
			}
			list.add(new list("",
					"","","","",
					String.valueOf(sumg),String.valueOf(sumr),yours,mydebit,
					"","","","","","","",
					"1","","0"));
		}finally {
			cursor.close();
		}

		return list;

	}


	/**
	 * Returns the opening balance amount of branch id, or 0.
	 */
	public int bal(String id){

		db = getReadableDatabase();
		Cursor	cursor = null;
		int balance=0;
		try{

			String Query = "select ifnull(amt,0) from bal where br=?";
			cursor=db.rawQuery(Query,new String[]{id});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				balance=Integer.parseInt(cursor.getString(0));
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return balance;
	}

	/**
	 * Returns the amount of the last bal row, whatever its branch, or 0.
	 */
	public int bal(){
		db = getReadableDatabase();
		Cursor	cursor = null;
		int balance=0;
		try{

			String Query = "select ifnull(amt,0) from bal";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				balance=Integer.parseInt(cursor.getString(0));
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return balance;
	}

	/**
	 * Returns text, date and goods field of the messages with this id and type.
	 */
	public ArrayList get_mess(String id,String typ){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			String Query = "select mess,dat,mess2 from n where  id=? and typ=?";
			cursor=db.rawQuery(Query,new String[]{id,typ});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(new list(cursor.getString(0),cursor.getString(1),cursor.getString(2),
						"","","","","","","",
						"","","","","","","","","0"));
				cursor.moveToNext();

			}

		} 
		finally {
			cursor.close();

		}

		return list; 
	}

	/**
	 * Returns messages of one type newest ord first, with id in F1, text in F2, date in F3 and
	 * goods field in F4.
	 */
	public ArrayList get_messcust(String typ){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			String Query = "select mess,dat,id,mess2 from n where  typ=? order by ord desc";
			cursor=db.rawQuery(Query,new String[]{typ});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(new list(cursor.getString(2),cursor.getString(0),cursor.getString(1),cursor.getString(3),
						"","","","","","",
						"","","","","","","","","0"));
				cursor.moveToNext();

			}

		} 
		finally {
			cursor.close();

		}

		return list; 
	}

	/**
	 * Lists messages by reply status and type whose date contains dat, sorted by ord in the
	 * direction given, and spreads the comma fields of mess over list slots.
	 */
	public ArrayList get_messbr_with_req(String replay,String typ,String order,String dat){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			String Query = "";
			if(order.equalsIgnoreCase("asc")){
				Query = "select mess,dat,id,whtreplay,mess2,firstreq,brname,replaydat,ord,prnt,activewithw from n where replay=? and typ=? and dat like ? order by ord asc";
				cursor=db.rawQuery(Query,new String[]{replay,typ,"%"+dat+"%"});
			}
			else{
				Query = "select mess,dat,id,whtreplay,mess2,firstreq,brname,replaydat,ord,prnt,activewithw from n where replay=? and typ=? and dat like ? order by ord desc";
				cursor=db.rawQuery(Query,new String[]{replay,typ,"%"+dat+"%"});
			}
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String f1=cursor.getString(0);
				String f2=cursor.getString(1);
				String rowId=cursor.getString(2);
				String f4=cursor.getString(3);
				String f5=cursor.getString(4);
				String f6=cursor.getString(5);
				String f7=cursor.getString(6);
				String replaydat=cursor.getString(7);
				String ord=cursor.getString(8);
				String prnt=cursor.getString(9);
				String activewithw=cursor.getString(10);
				// At least ten comma-separated fields are needed for the indexes used below; field
				// 10 is optional and defaults to "".
				String[] splitStr = f1.split(",");
				String replay0="";
				try {
					replay0=splitStr[10];
				} catch (Exception e) {

				}

				// Fields 7 and 8 are joined with a comma into one slot, and the row id, reply
				// text, goods field, optional reply, first request, branch name, reply date, print
				// flag and activewithw fill the rest.
				list.add(new list(splitStr[0],splitStr[1],splitStr[2],splitStr[3],
						splitStr[4],splitStr[5],splitStr[6],splitStr[7]+","+splitStr[8],
						splitStr[9],f2,rowId,f4,f5,replay0,f6,f7,replaydat,prnt,activewithw));
				cursor.moveToNext();
			}

		} 
		finally {
			cursor.close();

		}
		return list; 
	}

	/**
	 * Returns the latest reply text of another message of the same status and type, but only when
	 * the second comma part of the largest id equals typf; otherwise "".
	 */
	public String get_previous_req(String replay,String typ,String typf,String idf){
		String ret="";
		db = getReadableDatabase();
		Cursor cursor = null;
		String Query = "";
		try {	
			// Each max is taken on its own, so the id and the reply text can come from different
			// rows.
			Query = "select distinct max(ord),max(id),ifnull(max(whtreplay),'') from n where replay=? and typ=? and id<>?";
			cursor=db.rawQuery(Query,new String[]{replay,typ,idf});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String maxId=cursor.getString(1);
				// The largest id must contain a comma; with no matching rows it is null and split
				// throws.
				String[] splStr=maxId.split(",");
				if(splStr[1].equalsIgnoreCase(typf)){
					ret=cursor.getString(2); 
				}
				cursor.moveToNext();
			}

		} 
		finally {
			cursor.close();

		}
		return ret; 
	}

	/**
	 * Same query and check as get_previous_req.
	 */
	public String get_previous_replay(String replay,String typ,String typf,String idf){
		String ret="";
		db = getReadableDatabase();
		Cursor cursor = null;
		String Query = "";
		try {	
			Query = "select distinct max(ord),max(id),ifnull(max(whtreplay),'') from n where replay=? and typ=? and id<>?";
			cursor=db.rawQuery(Query,new String[]{replay,typ,idf});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String maxId=cursor.getString(1);
				String[] splStr=maxId.split(",");
				if(splStr[1].equalsIgnoreCase(typf)){
					ret=cursor.getString(2); 
				}

				cursor.moveToNext();
			}

		} 
		finally {
			cursor.close();

		}
		return ret; 
	}

	/**
	 * Like get_messbr_with_req with fixed ascending id order and fewer extra columns. It needs
	 * eleven comma fields, since index 10 is read without a guard.
	 */
	public ArrayList get_messbr(String replay,String typ,String dat){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			String Query = "select mess,dat,id,whtreplay,brname,firstreq from n where replay=? and typ=? and dat like ? order by id asc";
			cursor=db.rawQuery(Query,new String[]{replay,typ,"%"+dat+"%"});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String f1=cursor.getString(0);
				String f2=cursor.getString(1);
				String rowId=cursor.getString(2);
				String f4=cursor.getString(3);
				String f5=cursor.getString(4);
				String f6=cursor.getString(5);
				String[] splitStr = f1.split(",");
				// Here fields 8 and 9 are joined with a comma, one position later than in
				// get_messbr_with_req, so the two layouts do not line up slot for slot.
				list.add(new list(splitStr[0],splitStr[1],splitStr[2],splitStr[3],
						splitStr[4],splitStr[5],splitStr[6],splitStr[7],
						splitStr[8]+","+splitStr[9],splitStr[10],f2,rowId,f4,"",f6,f5,"","","0"));
				cursor.moveToNext();
			}

		} 
		finally {
			cursor.close();

		}
		return list; 
	}

	/**
	 * Returns every unit and price pair for a wtemp item name, highest price first; getwshow()
	 * reads the first two.
	 */
	public ArrayList get_unit_price_temp(String namew){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			String Query = "select unit,price from wtemp where namew=? order by price desc";
			cursor=db.rawQuery(Query,new String[]{namew});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(new list(cursor.getString(0),cursor.getString(1),
						"","","","","","","","",
						"","","","","","","","","0"));
				cursor.moveToNext();
			}

		} 
		finally {
			cursor.close();

		}
		return list; 
	}

	/**
	 * Returns unit, price and image fields for each unit of an item in a branch, highest price
	 * first.
	 */
	public ArrayList get_unit_price(String id,String namew){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			String Query = "select unit,price,imgfrom,imgname from w where brno=? and namew=? order by price desc";
			cursor=db.rawQuery(Query,new String[]{id,namew});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(new list(cursor.getString(0),cursor.getString(1),
						cursor.getString(2),cursor.getString(3),
						"","","","","","",
						"","","","","","","","","0"));
				cursor.moveToNext();
			}

		} 
		finally {
			cursor.close();

		}
		return list; 
	}

	/**
	 * Returns the options text of the item name in the branch, taking the last unit row, with null
	 * turned into "".
	 */
	public String getoth(String id,String namew){

		String fg="";
		db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			String Query = "select ifnull(othersoptioin,'') from w where brno=? and namew=?";
			cursor=db.rawQuery(Query,new String[]{id,namew});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				fg=cursor.getString(0);

				cursor.moveToNext();
			}

		} 
		finally {
			cursor.close();

		}
		return fg; 
	}

	/**
	 * Same as getoth(String,String) but for one specific unit.
	 */
	public String getoth(String id,String namew,String unit){

		String fg="";
		db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			String Query = "select ifnull(othersoptioin,'') from w where brno=? and namew=? and unit=?";
			cursor=db.rawQuery(Query,new String[]{id,namew,unit});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				fg=cursor.getString(0);

				cursor.moveToNext();
			}

		} 
		finally {
			cursor.close();

		}
		return fg; 
	}

	/**
	 * Counts how many unit rows the item name has in the branch.
	 */
	public int getunit(String id,String namew){
		int count_=0;
		db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			String Query = "select count(unit) from w where brno=? and namew=? ";
			cursor=db.rawQuery(Query,new String[]{id,namew});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				count_=Integer.parseInt(cursor.getString(0));

				cursor.moveToNext();
			}

		} 
		finally {
			cursor.close();

		}
		return count_; 
	}

	/**
	 * Returns how many distinct favourites groups exist.
	 */
	public int checkfav(){
		int kk=0;
		db = getReadableDatabase();
		Cursor cursor = null;
		try {

			String Query = "select ifnull(count(distinct id),0) from fav";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				kk=Integer.parseInt(cursor.getString(0));

				cursor.moveToNext();
			}

		} 
		finally {
			cursor.close();

		}

		return kk; 
	}

	/**
	 * Saves the whole cart as a new favourites group, with id one more than maxfav. Every line
	 * gets the same id, so a group is the set of rows sharing it.
	 */
	public boolean insertfav() {
		db = getWritableDatabase();

		// maxfav takes the id of the last fav row the cursor returns, and the new group's id is
		// built on top of it.
		int id=maxfav();

		id=id+1;

		ContentValues	contentValues = new ContentValues();

		long status = -1;

		Cursor cursor = null;
		try {
			String Query = "select brno,name,unit,quntity,othersoptioin from buy";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				contentValues.put("brno",cursor.getString(0));
				contentValues.put("name",cursor.getString(1));
				contentValues.put("unit",cursor.getString(2));
				contentValues.put("quntity",cursor.getString(3));
				contentValues.put("othersoptioin",cursor.getString(4));
				contentValues.put("id",id);
				// ContentValues is reused, and every key is set again on each loop, so no value
				// carries over between lines. status holds only the last insert's result, and an
				// empty cart returns false.
				status= db.insert("fav", null, contentValues);

				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}		
		return status!=-1;
	}

	/**
	 * Saves the whole cart as a new order in buyok, including prices, under id maxbuyok()+1, with
	 * the same reuse and last-status rules as insertfav.
	 */
	public boolean insertbuyok() {
		db = getWritableDatabase();

		int id=maxbuyok();

		id=id+1;

		ContentValues	contentValues = new ContentValues();

		long status = -1;

		Cursor cursor = null;
		try {
			String Query = "select name,unit,price,quntity,brno,ifnull(othersoptioin,'') from buy";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				contentValues.put("name",cursor.getString(0));
				contentValues.put("unit",cursor.getString(1));
				contentValues.put("price",cursor.getString(2));
				contentValues.put("quntity",cursor.getString(3));
				contentValues.put("brno",cursor.getString(4));
				contentValues.put("id",id);
				contentValues.put("othersoptioin",cursor.getString(5));

				status= db.insert("buyok", null, contentValues);

				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}		
		return status!=-1;
	}

	/**
	 * Reads id from each buyok row and keeps the value from the last row returned, or 0 when the
	 * table is empty.
	 */
	public int maxbuyok(){
		int fg=0;
		db = getReadableDatabase();
		Cursor	cursor = null;

		try{

			String Query = "select ifnull(distinct id,0) from buyok";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				fg=Integer.parseInt(cursor.getString(0));
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return fg;
	}

	/**
	 * Counts saved locations; count of ifnull(id,0) counts every row, including those with a null
	 * id.
	 */
	public int existloc(){
		int fg=0;
		db = getReadableDatabase();
		Cursor	cursor = null;

		try{

			String Query = "select count(ifnull(id,0)) from loc";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				fg=Integer.parseInt(cursor.getString(0));
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return fg;
	}


	/**
	 * Same last-row id read as maxbuyok, over fav.
	 */
	public int maxfav(){
		int fg=0;
		db = getReadableDatabase();
		Cursor	cursor = null;

		try{

			String Query = "select ifnull(distinct id,0) from fav";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				fg=Integer.parseInt(cursor.getString(0));
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		return fg;
	}

	/**
	 * Counts branch rows in b that have an id.
	 */
	public int havedata(){
		int kk=0;
		db = getReadableDatabase();
		Cursor cursor = null;
		try {

			String Query = "select ifnull(count(id),0) from b";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				kk=Integer.parseInt(cursor.getString(0));

				cursor.moveToNext();
			}

		} 
		finally {
			cursor.close();

		}

		return kk; 
	}

	/**
	 * Counts branches marked selected; the update_selected_br methods set and clear the flag.
	 */
	public int selected(){
		int kk=0;
		db = getReadableDatabase();
		Cursor cursor = null;
		try {

			String Query = "select count(1) from b where selected=1";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				kk=Integer.parseInt(cursor.getString(0));

				cursor.moveToNext();
			}

		} 
		finally {
			cursor.close();

		}

		return kk; 
	}

	/**
	 * Returns one branch's details. isopen at column 7 is selected but skipped, so p, a, tel and
	 * dis land in F8 to F11.
	 */
	public ArrayList get_data_br_buy(String id){
		ArrayList list = new ArrayList();

		db = getReadableDatabase();
		Cursor cursor = null;
		try {
			String Query = "select id,name,device,imgfrom,imgname,minreq,curr,isopen,p,a,tel,dis from b where id=?";
			cursor=db.rawQuery(Query,new String[]{id});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(new list(cursor.getString(0),cursor.getString(1),
						cursor.getString(2),cursor.getString(3),cursor.getString(4)
						,cursor.getString(5),cursor.getString(6),cursor.getString(8),
						cursor.getString(9),
						cursor.getString(10),cursor.getString(11),
						"","","","","","","","0"));
				cursor.moveToNext();
			}
		} 
		finally {
			cursor.close();
		}
		return list; 
	}

	/**
	 * Returns a fixed prompt followed by every branch name in b, open or not.
	 */
	public ArrayList get_br_for_run_or_stop(){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			String Query = "select name from b order by id";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			list.add("اختر الفرع");
			while (!cursor.isAfterLast()) {
				list.add(cursor.getString(0));
				cursor.moveToNext();
			}
		}
		finally {
			cursor.close();

		}
		return list; 
	}

	/**
	 * Returns a fixed prompt followed by the names of open branches other than id.
	 */
	public ArrayList get_br(String id){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			String Query = "select name from b where isopen=1 and id<>?";
			cursor=db.rawQuery(Query,new String[]{id});
			cursor.moveToFirst();
			list.add("اختر الفرع");
			while (!cursor.isAfterLast()) {
				list.add(cursor.getString(0));
				cursor.moveToNext();
			}

		} 
		finally {
			cursor.close();

		}
		return list; 
	}

	/**
	 * Returns the selected branch rows with seven fields each.
	 */
	public ArrayList get_selected_br(){
		ArrayList list = new ArrayList();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {
			String Query = "select id,name,device,imgfrom,imgname,minreq,curr,isopen from b where selected=1 ";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(new list(cursor.getString(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),
						cursor.getString(4),cursor.getString(5),cursor.getString(6),
						"","","",
						"","","","","","","","","0"));
				cursor.moveToNext();
			}
		} 
		finally {
			cursor.close();
		}
		return list; 
	}

	/**
	 * Builds one flat offers list from two sources: every quote entry, then every menu item in the
	 * fixed offers category, each with its branch name and both images.
	 */
	public ArrayList getover(){
		ArrayList list = new ArrayList();
		ArrayList price_temp = new ArrayList();
		ArrayList unit_temp = new ArrayList();
		ArrayList img_temp = new ArrayList();

		price_temp.clear();
		unit_temp.clear();
		img_temp.clear();
		db = getReadableDatabase();
		Cursor cursor = null;
		try {	
			// The four text fields are joined with single spaces; if any one of them is null, the
			// joined result is null under SQL rules.
			String	Query = "select brno,txt1||' '||txt2||' '||txt3||' '||txt4,imgfrom,imgname,id from q order by brno";

			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String qid=cursor.getString(4);
				String brno=cursor.getString(0);
				String namebr=get_namebr(brno);
				String txt=cursor.getString(1);
				// Each quote needs at least one image pair from getq_img and getb_img, since
				// element 0 is read without a size check.
				ArrayList qimg = getq_img(brno,qid);
				String img1=(((list) qimg.get(0)).getF1());
				String img2=(((list) qimg.get(0)).getF2());
				ArrayList bimg = getb_img(brno);
				String img11=(((list) bimg.get(0)).getF1());
				String img21=(((list) bimg.get(0)).getF2());
				list.add(new list(txt,"",img1,img2,
						"",namebr,brno,img11,img21,"",
						"","","","","","","","","0"));

				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}

		cursor=null;
		try {	
			String	category = "عروض"; 
			// The category is a fixed string placed into the SQL text as a quoted literal.
			String	Query = "select distinct namew,brno from w where classw='"+category+"' ";
			cursor=db.rawQuery(Query,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String brno=cursor.getString(1);
				String namebr=get_namebr(brno);
				String wname=cursor.getString(0);
				ArrayList max = get_max_price_unit(brno,wname);
				String price=(((list) max.get(0)).getF1());
				String unit1=(((list) max.get(0)).getF2());
				String priceold=(((list) max.get(0)).getF3());
				ArrayList wimg = getw_img(brno,wname,unit1);
				String img1=(((list) wimg.get(0)).getF1());
				String img2=(((list) wimg.get(0)).getF2());	
				ArrayList bimg = getb_img(brno);
				String img11=(((list) bimg.get(0)).getF1());
				String img21=(((list) bimg.get(0)).getF2());
				// The branch's curr value from getb_img F3 is added in F10 for menu offers only;
				// quote entries leave it blank.
				String img31=(((list) bimg.get(0)).getF3());
				list.add(new list(wname,price,img1,img2,priceold,
						namebr,brno,img11,img21,img31,
						"","","","","","","","","0"));
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}		

		return list; 
	}

	/**
	 * Instance entry point for restoring from a named backup; an IOException is printed and not
	 * rethrown.
	 */
	public void importDB(String backup_name,Context context) {
		try {
			BackupDatabase_befor_imp(backup_name,context);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a progress dialog and restores from /Wgbatkr/ plus backup_name under external storage
	 * when that directory is writable. Otherwise it just dismisses the dialog, and any exception
	 * dismisses it and shows its text in a toast.
	 */
	public static void BackupDatabase_befor_imp(String backup_name,Context context) throws IOException {
		ProgressDialog dialog_a=new ProgressDialog(context);
		dialog_a.setMessage("الرجاء الانتظار....");
		dialog_a.show();
		try {

			File sd = Environment.getExternalStorageDirectory();

			if (sd.canWrite()) {
				String path="/Wgbatkr/"+ backup_name;

				restoreDatabase(path,context,dialog_a,sd);
			} else dialog_a.dismiss();


		}catch(Exception e) {
			dialog_a.dismiss();

			Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Decrypts the backup into a sibling file ending in "ok", copies that plaintext over the live
	 * database file, deletes the temporary file, then dismisses the dialog.
	 */
	static void restoreDatabase(String path,Context context,ProgressDialog dialog_a,File sd) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException

	{
		// Input and output paths are built by joining the storage root with the relative path, so
		// path must begin with a separator.
		FileInputStream fis = new FileInputStream(sd+path);
		FileOutputStream fos = new FileOutputStream(sd+path+"ok");

		String password="REPLACE_WITH_KEY";
		// The AES key spec is built from the bytes of a fixed password string, and it must be the
		// same one encryptFile uses, or decryption fails or gives unusable bytes.
		SecretKeySpec sks = new SecretKeySpec(password.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES");
		
		cipher.init(Cipher.DECRYPT_MODE, sks);

		CipherInputStream cis = new CipherInputStream(fis, cipher);
		int b;
		// Reads move eight bytes at a time through the CipherInputStream, which buffers
		// internally, so the chunk size only affects speed.
		byte[] d = new byte[8];
		while ((b = cis.read(d)) != -1) {
			fos.write(d, 0, b);
		}
		fos.flush();
		fos.close();
		cis.close();
		
		try {
			File data = Environment.getDataDirectory();

			if (sd.canWrite()) {
				String s=path+"ok";
				String currentDBPath= "//data//"+"com.ixbelor.wgbatkrmosh"+"//databases//"+"wgbat.sqlite";
				File file = context.getDatabasePath(DB_NAME);// where this phone keeps it, not a fixed /data/data path
				// The decrypted file is resolved relative to the storage root using the same path
				// plus "ok" written above.
				File infile =new File(sd,s);

				FileChannel iChannel = new FileInputStream(infile).getChannel();
				FileChannel oChannel = new FileOutputStream(file).getChannel();
				// transferFrom copies the whole file from position 0, replacing the database
				// file's contents byte for byte.
				oChannel.transferFrom(iChannel, 0, iChannel.size());
				iChannel.close();
				oChannel.close();
			}
			
			Toast.makeText(context, "تمت عملية الاسترجاع بنجاح", Toast.LENGTH_LONG).show();
		}catch(Exception e) {
			Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();

		}

		try {                  
			// The plaintext temporary copy is deleted whether or not the copy succeeded, and
			// errors here are ignored.
			File file=new File(sd+path+"ok");
			file.delete();
		}
		catch (Exception e) {
		}

		dialog_a.dismiss();
		Toast.makeText(context, "تمت عملية الاسترجاع بنجاح", Toast.LENGTH_LONG).show();
	}

	/**
	 * Copies the live database file to /Wgbatkr under external storage with a timestamp suffix,
	 * records the path and name as preferences, and then encrypts that copy in place.
	 */
	public void  BackupDatabase(Context context,String backup_name) throws IOException {
		File	filep = new File(Environment.getExternalStorageDirectory() + "/Wgbatkr");
		if (filep.exists()) {
		} else {
			// If the folder cannot be created, the backup stops silently with no file written.
			boolean bf1 = filep.mkdir();
			if (!bf1) {
				return;
			}

		}

		File currentDB = context.getDatabasePath(DB_NAME);// where this phone keeps it, not a fixed /data/data path
		FileInputStream fis = new FileInputStream(currentDB);
		// The timestamp uses a day, month, year, hour, minute, second and AM/PM pattern in US
		// locale, so names stay Latin-digit whatever the device language.
		SimpleDateFormat fmt = new SimpleDateFormat("dd-MM-yyyy-hh-mm-ss_a", Locale.US);
		Date currentTime_2 = new Date();
		String backupDI = Environment.getExternalStorageDirectory() + "/Wgbatkr/"+backup_name+ "_" +fmt.format(currentTime_2);
		// The full path and the bare name are stored under keys bpath and dbnm via
		// Global.SavePreferences before the copy begins.
		Global.SavePreferences("bpath", backupDI, myContext);
		Global.SavePreferences("dbnm", backup_name+ "_" + fmt.format(currentTime_2),myContext);
		OutputStream outStream = new FileOutputStream(backupDI);
		try {
			byte[] data1 = new byte[1024];
			int len = 0;
			// The loop ends when read returns -1 at end of file. A write error on one chunk is
			// printed and the loop continues with the next chunk.
			while ((len = fis.read(data1)) > 0) {
				try {
					outStream.write(data1, 0, len);
				}
				catch(Exception s) {
					s.printStackTrace();
				}
			}

			// Encryption runs on the finished copy; FileOutputStream writes go straight to the
			// file, so the bytes are already there even though outStream is closed only
			// afterwards.
			encryptFile(backupDI);
			Toast.makeText(context, "تمت عملية الباكب", Toast.LENGTH_SHORT).show();
			outStream.flush();
			outStream.close();
			fis.close();
		}
		catch(Exception ee) {
			ee.printStackTrace();
			try { outStream.close(); fis.close(); } catch (Exception c) {}
		}

	}

	/**
	 * Encrypts the file at path_temp into path_temp plus "e" with the same fixed-key AES spec as
	 * restoreDatabase, then deletes the plaintext and renames the encrypted file to the original
	 * name.
	 */
	static void encryptFile(String path_temp) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
		FileInputStream fis = new FileInputStream(path_temp);
		FileOutputStream fos = new FileOutputStream(path_temp+"e");

		String password="REPLACE_WITH_KEY";
		SecretKeySpec sks = new SecretKeySpec(password.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES");

		cipher.init(Cipher.ENCRYPT_MODE, sks);
		// Closing the CipherOutputStream writes the cipher's final block, so the close must come
		// before the file is renamed.
		CipherOutputStream cos = new CipherOutputStream(fos, cipher);
		int b;
		byte[] d = new byte[8];
		while ((b = fis.read(d)) != -1) {
			cos.write(d, 0, b);
		}
		cos.flush();
		cos.close();
		fis.close();
		// Rename errors are ignored; if renamef returns false, the encrypted file keeps its "e"
		// suffix and the plaintext is already gone.
		try {                  
			File file=new File(path_temp);
			file.delete();
			File file1=new File(path_temp+"e");
		  renamef(file1,new File(path_temp));
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Returns true only when the source's parent directory exists, the source exists, and
	 * File.renameTo succeeds; evaluation stops at the first false.
	 */
	static boolean renamef(File f, File t) {
		return f.getParentFile().exists() &&
			f.exists() &&
			f.renameTo(t);
	} 

}
