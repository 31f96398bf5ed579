/*
 * Main activity that applies first-install setup, preferences and theme, hides the floating
 * button, starts speech-language and TTS-engine queries, and registers itself with
 * EventDispatcher. After that it reacts to dispatched events and orientation changes by showing or
 * hiding the ad banner, telling the fg_multi fragment when ads are removed or restored, and
 * showing a saved-to-folder dialog. Menu items lead to settings navigation, app sharing or
 * shortcut pinning.
 */
package com.jaldalia.mulang.acti_alpha;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jaldalia.mulang.R;
import com.jaldalia.mulang.frag.fg_multi.fg_multi;

import app.setup.AppSetup;

import androidx.navigation.Navigation;

import q4.BaseActivity;

import s4.AppContext;
import s4.EventKeys;

import t4.EventData;
import t4.EventListener;

import app.util.AdManager;
import app.util.AppHelper;
import app.util.DialogUtil;
import app.util.DrawableUtils;
import app.util.EventDispatcher;
import app.util.RateUtils;
import app.util.ScreenUtils;
import app.util.SpeechLanguage;
import app.util.ThemeManager;
import app.util.TtsEngineManager;

public class acti_alpha extends BaseActivity implements EventListener
{
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Only acts when ads are enabled; in landscape the banner is hidden just on the fg_multi
		// screen and left as it is on other screens, while portrait always shows it.
		if (AppContext.Ads.enabled)
		{
			if (ScreenUtils.isLandscape(getActivity()))
			{
				if (AppContext.Screen.current == fg_multi.class)
					AdManager.hideBanner(banner);
			}
			else
				AdManager.showBanner(banner);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// These run ahead of super.onCreate so the theme is set before the layout exists, which
		// findViewById below relies on.
		AppSetup.onFirstInstall(this);
		AppSetup.applyPreferences(this);
		ThemeManager.applyTheme(this, "1", true);

		super.onCreate(savedInstanceState);

		FloatingActionButton fab = findViewById(R.id.fab);
		fab.setVisibility(View.GONE);

		SpeechLanguage.queryLanguages(new EventData("wiz_stt - check", Boolean.TRUE), "en");
		TtsEngineManager.refreshEngines(new EventData("wiz_tts - check", Boolean.TRUE));

		AppHelper.watchKeyboard(this, R.id.lay_main_proto);

		// Registration comes last, so dispatched events arrive only after the setup above has run.
		EventDispatcher.addListener(this);
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs)
	{
		// Android calls this for every view the inflater creates, so both calls repeat many times
		// per activity.
		ThemeManager.applyTextSize(this);
		AppHelper.requestPinShortcutOnce(acti_alpha.class, "app_shortcut", R.string.app_name, R.string.app_name, R.mipmap.ic_launcher);

		return super.onCreateView(name, context, attrs);
	}

	@Override
	public void onDestroy()
	{
		SpeechLanguage.initialize();

		AdManager.clearInterstitial();

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if (id == R.id.action_settings)
		{
			Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigate(R.id.nav_settings);

			return true;
		}

		if (id == R.id.action_share_app)
		{
			RateUtils.shareApp(this);

			return true;
		}

		if (id == R.id.action_shortcut)
		{
			AppHelper.requestPinShortcut(acti_alpha.class, "app_shortcut", R.string.app_name, R.string.app_name, R.mipmap.ic_launcher);

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onEvent(EventData data)
	{
		if (data.containsKey(EventKeys.changed))
		{
			if (AppContext.Ads.enabled)
			{
				if (getActivity() != null)
				{
					// The ads-removed flag picks hide or show, and the fg_multi fragment is told
					// only while it is the current screen.
					if (AppContext.DebugFlags.adsRemoved)
					{
						AdManager.hideBanner(banner);

						if (AppContext.Screen.current == fg_multi.class)
							getFragment().onAdsRemoved();
					}
					else
					{
						AdManager.showBanner(banner);

						if (AppContext.Screen.current == fg_multi.class)
							getFragment().onAdsRestored();
					}
				}
			}
		}


		// The value must be an Integer holding a View visibility constant such as View.GONE; any
		// other type makes the cast throw.
		if (data.containsKey(EventKeys.ad_visi__set) && getActivity() != null)
			banner.setVisibility((Integer)data.get(EventKeys.ad_visi__set));


		// Only the key's presence matters; no value from the event is read.
		if (data.containsKey("menu save mp3 done"))
		{
			String message = DrawableUtils.getStringById(R.string.gen__saved_to_folder);
			DialogUtil.showDialogAsync(getActivity(), message);
		}
	}

	/**
	 * Returns this activity itself, so calls written as getActivity() resolve to it.
	 */
	public acti_alpha getActivity()
	{
		return this;
	}
}
