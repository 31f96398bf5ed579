/*
 * Hosts the theme editor: the activity places a preference fragment built from theme_settings in
 * its container, and each pause saves the theme file and sets ThemeManager's recolor flag. The
 * fragment stores the first visible row's adapter position and pixel top in Prefs on pause and
 * scrolls back to that spot on resume, so the editor reopens where it was left. Color preferences
 * open the color picker's own dialog instead of a stock one.
 */
package com.jaldalia.wiz.acti;

import com.jaldalia.mulang.R;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.rarepebble.colorpicker.ColorPreference;


import app.util.Prefs;
import app.util.ThemeManager;

public class acti_thimi_edi extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.themeEditor);

        Fragment frag_settings = new SettingsFragment();

        getSupportFragmentManager().beginTransaction()
           .replace(R.id.settingsContainer, frag_settings)
           .commit();

        ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        ThemeManager.saveThemeFile();
        // Saving on every pause keeps edits even if the activity is never resumed.
        ThemeManager.recolorAllPending = true;
    }

    public static class SettingsFragment extends androidx.preference.PreferenceFragmentCompat {

        private static void scrollRecyclerBy(RecyclerView rv, int y) {
            // The offset is negated: a first row whose top sat at -40 px gives y = -40, so
            // scrollBy(0, 40) moves the list on by 40 px past the start of that row, back to where
            // it was.
            rv.scrollBy(0, -y);
        }

        @Override
        public void onPause() {
            super.onPause();
            RecyclerView rv = getListView();

            View v = rv.getChildAt(0);
            int pos = rv.getChildAdapterPosition(v);
            int offset = v.getTop();

            // These keys must match the ones read back in onResume.
            Prefs.putInt("thimi_edi_pos", pos);
            Prefs.putInt("thimi_edi_offset", offset);
            Prefs.commit();
        }

        @Override
        public void onDisplayPreferenceDialog(Preference pref) {
            // The base class only has dialogs for its own dialog preference types, so
            // ColorPreference shows its picker itself, with request code 0.
            if (pref instanceof ColorPreference) {
                ((ColorPreference) pref).showDialog(this, 0);
            } else {
                super.onDisplayPreferenceDialog(pref);
            }
        }

        @Override
        public void onResume() {
            super.onResume();

            int pos = Prefs.getInt("thimi_edi_pos", 0);
            int offset = Prefs.getInt("thimi_edi_offset", 0);

            RecyclerView rv = getListView();
            rv.scrollToPosition(pos);

            // apply the saved offset once the list has moved to the saved position
            Handler handler = new Handler();
            handler.postDelayed(() -> scrollRecyclerBy(rv, offset), 500);
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.theme_settings, rootKey);
        }
    }
}
