/*
 * Keeps a preference's summary in step with its new value. A list preference shows the entry label
 * for the chosen value, and any other preference shows the value's text. Returning true accepts
 * every change.
 */
package com.drasarix.uc.tagconfig;

import android.preference.ListPreference;
import android.preference.Preference;

final class PreferenceSummaryListener implements
		Preference.OnPreferenceChangeListener {

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String strValue = newValue.toString();
		if (preference instanceof ListPreference) {
			ListPreference list = (ListPreference) preference;
			int prefIndex = list.findIndexOfValue(strValue);
			// If the value matches no entry, findIndexOfValue returns -1 and the summary is
			// cleared.
			preference.setSummary(prefIndex >= 0 ? list.getEntries()[prefIndex]
					: null);
		} else {
			preference.setSummary(strValue);
		}
		return true;
	}
}
