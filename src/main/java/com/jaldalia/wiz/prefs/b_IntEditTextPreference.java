package com.jaldalia.wiz.prefs;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import app.util.EventDispatcher;
import app.util.NumberUtil;

public class b_IntEditTextPreference extends EditTextPreference {

    public b_IntEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // TYPE_CLASS_NUMBER alone gives digits only, so no minus sign can be typed.
        setOnBindEditTextListener(b_IntEditTextPreference::setNumericInputType);
        setOnPreferenceChangeListener((pref, newValue) -> onIntValueChanged(pref, newValue));
    }

    private static void setNumericInputType(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Posts the value as an event and accepts it, so persistString stores it.
     */
    private boolean onIntValueChanged(Preference pref, Object newValue) {
        String key = getKey();

        // Empty or non-numeric text is posted as 0 via parseIntOrZero.
        EventDispatcher.postEvent("click_com__int_edit", true,
                                  "key", key,
                                  "value", NumberUtil.parseIntOrZero((String)newValue));

        pref.setSummary(String.valueOf(newValue));
        return true;
    }

    @Override
    protected boolean persistString(String value) {
        // Text is converted to an int before storing, so "" or "abc" stores 0.
        return persistInt(NumberUtil.parseIntOrZero(value));
    }

    @Override
    protected String getPersistedString(String value) {
        // The value is stored as an int, so it is read back as one and shown as text.
        return String.valueOf(getPersistedInt(NumberUtil.parseIntOrZero(value)));
    }
}
