/*
 * Shows one text full screen in a large font, with options-menu actions that resize it, cycle its
 * animation and switch editing on and off. onCreateView takes text and language from a shared
 * state entry handed over by another screen, or else from prefs, then fills the EditText in
 * setupTextView and styles it in applyStyle. onDetach saves every setting back to prefs. While
 * attached, ads are disabled. While resumed, the action bar is hidden and the screen is kept on.
 */
package com.jaldalia.lang.frag.fg_big_text;

import com.jaldalia.mulang.R;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.KeyListener;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;


import q4.BaseActivity;

import s4.AppContext;
import s4.EventKeys;
import s4.StateKeys;

import t4.EventData;
import t4.EventListener;

import app.util.ArrayUtils;
import app.util.AppHelper;
import app.util.EventDispatcher;
import app.util.Prefs;
import app.util.ViewHelper;

import w4.FontHelper;

public class fg_big_text extends Fragment implements EventListener {
    /**
     * Static, so one size is shared by every instance and outlives any one of them; the font
     * actions keep it between 8 and 800, and loadPrefs overwrites it from prefs.
     */
    public static int fontSize = 40;
    /**
     * Prefix for the keys written in savePrefs; loadPrefs spells the same keys out in full, so
     * both must change together.
     */
    public final String prefix = "fg_big_text__";
    public String text = "hello !!!";
    public String animation = "nothing";
    public String language = "";
    public int cursorDelay = 1000;
    /**
     * Maps each animation name to an animation resource; animation must always hold one of these
     * keys, because applyStyle looks it up here.
     */
    public final EventData animations = createAnimationMap();
    public boolean restored = false;
    public boolean editing = false;
    public int pulseSpeed = 60;
    public int fontStep = 8;
    private View rootView;
    private EditText editText;
    /**
     * The EditText's own key listener, captured in setupTextView so setEditable can restore it
     * after setting the listener to null.
     */
    private KeyListener keyListener;

    public fg_big_text() {
    }

    private void bindViews(View rootView) {}

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Hide the ad banner while the big text is shown
        AppContext.Ads.enabled = false;
        EventDispatcher.postEvent(EventKeys.ad_visi__set, View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the fragment is being recreated; only the restored flag records
        // this.
        if (savedInstanceState != null) {
            restored = true;
        }
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.big_text, menu);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.big_text, container, false);
        EventDispatcher.addListener(this);
        // When another screen has handed over text and language under this key, they take
        // precedence over the stored prefs, the animation is reset, and executed is set true on
        // that state.
        EventData state = EventDispatcher.getState("fg_big_text", true, StateKeys.executed, false);
        if (!state.isEmpty()) {
            text = state.getString("text");
            language = state.getString("lang_xx");
            animation = "nothing";
            state.setValues(StateKeys.executed, true);
        } else {
            loadPrefs();
        }
        // setupTextView must run before applyStyle, because it assigns editText, which applyStyle
        // uses, and it puts the text chosen above into the view.
        setupTextView();
        applyStyle();
        bindViews(rootView);
        AppContext.Screen.current = getClass();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Pairs with addListener in onCreateView, so a recreated view does not leave a second
        // registration behind.
        EventDispatcher.removeListener(this);
        super.onDestroyView();
        ViewHelper.isFastDoubleClick();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Persists the current settings, then reverses what onAttach did to the ads.
        savePrefs();
        AppContext.Ads.enabled = true;
        EventDispatcher.postEvent(EventKeys.ad_visi__set, View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_font_bigger) {
            increaseFontSize();
            return true;
        }

        if (itemId == R.id.menu_font_smaller) {
            decreaseFontSize();
            return true;
        }

        if (itemId == R.id.menu_animation) {
            cycleAnimation();
            return true;
        }
        if (itemId == R.id.menu_edit) {
            toggleEditing();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The screen is kept on, and the action bar hidden, only between onResume and onPause.
        AppHelper.setKeepScreenOn(hostActivity(), false);
        ((BaseActivity) getActivity()).getSupportActionBar().show();
        super.onPause();
    }

    Activity hostActivity() {
        return getActivity();
    }

    public void decreaseFontSize() {
        // Steps down by fontStep but never below 8: with fontStep 8, a size of 12 becomes max(4,
        // 8) = 8.
        fontSize = Math.max(fontSize - fontStep, 8);
        applyStyle();
    }

    public void toggleEditing() {
        editing = !editing;
        setEditable(editing);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppCompatActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.getSupportActionBar().hide();
        }
        AppHelper.setKeepScreenOn(hostActivity(), true);
    }

    public void increaseFontSize() {
        // Capped at 800: at 796 with step 8 the sum 804 is clamped to 800; on large screens the
        // step is 20.
        fontSize = Math.min(fontSize + fontStep, 800);
        applyStyle();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void cycleAnimation() {
        // The result must be one of the keys in animations, since applyStyle looks it up there.
        animation = (String) ArrayUtils.findValueAfterMatch(animation, "nothing", "pulsing", "flashing", "rotating", "yrotate");
        applyStyle();
    }

    public void applyStyle() {
        ViewHelper.playAnimation(editText, animations.getInt(animation));
        // The size is multiplied by ViewHelper.density and truncated to int: 40 at density 2.0
        // gives 80.
        editText.setTextSize((int) (fontSize * ViewHelper.density));
        // A language with no font from FontHelper falls back to the platform default typeface.
        if (FontHelper.hasFont(language)) {
            editText.setTypeface(FontHelper.getTypeface(language));
        } else {
            editText.setTypeface(Typeface.DEFAULT);
        }
        ViewHelper.setSelectionSafe(editText, cursorDelay);
    }

    public EventData createAnimationMap() {
        return new EventData("nothing", R.anim.nothing, "pulsing", R.anim.pulsing, "flashing", R.anim.flashing, "rotating", R.anim.rotating, "yrotate", R.anim.yrotate);
    }

    public void setupTextView() {
        // Large screens get a bigger font step and pulse speed; these values are set before any
        // font action can run.
        if (AppContext.AppState.largeScreen) {
            pulseSpeed = 78;
            fontStep = 20;
        }
        editText = rootView.findViewById(R.id.big_text);
        editText.setText(text);
        keyListener = editText.getKeyListener();
        // The view starts read-only; only toggleEditing turns input on.
        setEditable(false);
    }

    public void loadPrefs() {
        // Each key equals prefix plus the suffix used in savePrefs; the defaults apply when
        // nothing has been saved yet.
        text = Prefs.getString("fg_big_text__text", "HELLO !!!");
        fontSize = Prefs.getInt("fg_big_text__fsize", 30);
        animation = Prefs.getString("fg_big_text__anim", "nothing");
        language = Prefs.getString("fg_big_text__lang_xx", "en");
        cursorDelay = Prefs.getInt("fg_big_text__cursor", 1000);
    }

    public void savePrefs() {
        Prefs.putString(prefix + "text", text);
        Prefs.putInt(prefix + "fsize", fontSize);
        Prefs.putString(prefix + "anim", animation);
        Prefs.putString(prefix + "lang_xx", language);
        Prefs.putInt(prefix + "cursor", cursorDelay);
        Prefs.save();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies animation, size and typeface after a configuration change.
        applyStyle();
    }

    public void setEditable(boolean isEditing) {
        if (isEditing) {
            // Putting back the captured listener makes the field accept typing again; a null
            // listener blocks input.
            editText.setKeyListener(keyListener);
            editText.setCursorVisible(true);
            ViewHelper.focusAndShowKeyboard(editText);
            return;
        }

        editText.setKeyListener(null);
        editText.setCursorVisible(false);
        // Reading the text back when editing ends is how edits reach text, and through it
        // savePrefs.
        text = editText.getEditableText().toString();
        ViewHelper.hideKeyboard(hostActivity(), editText);
    }

    @Override
    public void onEvent(EventData event) {
        if (event.isTrue(EventKeys.changed) && hostActivity() != null) {
            int screenMode = AppContext.AppState.screenMode;
        }
    }
}
