/*
 * Feeds a ListView rows built from a caller-owned list of HashMaps. getView inflates and themes a
 * row only when no recycled view is given. It then fills the flag, name, land and check mark from
 * the item at that position. The public constructor uses lang_row with the "visible" key, and
 * subclasses pass their own layout and key.
 */
package k4;

import com.jaldalia.mulang.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

import app.util.DrawableUtils;
import app.util.ThemeManager;

/**
 * Rows of fg_lang_msel. Each item is a HashMap with "flag", "name", "land" and the Boolean
 * "visible" (selected). The list is the fragment's own, so its changes show after
 * notifyDataSetChanged.
 */
public class LangAdapter extends BaseAdapter {
    /**
     * The list is kept by reference, so the fragment's edits are what getCount and getView read.
     */
    private final ArrayList items;
    private final LayoutInflater inflater;
    private final int rowLayout;
    private final String selectedKey;

    public LangAdapter(Fragment fragment, ArrayList items) {
        this(fragment, items, R.layout.lang_row, "visible");
    }

    /** Rows of another list of languages, with their own layout and selection key. */
    protected LangAdapter(Fragment fragment, ArrayList items, int rowLayout, String selectedKey) {
        this.items = items;
        this.rowLayout = rowLayout;
        this.selectedKey = selectedKey;
        // requireContext throws if the fragment is not attached, so the adapter must be built
        // after attachment.
        inflater = LayoutInflater.from(fragment.requireContext());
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
        // The id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = inflater.inflate(rowLayout, parent, false);
            // Only newly inflated rows are themed; recycled rows were themed when first made.
            ThemeManager.applyThemeToAll((ViewGroup) rowView);
        }

        // Every item must be a HashMap, or this cast throws.
        HashMap<String, Object> item = (HashMap<String, Object>) items.get(position);

        ImageView img_flag = rowView.findViewById(R.id.img_flag);
        TextView txt_name = rowView.findViewById(R.id.txt_name);
        TextView txt_land = rowView.findViewById(R.id.txt_land);
        ImageView img_check = rowView.findViewById(R.id.img_check);

        // LanguageUtils.getFlagIcon and getFlagForLanguage mostly give "flag_xx" already.
        String flag = String.valueOf(item.get("flag"));
        // For example, "de" becomes "flag_de"; a missing flag gives "null" and so "flag_null".
        if (!flag.startsWith("flag_")) flag = "flag_" + flag;
        img_flag.setImageDrawable(DrawableUtils.getDrawableByName(flag));
        txt_name.setText((String) item.get("name"));
        txt_land.setText((String) item.get("land"));

        // A missing or null value counts as not selected.
        if (Boolean.TRUE.equals(item.get(selectedKey))) {
            img_check.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the check mark's space in the layout.
            img_check.setVisibility(View.INVISIBLE);
        }

        return rowView;
    }
}
