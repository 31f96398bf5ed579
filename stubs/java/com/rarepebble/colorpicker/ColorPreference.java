// Stand-in for the not-served com.rarepebble.colorpicker library, written for this project
// (mulang) from what its callers use. It makes no network calls.
package com.rarepebble.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceFragmentCompat;

/**
 * A preference that edits and persists an int colour (ARGB) and shows it as the summary
 * "#AARRGGBB". It is a DialogPreference, so a click reaches the fragment's
 * onDisplayPreferenceDialog, which calls {@link #showDialog}; that opens a plain dialog with a text field
 * for a hex colour.
 */
public class ColorPreference extends DialogPreference {
    private int color = Color.BLACK;

    public ColorPreference(Context context) {
        super(context);
    }

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getColor() {
        return color;
    }

    /** Sets, persists and shows the colour. */
    public void setColor(int color) {
        this.color = color;
        persistInt(color);
        setSummary(format(color));
        notifyChanged();
    }

    /** The colour as "#AARRGGBB". */
    static String format(int color) {
        return String.format("#%08X", color);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getColor(index, Color.BLACK);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        int fallback = defaultValue instanceof Integer ? (Integer) defaultValue : color;
        color = getPersistedInt(fallback);
        setSummary(format(color));
    }

    /**
     * Shows the colour dialog (caller: acti_thimi_edi.SettingsFragment.onDisplayPreferenceDialog).
     * OK parses the typed text with Color.parseColor ("#RRGGBB" or "#AARRGGBB", '#' optional);
     * text that does not parse, or a change the listener refuses, leaves the colour unchanged.
     */
    public void showDialog(PreferenceFragmentCompat fragment, int requestCode) {
        final EditText input = new EditText(fragment.requireActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        input.setSingleLine(true);
        input.setText(format(color));
        new AlertDialog.Builder(fragment.requireActivity())
            .setTitle(getDialogTitle() != null ? getDialogTitle() : getTitle())
            .setView(input)
            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                String text = input.getText().toString().trim();
                if (!text.startsWith("#")) {
                    text = "#" + text;
                }
                int parsed;
                try {
                    parsed = Color.parseColor(text);
                } catch (IllegalArgumentException e) {
                    return;
                }
                if (callChangeListener(parsed)) {
                    setColor(parsed);
                }
            })
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }
}
