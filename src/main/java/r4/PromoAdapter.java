/*
 * Shows two fixed rows built from the app's own strings. attach must run before the list asks for
 * rows, because it sets the inflater that getView uses and then fills the list. It then sets
 * itself as the ListView's adapter. Each row is a HashMap with "name" and "text", which getView
 * copies into promo_row.
 */
package r4;

import com.jaldalia.mulang.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

import app.util.LanguageUtils;
import app.util.ThemeManager;

/**
 * The list of fg_promo. There is no promo source, so attach fills it with a fixed list made from
 * the app's own strings: the app with its share text, and the rate prompt.
 */
public class PromoAdapter extends BaseAdapter {
    /**
     * The list is cleared on every attach, so attaching again does not duplicate the rows.
     */
    private final ArrayList items = new ArrayList();
    private LayoutInflater inflater;

    public void attach(Fragment fragment, ListView listView) {
        // requireContext throws if the fragment is not attached.
        inflater = LayoutInflater.from(fragment.requireContext());

        items.clear();
        addItem(LanguageUtils.getStringOrEmpty(R.string.app_name),
                LanguageUtils.getStringOrEmpty(R.string.shareMessage).replace("@link@", "").trim());
        addItem(LanguageUtils.getStringOrEmpty(R.string.shareTitle),
                LanguageUtils.getStringOrEmpty(R.string.rateMessage));

        // The adapter is set only after the items exist, so the first layout already sees both
        // rows.
        listView.setAdapter(this);
    }

    private void addItem(String name, String text) {
        HashMap<String, Object> item = new HashMap<>();
        item.put("name", name);
        item.put("text", text);
        items.add(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            // Rows are themed once, when inflated; recycled rows keep their theme.
            rowView = inflater.inflate(R.layout.promo_row, parent, false);
            ThemeManager.applyThemeToAll((ViewGroup) rowView);
        }

        HashMap<String, Object> item = (HashMap<String, Object>) items.get(position);

        TextView txt_name = rowView.findViewById(R.id.txt_name);
        TextView txt_text = rowView.findViewById(R.id.txt_text);
        txt_name.setText((String) item.get("name"));
        txt_text.setText((String) item.get("text"));

        return rowView;
    }
}
