/*
 * Preference that acts on its key when clicked. Each recognised key starts one action: opening the
 * policy URL, the consent check, sharing the app, a Facebook page, the about dialog, a pinned
 * launcher shortcut or the theme editor. Every click, matched or not, then posts a click_com_pref
 * event carrying the key.
 */
package com.jaldalia.wiz.prefs;

import com.jaldalia.mulang.R;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.preference.Preference;

import q4.BaseActivity;

import s4.AppContext;

import app.util.AdManager;
import app.util.AppHelper;
import app.util.EventDispatcher;
import app.util.RateUtils;
import app.util.ThemeManager;


public class b_ClickComPreference extends Preference {
    /**
     * Cast to Activity in onClick, so the preference must be inflated with an Activity context.
     */
    final Context context;

    public b_ClickComPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onClick() {
        Activity act = (Activity)context;
        String key = getKey();

        // getKey is dereferenced here, so each preference of this type needs a key set in XML.
        if (key.equals("com show_web_policy")) {
            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(AppContext.Settings.policyUrl));

            // With no app able to open the URL, startActivity throws ActivityNotFoundException;
            // catching it makes the click do nothing instead of crashing.
            try {
                getContext().startActivity(browse);
            } catch (ActivityNotFoundException ex) {
            }
        }

        if (key.equals("com show_gdpr_consent")) {
            // The hosting activity must be a BaseActivity.
            AdManager.checkConsentStatus(act, ((BaseActivity)act).banner);
        }

        if (key.equals("com share_app")) {
            RateUtils.shareApp(act);
        }

        if (key.equals("com show_facebook")) {
            RateUtils.openFacebookPage(act, "sampledev");
        }

        if (key.equals("com about_app")) {
            AppHelper.showInfoDialog(act);
        }

        if (key.equals("com shortcut_app")) {
            // The shortcut is built for the hosting activity's class.
            AppHelper.requestPinShortcut(act.getClass(), "app_shortcut", R.string.app_name, R.string.app_name, R.mipmap.ic_launcher);
        }

        if (key.equals("com theme_editor")) {
            ThemeManager.openThemeEditor(act);
        }

        EventDispatcher.postEvent("click_com_pref", true,
                                  "key", key);
    }
}
