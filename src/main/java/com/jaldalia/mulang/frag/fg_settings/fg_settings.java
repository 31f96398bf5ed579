/*
 * Builds the settings screen from the fg_settings preference XML, then removes entries the current
 * flags make pointless: the GDPR consent entry when GDPR is off, and the theme editor entry when
 * the debug flag is off.
 */
package com.jaldalia.mulang.frag.fg_settings;

import android.os.Bundle;

import androidx.preference.PreferenceCategory;

import s4.AppContext;

public class fg_settings extends androidx.preference.PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(com.jaldalia.mulang.R.xml.fg_settings, rootKey);

        // Removal goes through the parent category, since each entry sits inside a category rather
        // than at the root of the screen.
        if (AppContext.Settings.gdprEnabled == false) {
            PreferenceCategory cat_priv = this.findPreference("cat_privacy");
            cat_priv.removePreference(cat_priv.findPreference("com show_gdpr_consent"));
        }

        // Theme edits apply only with the debug flag (ThemeManager.applyTheme), so only then is
        // the editor offered.
        if (AppContext.DebugFlags.enabled == false) {
            PreferenceCategory cat_app = this.findPreference("cat_app");
            cat_app.removePreference(cat_app.findPreference("com theme_editor"));
        }
    }
}
