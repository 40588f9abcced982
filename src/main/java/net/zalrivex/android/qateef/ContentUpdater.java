/*
 * Fetches new content items from a server URL through ContentParser, stores them in T_CONTENT, and
 * keeps the highest stored C_ID in the "GENERAL" preferences under LAST_ID. update is the entry
 * point: it chooses the request from LAST_ID, saves what arrived, advances LAST_ID, then prunes
 * rows older than MAX_DAYS. The public methods are synchronized on the instance, so two calls on
 * the same object run one after the other. The caller owns the database passed in.
 */
package net.zalrivex.android.qateef;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ContentUpdater 
{
	/**
	 * Age limit in days; deleteOldContents removes rows whose C_DATE lies more than 10 days before
	 * now.
	 */
	private static final int MAX_DAYS = 10;
	private Context context;
	private SQLiteDatabase db;
	public ContentUpdater(Context context,SQLiteDatabase db) 
	{
		super();
		this.context = context;
		this.db=db;
	}
	public synchronized ArrayList<Content> update() 
	{
		FileLog.writeD("update started");
		ArrayList<Content> contents = null;
		SharedPreferences prefs = context.getSharedPreferences("GENERAL",
				Context.MODE_PRIVATE);
		// 0 means no save has recorded an id yet, which selects the first-download path.
		int lastId = prefs.getInt("LAST_ID", 0);
		try {
			// The first download asks from maxid=1; later runs ask from lastId+1 (LAST_ID 57 gives
			// maxid=58). Both ask for Count=100.
			if (lastId == 0) {
				FileLog.writeD("downloading recent 20 messages");
				contents = downloadRecentContents();
				FileLog.writeD("downloaded recent 20 messages");
			} else {
				FileLog.writeD("downloading messages after id: " + lastId);
				contents = downloadContentsAfterId(lastId);
				FileLog.writeD("downloaded messages after id: " + lastId);
			}
			// The logged count is -1 for a null result, which keeps it apart from an empty list
			// (0).
			int count = -1;
			if(contents==null)
			{
				count = -1;
			}
			else
			{
				count = contents.size();
			}
			FileLog.writeD("fetched items: " + count);
			if (contents != null) {
				if (contents.size() > 0) {
					FileLog.writeD("saving contents...");
					// saveContents returns false only when an exception stops the loop; single
					// rejected inserts still count as success, so LAST_ID still moves on.
					boolean b = saveContents(contents);
					if (b) {
						FileLog.writeD("contents saved");
						// Taken from the table's maximum, not from the downloaded list. If this
						// query fails it returns -1, which is stored; the next run then takes the
						// else path with maxid=0.
						lastId = calculateLastIdInDb();
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("LAST_ID", lastId);
						editor.commit();
					}
				}
			}
		} catch (IOException e) {
			FileLog.writeE("IOException: " + e.getMessage());
		} catch (ParserConfigurationException e) {
			FileLog.writeE("ParserConfigurationException: " + e.getMessage());
		} catch (SAXException e) {
			FileLog.writeE("SAXException: " + e.getMessage());
		}
		// Pruning runs after every attempt, including a failed download.
		deleteOldContents();
		// Null when an exception was caught or the parser returned null.
		return contents;
	}

	public synchronized void deleteOldContents() {
		try {
			// Produces DELETE FROM T_CONTENT WHERE julianday('now') - julianday(C_DATE) > 10; rows
			// whose date SQLite cannot read give NULL and are kept.
			String sql = "DELETE FROM " + DatabaseHelper.T_CONTENT
					+ " WHERE julianday('now')" + " - "
					+ "julianday(" + DatabaseHelper.C_DATE + ")" + " > "
					+ MAX_DAYS;
			db.execSQL(sql);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private ArrayList<Content> downloadRecentContents() throws IOException,
			ParserConfigurationException, SAXException {
		String url = context.getString(R.string.recent_contents_url) + "?maxid=1&Count=100";
		ContentParser parser = new ContentParser(url);
		return parser.getContents();
	}

	private ArrayList<Content> downloadContentsAfterId(int id)
			throws IOException, ParserConfigurationException, SAXException {
		String url = context.getString(R.string.recent_contents_url) + "?maxid=" + (id + 1)
				+ "&Count=100";
		ContentParser parser = new ContentParser(url);
		return parser.getContents();
	}

	private synchronized boolean saveContents(ArrayList<Content> contents) {
		boolean result = true;
		try 
		{
			FileLog.writeD("saving contents started");
			// SQLite's julianday accepts this format, and deleteOldContents depends on that.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", new Locale("en","USA"));
			for (Content c : contents) 
			{
				FileLog.writeD("saving: " +c.toString());
				ContentValues vals = new ContentValues();
				vals.put(DatabaseHelper.C_ID, c.getId());
				vals.put(DatabaseHelper.C_TYPE, c.getType());
				vals.put(DatabaseHelper.C_USER, c.getUserName());
				// A Content without a date makes format throw; items before it stay inserted, the
				// rest are skipped, and the method returns false.
				vals.put(DatabaseHelper.C_DATE, df.format(c.getDate()));
				vals.put(DatabaseHelper.C_TITLE, c.getTitle());
				vals.put(DatabaseHelper.C_TEXT, c.getText());
				vals.put(DatabaseHelper.C_STATUS, 1);
				
				// C_ID is the primary key, so an id already in the table makes insert return -1;
				// this is logged and the loop goes on.
				long rid = db.insert(DatabaseHelper.T_CONTENT, null,
						vals);
				FileLog.writeD("result: " + rid);
				if (rid == -1) 
				{
					String err = "ContentUpdater.saveContents: Unable to insert content: " + c.toString();
					FileLog.writeE(err);
				}				
			}
		} 
		catch (Exception ex) 
		{
			result = false;
			FileLog.writeE("ERROR (ContentManager.saveContents): " + ex.getLocalizedMessage());
		}
		return result;
	}
	
	private synchronized int calculateLastIdInDb() 
	{
		int lastId = -1;
		Cursor crsr = null;
		try 
		{
			// MAX is an aggregate, so the query yields a single row even on an empty table.
			String[] columns = new String[] { String.format(Locale.US,"MAX(%s) ",DatabaseHelper.C_ID) };
			crsr = db.query(DatabaseHelper.T_CONTENT, columns, null, null, null, 
					null, null);
			if (crsr.moveToNext()) 
			{
				lastId = crsr.getInt(0);
			}
			FileLog.writeD("Last record Id in db: " + lastId);
		} 
		catch (Exception ex) 
		{
			FileLog.writeE("ContentUpdater.calculateLastRecordId: " + ex.getMessage());
		}
		finally
		{
			if (crsr!= null)
			{
				crsr.close();
			}
		}
		return lastId;
	}



}
