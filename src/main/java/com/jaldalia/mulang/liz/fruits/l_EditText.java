/*
 * An edit text that drops its focus when Back is pressed while the keyboard is up, then passes the
 * key on so the default Back handling still runs.
 */
package com.jaldalia.mulang.liz.fruits;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class l_EditText extends AppCompatEditText {
    public l_EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clearFocus();
        }

        return super.onKeyPreIme(keyCode, event);
    }
}
