/*
 * Lists the locally stored messages of one content type from the T_CONTENT table and keeps that
 * table current. onCreate optionally plays a sound, registers for push, opens the database, and
 * starts two worker threads: one synchronises banners, and one runs ContentUpdater.update. When
 * the update ends, a Runnable on the UI thread closes the progress dialog and calls showContent.
 * showContent reads the cursor into the contents list, which ContentAdapter reads directly.
 * Tapping a row marks it read and opens the details screen. A long press deletes one row, and the
 * delete-all button, after confirmation, removes every row of the type. lastPosition and the
 * updating flag are state that the lifecycle methods and the callbacks share.
 */
package net.zalrivex.android.qateef;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class ContentActivity extends ListActivity implements View.OnClickListener 
{	
	private SQLiteDatabase db;
	private DatabaseHelper dbHelper;
	private BannerFlipper flipper;
	private BannerManager bannerManager;
	private ImageView bannerView;
	
	private Cursor crsr;
	/**
	 * -1 means no row is selected. It is set by taps and by the context menu, restored from saved
	 * state, reset by deleteAll, and used to restore the scroll position in showContent.
	 */
	private int lastPosition = -1;
	private int contentType;
	private int section;
	private String[] sections;
	private TextView txtTitle;
	private Button btnDeleteAll;
	private ContentUpdater updater = null;
	private ProgressDialog progress = null;
	/**
	 * True from the start of updateContents until onUpdated runs on the UI thread; onDestroy
	 * checks it to decide who closes the database.
	 */
	private boolean updating = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		
		// Sound is read from the "sound" preferences and defaults to on. The completion listener
		// releases each player once its clip finishes.
		boolean isSoundEnabled = getSharedPreferences("sound", MODE_PRIVATE).getBoolean("isSoundOn", true);
		if(isSoundEnabled)
		{
			MediaPlayer mp = MediaPlayer.create(this, R.raw.door);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
			mp.start();
		}
		new GCMRegistration().setRegistrationId(this);
		dbHelper = new DatabaseHelper(this);
		db = dbHelper.getWritableDatabase();
		// initBanners passes db to BannerManager, so it must run after the database is opened
		// above.
		initBanners();
		
		setContentView(R.layout.content);
		registerForContextMenu(getListView());
		
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		btnDeleteAll = (Button) findViewById(R.id.btnDeleteAll);
		bannerView = (ImageView)findViewById(R.id.bannerView);
		
		findViewById(R.id.iv_about).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ContentActivity.this,AboutActivity.class));
			}
		});
		
		findViewById(R.id.iv_rule).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ContentActivity.this,LawsActivity.class));
			}
		});
		
		findViewById(R.id.iv_contact).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ContentActivity.this,ContactUs.class));
			}
		});
		
		bannerView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				showBannerActivity();
			}
		});
		
		dbHelper = new DatabaseHelper(this);
		db = dbHelper.getWritableDatabase();
		updater = new ContentUpdater(this, db);
		// Passing true shows the progress dialog. onResume also calls showContent, so the list
		// first shows the rows already stored and is filled again when the update ends.
		updateContents(true);
		btnDeleteAll.setOnClickListener(this);
		// Created before onResume, which calls start or stop on it.
		flipper = new BannerFlipper(this, bannerView, true);

		
		// The restored position is applied by showContent through setSelection.
		if (savedInstanceState != null)
			if (savedInstanceState.containsKey("LAST_POSITION"))
				lastPosition = savedInstanceState.getInt("LAST_POSITION");
	}
	
	private void initBanners() 
	{
		// For example, a base URL of "u" becomes "u?MaxID=1&Count=100".
		String bannerFetchUrl = getString(R.string.banner_fetch_url_detailed) + "?MaxID=1&Count=100";
		String bannerDownloadUrl = getString(R.string.banner_download_url);
		// createInstance must come before getInstance, which returns the instance created here.
		BannerManager.createInstance(this, db, bannerFetchUrl, bannerDownloadUrl);
		bannerManager = BannerManager.getInstance();
		
		final Runnable loadTask = new Runnable() {
			@Override
			public void run() {
				try {
					// Banner sync runs on its own thread and does not block the screen; a failure
					// is only printed.
					bannerManager.SynchronizeBanners(); 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		Thread thread = new Thread(loadTask);
		thread.start();
	}
	
	private void updateContents(final boolean showProgressDialog) 
	{
		updating = true;
		if (showProgressDialog)
			progress = ProgressDialog.show(this, getString(R.string.pleaseWait), getString(R.string.updatingContents), true, true);
		final Runnable onUpdated = new Runnable() 
		{
			@Override
			public void run() 
			{
				updating = false;
				// Destroyed while the update ran: its database is closed now, and there is no
				// screen left to fill.
				if (isDestroyed())
				{
					dbHelper.close();
					return;
				}
				// progress is assigned only when showProgressDialog is true, so the same flag
				// guards dismiss.
				if (showProgressDialog)
					progress.dismiss();
				showContent();
			}
		};
		
		final Runnable updateTask = new Runnable() 
		{
			@Override
			public void run() 
			{
				// The update runs off the UI thread; onUpdated is posted only after update
				// returns.
				updater.update();
				runOnUiThread(onUpdated);
			}
		};
		Thread thread = new Thread(updateTask);
		thread.start();
	}

    /**
     * Null until the first showContent. showContent replaces it with a new list, refreshContent
     * clears and refills the same list, and ContentAdapter reads it directly.
     */
    ArrayList<Content> contents = null;
    
    @Override
    protected void onDestroy() {
		super.onDestroy();
		// A running update still uses the database. onUpdated closes it when the update ends.
		if (dbHelper != null && !updating)
			dbHelper.close();
	}
	
	ContentAdapter adapter = null;
	boolean isFirstTime = true;
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		lastPosition = position;
		Content content = contents.get(position);
		
		int cid = content.getId();
		// Status 0 marks the message as read. getView shows the row image only for status 1, so
		// clearing the bitmap below updates the tapped row without reloading the list.
		updateContentStatus(cid, 0);
		
		ImageView iv = (ImageView)v.findViewById(R.id.rowletterImage);
		iv.setImageBitmap(null);
		
		Intent i = new Intent(this, ContentDetailsActivity.class);
		i.putExtra(C.CONTENT_TYPE, contentType);
		i.putExtra("SECTION", section);
		i.putExtra("POSITION", position);
		// Sends the view-count request on its own thread; the response is not used.
		setViewsData(cid);
		startActivity(i);
	}
	
	
	
	private void setViewsData(final int id)
	{
		new Thread()
		{
			@Override
			public void run() 
			{
				new FetchApiResponse().getJsonValue("http://views.example/cms/Services/frmViewCount.aspx?id=" + id);
			}
		}.start();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		// lastPosition was set to the long-pressed row in onCreateContextMenu, and every menu item
		// deletes that row.
		Content content = contents.get(lastPosition);
		int cid = content.getId();
		deleteContent(cid);
		// refreshContent refills the list the adapter already reads, so notifyDataSetChanged is
		// enough to redraw it.
		refreshContent();
		adapter.notifyDataSetChanged();
		return true;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
	    super.onCreateContextMenu(menu, v, menuInfo);
	    if (v == getListView()) 
	    {
	    	MenuInflater inflater = getMenuInflater();
	    	inflater.inflate(R.menu.content_menu, menu);
	    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    	lastPosition = info.position;
	    }
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The flag is true only between onStart and onStop of this activity.
		AppHelper.setStarted(true);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		AppHelper.setStarted(false);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		// Reloads the list each time the screen returns, so changes made while another activity
		// was in front are shown.
		showContent();
		boolean banners_enabled = getSharedPreferences(C.GENERAL_PREFS, MODE_PRIVATE).getBoolean(C.ENABLE_BANNERS_KEY, true);
		if (banners_enabled)
		{
			flipper.start();
			bannerView.setVisibility(View.VISIBLE);
		}
		else 
		{
			flipper.stop();
			bannerView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		flipper.stop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("LAST_POSITION", lastPosition);
	}

	private void showBannerActivity()
	{
		Intent i = new Intent(this, BannerActivity.class);
		Banner b = flipper.getCurrentBanner();
		// Before the first banner is shown there is nothing to open.
		if (b == null)
			return;
		// The flipper's current banner supplies the link and the full-size image for
		// BannerActivity.
		i.putExtra("BANNER_URL", b.getUrl());
		i.putExtra("BANNER_FULL_IMAGE", b.getFullImage());
		startActivity(i);
	}

    public class ContentAdapter extends BaseAdapter 
    {
        private LayoutInflater inflate = null;
        private Context context;
        
        public ContentAdapter(Context context) 
        {
        	inflate = LayoutInflater.from(context);
            this.context = context;
        }

		public int getCount() 
        {
            // The adapter has no copy of its own; it reads the activity's contents. Any change to
            // that list needs notifyDataSetChanged.
            return contents.size();
        }

        public Object getItem(int position) 
        {
            return contents.get(position);
        }

        public long getItemId(int position) 
        {
            // Every row reports id 0, so onListItemClick works from the position and ignores the
            // id.
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) 
        {
        	ViewHolder holder;
            // A recycled row reuses the holder stored in its tag, which avoids repeated
            // findViewById calls.
            if (convertView == null) 
            {            
            	holder = new ViewHolder();
            	convertView = inflate.inflate(R.layout.item, null);
                holder.name = (TextView) convertView.findViewById(R.id.rowText);
                holder.title = (TextView) convertView.findViewById(R.id.rowTitle);
                holder.image = (ImageView) convertView.findViewById(R.id.rowletterImage);
                holder.dateTime = (TextView) convertView.findViewById(R.id.rowDate);

                convertView.setTag(holder);
            } 
            else 
            {
                holder = (ViewHolder) convertView.getTag();
            }
            
            holder.title.setText(contents.get(position).getTitle());
            
            // The message text is rendered as HTML, so its markup appears as formatting.
            holder.name.setText(Html.fromHtml(contents.get(position).getText()));
            holder.dateTime.setText(contents.get(position).getDateStr());
            if(contents.get(position).getStatus()==1)
            	holder.image.setVisibility(View.VISIBLE);
            else
            	holder.image.setVisibility(View.GONE);
            return convertView;
        }

        class ViewHolder 
        {
            private TextView name;
            private TextView title;
            private ImageView image;
            private TextView dateTime;
        }	
        
    }
        
    private void refreshContent() 
    {
    	crsr = getContentsCursor(contentType);
    	contents.clear();
    	// Column indexes follow the projection in getContentsCursor: 0 is the id, 1 the title, 2
    	// the text, 3 the status, and 4 the date.
    	crsr.moveToFirst();
        
        while(crsr.isAfterLast() == false){
        	Content content = new Content();
        	content.setTitle(crsr.getString(1));
        	content.setText(crsr.getString(2));
        	content.setStatus(crsr.getInt(3));
        	content.setId(crsr.getInt(0));
        	content.setDate(crsr.getString(4));
        	contents.add(content);
        	crsr.moveToNext();
        }
        crsr.close();
        // Sets the same adapter object again; the caller then calls notifyDataSetChanged.
        setListAdapter(adapter);
    }
    
    private void showContent()
    {
		try 
		{
			crsr = getContentsCursor(contentType);
			contents = new ArrayList<Content>();
	    	crsr.moveToFirst();
	        
	        while(crsr.isAfterLast() == false){
	        	Content content = new Content();
	        	content.setTitle(crsr.getString(1));
	        	content.setText(crsr.getString(2));
	        	content.setStatus(crsr.getInt(3));
	        	content.setId(crsr.getInt(0));
	        	content.setDate(crsr.getString(4));
	        	contents.add(content);
	        	crsr.moveToNext();
	        }
	        crsr.close();
	    	// Each call builds a new list and a new adapter bound to it.
	    	setListAdapter(adapter = new ContentAdapter(this));
			
	        // For example, a saved position of 5 selects row 5 again, while -1 leaves the list at
	        // the top.
	        if (lastPosition >= 0)
	        	setSelection(lastPosition);
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
    }
    
    private boolean updateContentStatus(int id, int newStatus)
	{
		boolean result = false;
		try 
		{
			// Locale.US keeps the %d digits ASCII whatever the device locale is. For example,
			// newStatus 0 and id 42 produce SET … = 0 WHERE (… = '42').
			String sql = String.format(Locale.US, "UPDATE %s SET %s = %d WHERE (%s = '%d')", DatabaseHelper.T_CONTENT, DatabaseHelper.C_STATUS, newStatus, DatabaseHelper.C_ID, id);
			db.execSQL(sql);
			result = true;
		} 
		catch (Exception ex) 
		{
			FileLog.writeE("ContentManager.updateContentStatus: " + ex.getMessage());
		}
		return result;
	}
    
    private boolean deleteAll()
	{
		boolean result = false;
		try 
		{
			// Deletes only rows of the current contentType, the same rows that getContentsCursor
			// lists.
			String where = String.format(Locale.US, "%s = %s", DatabaseHelper.C_TYPE, contentType);
			db.delete("T_CONTENT", where, null);
			// The list is about to be emptied, so no row is left to select.
			lastPosition = -1;
			result = true;
		} 
		catch (Exception ex)
		{
			FileLog.writeE("ContentManager.deleteContent: " + ex.getStackTrace().toString());
		}
		return result;
	}
    
    private boolean deleteContent(int id)
	{
		boolean result = false;
		try 
		{
			// Removes the single row whose id matches.
			String where = String.format(Locale.US, "%s = %s", DatabaseHelper.C_ID, id);
			db.delete("T_CONTENT", where, null);
			result = true;
		} 
		catch (Exception ex) 
		{
			FileLog.writeE("ContentManager.deleteContent: " + ex.getStackTrace().toString());
		}
		return result;
	}
    
    private Cursor getContentsCursor(int type) {
		// Only rows of the given type, the same rows that deleteAll removes. Returns null when
		// the query throws. showContent's catch absorbs the resulting failure.
		Cursor crsr = null;		
		try {
			// The id is aliased to _id and listed first, which puts it at column index 0.
			String[] from = { 
					"C_ID AS _id", 
					"C_TITLE",
					"C_TEXT",
					"C_STATUS",
					"C_DATE" 
			};
			// Rows are ordered by id, highest first.
			String orderBy = "C_ID DESC";
			crsr = db.query("T_CONTENT", from, "C_TYPE = ?", new String[] { String.valueOf(type) }, null, null, orderBy);
		} 
		catch (Exception ex) 
		{
			FileLog.writeE("ContentManager.getContentsCursor: " + ex.getMessage());
		}
		return crsr;
	}

	@Override
	public void onClick(View v) 
	{
		if(v.getId() == R.id.btnDeleteAll)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// setCancelable(false) means only the two buttons can close the dialog.
			builder.setMessage("هل تريد بالتأكيد حذف كل الرسائل في هذا القسم؟")
			       .setCancelable(false)
			       .setPositiveButton("نعم", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			   			// The delete has to come before the refresh so the reloaded list no longer
			   			// holds the removed rows; notify then redraws it.
			   			deleteAll();
			        	refreshContent();
			            adapter.notifyDataSetChanged();
			           }
			       })
			       .setNegativeButton("لا", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
}
