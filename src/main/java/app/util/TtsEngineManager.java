/*
 * Keeps a shared, static registry of the installed text-to-speech engines and uses it to speak
 * text, write speech to files and stop playback. refreshEngines must run first. It lists the
 * engines, creates one TextToSpeech per engine and stores each with its state in the engines map,
 * and each EngineInitListener then marks its engine ready or failed and fires the caller's
 * callback. scheduleRefresh later walks that map through addVoicesForEngine to rebuild voiceList.
 * The speak and save methods pick an engine from the map, falling back over a fixed list of engine
 * package names, set pitch, rate, language and voice, and report progress through EventDispatcher;
 * the saving flag keeps file syntheses from overlapping, and stopAllWithReport halts every engine
 * and media player.
 */
package app.util;

import com.jaldalia.mulang.R;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import s4.AppContext;
import t4.EventData;
import t4.SourceRequest;

/** Controls Engine Initialisation, Discovery etc. Also speaks an utterance. */
public abstract class TtsEngineManager {
	// engines -> engine, name, tts, status (failed/busy/ready), voice_set
	public static HashMap engines = new HashMap();

	/**
	 * Per-engine status kept under the status key. refreshEngines writes busy, and the init
	 * listener or addVoicesForEngine later change it to ready or failed; no shown code writes
	 * emptyness.
	 */
	public static enum EngineState {
		emptyness, busy, ready, failed
	};

	/**
	 * Flat list built by scheduleRefresh with one HashMap per voice, or per supported locale
	 * before API 21, holding the keys voice, engine, locale, engine_name, voice_name, locale_name
	 * and locale_group. scheduleRefresh assigns a fresh list rather than editing this one.
	 */
	public static ArrayList voiceList = new ArrayList();
	/**
	 * Guard that makes a second refreshEngines call return while one is running; it is cleared on
	 * both of that method's exit paths.
	 */
	public static boolean initializing = false;
	/**
	 * MediaPlayer instances checked by isBusy and stopAllWithReport; stopAllWithReport stops and
	 * releases them and then starts an empty list.
	 */
	public static ArrayList players = new ArrayList();
	/**
	 * Reset to zero by speakNow before each utterance.
	 */
	public static int speakCount = 0;
	/**
	 * Volatile because TTS progress callbacks and the timer thread change them off the caller's
	 * thread. saving is true while a file synthesis is pending, and refreshing is true while
	 * scheduleRefresh is rebuilding voiceList.
	 */
	public static volatile boolean saving = false, refreshing = false;

	/**
	 * True when any engine is speaking, any registered MediaPlayer is playing, or AudioPlayer
	 * reports playback; all three checks run on every call.
	 */
	public static boolean isBusy() {
		boolean busy = isAnyEngineSpeaking();
		if (isAnyPlayerPlaying())
			busy = true;
		if (AudioPlayer.isPlaying())
			busy = true;
		return busy;
	}

	// <editor-fold defaultstate="collapsed" desc="Voices Discovery and Initilization">
	public static class EngineInitListener implements
			TextToSpeech.OnInitListener {
		/**
		 * Key into engines for the entry this listener updates.
		 */
		final String engineName;
		/**
		 * Dispatched when init ends, except when reading the voices throws.
		 */
		final EventData callback;

		EngineInitListener(String name, EventData cb) {
			super();
			engineName = name;
			callback = cb;
		}

		@Override
		public void onInit(int initStatus) {
			// Looked up by name when onInit arrives, after refreshEngines has stored the entry;
			// the null check below covers only the failure path.
			HashMap map = (HashMap) engines.get(engineName);
			if (initStatus == TextToSpeech.SUCCESS) {
				TextToSpeech tts = (TextToSpeech) map.get("tts");
				// Voice objects exist only from API 21, so older devices go straight to ready with
				// voice_set left null.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					Set<Voice> voices;
					// getVoices can throw on some engines; the engine is then marked failed and
					// this path returns without dispatching the callback.
					try {
						voices = tts.getVoices();
					} catch (Exception ex) {
						map.put("status", EngineState.failed);
						return; // failed to initialize the engine
					}
					map.put("voice_set", voices);
				}
				// Status changes before the dispatch so the callback already sees this engine as
				// ready.
				map.put("status", EngineState.ready);
				EventDispatcher.dispatchMap(callback);

			} else {
				Log.e("TTS", "Initilization Failed!");
				// The callback fires here too, so callers get one dispatch per failed init as well
				// as per successful one.
				if (map != null)
					map.put("status", EngineState.failed);
				EventDispatcher.dispatchMap(callback);
			}
		}
	}

	/**
	 * Rebuilds voiceList on a one-shot Timer thread after afterMs milliseconds, then dispatches
	 * callback from that thread. A run that starts while another rebuild holds refreshing returns
	 * early, and its callback is not dispatched.
	 */
	public static void scheduleRefresh(int afterMs, final EventData callback) {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel(); // one run per timer, so its thread ends after it
				if (refreshing)
					return;
				refreshing = true;
				// Voices are gathered into a new list and assigned only when complete, so readers
				// of voiceList see either the old list or the finished new one.
				ArrayList newVoiceList = new ArrayList();
				for (Object name : engines.keySet()) {
					addVoicesForEngine(newVoiceList, (String) name);
				}
				refreshing = false;
				voiceList = newVoiceList;
				EventDispatcher.dispatchMap(callback);
			}
		}, afterMs);
	}

	/**
	 * Builds a short display label: the voiceLabel string, a three-character tag taken from the
	 * voice name's hash code, then optional gender and locale-variant lines each prefixed with
	 * newline. Below API 21 it returns an empty string before touching vo.
	 */
	public static String describeVoice(String engineName, Voice vo, String newline) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			return "";
		String voiceName = vo.getName();
		String gender = "";

		Set<String> features = vo.getFeatures();

		// Gender comes from the voice name for the first engine case and from the voice's feature
		// set for the second; any other engine gets no gender. The female check runs first because
		// a name containing female also contains male.
		switch (engineName) {
		case ("com.google.android.tts"):
			if (voiceName.contains("female"))
				gender = newline + DrawableUtils.getStringById(R.string.femaleLabel);
			else if (voiceName.contains("male"))
				gender = newline + DrawableUtils.getStringById(R.string.maleLabel);
			break;
		case ("com.samsung.SMT"):
			if (features.contains("female"))
				gender = newline + DrawableUtils.getStringById(R.string.femaleLabel);
			else if (features.contains("male"))
				gender = newline + DrawableUtils.getStringById(R.string.maleLabel);
			break;
		}
		// The variant line is skipped for the same engine that takes its gender from features.
		if (!(engineName.equals("com.samsung.SMT"))) {
			Locale lo = vo.getLocale();
			String lVariant = lo.getVariant();
			if (!lVariant.isEmpty())
				gender = gender + newline + lVariant;
		}

		// The tag is derived from the voice name's hash rather than the name itself, so two
		// different names can end up with the same tag.
		return DrawableUtils.getStringById(R.string.voiceLabel) + " "
				+ StringUtil.takeLast(String.valueOf(voiceName.hashCode()), 3)
				+ " " + gender;
	}

	/**
	 * Appends one map per voice of engName to voiceBag; before API 21, where voices do not exist,
	 * it appends one map per device locale the engine supports instead. As a side effect it
	 * refreshes voice_set in the engines entry, and if getVoices throws it marks the engine failed
	 * and adds nothing.
	 */
	public static void addVoicesForEngine(ArrayList voiceBag, String engName) {
		final HashMap eMap = (HashMap) engines.get(engName);
		final TextToSpeech.EngineInfo engine = (TextToSpeech.EngineInfo) eMap
				.get("engine");
		final String enginesName = engine.name;
		// Used only by the pre-API 21 branch.
		final Locale[] locales = Locale.getAvailableLocales();
		Set<Voice> voiceSet = null;
		TextToSpeech tts = (TextToSpeech) eMap.get("tts");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				voiceSet = tts.getVoices();
			} catch (Exception ex) {
				eMap.put("status", EngineState.failed);
				return; // failed to initialize the engine
			}
			eMap.put("voice_set", voiceSet);
		}
		boolean isSamsung = enginesName.equals("com.samsung.SMT");
		boolean isGoogle = enginesName.equals("com.google.android.tts");
		// 1- voices
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && voiceSet != null)
			for (Voice vo : voiceSet) {
				Locale locale = vo.getLocale();
				String localeName = locale.toString();

				String voiceName = vo.getName();
				// For this engine the group comes from the first five characters of the voice name
				// rather than from the voice's locale.
				if (isSamsung)
					localeName = LanguageUtils
							.toLocale(voiceName.substring(0, 5)).toString(); // samsung voice names start with the locale
				// Other engines group by the locale without its variant, and a locale with no
				// country then goes through getRegionalLanguageTag. When both apply, the second
				// step takes the first step's output. locale_name keeps the full locale string
				// while locale_group holds this grouped value.
				if (!(isSamsung) && !(locale.getVariant().isEmpty()))
					localeName = LanguageUtils.stripVariant(locale).toString();
				if (!isSamsung && locale.getCountry().isEmpty())
					localeName = LanguageUtils.getRegionalLanguageTag(localeName);

				HashMap voMap = new HashMap();
				voMap.put("voice", vo);
				voMap.put("engine", engine);
				voMap.put("locale", locale);
				voMap.put("engine_name", enginesName);
				voMap.put("voice_name", voiceName);
				voMap.put("locale_name", locale.toString());
				voMap.put("locale_group", localeName);
				voiceBag.add(voMap);
				
			}
		// 2- locales, only before API 21
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			for (Locale locale : locales) {
				// Starts as unsupported; when the call throws, the exception is logged, nothing is
				// added and the loop moves to the next locale.
				int res = TextToSpeech.LANG_NOT_SUPPORTED;
				try {
					res = tts.isLanguageAvailable(locale);
					boolean hasVariant = (locale.getVariant() != null && locale
							.getVariant().length() > 0);
					boolean hasCountry = (locale.getCountry() != null && locale
							.getCountry().length() > 0);
					// A locale is listed only when the engine's answer matches its own detail
					// level. en needs LANG_AVAILABLE and en_US needs LANG_COUNTRY_AVAILABLE, while
					// any locale is accepted on LANG_COUNTRY_VAR_AVAILABLE. So en_US answered with
					// only LANG_AVAILABLE is skipped.
					if ((!hasVariant && !hasCountry && res == TextToSpeech.LANG_AVAILABLE) // language only
							||
							(!hasVariant && hasCountry && res == TextToSpeech.LANG_COUNTRY_AVAILABLE) // language and country
							|| res == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE // language, country and variant
					) {
						String localeName = locale.toString();
						if (!isSamsung && !(locale.getVariant().isEmpty()))
							localeName = LanguageUtils.stripVariant(locale)
									.toString();
						if (!isSamsung && locale.getCountry().isEmpty())
							localeName = LanguageUtils
									.getRegionalLanguageTag(localeName);

						HashMap loMap = new HashMap();
						// An empty voice and voice_name mark an entry that stands for a locale
						// rather than a Voice.
						loMap.put("voice", "");
						loMap.put("engine", engine);
						loMap.put("locale", locale);
						loMap.put("engine_name", enginesName);
						loMap.put("voice_name", "");
						loMap.put("locale_name", locale.toString());
						loMap.put("locale_group", localeName);
						voiceBag.add(loMap);
					}
				} catch (Exception ex) {
					Log.e("ContentValues",
							"Error checking if language is available for TTS (locale="
									+ locale
									+ "): "
									+ ex.getClass().getSimpleName()
									+ "-"
									+ ex.getMessage());
					continue;
				}

			}
	}

	/**
	 * Every player is checked; an exception from one, as MediaPlayer throws in an invalid state,
	 * is printed and counts as not playing.
	 */
	public static boolean isAnyPlayerPlaying() {
		boolean playing = false;
		for (Object p : players) {
			try {
				if (((MediaPlayer) p).isPlaying())
					playing = true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return playing;
	}

	/**
	 * Lists the installed engines with a throwaway TextToSpeech, then rebuilds the engines map
	 * with one new TextToSpeech per engine, each marked busy until its EngineInitListener runs. If
	 * the engine count equals the number already registered, nothing is rebuilt and callback is
	 * dispatched at once. Otherwise each engine's listener dispatches callback, once per engine.
	 */
	public static void refreshEngines(final EventData callback) {
		if (initializing)
			return;
		initializing = true;
		// A null listener is enough here because only getEngines is needed, and shutdown releases
		// the connection right after.
		final TextToSpeech tts = new TextToSpeech(AppContext.context, null);
		List<TextToSpeech.EngineInfo> engines = tts.getEngines();
		tts.shutdown();

		// Only the counts are compared: two registered engines and two different installed engines
		// count as unchanged.
		if (engines.size() == TtsEngineManager.engines.size()) {
			initializing = false;
			EventDispatcher.dispatchMap(callback);
			return;
		}
		// Old engines are shut down before the map is replaced, so any reference still held to the
		// old map or its TextToSpeech objects is stale afterwards.
		for (Object old : TtsEngineManager.engines.values())
			((TextToSpeech) ((HashMap) old).get("tts")).shutdown();
		TtsEngineManager.engines = new HashMap(); // forget every thing
		for (TextToSpeech.EngineInfo engine : engines) {
			final String enginesName = engine.name;
			// The map entry is stored after the constructor returns; EngineInitListener reads it
			// by name when onInit arrives.
			TextToSpeech t = new TextToSpeech(AppContext.context,
					new EngineInitListener(enginesName, callback), enginesName);
			HashMap map = new HashMap();
			map.put("engine", engine);
			map.put("name", enginesName);
			map.put("tts", t);
			map.put("status", EngineState.busy);
			map.put("voice_set", null);
			TtsEngineManager.engines.put(enginesName, map);
		}

		// Cleared once setup is done, not when the engines finish starting; status busy marks the
		// engines still initialising.
		initializing = false;
	}

	/**
	 * Collapses spaces and caps the length through sanitizeText, drops the request when nothing is
	 * left, then speaks with the request's locale, engine, voice, rate and pitch.
	 */
	public static void speakRequest(String msg,
			SourceRequest theirRequest,
			EventData callback) {
		msg = sanitizeText(msg);
		if (msg.isEmpty())
			return;
		speakNow(msg, theirRequest.locale, 
				theirRequest.engineName, 
				theirRequest.voiceName, 
				theirRequest.rate, 
				theirRequest.pitch, 
				callback);
	}

	/**
	 * Spaces are collapsed before truncating, so the 1000 passed to StringUtil.truncate applies to
	 * the collapsed text.
	 */
	public static String sanitizeText(String txt) {
		txt = StringUtil.collapseSpaces(txt);
		txt = StringUtil.truncate(txt, 1000);
		return txt;
	}

	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Save to file">
	public static void synthesizeAndSave(final String msg, final String locale, String engineName,
			final String voiceName, final float rate, final float pitch, final String fileDst,
			final EventData callback) {
		// The lookup ignores language support: the requested engine if it is registered, otherwise
		// the first registered of four fixed engine package names in this order. With none
		// registered the call returns without any callback.
		HashMap map = (HashMap) engines.get(engineName);
		if (map == null)
			map = (HashMap) engines.get("com.google.android.tts");
		if (map == null)
			map = (HashMap) engines.get("com.samsung.SMT");
		if (map == null)
			map = (HashMap) engines.get("com.huawei.hiai");
		if (map == null)
			map = (HashMap) engines.get("com.svox.pico");
		if (map == null) // no installed engine found
			return;

		final Locale theLocale = LanguageUtils.toLocale(locale);

		final TextToSpeech engine = (TextToSpeech) map.get("tts");
		// Pitch, rate, language and voice are set on the shared TextToSpeech object, so they
		// persist for later calls that use this engine.
		engine.setPitch(pitch);
		engine.setSpeechRate(rate);

		// The language result is checked only after the voice is chosen; when the language is
		// unsupported the voice is still set, but no file is written.
		int res = engine.setLanguage(theLocale);
		// An exact voice name match wins; otherwise the first voice whose locale string equals the
		// requested locale and lacks the notInstalled feature. An empty voiceName or a null
		// voice_set leaves the voice that setLanguage chose.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !voiceName.isEmpty()) {
			Set<Voice> voices = (Set<Voice>) map.get("voice_set");
			if (voices != null) {

				boolean voiceFound = false;
				for (Voice vo : voices) {
					if (vo.getName().equals(voiceName)) {
						vo.getFeatures().contains("notInstalled");
						engine.setVoice(vo);
						voiceFound = true;
						break;
					}
				}

				// no voice with that name: take an installed voice of the locale
				if (!voiceFound)
					for (Voice vo : voices) {
						if (locale.equals(vo.getLocale().toString())) {
							if (vo.getFeatures().contains("notInstalled")) {
								continue;
							}
							engine.setVoice(vo);
							break;

						}
					}
			}
		}

		// An unsupported language is only logged: callback gets no event and saving is left as it
		// was.
		if (res == TextToSpeech.LANG_MISSING_DATA || res == TextToSpeech.LANG_NOT_SUPPORTED) {
			Log.e("TTS", "This Language is not supported");
		} else {
			if (msg == null)
				return;
			// The engine holds a single progress listener, so this replaces whatever an earlier
			// speak or save set on it; only events for the save utterance id are forwarded.
			engine.setOnUtteranceProgressListener(new UtteranceProgressListener() {

				@Override
				public void onStart(String utteranceId) {
					if (utteranceId.equals("save-voice")) {
						// saving stays set until the file is complete (done or error).
						EventDispatcher.postEventWith(callback, "tts-save onstart",
								true);
					}
				}

				@Override
				public void onError(String utteranceId) {
					if (utteranceId.equals("save-voice")) {
						EventDispatcher.postEventWith(callback, "tts-save onerror",
								true);
						TtsEngineManager.saving = false;
					}
				}

				@Override
				public void onDone(String utteranceId) {
					if (utteranceId.equals("save-voice")) {
						EventDispatcher.postEventWith(callback, "tts-save ondone",
								true);
						TtsEngineManager.saving = false;
					}
				}

			});
			HashMap<String, String> path = new HashMap();
			// An existing file at fileDst is deleted first so the destination ends up holding only
			// the new output.
			File f = new File(fileDst);
			if (f.exists())
				f.delete();
			// saving is set before the call because the listener may run on another thread as soon
			// as synthesis starts. The two branches use the API 21 File overload and the older
			// path-string overload.
			if (AppContext.AppState.sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
				saving = true;
				Bundle params = new Bundle();
				params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
						"save-voice");
				if (engine.synthesizeToFile(msg, params, f, "save-voice") != TextToSpeech.SUCCESS)
					saving = false; // refused: no done or error event will clear it
			} else {
				saving = true;
				path.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
						"save-voice");
				if (engine.synthesizeToFile(msg, path, fileDst) != TextToSpeech.SUCCESS)
					saving = false; // refused: no done or error event will clear it
			}
		}
	}

	/**
	 * Sets up engine, voice and language as synthesizeAndSave does, but does nothing while another
	 * save is pending and writes to a fixed temp file in the app cache. When synthesis is done,
	 * the listener copies that file to destination and only then posts the done event.
	 */
	public static void synthesizeToAppCache(final String msg, 
			SourceRequest theirRequest,
			final Uri destination, final EventData callback) {
		if (saving)
			return;
		String locale = theirRequest.locale;
				String engineName = theirRequest.engineName;
				String voiceName = theirRequest.voiceName;
				float rate = theirRequest.rate;
				float pitch = theirRequest.pitch;
		// Same fallback order as synthesizeAndSave: the first registered engine wins.
		HashMap map = (HashMap) engines.get(engineName);
		if (map == null)
			map = (HashMap) engines.get("com.google.android.tts");
		if (map == null)
			map = (HashMap) engines.get("com.samsung.SMT");
		if (map == null)
			map = (HashMap) engines.get("com.huawei.hiai");
		if (map == null)
			map = (HashMap) engines.get("com.svox.pico");
		if (map == null) // no installed engine found
			return;

		final Locale theLocale = LanguageUtils.toLocale(locale);

		final TextToSpeech engine = (TextToSpeech) map.get("tts");
		engine.setPitch(pitch);
		engine.setSpeechRate(rate);

		int res = engine.setLanguage(theLocale);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !voiceName.isEmpty()) {
			Set<Voice> voices = (Set<Voice>) map.get("voice_set");
			if (voices != null) {

				boolean voiceFound = false;
				for (Voice vo : voices) {
					if (vo.getName().equals(voiceName)) {
						vo.getFeatures().contains("notInstalled");
						engine.setVoice(vo);
						voiceFound = true;
						break;
					}
				}

				// no voice with that name: take an installed voice of the locale
				if (!voiceFound)
					for (Voice vo : voices) {
						if (locale.equals(vo.getLocale().toString())) {
							if (vo.getFeatures().contains("notInstalled")) {
								continue;
							}
							engine.setVoice(vo);
							break;

						}
					}
			}
		}

		if (res == TextToSpeech.LANG_MISSING_DATA || res == TextToSpeech.LANG_NOT_SUPPORTED) {
			Log.e("TTS", "This Language is not supported");
		} else {
			if (msg == null)
				return;
			engine.setOnUtteranceProgressListener(new UtteranceProgressListener() {

				@Override
				public void onStart(String utteranceId) {
					if (utteranceId.equals("save-voice")) {
						EventDispatcher.postEventWith(callback, "tts-save onstart",
								true);
					}
				}

				@Override
				public void onError(String utteranceId) {
					if (utteranceId.equals("save-voice")) {
						EventDispatcher.postEventWith(callback, "tts-save onerror",
								true);
						TtsEngineManager.saving = false;
					}
				}

				@Override
				public void onDone(String utteranceId) {
					if (utteranceId.equals("save-voice")) {
						
						// This path must resolve to the same file passed to synthesizeToFile
						// below, since the copy reads what the engine wrote.
						FileUtils.copyFileToUri(FileUtils.resolveFile("app_cache:", "", "temp_synth_speech.wav"), destination);
						EventDispatcher.postEventWith(callback, "tts-save ondone", true); 
						TtsEngineManager.saving = false;
					}			
				}

			});
			HashMap<String, String> path = new HashMap();
			
			// Because the name is fixed, a second save would overwrite the first; the saving check
			// at the top prevents that until done, error or stopAllWithReport clears the flag.
			File f = FileUtils.resolveFile("app_cache:", "", "temp_synth_speech.wav");
			f.delete();
			
			if (AppContext.AppState.sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
				saving = true;
				Bundle params = new Bundle();
				params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
						"save-voice");
				if (engine.synthesizeToFile(msg, params, f, "save-voice") != TextToSpeech.SUCCESS)
					saving = false; // refused: no done or error event will clear it
			} else {
				saving = true;
				path.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
						"save-voice");
				if (engine.synthesizeToFile(msg, path, f.getAbsolutePath()) != TextToSpeech.SUCCESS)
					saving = false; // refused: no done or error event will clear it
			}
		}
	}

	/**
	 * Synthesizes msg into an app-cache file named from msg and locale, then on done opens a share
	 * chooser with that audio and with msg plus a store link as text. Like synthesizeToAppCache it
	 * does nothing while another save is pending, and it starts the activity from the listener
	 * callback.
	 */
	public static void shareSynthesizedSpeech(final Activity activity, final String msg, 
			SourceRequest theirRequest,
			 final String fileDst,
			final EventData callback) {
		if (saving)
			return;
		String locale = theirRequest.locale;
		String engineName = theirRequest.engineName;
		String voiceName = theirRequest.voiceName;
		float rate = theirRequest.rate;
		float pitch = theirRequest.pitch;
		HashMap map = (HashMap) engines.get(engineName);
		if (map == null)
			map = (HashMap) engines.get("com.google.android.tts");
		if (map == null)
			map = (HashMap) engines.get("com.samsung.SMT");
		if (map == null)
			map = (HashMap) engines.get("com.huawei.hiai");
		if (map == null)
			map = (HashMap) engines.get("com.svox.pico");
		if (map == null) // no installed engine found
			return;

		final Locale theLocale = LanguageUtils.toLocale(locale);

		final TextToSpeech engine = (TextToSpeech) map.get("tts");
		engine.setPitch(pitch);
		engine.setSpeechRate(rate);

		int res = engine.setLanguage(theLocale);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !voiceName.isEmpty()) {
			Set<Voice> voices = (Set<Voice>) map.get("voice_set");
			if (voices != null) {

				boolean voiceFound = false;
				for (Voice vo : voices) {
					if (vo.getName().equals(voiceName)) {
						vo.getFeatures().contains("notInstalled");
						engine.setVoice(vo);
						voiceFound = true;
						break;
					}
				}

				// no voice with that name: take an installed voice of the locale
				if (!voiceFound)
					for (Voice vo : voices) {
						if (locale.equals(vo.getLocale().toString())) {
							if (vo.getFeatures().contains("notInstalled")) {
								continue;
							}
							engine.setVoice(vo);
							break;

						}
					}
			}
		}

		if (res == TextToSpeech.LANG_MISSING_DATA || res == TextToSpeech.LANG_NOT_SUPPORTED) {
			Log.e("TTS", "This Language is not supported");
		} else {
			if (msg == null)
				return;
			engine.setOnUtteranceProgressListener(new UtteranceProgressListener() {

				@Override
				public void onStart(String utteranceId) {
					if (utteranceId.equals("save-voice")) {
						EventDispatcher.postEventWith(callback, "tts-save onstart",
								true);
					}
				}

				@Override
				public void onError(String utteranceId) {
					if (utteranceId.equals("save-voice")) {
						EventDispatcher.postEventWith(callback, "tts-save onerror",
								true);
						TtsEngineManager.saving = false;
					}
				}

				@Override
				public void onDone(String utteranceId) {
					if (utteranceId.equals("save-voice")) {
						
						// makeFileName(msg, locale) must produce the same name as in the synthesis
						// step, since that is what ties this file to the audio just written.
						File file = FileUtils.resolveFile("app_cache:", "", 
								FileUtils.makeFileName(msg, locale ));
						final String storeUrl= RateUtils.getStoreUrl("", "");
						final String shareBody = msg + "\n\n___________________________\n    Made with\n\n" + storeUrl + "\n";
						
				        String packageName = AppContext.context.getApplicationContext().getPackageName();
				        
						// FileProvider serves the file only if a provider with the authority
						// packageName plus .provider is declared and its paths cover this cache
						// file.
						Uri uri = FileProvider.getUriForFile(AppContext.context, 
								packageName + ".provider", 
								file);
						Intent sendIntent = new Intent();
						sendIntent.setAction(Intent.ACTION_SEND);
						// The URI grants let the receiving app open the content URI with no
						// storage permission of its own.
						sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); 
						sendIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						sendIntent.setDataAndType(uri, "audio/*");
						sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
						sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
						activity.startActivity(Intent.createChooser(sendIntent,
								LanguageUtils.getStringOrEmpty(R.string.shareTitle)));
						
						EventDispatcher.postEventWith(callback, "tts-save ondone", true);
						TtsEngineManager.saving = false;
					}			
				}

			});
			HashMap<String, String> path = new HashMap();
			
			File f = FileUtils.resolveFile("app_cache:", "", 
					FileUtils.makeFileName(msg, locale)
			); 
			f.delete();
			
			if (AppContext.AppState.sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
				saving = true;
				Bundle params = new Bundle();
				params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
						"save-voice");
				if (engine.synthesizeToFile(msg, params, f, "save-voice") != TextToSpeech.SUCCESS)
					saving = false; // refused: no done or error event will clear it
			} else {
				saving = true;
				path.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
						"save-voice");
				if (engine.synthesizeToFile(msg, path, f.getAbsolutePath()) != TextToSpeech.SUCCESS)
					saving = false; // refused: no done or error event will clear it
			}
		}
	}

	// </editor-fold>

	public static void speakNow(final String text, final String locale, final String engineName,
			String voiceName, final float rate, final float pitch, final EventData callback) {

		// The requested engine is used only if it reports the language available. Otherwise every
		// fallback engine is tested in order and each available one overwrites the previous
		// choice, so the last match in the list wins.
		HashMap map = null;
		if (isLanguageAvailableIn(locale, engineName)) {
			map = (HashMap) engines.get(engineName); // use their selected
														// engine
		}
		if (map == null) {
			if (isLanguageAvailableIn(locale, "com.google.android.tts"))
				map = (HashMap) engines.get("com.google.android.tts");
			if (isLanguageAvailableIn(locale, "com.samsung.SMT")) {
				map = (HashMap) engines.get("com.samsung.SMT");
			}
			if (isLanguageAvailableIn(locale, "com.huawei.hiai"))
				map = (HashMap) engines.get("com.huawei.hiai");
			if (isLanguageAvailableIn(locale, "com.svox.pico")){
				map = (HashMap) engines.get("com.svox.pico");
			}
			if (map != null) {
				voiceName = ""; // a fallback engine ignores the requested voice
			}
		}

		// Returning here posts no event, so a caller waiting for done hears nothing when no engine
		// supports the locale.
		if (map == null) // no installed engine can speak this
			return;

		final TextToSpeech engine = (TextToSpeech) map.get("tts");

		engine.setPitch(pitch);
		engine.setSpeechRate(rate);

		int res = engine.setLanguage(LanguageUtils.toLocale(locale));

		// Unlike the save methods, an unsupported language is reported through a done event
		// carrying error and engine_name fields; engine_name is the requested name even when a
		// fallback engine was picked.
		if (res == TextToSpeech.LANG_MISSING_DATA || res == TextToSpeech.LANG_NOT_SUPPORTED) {
			EventDispatcher.postEventWith(callback, "tts ondone", true, "error",
					"LANG_NOT_SUPPORTED", "engine_name", engineName);
			return;
		}

		speakCount = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !voiceName.isEmpty()) {
			Set<Voice> voices = (Set<Voice>) map.get("voice_set");
			if (voices != null) {

				boolean voiceFound = false;
				for (Voice vo : voices) {
					if (vo.getName().equals(voiceName)) {
						vo.getFeatures().contains("notInstalled");
						engine.setVoice(vo);
						voiceFound = true;
						break;
					}
				}

				// no voice with that name: take an installed voice of the locale
				if (!voiceFound)
					for (Voice vo : voices) {
						if (locale.equals(vo.getLocale().toString())) {
							if (vo.getFeatures().contains("notInstalled")) {
								continue;
							}
							engine.setVoice(vo);
							break;

						}
					}
			}
		}
		// onDone forwards only the fixed utterance id used below, and onError posts nothing, so an
		// engine error leaves the caller without a done event.
		engine.setOnUtteranceProgressListener(new UtteranceProgressListener() {

			@Override
			public void onStart(String utteranceId) {

				EventDispatcher.postEventWith(callback, "tts onstart", true);

			}

			@Override
			public void onError(String utteranceId) {
			}

			@Override
			public void onDone(String utteranceId) {
				if (utteranceId.equals("la la la")) {
					EventDispatcher.postEventWith(callback, "tts ondone", true);
				}
			}

		});

		// A null text still leaves pitch, rate, language and the listener applied to the engine.
		if (text == null)
			return;

		if (AppContext.AppState.sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
			Bundle params = new Bundle();
			params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
					"la la la");

			// QUEUE_FLUSH drops whatever this engine had queued or was speaking before it starts
			// the new text.
			engine.speak(text, TextToSpeech.QUEUE_FLUSH, params, "la la la");
		} else {
			HashMap<String, String> params = new HashMap();
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "la la la");
			engine.speak(text, TextToSpeech.QUEUE_FLUSH, params);
		}

	}

	/**
	 * Unlike speakRequest, passes the text on without sanitizeText, so an empty string still
	 * reaches the engine.
	 */
	public static void speak(String text, SourceRequest theirRequest, final EventData callback) {
		speakNow(text, theirRequest.locale, 
				theirRequest.engineName, 
				theirRequest.voiceName, 
				theirRequest.rate, 
				theirRequest.pitch, 
				callback);
	}

	/**
	 * Passes a new EventData so callers need not supply one; it returns the same result as
	 * stopAllWithReport.
	 */
	public static synchronized boolean stopAll() {
		EventData callback = new EventData();
		return stopAllWithReport(callback);
	}

	/**
	 * Synchronized on the class together with stopAll. Stops and releases every registered
	 * MediaPlayer, stops every engine and AudioPlayer, and clears saving. It returns true, and
	 * posts a stop event to callback, only when a MediaPlayer was playing; an engine that was
	 * speaking does not count.
	 */
	public static synchronized boolean stopAllWithReport(final EventData callback) {
		boolean aPlayerWasPlaying = false;
		// A failure on one player is ignored so that the remaining players are still stopped and
		// released.
		for (Object p : players) {
			try {
				if (((MediaPlayer) p).isPlaying())
					aPlayerWasPlaying = true;

				((MediaPlayer) p).stop();
				((MediaPlayer) p).release();

			} catch (Exception ex) {
			}
		}
		// Released players are dropped, since a MediaPlayer throws if it is used after release.
		players = new ArrayList();
		for (Object engObj : engines.values()) {
			HashMap map = (HashMap) engObj;
			TextToSpeech speaker = ((TextToSpeech) map.get("tts"));
			speaker.stop();
		}
		// A stopped synthesis reports neither done nor error, so its pending save ends here.
		saving = false;
		AudioPlayer.stopAll();
		if (aPlayerWasPlaying)
			EventDispatcher.postEventWith(callback, "tts stop_all", true);

		return aPlayerWasPlaying;

	}

	/**
	 * Stops everything only when isBusy reports activity, and returns whether it did.
	 */
	public static boolean stopIfBusy() {

		if (isBusy()) {
			stopAll();
			return true;
		}
		return false;
	}

	/**
	 * Checks the four fixed engines in order and stops at the first that reports the locale
	 * available; no other registered engine is asked.
	 */
	public static boolean hasEngineForLanguage(String locale) {

		boolean available = isLanguageAvailableIn(locale, "com.google.android.tts");

		if (!available)
			available = isLanguageAvailableIn(locale, "com.samsung.SMT");

		if (!available)
			available = isLanguageAvailableIn(locale, "com.huawei.hiai");

		if (!available)
			available = isLanguageAvailableIn(locale, "com.svox.pico");
		return available;

	}

	public static boolean isLanguageAvailableIn(final String language, final String engineName) {
		HashMap map = (HashMap) engines.get(engineName);
		if (map == null)
			return false;
		TextToSpeech engine = (TextToSpeech) map.get("tts");
		// Any result other than LANG_NOT_SUPPORTED or LANG_MISSING_DATA counts as available,
		// including support for the language alone. An unregistered engine gives false.
		int result = engine.isLanguageAvailable(LanguageUtils.toLocale(language));
		if (result == TextToSpeech.LANG_NOT_SUPPORTED || result == TextToSpeech.LANG_MISSING_DATA) {
			return false;
		} else {
			return true;
		}
	}

	// <editor-fold defaultstate="collapsed" desc="Boilerplate">
	public static boolean isAnyEngineSpeaking() {
		// Checks every registered engine without stopping at the first match.
		boolean res = false;
		for (Object engObj : engines.values()) {
			HashMap map = (HashMap) engObj;
			TextToSpeech speaker = ((TextToSpeech) map.get("tts"));
			if (speaker.isSpeaking())
				res = true;
		}
		return res;
	}

	/**
	 * Passes a slider position with the span 0 to 100 and the configured rate bounds to
	 * NumberUtil.interpolate; rateToSlider goes the other way and truncates the result to int.
	 */
	public static float sliderToRate(int f) {
		return NumberUtil.interpolate(0, 100, AppContext.SliderRange.rateMin, AppContext.SliderRange.rateMax, f);
	}
	
	public static int rateToSlider(float f) {
		return (int) NumberUtil.inverseInterpolate(0, 100, AppContext.SliderRange.rateMin, AppContext.SliderRange.rateMax, f);
	}
	

	/**
	 * Same mapping as the rate pair, using the pitch bounds in AppContext.SliderRange.
	 */
	public static float sliderToPitch(int f) {
		return NumberUtil.interpolate(0, 100, AppContext.SliderRange.pitchMin, AppContext.SliderRange.pitchMax, f);
	}

	public static int pitchToSlider(float f) {
		return (int) NumberUtil.inverseInterpolate(0, 100,  AppContext.SliderRange.pitchMin, AppContext.SliderRange.pitchMax, f);
	}

	// </editor-fold>

	public static boolean isLanguageAvailable2(String language) {
		// Converts a language display value with LanguageUtils.getLanguageValue, then asks the
		// fixed engine list.
		return hasEngineForLanguage(
				LanguageUtils.getLanguageValue(language));
	}
	
	/**
	 * Same conversion, but asks only the named engine; an unregistered engine yields false.
	 */
	public static boolean isLanguageAvailableFor(String langDisplayName, String engineName) {
		String locale = LanguageUtils.getLanguageValue(langDisplayName);
		return isLanguageAvailableIn(locale, engineName);
	}
}
