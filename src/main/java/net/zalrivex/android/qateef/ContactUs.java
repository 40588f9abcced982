/*
 * Shows the app's contact links (phone, email, Facebook, Twitter, website), loaded from an XML
 * feed. When the device is connected, onCreate starts a worker thread that fetches the feed over
 * HTTP GET and parses it with SAX into al_ContactUSData. A Runnable posted back to the UI thread
 * then closes the progress dialog and shows each link whose field in the first record is non-null.
 * Clicks build intents from that same first record. The banner flipper follows a shared preference
 * in onCreate and onResume, and onPause stops it.
 */
package net.zalrivex.android.qateef;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class ContactUs extends Activity implements View.OnClickListener{

	/**
	 * Created in handlebannerFlipper from onCreate; onResume and onPause use it, and both run only
	 * after onCreate.
	 */
	private BannerFlipper flipper;
	private View viewfb,viewTwitter,iv_email,iv_phone,iv_web;
	private ImageView bannerView;
	private ProgressDialog progress = null;
	/**
	 * Written by the worker thread in fetchDataForContactUS and read on the UI thread only after
	 * runOnUiThread has posted onFinished.
	 */
	private ArrayList<ContactUSData> al_ContactUSData = null;
	private View ll_mainView = null;
	private TextView tv_error = null;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactus);
		attachViews();
		// When offline no fetch starts, so the list stays null and only the error view shows.
		if(Utils.isConnected(this))
		{
			fetchData();
		}
		else
		{
			ll_mainView.setVisibility(View.GONE);
			tv_error.setVisibility(View.VISIBLE);
		}
		handlebannerFlipper();
	}
	private void handlebannerFlipper()
	{
		flipper = new BannerFlipper(this, bannerView);
		boolean banners_enabled = getSharedPreferences(C.GENERAL_PREFS, MODE_PRIVATE).getBoolean(C.ENABLE_BANNERS_KEY, true);
		if (banners_enabled) {
			flipper.start();
			bannerView.setVisibility(View.VISIBLE);
		} else {
			flipper.stop();
			bannerView.setVisibility(View.GONE);
		}
	}
	private void attachViews()
	{
		viewfb = findViewById(R.id.iv_fb);
		viewTwitter = findViewById(R.id.iv_twitter);
		iv_email = findViewById(R.id.iv_email);
		iv_phone = findViewById(R.id.iv_call);
		iv_web = findViewById(R.id.iv_web);
		bannerView = (ImageView)findViewById(R.id.bannerView);
		tv_error = (TextView)findViewById(R.id.lblNoConnection);
		ll_mainView = findViewById(R.id.ll_mainview);
		
		viewfb.setOnClickListener(this);
		viewTwitter.setOnClickListener(this);
		iv_email.setOnClickListener(this);
		iv_phone.setOnClickListener(this);
		iv_web.setOnClickListener(this);
	}
	
	private void fetchData() 
	{
		// The last argument makes the dialog cancelable, so the user can close it while the load
		// goes on; onFinished still calls dismiss when the load ends.
		progress = ProgressDialog.show(this, getString(R.string.pleaseWait), getString(R.string.updatingContents), true, true);
		final Runnable onFinished = new Runnable() 
		{
			@Override
			public void run() 
			{
				progress.dismiss();
				showContent();
			}
		};
		
		final Runnable loadTask = new Runnable() 
		{
			@Override
			public void run() 
			{
				try 
				{
					fetchDataForContactUS();
				}
				catch (Exception e) 
				{
					// a failed load leaves the data empty; showContent shows the error view
				}
				finally 
				{
					// Running this in finally means the dialog is closed and showContent runs
					// whether the load succeeds or throws.
					runOnUiThread(onFinished);
				}
			}
		};
		Thread thread = new Thread(loadTask);
		thread.start();
	}
	
	protected void showContent() 
	{
		// Only the first record is used. A null list, left by a failed load, or an empty one
		// shows the no-connection view instead of the links.
		if(al_ContactUSData!=null && !al_ContactUSData.isEmpty() && al_ContactUSData.get(0)!=null)
		{
			ll_mainView.setVisibility(View.VISIBLE);
			tv_error.setVisibility(View.GONE);
			
			// A link view is made visible only when its field is non-null; otherwise it keeps the
			// visibility set in the layout.
			if(al_ContactUSData.get(0).getPhone()!=null)
				iv_phone.setVisibility(View.VISIBLE);
			if(al_ContactUSData.get(0).getEmail()!=null)
				iv_email.setVisibility(View.VISIBLE);
			if(al_ContactUSData.get(0).getFacebook()!=null)
				viewfb.setVisibility(View.VISIBLE);
			if(al_ContactUSData.get(0).getTwitter()!=null)
				viewTwitter.setVisibility(View.VISIBLE);
			if(al_ContactUSData.get(0).getWebsite()!=null)
				iv_web.setVisibility(View.VISIBLE);
		}
		else
		{
			ll_mainView.setVisibility(View.GONE);
			tv_error.setVisibility(View.VISIBLE);
		}
	}
	
	protected void fetchDataForContactUS() throws Exception
	{
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // ContactUSHandler matches elements by their local name.
        spf.setNamespaceAware(true);
        ContactUSHandler handler = new ContactUSHandler();
        
		SAXParser sp = spf.newSAXParser();
		// The timeout argument is 60 * 1000 = 60000.
		InputStream in = HttpUtils.loadStream(getString(R.string.url_contact_us), 60 * 1000,"GET");

	    sp.parse(in, handler);
	    
		// Assigned only after a complete parse, so a thrown exception above leaves the field
		// unchanged.
		al_ContactUSData = handler.getContactUSdata();
    }

	@Override
	protected void onResume() 
	{
		super.onResume();
		// Repeats the check from handlebannerFlipper so a change to the preference takes effect
		// when the screen is shown again.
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
	protected void onPause() 
	{
		super.onPause();
		flipper.stop();
	}
	@Override
	public void onClick(View v) 
	{
		if (v.getId()==R.id.iv_web)
		{
			if (! al_ContactUSData.get(0).getWebsite().contains("http://") && ! al_ContactUSData.get(0).getWebsite().contains("https://"))
				al_ContactUSData.get(0).setWebsite("http://"+al_ContactUSData.get(0).getWebsite().trim());
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(al_ContactUSData.get(0).getWebsite().trim()));
			startActivity(intent);
		}
		else if (v.getId()==R.id.iv_call) 
		{
			// For example, a phone value of " 555 " becomes "tel:555". ACTION_CALL places the call
			// directly rather than opening the dialer.
			String url = "tel:"+ al_ContactUSData.get(0).getPhone().trim();
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		}
		else if (v.getId()==R.id.iv_email)
		{
			Intent email = new Intent(Intent.ACTION_SEND);
			// The message/rfc822 type restricts the chooser to apps that handle email messages.
			email.setType("message/rfc822");
			email.putExtra(Intent.EXTRA_EMAIL, new String[]{al_ContactUSData.get(0).getEmail()});  
			email.putExtra(Intent.EXTRA_SUBJECT, "");
			email.putExtra(Intent.EXTRA_TEXT, "");
			
			startActivity(Intent.createChooser(email, "Send Email"));
 		} 
		
		else if (v.getId()==R.id.iv_fb) 
		{
			// The catch covers a failed launch or a missing field; it only prints the stack trace
			// and the click does nothing.
			try
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
				// Newlines are removed before trimming, so a link that the feed splits across
				// lines still parses as one URI.
				i.setData(Uri.parse(al_ContactUSData.get(0).getFacebook().replace("\n", "").trim()));
				startActivity(i);
			}
			catch(Exception ex){ex.printStackTrace();}
		} 
		else if (v.getId()==R.id.iv_twitter) 
		{
			try
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(al_ContactUSData.get(0).getTwitter()));
				startActivity(i);
			}
			catch(Exception ex){ex.printStackTrace();}
		} 
	}
}
