/*
 * Lists the installed TTS voices whose language matches the request handed in through the
 * EventDispatcher state "fg_tts_voice_xsel", lets the user pick one, tune speed and pitch and hear
 * a sample, then hands the choice back in the same state and pops the back stack. onCreateView
 * reads the incoming request and calls initViews, then setupList, which calls loadVoices.
 * loadVoices rebuilds the static voiceItems list from TtsEngineManager.voiceList and restores the
 * voice saved in Prefs. Selection lives only as the "selected" flag inside the voiceItems maps,
 * which findSelectedIndex scans. A list click runs selectVoice, showSelection and applySelection
 * in that order; releasing a seekbar runs applySelection and the save button runs saveSelection.
 */
package com.jaldalia.lang.frag.fg_tts_voice_sel_plus;

import com.jaldalia.mulang.R;

import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;


import l4.VoiceListAdapter;

import androidx.navigation.Navigation;

import s4.StateKeys;
import s4.AppContext;
import s4.SourceType;
import s4.ClickKeys;

import t4.EventData;
import t4.EventListener;
import t4.SourceRequest;

import app.util.DrawableUtils;
import app.util.EventDispatcher;
import app.util.AudioActions;
import app.util.DialogUtil;
import app.util.LanguageUtils;
import app.util.ListUtils;
import app.util.HttpClient;
import app.util.Prefs;
import app.util.StringUtil;
import app.util.ThemeManager;
import app.util.TranslationUtils;
import app.util.TtsEngineManager;

/**
 * Acts as the EventListener for engine re-index and back-click events, as the click handler for
 * the save and reset buttons, and as the change listener for both seekbars.
 */
public class fg_tts_voice_xsel extends Fragment implements EventListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
    // var
    private String param1;
    private String param2;

    // ui
    private View rootView;
    /**
     * headerLayout and panelLayout are both bound to the view with id panel; the title view is
     * looked up under the first, and the theme is applied through the second.
     */
    private LinearLayout headerLayout, controlsLayout, panelLayout;
    private SeekBar speedSeekBar, pitchSeekBar;
    private Button saveButton, resetButton;
    private TextView selectedLabel;

    // list
    public static final ArrayList voiceItems = new ArrayList();
    /**
     * Recent voice names; saveLastSelections persists at most maxRecent of them and
     * removeLastSelection prunes them.
     */
    public static final ArrayList lastSelections = new ArrayList();
    public ListView voiceListView;
    public VoiceListAdapter voiceAdapter;
    /**
     * savedRequest keeps the values received from the caller: its language filters loadVoices and
     * it is the fallback when saving without a selection. currentRequest is the working request
     * that selection and applySelection change.
     */
    public SourceRequest savedRequest = new SourceRequest();
    public SourceRequest currentRequest = new SourceRequest();
    /**
     * saveLastSelections always writes slots 0 to 4; with 2 recent names, slots 2, 3 and 4 get
     * emptyValue.
     */
    public final int maxRecent = 5;
    public String emptyValue = "";
    /**
     * Prefix of the per-locale Prefs key; locale "de-DE" gives "fg_tts_voice_xsel__vf_de-DE".
     */
    public final String voiceKeyPrefix = "fg_tts_voice_xsel__vf_";

    // ---------------------------------------------------------
    // lifecycle
    // ---------------------------------------------------------

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }



    @Override
    public View onCreateView (LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_voice_select, container, false);

        // ── API check ─────────────────────────────────────────────────────
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            // The Voice API needs API 21, so older devices get a toast and the screen is popped;
            // the early return skips initViews and listener registration.
            DialogUtil.showToast(activity(), LanguageUtils.getStringOrEmpty(R.string.api_too_low) + "\n <api21");
            Navigation.findNavController(activity(), R.id.nav_host_fragment).popBackStack();
            return rootView;
        }

        headerLayout = rootView.findViewById(R.id.panel);
        controlsLayout = rootView.findViewById(R.id.controls);

        // load value passed from previous screen
        SourceRequest loadedRequest = (SourceRequest) EventDispatcher.getState("fg_tts_voice_xsel", true).get("voice");
        // When the caller stored no request, both requests keep their defaults; otherwise
        // currentRequest starts from savedRequest.copy() so later edits go to that object and not
        // to savedRequest.
        if (loadedRequest != null)
        {
            savedRequest = loadedRequest;
            currentRequest = savedRequest.copy();
        }

        // Must run before setupList, whose updateLabel and updateControls use selectedLabel,
        // resetButton and the seekbars; it also seeds the seekbars from the currentRequest loaded
        // above.
        initViews(); // init buttons ...

        // header title
        TextView headerText = headerLayout.findViewById(R.id.txt_title);
        // The in-layout title is blanked; the visible title goes to the action bar, built from
        // voice_title and the display name of the request's locale.
        headerText.setText("");
        String pageTitle = DrawableUtils.getStringById(R.string.voice_title) + " - " + LanguageUtils.getDisplayName(currentRequest.locale);
        activity().getSupportActionBar().setTitle(pageTitle);

        setupList();

        // Registered only after the views exist, because an engine event leads to refreshAll,
        // which touches voiceListView; onDestroyView removes it again.
        EventDispatcher.addListener(this);
        AppContext.Screen.current = getClass();
        return rootView;
    }



    @Override
    public void onDestroyView()
    {
        // Unregistering first keeps a late refresh event from reaching views that are being
        // destroyed.
        EventDispatcher.removeListener(this);
        super.onDestroyView();
    }



    @Override
    public void onEvent (EventData ed)
    {
        // refresh on tts engine (re)index
        if (ed.containsKey("wiz_tts - master-table - created"))
        {
            // This key is the event onResume schedules, so every resume leads to a full list
            // rebuild on the UI thread.
            scheduleUiRefresh();
        }

        if (ed.isTrue(ClickKeys.back_click))
        {
            Navigation.findNavController(activity(), R.id.nav_host_fragment).popBackStack();
        }
    }



    // wrapper helper for activity ...
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";

    AppCompatActivity activity ()
    {
        return ((AppCompatActivity) getActivity());
    }

    // ---------------------------------------------------------
    // list / adapter
    // ---------------------------------------------------------

    public void setupList ()
    {
        voiceListView = rootView.findViewById(R.id.list_voices);
        // voiceItems must be filled before the adapter is built on it; updateLabel and
        // updateControls then show whatever voice loadVoices restored.
        loadVoices();

        voiceAdapter = new VoiceListAdapter(this, voiceItems);
        voiceListView.setAdapter(voiceAdapter);

        voiceListView.setOnItemClickListener(new VoiceItemClickListener());

        updateLabel();
        updateControls();
    }


    /**
     * selectVoice sets the flag and currentRequest, showSelection refreshes list, label and
     * controls, and applySelection plays the test sample.
     */
    class VoiceItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick (AdapterView parent, View view, int position, long id)
        {
            selectVoice(position);
            showSelection();
            applySelection();
        }
    }



    @Override
    public void onResume()
    {
        super.onResume();

        // post the table-created event after a delay
        TtsEngineManager.scheduleRefresh(1000, new EventData("wiz_tts - master-table - created", true));
    }


    // set voice state
    public void selectVoice (int position)
    {
        // -1 means no item, so nothing is changed.
        if (position == -1) return;

        // All flags are cleared first so at most one item is selected. Speed and pitch in
        // currentRequest are left as they were.
        for (int i = 0; i <= voiceItems.size() - 1; i++)
        {
            ((HashMap) voiceItems.get(i)).put("selected", false);
        }

        HashMap selected = (HashMap) voiceItems.get(position);
        selected.put("selected", true);
        String localeStr = (String) selected.get("locale_str");

        // ── update current voice settings ────────────────────────────────
        currentRequest.lang = LanguageUtils.getLanguageOnly(localeStr);
        currentRequest.country = LanguageUtils.getCountryFromTag(localeStr);
        currentRequest.locale = localeStr;
        currentRequest.engineName = (String) selected.get("engine_name");
        currentRequest.voiceName = (String) selected.get("voice_name");
    }



    public void showSelection ()
    {
        // Nothing to show without a selection; the index is looked up again for the scroll.
        if (findSelectedIndex() == -1) return;

        notifyAdapter();
        voiceListView.smoothScrollToPosition(findSelectedIndex());
        updateLabel();
        updateControls();
    }



    public void loadVoices ()
    {
        // savedVoiceName is read from Prefs under savedRequest.locale, and only voices whose
        // locale_group has the same language as savedRequest are kept.
        voiceItems.clear();

        // ── settings ─────────────────────────────────────────────────────
        String savedVoiceName = loadSavedVoice(savedRequest.locale);
        String savedLangOnly = LanguageUtils.getLanguageOnly(savedRequest.locale);
        int voiceListSize = TtsEngineManager.voiceList.size();

        // ── load native tts voices ────────────────────────────────────────
        for (int i = 0; i <= voiceListSize - 1; i++)
        {
            HashMap vo = (HashMap) TtsEngineManager.voiceList.get(i);
            String localeStr = (String) vo.get("locale_group");
            // Compares language only, so voices of every region of that language are listed.
            if (!LanguageUtils.getLanguageOnly(localeStr).equals(savedLangOnly)) continue;

            TextToSpeech.EngineInfo engine = (TextToSpeech.EngineInfo) vo.get("engine");
            Voice voice = (Voice) vo.get("voice");

            String realName = voice.getName();
            String mainLabel = TtsEngineManager.describeVoice(engine.name, voice, "\n");
            boolean notInstalled = voice.getFeatures().contains("notInstalled");
            String flag = LanguageUtils.getFlagIcon(localeStr);
            String country = LanguageUtils.getDisplayName(localeStr);

            String engineLabelMain = engine.label;
            // Any engine whose name contains "google" is shown as "Android TTS".
            if (engine.name.contains("google"))
            {
                engineLabelMain = "Android TTS";
            }

            String localeVariant = voice.getLocale().getVariant();

            // A non-empty locale variant is added on its own line under the engine label.
            if (!localeVariant.isEmpty())
            {
                engineLabelMain = engineLabelMain + "\n" + localeVariant;
            }

            if (notInstalled)
            {
                // A voice not yet installed gets its label cut by StringUtil.truncate with 22 and
                // a " >> download" line.
                engineLabelMain = StringUtil.truncate(engineLabelMain, 22) + "\n" + " >> download";
            }

            HashMap item = new HashMap();

            item.put("flag", flag);
            item.put("name", mainLabel);
            item.put("land", country);
            item.put("engine_str", engineLabelMain);
            item.put("locale_str", localeStr);
            item.put("voice_name", realName);
            item.put("engine_name", engine.name);
            item.put("engine_label", engine.label);
            item.put("not_installed", notInstalled);
            item.put("selected", false);
            item.put("type", 1);

            voiceItems.add(item);

            // The match is marked through the map flag, not by index, so it survives the sorts
            // below.
            if (realName.equals(savedVoiceName))
            {
                selectVoice(voiceItems.size() - 1);
            }
        }

        // alphabetical sort
        ListUtils.sortByFieldCollated(voiceItems, "name", Locale.getDefault());
        ListUtils.sortByFieldCollated(voiceItems, "land", Locale.getDefault());

        // ── add inet.audio voice at top position when language is supported ──
        if (!TranslationUtils.isSupportedLangAlt(savedRequest.inetLang)) return;

        HashMap item = new HashMap();
        String flag = LanguageUtils.getFlagForLanguage(savedRequest.locale);
        String country = LanguageUtils.getLanguageName(savedRequest.lang);
        item.put("flag", flag);
        item.put("name", DrawableUtils.getStringById(R.string.inet_voice));
        item.put("land", country);
        item.put("engine_str", DrawableUtils.getStringById(R.string.inet_engine));
        item.put("not_installed", false);
        item.put("locale_str", savedRequest.locale);
        item.put("voice_name", "inet_voice");
        item.put("engine_name", "inet_engine");
        item.put("engine_label", "inet_engine");
        item.put("selected", false);
        item.put("type", 1);
        // Inserted after sorting so it stays at the top.
        voiceItems.add(0, item);

        // The inet entry is selected when it was the saved voice or when no native voice matched.
        if (savedVoiceName.equals("inet_voice") || findSelectedIndex() == -1)
        {
            selectVoice(0);
        }
    }



    /**
     * The loop continues after a match, so every occurrence of the name is removed.
     */
    public void removeLastSelection (String voiceName)
    {
        Iterator iterator = lastSelections.listIterator();
        while (iterator.hasNext())
        {
            if (((String) iterator.next()).equals(voiceName))
            {
                iterator.remove();
            }
        }
    }



    /**
     * The recent list is pruned and persisted before the item is removed; resetting the adapter
     * redraws the list. If the removed item was the selected one, no selection remains.
     */
    public void removeVoice (int position)
    {
        // ── remove from recent list ─────
        removeLastSelection(getVoiceValue("voice_name", position));
        saveLastSelections();

        voiceItems.remove(position);
        voiceListView.setAdapter(voiceAdapter);
    }



    public void notifyAdapter ()
    {
        voiceAdapter.notifyDataSetChanged();
    }

    // ---------------------------------------------------------
    // show selected voice label + toggle controls / reset button
    // ---------------------------------------------------------

    public void updateLabel ()
    {
        int selectedIndex = findSelectedIndex();
        if (selectedIndex == -1) return;

        HashMap vo = (HashMap) voiceItems.get(selectedIndex);
        String country = (String) vo.get("land");
        String name = (String) vo.get("name");

        // Country and voice name joined by two spaces.
        String label = country + "  " + name;

        selectedLabel.setText(label);
    }



    public void updateControls ()
    {
        // hide controls for inet voice
        if (currentRequest.engineName.equals("inet_engine"))
        {
            controlsLayout.setVisibility(View.INVISIBLE);
            resetButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            controlsLayout.setVisibility(View.VISIBLE);
            resetButton.setVisibility(View.VISIBLE);
        }

        speedSeekBar.setProgress(currentRequest.speedProgress);
        pitchSeekBar.setProgress(currentRequest.pitchProgress);
    }


    // save current voice choice to passed value and leave
    public void saveSelection ()
    {
        // A new request is built from the selected item, with speed and pitch first set to 1.0.
        SourceRequest sr = new SourceRequest();

        int selectedIndex = findSelectedIndex();
        if (selectedIndex != -1)
        {
            HashMap vo = (HashMap) voiceItems.get(selectedIndex);

            String localeStr = (String) vo.get("locale_str");
            sr.lang = LanguageUtils.getLanguageOnly(localeStr);
            sr.country = LanguageUtils.getCountryFromTag(localeStr);

            sr.locale = localeStr;
            sr.engineName = (String) vo.get("engine_name");
            sr.voiceName = (String) vo.get("voice_name");

            sr.setSpeed(1.0f);
            sr.setPitch(1.0f);

            // ── when not installed, speak a space to trigger the download ─────
            if ((boolean) vo.get("not_installed"))
            {
                if (HttpClient.isOnline())
                {
                    DialogUtil.showToast(activity(), "downloading voice");
                }
                else
                {
                    DialogUtil.showToast(activity(), "need internet to download voice");
                }

                TtsEngineManager.speak(" ", sr, null);
            }
        }
        else
        {
            // no valid selection — keep previous
            sr = savedRequest.copy();
        }

        // Runs in both branches, so the next loadVoices for this locale preselects this voice.
        saveVoiceFile(sr.locale, sr.voiceName);

        // Set after the branch so the seekbar positions apply to both the new request and the
        // fallback.
        sr.setSpeedProgress(speedSeekBar.getProgress());
        sr.setPitchProgress(pitchSeekBar.getProgress());

        // Stores the result as "voice_new" and sets executed to true, which is what the calling
        // screen reads back.
        EventDispatcher.getState("fg_tts_voice_xsel", true, StateKeys.executed, false).setValues("voice_new", sr, StateKeys.executed, true);

        // close
        Navigation.findNavController(activity(), R.id.nav_host_fragment).popBackStack();
    }

    public String getVoiceValue (String keyName, int position)
    {
        // Casts to String, so use it only with keys that hold strings, such as voice_name.
        return (String) ((HashMap) voiceItems.get(position)).get(keyName);
    }



    // persist selected voice for current locale
    public void saveVoiceFile (String langLoc, String voiceName)
    {
        // Prefs.save persists the value; loadSavedVoice reads the same key.
        Prefs.putString(voiceKeyPrefix + langLoc, voiceName);
        Prefs.save();
    }


    // set default values for speed & pitch
    public void resetProgress ()
    {
        // After the reset the seekbars are moved to currentRequest's progress fields;
        // applySelection reads the seekbars, so the sample plays with the reset values.
        currentRequest.setPitch(1.0f);
        currentRequest.setSpeed(1.0f);

        speedSeekBar.setProgress(currentRequest.speedProgress);
        pitchSeekBar.setProgress(currentRequest.pitchProgress);

        applySelection();
    }

    // ---------------------------------------------------------
    // selection lookup / click and seekbar listeners
    // ---------------------------------------------------------

    public int findSelectedIndex ()
    {
        // Linear scan that returns the first flagged item, or -1 when the list is empty or nothing
        // is flagged.
        for (int i = 0; i <= voiceItems.size() - 1; i++)
        {
            if (((boolean) ((HashMap) voiceItems.get(i)).get("selected")))
            {
                return i;
            }
        }

        return -1;
    }



    @Override
    public void onClick (View v)
    {
        int id = v.getId();

        // stop all speech before any action
        TtsEngineManager.stopAll();

        if (id == R.id.btn_back)
        {
            Navigation.findNavController(activity(), R.id.nav_host_fragment).popBackStack();
        }

        if (id == R.id.btn_save)
        {
            // save selected voice & close
            saveSelection();
        }

        if (id == R.id.btn_reset)
        {
            // reset speed & pitch ...
            resetProgress();
        }
    }



    @Override
    public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser)
    {
        // Programmatic setProgress calls pass fromUser false and are ignored; the sample is played
        // only on release, in onStopTrackingTouch, so a drag plays it once.
        if (!fromUser) return;

        seekBar.getId();
    }



    @Override
    public void onStartTrackingTouch (SeekBar seekBar)
    {
    }



    @Override
    public void onStopTrackingTouch (SeekBar seekBar)
    {
        applySelection();
    }

    // ---------------------------------------------------------
    // apply selection
    // ---------------------------------------------------------

    // set current voice choice
    // play test sound
    public void applySelection ()
    {
        // ── stop all speech before applying new settings ───────────────────
        TtsEngineManager.stopAll();

        int selectedIndex = findSelectedIndex();
        // Covers both an empty selection and an index beyond the list.
        if (selectedIndex > voiceItems.size() - 1 || selectedIndex == -1)
        {
            // no selection or index out of range ...
            DialogUtil.showToastResource(activity(), R.string.no_voice_selected);
            return;
        }

        HashMap vo = (HashMap) voiceItems.get(selectedIndex);

        // ── resolve locale ────────────────────────────────────────────────
        String localeStr = (String) vo.get("locale_str");

        // currentRequest is rebuilt from the locale, so only the engine, voice and seekbar
        // progress values set here carry over from the item and the UI.
        currentRequest = new SourceRequest(SourceType.src_loc, localeStr);
        currentRequest.engineName = (String) vo.get("engine_name");
        currentRequest.locale = localeStr;
        currentRequest.voiceName = (String) vo.get("voice_name");
        currentRequest.setPitchProgress(pitchSeekBar.getProgress());
        currentRequest.setSpeedProgress(speedSeekBar.getProgress());

        String testText = "1 2 3 4 5";

        // inet voice sample
        if (currentRequest.engineName.equals("inet_engine") && TranslationUtils.isSupportedLangAlt(currentRequest.inetLang))
        {
            AudioActions.playAudioAsync(testText, currentRequest.inetLang);
        }

        // ── speak via TtsEngineManager ─
        if (!currentRequest.engineName.equals("inet_engine"))
        {
            TtsEngineManager.speakRequest(testText, currentRequest, null);
        }
    }



    // load persisted voice choice for a locale
    public String loadSavedVoice (String localeStr)
    {
        // Returns "" when no voice was saved for the locale, so nothing matches in loadVoices.
        return Prefs.getString(voiceKeyPrefix + localeStr, "");
    }



    // full refresh trigger from engine manager
    public void scheduleUiRefresh ()
    {
        // Engine events may arrive off the UI thread, and refreshAll touches views.
        activity().runOnUiThread(() -> refreshAll());
    }



    private void refreshAll ()
    {
        // Rebuilds the list like setupList but reuses the existing adapter, so notifyAdapter is
        // enough to redraw.
        loadVoices();
        notifyAdapter();
        voiceListView.smoothScrollToPosition(findSelectedIndex());
        updateLabel();
        updateControls();
    }



    // remove item at position
    public void onItemRemoved (String keyLocStr, int position, String extra)
    {
        // Only the position is used; the locale and extra arguments are ignored.
        removeVoice(position);
    }



    // ---------------------------------------------------------
    // views
    // ---------------------------------------------------------

    private void initViews ()
    {
        panelLayout = rootView.findViewById(R.id.panel);
        speedSeekBar = rootView.findViewById(R.id.seek_speed);
        pitchSeekBar = rootView.findViewById(R.id.seek_pitch);

        saveButton = rootView.findViewById(R.id.btn_save);
        resetButton = rootView.findViewById(R.id.btn_reset);
        selectedLabel = rootView.findViewById(R.id.txt_selected);

        // action listeners ...
        saveButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);

        // seekbar range
        speedSeekBar.setMax(100);
        pitchSeekBar.setMax(100);

        // restore saved speed & pitch
        speedSeekBar.setProgress(currentRequest.speedProgress);
        pitchSeekBar.setProgress(currentRequest.pitchProgress);

        // Listeners are attached after the restore; programmatic changes would report fromUser
        // false anyway.
        speedSeekBar.setOnSeekBarChangeListener(this);
        pitchSeekBar.setOnSeekBarChangeListener(this);

        // The theme is applied to the child views of the panel.
        ThemeManager.applyThemeToChildren(panelLayout);
    }



    public void saveLastSelections ()
    {
        // Each call overwrites all maxRecent slots, so shorter lists clear stale entries; the
        // changes are written with Prefs.commit.
        for (int i = 0; i <= maxRecent - 1; i++)
        {
            String value = (i <= lastSelections.size() - 1) ? (String) lastSelections.get(i) : emptyValue;
            Prefs.putString("fg_sel_tts_voice__last_sel__" + i, value);
        }

        Prefs.commit();
    }
}
