/*
 * Application object that holds a static application context and an in-memory music flag; TestView
 * checks the flag before playing error sounds. On creation it loads settings from the same JSON
 * file store TestView uses. When the store reports ready, it writes AppDefaults there first. It
 * then sets musicEnabled from check_Music.
 */
package com.dordenia.android.vplfree;

import android.app.Application;
import android.content.Context;

import com.dordenia.android.vplfree.cache.FileStore;

import org.json.JSONException;
import org.json.JSONObject;

public class VplApp extends Application {


    /**
     * Set in onCreate, so getAppContext returns null until the application has been created.
     */
    private static Context appContext ;
    private boolean musicEnabled = true;
    private FileStore settingsStore;
	private JSONObject settings;
	private static final AppDefaults appDefaults = new AppDefaults();
	private final static String passwordFilePath = "/data/data/com.dordenia.android.vplfree/files/" + "spw";
	private final static String passwordLibPath = "/data/data/com.dordenia.android.vplfree/lib/" + "spw";
	
    public static Context getAppContext() {
        return VplApp.appContext;
    }
    
    public final void setMusicEnabled( boolean flag ){
    	musicEnabled = flag ;
    	
    }
    
    public final boolean isMusicEnabled(){
    	return musicEnabled ;
    	
    }
    
    @Override
    public void onCreate() {
        super.onCreate(); 
        VplApp.appContext = getApplicationContext();
        
        settingsStore = new FileStore();
		settingsStore.setPaths( passwordFilePath, passwordLibPath );
		settingsStore.prepare( true );
		if( settingsStore.isReady() ) {
			settings = new JSONObject();
			appDefaults.putDefaults( settings );
			settingsStore.writeJson( settings );
		} else
			settings = settingsStore.readJson();
        
        try {
			// If check_Music is missing, musicEnabled keeps its initial value of true.
			musicEnabled = settings.getBoolean( "check_Music" );
		} catch (JSONException e) {			
			e.printStackTrace();
		}
        
    }


}
