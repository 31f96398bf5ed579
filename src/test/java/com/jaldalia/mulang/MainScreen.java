package com.jaldalia.mulang;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldalia.mulang.acti_alpha.acti_alpha;
import com.jaldalia.mulang.frag.fg_multi.fg_multi;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.Robolectric;

/** Starts the app as the launcher does and reads what the main screen shows. */
public class MainScreen {
    public static final String OPTIONS = "[options row]";

    /** A fresh process: the main screen's rows are static and would outlive the test before. */
    public static acti_alpha start(Locale systemLocale) {
        Locale.setDefault(systemLocale);
        fg_multi.rowList.clear();
        acti_alpha activity = Robolectric.buildActivity(acti_alpha.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static RecyclerView list(acti_alpha activity) {
        RecyclerView list = activity.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** Each shown row's language name; the options row as OPTIONS. */
    public static List<String> rowNames(acti_alpha activity) {
        RecyclerView list = list(activity);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.txt_lang);
            names.add(name == null ? OPTIONS : name.getText().toString());
        }
        return names;
    }
}
