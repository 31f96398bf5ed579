/*
 * Shows every language in LanguageUtils.languageDb as a list row and lets the user mark up to 30
 * of them. onCreateView reads the starting selection of codes from the fg_lang_msel shared state
 * entry. initList builds one map per language, with a visible flag for selection, and sorts the
 * rows. Each tap flips a row's flag within the limit and writes the codes of all marked rows back
 * to the same state entry. The button leaves the screen by popping the back stack, so the
 * selection has already been handed back by then.
 */
package com.jaldalia.lang.frag.fg_lang_msel;

import com.jaldalia.mulang.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import k4.LangAdapter;

import androidx.navigation.Navigation;

import s4.AppContext;
import s4.StateKeys;

import t4.EventData;
import t4.EventListener;

import app.util.DialogUtil;
import app.util.EventDispatcher;
import app.util.LanguageUtils;
import app.util.ListUtils;
import app.util.ThemeManager;

public class fg_lang_msel extends Fragment implements EventListener {
    /**
     * Upper bound on marked rows, checked in LangClickListener before a row is marked.
     */
    private static int maxSelected = 30;
    /**
     * Static; onCreateView replaces it with the list from shared state, and it holds the net_xx
     * codes that start out marked.
     */
    public static ArrayList selectedLangs = new ArrayList();
    private String arg1;
    private String arg2;
    public ArrayList langItems;
    public LangAdapter adapter;
    public ListView listView;
    public int count = 0;
    private View rootView;

    public fg_lang_msel() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            arg1 = getArguments().getString("param1");
            arg2 = getArguments().getString("param2");
        }

        EventDispatcher.addListener(this);
    }

    @Override
    public void onDestroy() {
        EventDispatcher.removeListener(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lang_msel, container, false);
        // Reads list_langs from the same state entry that saveSelection later writes the new
        // selection into.
        selectedLangs = (ArrayList) EventDispatcher.getState("fg_lang_msel", true).get("list_langs");
        // With no list handed over, the screen navigates back and builds no list.
        if (selectedLangs == null) {
            Navigation.findNavController(hostActivity(), R.id.nav_host_fragment).popBackStack();
            return rootView;
        }
        initList();
        rootView.findViewById(R.id.fab).setOnClickListener(new FabLangClickListener());
        AppContext.Screen.current = getClass();
        ThemeManager.applyThemeToViewTree(rootView);
        return rootView;
    }

    Activity hostActivity() {
        return getActivity();
    }

    public void initList() {
        langItems = new ArrayList();
        listView = rootView.findViewById(R.id.lang_list);
        rebuildItems();
        // Names are case-changed and collation-sorted first; the visible sort runs last, so it
        // decides the final order.
        langItems = ListUtils.changeCase(langItems, "name", "first1", Locale.getDefault());
        langItems = ListUtils.sortByFieldCollated(langItems, "name", Locale.getDefault());
        langItems = ListUtils.sortByField(langItems, "visible", false);
        adapter = new LangAdapter(this, langItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new LangClickListener());
        listView.setOnItemLongClickListener(new LangLongClickListener());
    }

    public void rebuildItems() {
        langItems.clear();
        EventData db = LanguageUtils.languageDb;
        // One row is built per languageDb entry, whether or not that language is selected.
        for (Object languageCode : db.keySet()) {
            EventData languageData = db.getMap(languageCode);
            String flag = languageData.getString("flag");
            String net_xx = languageData.getString("net_xx");
            String name = languageData.getString("name");
            String land = languageData.getString("land");

            // A row starts marked when its net_xx code is found in selectedLangs.
            boolean visible = ListUtils.indexOf(selectedLangs, net_xx) != -1;
            HashMap<String, Object> map = new HashMap<>();
            map.put("net_xx", net_xx);
            map.put("flag", flag);
            map.put("name", name);
            map.put("land", land);
            map.put("visible", visible);
            langItems.add(map);
        }
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    public void saveSelection(boolean v) {
        ArrayList newList = new ArrayList();
        // Collects the net_xx code of each marked row in the current row order, which is the
        // sorted order, not the order of taps.
        for (int i = 0; i <= langItems.size() - 1; i++) {
            HashMap<String, Object> item = (HashMap<String, Object>) langItems.get(i);
            if ((boolean) item.get("visible")) {
                newList.add((String) item.get("net_xx"));
            }
        }

        // Both branches store the list and set executed; the false branch also sets back_pushed.
        if (v) {
            EventDispatcher.getState("fg_lang_msel", true).setValues("list_langs", newList, StateKeys.executed, true);
        } else {
            EventDispatcher.getState("fg_lang_msel", true).setValues("list_langs", newList, StateKeys.back_pushed, true, StateKeys.executed, true);
        }
    }

    public int countVisible() {
        int visibleCount = 0;
        for (int i = 0; i <= langItems.size() - 1; i++) {
            if (((boolean) ((HashMap<String, Object>) langItems.get(i)).get("visible"))) {
                visibleCount++;
            }
        }
        return visibleCount;
    }

    public void setItemValue(String key, Object value, int position) {
        // Changes the row map in place, then notifies the adapter so the row is redrawn.
        HashMap<String, Object> map = (HashMap<String, Object>) langItems.get(position);
        map.put(key, value);
        langItems.set(position, map);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onEvent(EventData data) {

    }

    class LangClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            HashMap<String, Object> itemMap = (HashMap<String, Object>) langItems.get(position);
            String language = (String) itemMap.get("net_xx");
            // A marked row is always unmarked; a new mark is refused once 30 rows are marked: at
            // 29 the tap makes 30, and at 30 a toast is shown and nothing changes.
            if (((boolean) itemMap.get("visible"))) {
                setItemValue("visible", false, position);
            } else if (countVisible() < maxSelected) {
                setItemValue("visible", true, position);
            } else {
                DialogUtil.showToast(hostActivity(), "max " + maxSelected + " " + LanguageUtils.getStringOrEmpty(R.string.langs_label));
            }
            // The selection is written back after every tap, refused ones included, so the state
            // entry keeps matching the rows.
            saveSelection(true);
            refreshList();
        }
    }

    class FabLangClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Leaves the screen without saving, since each tap has already stored the selection.
            Navigation.findNavController(hostActivity(), R.id.nav_host_fragment).popBackStack();
        }
    }

    class LangLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Returning true consumes the long press, so no item click follows it.
            return true;
        }
    }
}
