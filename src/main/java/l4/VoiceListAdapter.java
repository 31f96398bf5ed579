package l4;

import com.jaldalia.mulang.R;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

import k4.LangAdapter;

/**
 * Rows of fg_tts_voice_xsel: a language row with the voice's engine, selected by the Boolean
 * "selected". The list is the fragment's own (cleared and refilled in place).
 */
public class VoiceListAdapter extends LangAdapter {

    public VoiceListAdapter(Fragment fragment, ArrayList items) {
        super(fragment, items, R.layout.voice_row, "selected");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = super.getView(position, convertView, parent);
        TextView txt_engine = rowView.findViewById(R.id.txt_engine);
        txt_engine.setText((String) ((HashMap) getItem(position)).get("engine_str"));
        return rowView;
    }
}
