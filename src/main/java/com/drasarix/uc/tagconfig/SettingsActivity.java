/*
 * Preference screen for the settings in pref_general. Each summary is bound to the current value
 * of baud, parity and flow_control, and a Submit button is added below the list. Preferences are
 * loaded only in single-pane mode, meaning before Honeycomb or on screens smaller than xlarge.
 * onBuildHeaders adds no headers, so in multi-pane mode nothing is loaded here.
 */
package com.drasarix.uc.tagconfig;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ListView;

import java.util.List;

import tw.com.uconnect.tagconfig.R;

public class SettingsActivity extends PreferenceActivity {
	/**
	 * One static listener is shared by every bound preference.
	 */
	private static Preference.OnPreferenceChangeListener summaryChangeListener = new PreferenceSummaryListener();
	
	private void setupPreferences() {
	    if (isSinglePane(this)) {
	      addPreferencesFromResource(R.xml.pref_general);
	      ListView listView = getListView();
	      Button submitButton = new Button(this);
	      submitButton.setText("Submit");
	      submitButton.setOnClickListener(new SettingsDoneListener(this));
	      listView.addFooterView(submitButton);
	      bindPreferenceSummary(findPreference("baud"));
	      bindPreferenceSummary(findPreference("parity"));
	      bindPreferenceSummary(findPreference("flow_control"));
	    }
	  }
 
	/**
	 * Registers the listener, then calls it once with the stored string, or "" if none is stored,
	 * so the summary shows the current value as soon as the screen opens.
	 */
	private static void bindPreferenceSummary(Preference preference) {
		preference.setOnPreferenceChangeListener(summaryChangeListener);
	    summaryChangeListener.onPreferenceChange(
	    		preference,
	    		PreferenceManager
	    			.getDefaultSharedPreferences(preference.getContext())
	    			.getString(preference.getKey(), ""));
	}
	
	// Screen size class is xlarge (4) or bigger
	private static boolean isXLargeScreen(Context context) {
		// The mask keeps only the size bits of screenLayout, and those are compared with the
		// xlarge size constant.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
	
	private static boolean isSinglePane(Context context) {
		return (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) || (!isXLargeScreen(context));
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onBuildHeaders(List target) {
		if (!(isSinglePane(this))) {
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Writes the XML defaults for keys that have no value yet. Passing false skips this after
		// it has run once.
		PreferenceManager.setDefaultValues(this, R.xml.pref_general, false);
	}
	
	@Override
	public boolean onIsMultiPane() {
		return (isXLargeScreen(this)) && (!(isSinglePane(this)));
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Preferences are added in onPostCreate, after the activity's own creation is complete.
		setupPreferences();
	}
}
