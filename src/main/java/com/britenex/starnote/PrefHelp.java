/*
 * Shows one bundled HTML help page in a WebView, with three buttons: write to the developer,
 * search the app market, and close. The "mMessageType" extra picks the page from START_PAGE and
 * decides whether the market button is shown. Korean system language loads the help-ko folder;
 * every other language loads help-en.
 */
package com.britenex.starnote;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.britenex.starnote.data.MyApp;
import com.britenex.starnote.util.Util;

import java.io.File;

public class PrefHelp extends Activity
{
	private static final String TAG = "PrefHelp";
	//
	private static final String START_PAGE_DIR_PRE = "file:///android_asset/help";
	/**
	 * These values are indexes into START_PAGE, so each constant selects the file at the same
	 * position.
	 */
	public static final int TYPE_ABOUT = 0;
	public static final int TYPE_DEMO  = 1;
	public static final int TYPE_FAQ1  = 2;
	public static final int TYPE_HELP1 = 3;
	public static final int TYPE_HELP2 = 4;
	public static final int TYPE_INTRO = 5;
	public static final int TYPE_NEWFEATURE = 6;	
	//
	private static final String START_PAGE[] = { "about.html", "demo.html", "faq1.html", "help1.html", "help2.html", "intro.html", "newfeature.html"};
	// 
	private int mMessageType;
	private WebView wv_01;
	//
	private Button bt_01;
	private Button bt_02;
	private Button bt_03;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) 
    {
        super.onCreate(icicle);
        // hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //
		Bundle extras = getIntent().getExtras();
	    // With no extras, mMessageType stays 0 and the About page opens.
	    if(extras != null) {
	    	mMessageType = extras.getInt("mMessageType");
	    }        
        //
        setContentView(R.layout.pref_help);
        //
        wv_01 = (WebView) findViewById(R.id.wv_01);
        bt_01 = (Button) findViewById(R.id.bt_01);
        bt_02 = (Button) findViewById(R.id.bt_02);
        bt_03 = (Button) findViewById(R.id.bt_03);
        //
        
        wv_01.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        String url;
        if(MyApp.SYSTEM_LANG.equals("ko"))
        {
        	url = START_PAGE_DIR_PRE + File.separator + "help-" + MyApp.SYSTEM_LANG + File.separator+ START_PAGE[mMessageType];
        }else
        {
        	url = START_PAGE_DIR_PRE + File.separator + "help-" + "en" + File.separator + START_PAGE[mMessageType];
        }
                   
        wv_01.loadUrl(url);
                
        //
        bt_01.setVisibility(View.VISIBLE);
        bt_02.setVisibility(View.VISIBLE);
        bt_03.setVisibility(View.VISIBLE);
        
        bt_01.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				Util.writeToDeveloper(PrefHelp.this, null);
			}
		});

        bt_02.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
            	// Opens a market search for the app name through an ACTION_VIEW intent.
            	i.setData(Uri.parse("market://search?q=StarNote"));  // by search
            	startActivity(i);				
			}
		});

        bt_03.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				PrefHelp.this.finish();		
			}
		});
        
        // The market button is hidden for every type except DEMO and NEWFEATURE.
        switch(mMessageType)
        {
        	case TYPE_ABOUT:
        			bt_02.setVisibility(View.GONE);
        			break;
        	case TYPE_DEMO:
        			break;
        	case TYPE_FAQ1:
        			bt_02.setVisibility(View.GONE);
        			break;
        	case TYPE_HELP1:
        			bt_02.setVisibility(View.GONE);
        			break;
        	case TYPE_HELP2:
        			bt_02.setVisibility(View.GONE);
        			break;
        	case TYPE_INTRO:
        			bt_02.setVisibility(View.GONE);
        			break;
        	case TYPE_NEWFEATURE:
        			break;
        }
       
    }
}
