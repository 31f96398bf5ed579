/*
 * Shows one editable translation row per chosen language plus a trailing options row, all held in
 * the static rowList that the TranslationRowAdapter is also built on, so the rows outlive a
 * rebuilt fragment. Text typed, pasted or spoken into one row makes it the source:
 * updateFromFields stamps the other rows with from_xx, from_text and the "new task" command.
 * applyTranslation takes a finished result for a row index, fills that row and the source row, and
 * rebinds both views on the UI thread. Answers from other screens (language list, voice choice)
 * are pulled with EventDispatcher.fetchData when the view is built, while activity results, clicks
 * and speech checks arrive through onEvent.
 */
package com.jaldalia.mulang.frag.fg_multi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldalia.mulang.R;
import com.jaldalia.mulang.acti_alpha.acti_alpha;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import app.translate.task.TranslateTask;
import app.setup.AppSetup;
import androidx.navigation.Navigation;

import s4.ActivityResultKeys;
import s4.AppContext;
import s4.ClickKeys;
import s4.StateKeys;
import s4.ResultKeys;
import s4.SourceType;

import t4.EventData;
import t4.EventListener;
import t4.EventQueue;
import t4.SourceRequest;

import app.util.AdManager;
import app.util.AppHelper;
import app.util.AudioActions;
import app.util.Clipboard;
import app.util.DialogUtil;
import app.util.DrawableUtils;
import app.util.EventDispatcher;
import app.util.FileUtils;
import app.util.LanguageUtils;
import app.util.ListUtils;
import app.util.Prefs;
import app.util.RateUtils;
import app.util.SpeechLanguage;
import app.util.TableUtils;
import app.util.ThemeManager;
import app.util.TimeUtils;
import app.util.TranslationUtils;
import app.util.TtsEngineManager;
import app.util.ViewHelper;

/**
 * Registers itself with EventDispatcher in onCreate and unregisters in onDestroy, so onEvent only
 * runs between those two calls.
 */
public class fg_multi extends Fragment implements EventListener {

	public static boolean listenEnabled = true;
	/**
	 * Both display flags are reloaded from Prefs each time the view is built, so their initial
	 * values only hold until the first onCreateView.
	 */
	public static boolean phonetShow    = true;
	public static boolean suggNetShow   = true;
	public static boolean dictShow      = true;


	/**
	 * The last speech result and its language, recorded when a request-code-3 result is applied in
	 * onEvent.
	 */
	public static String lastVoiceLang = "";
	public static String lastVoiceText = "";
	/**
	 * The suggestion from the previous applyTranslation call; it is compared with each new one to
	 * set suggestionChanged.
	 */
	public static String lastSuggestion = "";
	public static boolean suggestionChanged;
	public static int pendingIndex = -1;
	/**
	 * The current source text and language that every other row is translated from; they are set
	 * by updateFromFields, resetRows and the speech result.
	 */
	public static String fromText= "";
	public static String fromLang= "";
	/**
	 * The language of the row that started speech recognition; onEvent reads it to decide which
	 * row receives the recognized text.
	 */
	public static String voiceLang = "";
	public static String speakingLang = "";
	public static String editLang = "";
	public static String editContent = "";
	public static boolean showKeyboard = true;

	public static String pendingCopyText = "";

	/**
	 * Static, so the rows and their state survive the fragment being recreated; after setLanguages
	 * the options row is the last entry.
	 */
	public static EventQueue rowList = new EventQueue();//shared with the adapter
	public static final List adapterItems = new ArrayList<>();
	public View rootView;
	RecyclerView listView;
	TranslationRowAdapter rowAdapter;


	public TranslateTask transTask;
	private int columnCount = 1;  // 1 = LinearLayout, >1 = GridLayout with that many columns

	static {
		for (int i = 1; i <= 5; i++) {}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing "column-count" argument reads as 0, which onCreateView treats like 1 and so
		// uses a vertical linear list.
		if(getArguments() != null) {
			columnCount = getArguments().getInt("column-count");
		}

		setHasOptionsMenu(true);

		// The keyboard stays hidden when the screen opens, even though rows contain edit boxes.
		getActivityHost().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Listen to data-update events
		EventDispatcher.addListener(this);
	}




	/**
	 * Each popup keeps the language of the row it was opened from, and onRowMenuClick runs the
	 * chosen action for that language.
	 */
	public void showRowMenu(final String lang, View anchor) {
		PopupMenu popup = new PopupMenu(getActivityHost(), anchor);
		popup.setOnMenuItemClickListener((MenuItem item) -> onRowMenuClick(lang, item));
		popup.inflate(R.menu.menu_row);
		popup.show();
	}




	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// The layout root is expected to be the RecyclerView itself; the list setup below only
		// runs when it is.
		rootView = inflater.inflate(R.layout.fragment_fg_multi_tr_x_list, container, false);

		listView = rootView.findViewById(R.id.list);

		phonetShow    = Prefs.getBoolean("phonet_show", true);
		suggNetShow   = Prefs.getBoolean("sugg_net__show", true);

		// Rows are synced with the configured languages before the adapter is created, so the
		// first layout already shows them.
		setLanguages(AppSetup.Config.languages);


		// If the root is not a RecyclerView, rowAdapter stays null, which is why the back-click
		// handler in onEvent checks it.
		if (rootView instanceof RecyclerView) {
			Context context = rootView.getContext();
			RecyclerView recyclerView = (RecyclerView) rootView;

			if (columnCount <= 1) {
				recyclerView.setLayoutManager(new LinearLayoutManager(context));
			} else {
				recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
			}

			rowAdapter = new TranslationRowAdapter(adapterItems,  this, rowList);

			recyclerView.setAdapter(rowAdapter);
			recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);

			// Drag-to-reorder: dropping a row swaps it in the list and in the adapter
			ItemTouchHelper touchHelper = new ItemTouchHelper(
					new ItemTouchHelper.Callback() {
						// Movement flags below grant only drag directions, so swiping never starts
						// and this callback has nothing to do.
						@Override
						public void onSwiped(
								RecyclerView.ViewHolder vh, int direction) {}

						@Override
						public int getMovementFlags(RecyclerView rv,
												   RecyclerView.ViewHolder vh) {
							// The options row must stay last: it is not dragged, and onMove drops no row on it.
							if (vh.getItemViewType() == 4) return 0;
							// All four directions are allowed so rows can also move sideways when
							// a GridLayoutManager is used.
							return ItemTouchHelper.Callback.makeFlag(ItemTouchHelper.ACTION_STATE_DRAG,
									ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END);
						}

						@Override
						public boolean onMove(RecyclerView rv,
												  RecyclerView.ViewHolder from,
												  RecyclerView.ViewHolder to) {
							// onMove runs once for each row the dragged row passes, so a long drag
							// is a chain of neighbour swaps, each one saved.
							int fromPos = from.getAdapterPosition();
							int toPos   = to.getAdapterPosition();
							if (to.getItemViewType() == 4) return false;

							// The shared list is swapped first so the adapter finds the rows at
							// their new positions when notified of the move.
							Collections.swap(rowList, fromPos, toPos);
							rowAdapter.notifyItemMoved(fromPos, toPos);
							onRowsReordered();

							// The configured language order is rebuilt from the new row order and
							// saved at once, so a drag survives a restart.
							AppSetup.Config.languages =
									TableUtils.extractColumn(rowList, "to_xx");
							AppSetup.persistLanguageOrder();
							return true;
						}
					});
			touchHelper.attachToRecyclerView(recyclerView);

			// The edge glow takes the theme's primary text colour; if the factory cannot be set,
			// the error is printed and the default glow stays.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				try {
					recyclerView.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
						@Override
						protected android.widget.EdgeEffect createEdgeEffect(
								RecyclerView view, int direction) {
							android.widget.EdgeEffect edgeEffect = new android.widget.EdgeEffect(view.getContext());
							edgeEffect.setColor(ThemeManager.primaryTextColor);
							return edgeEffect;
						};
					});
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		// Applies a language list returned from the language selection screen on top of the
		// configured one.
		reloadLanguageList();

		// Picks up a voice chosen on the voice screen, if one is waiting.
		handleVoiceSelectResult();




		ThemeManager.applyThemeToViewTree(rootView);

		// Records this fragment's class as the screen currently shown.
		AppContext.Screen.current = getClass();

		return rootView;
	}

	/**
	 * Works in three passes: append rows for languages not yet present, drop rows whose language
	 * is no longer listed, then add the options row if missing. Empty names are skipped, and a
	 * repeated language gets only one row because indexOfLang finds the first. Example: with an
	 * empty rowList and allLangs [en, de], the result is [en, de, options row].
	 */
	public void setLanguages(ArrayList<String> allLangs) {
		int allLangs_count = allLangs.size();

		int rowList_count = rowList.size();

		//add all missing items
		for (int i = 0; i <= allLangs_count - 1; i++) {
			String lang = allLangs.get(i);

			if (lang.isEmpty()) {
				;
			} else if (indexOfLang(lang) == -1) {
				EventData row = createRow(lang);

				rowList.add(row);
			}
		}

		//remove all deleted items
		for (ListIterator<EventData> rows = rowList.listIterator(); rows.hasNext(); ) {
			EventData row = rows.next();

			String lang = row.getString("to_xx");

			if (ListUtils.indexOf(allLangs, lang) == -1) {
				rows.remove();
			}
		}

		//add optionsrow
		int index_options = TableUtils.indexOfRow(rowList, "type", "row_options");
		if (index_options == -1) {
			EventData optionsRow = new EventData();
			optionsRow.put("type", "row_options");
			optionsRow.put("name", String.valueOf((char) 63743));

			rowList.add(optionsRow);
		}

		// The configured list is rewritten in row order, so the two stay aligned after rows are
		// added or removed.
		AppSetup.Config.languages = TableUtils.extractColumn(rowList, "to_xx");
	}

	/**
	 * Only the row in edit state gets its speak button updated; the support status is also written
	 * into the language database entry under "stt".
	 */
	public void updateSpeakButton() {
		int index = findEditRowIndex();
		if (index == -1) return;

		EventData rec = rowList.getRow(index);
		String lang = rec.getString("to_xx");

		int status = SpeechLanguage.checkSupport(lang);

		EventData lang_rec = LanguageUtils.languageDb.getMap(lang);
		lang_rec.put("stt", status);

		// viewsByLang maps a language code to the view the adapter last bound for it; with no view
		// recorded there is nothing to dim.
		View row = (View) rowAdapter.viewsByLang.get(lang);
		if (row == null) return;

		ImageButton btn = row.findViewById(R.id.btn_speak);
		if (btn == null) return;

		// A status of 1 shows the button fully opaque; any other status dims it to 30% opacity.
		if (status == 1) {
			btn.setAlpha(1f);
		} else {
			btn.setAlpha(0.3f);
		}
	}



	/**
	 * Guards reject indices outside the list, -1, an empty list, a missing activity and a fragment
	 * no longer added. Only then is the target row filled and, when a source row exists, the
	 * source row too.
	 */
	public void applyTranslation(int index, EventData result) {
		if (index > rowList.size() - 1) return;
		if (index == -1 ) return;
		if (rowList.isEmpty()) return;

		acti_alpha activity = getActivityHost();
		if (activity == null) return;

		//IMPORTANT: fragment may be detached while executing this code
		fg_multi frgm = self();
		if (frgm == null) return;
		if(!frgm.isAdded()) return;

		EventData recTo = rowList.getRow(index);
		String type = recTo.getString("type");
		String to_xx = recTo.getString("to_xx");


		// The options row holds no translation, so results aimed at it are dropped.
		if (type.equals("row_options")) return;

		String to_text  = result.getString(ResultKeys.transl);
		String to_phone = result.getString(ResultKeys.phonet);
		// Whether the listen button works depends on both the translated text and the target
		// language.
		boolean can_listen = AudioActions.isAvailableFor(to_text, to_xx);

		recTo.put("to_txt",   to_text);
		recTo.put("to_pho",   to_phone);
		recTo.put("to_listen", can_listen);
		recTo.put("to_dict",   result);
		recTo.put("to_sugg",   "");
		recTo.put("anim_transl", Boolean.TRUE);


		//expand-button in non-from-rows
		boolean hasDict = hasExtras(to_xx, result);
		recTo.put("to_expand", hasDict);

		//based on this "to", find a "from" row (if available)
		int index_from = indexOfLang(fg_multi.fromLang);
		// With no row for the source language, the method ends here, before any view is rebound.
		if (index_from == -1) return;

		//the suggestion showed in the top (from-) row is ALWAYS taken from the outgoing translation
		String sugg = result.getString(ResultKeys.sugg);

		//update from - the from-row we just found
		AbstractMap recFrom= rowList.getRow(index_from);
		recFrom.put("to_sugg",        sugg);

		// The source row keeps the text the user entered rather than anything from the result, but
		// takes the same result as its dictionary data.
		recFrom.put("to_txt", fg_multi.fromText);//preserve transl
		recFrom.put("to_dict", result);

		boolean canListenFrom = AudioActions.isAvailableFor(fg_multi.fromText, fg_multi.fromLang);
		recFrom.put("to_listen", canListenFrom);

		//if dict not avail && no transl ex => hide dict button
		boolean hasDictFrom = hasExtras(fg_multi.fromLang, result);
		recFrom.put("to_expand", hasDictFrom);


		// Example: lastSuggestion "" and a new suggestion "hello" set suggestionChanged to true; a
		// following result with "hello" again sets it to false.
		if(!sugg.equals(fg_multi.lastSuggestion)) {
			fg_multi.lastSuggestion = sugg;
			fg_multi.suggestionChanged = true;
		} else {
			fg_multi.suggestionChanged = false;
		}


		// runOnUiThread runs at once on the UI thread and posts otherwise, so callers on any
		// thread can use this method.
		activity.runOnUiThread(() -> {
			refreshRowViews(to_xx, index);
		});
	}

	/** The banner went away: the list takes the freed space. */
	public void onAdsRemoved() {
		listView.requestLayout();
	}

	/** The banner is back: the list gives up its space again. */
	public void onAdsRestored() {
		listView.requestLayout();
	}

	public fg_multi self() {
		return this;
	}



	/**
	 * Does nothing when the adapter has no view recorded for the language; otherwise the caret
	 * goes to the end, e.g. position 3 for "abc".
	 */
	public void setEditText(String text, String to_xx) {
		EditText edi = findEditText(to_xx);
		if (edi == null) return;

		edi.setText(text);

		int pos = 0;
		try {
			pos = edi.getText().toString().length();
		} catch (Exception e) {}

		edi.setSelection(pos);
	}

	/**
	 * Returns null when no view is recorded for the language, so every caller must handle a
	 * missing box.
	 */
	public EditText findEditText(String to_xx) {
		View v = (View) rowAdapter.viewsByLang.get(to_xx);
		if (v == null) return null;

		return v.findViewById(R.id.edi_trans);
	}

	/**
	 * A null result counts as having no extras. For the source language, any non-empty defini,
	 * synony or exampl list counts; for every other language, only the tran_ex list does.
	 */
	public boolean hasExtras(String to_xx, EventData result) {
		if (result == null) return false;
		boolean hasExtras = false;

		if (to_xx.equals(fg_multi.fromLang)) {

			if (result.getList(ResultKeys.defini).size() != 0) hasExtras = true;

			if (result.getList(ResultKeys.synony).size() != 0) hasExtras = true;

			if (result.getList(ResultKeys.exampl).size() != 0) hasExtras = true;

		} else {

			if (result.getList(ResultKeys.tran_ex).size() != 0) hasExtras = true;
		}

		return hasExtras;
	}

	/**
	 * Empty text is ignored, so the previous source stays in place. Each normal row is marked "new
	 * task" with its status cleared. An edit row is marked only when rowList has at most two
	 * entries, meaning one language plus the options row.
	 */
	public void updateFromFields(String lang, String text) {

		if (text.isEmpty()) return;

		fg_multi.fromText = text;
		fg_multi.fromLang = lang;

		for (int i = 0; i <= rowList.size() - 1; i++) {
			EventData rec = rowList.getRow(i);
			String rowType = rec.getString("type");

			if (rowType.equals("row_options")) {
				;
			} else if (rowType.equals("row_edit")) {

				rec.put("from_xx", fg_multi.fromLang);
				rec.put("from_text", fg_multi.fromText);

				if (rowList.size() <= 2) {
					rec.put("command", "new task");
					rec.put("status" , "");
				}

			} else if (rowType.equals("row_normal")) {
				rec.put("from_xx", fg_multi.fromLang);
				rec.put("from_text", fg_multi.fromText);
				rec.put("command", "new task");
				rec.put("status" , "");
			}
		}

	}

	public void refreshAdapter() {
		rowAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns the first row in edit state, or -1; the code elsewhere keeps at most one such row by
	 * clearing others first.
	 */
	public int findEditRowIndex() {
		for (int i = 0; i <= rowList.size() - 1; i++) {
			EventData rec = rowList.getRow(i);
			String type = rec.getString("type");
			if (type.equals("row_edit")) return i;
		}
		return -1;
	}

	/**
	 * The edit row is turned back to a normal row before its text is read; getEditTextValue still
	 * reads the box if a view is recorded, else the stored to_txt.
	 */
	public void openBigText(String lang) {
		EditText edi = findEditText(lang);
		if(edi!= null)
			ViewHelper.hideKeyboard(getActivityHost(), edi);

		clearEditRow();

		String text = getEditTextValue(lang);

		// The event is sent with executed set to false and then the big-text screen is opened.
		EventDispatcher.sendEvent(
				"fg_big_text", Boolean.TRUE,
				"fg_multi_tr show bigtext", Boolean.TRUE,
				"text", text,
				"lang_xx", lang,
				StateKeys.executed, Boolean.FALSE
		);

		Navigation.findNavController(getActivityHost(), R.id.nav_host_fragment).navigate(R.id.nav_big_text);
	}
	/**
	 * Uses row 0 as the head row and a fixed "en" as the language sent with the text.
	 */
	public void openBigTextAll() {
		String text = buildCopyText(0);

		EventDispatcher.sendEvent(
				"fg_big_text", Boolean.TRUE,
				"fg_multi_tr show bigtext", Boolean.TRUE,
				"text", text,
				"lang_xx", "en",
				StateKeys.executed, Boolean.FALSE
		);

		Navigation.findNavController(getActivityHost(), R.id.nav_host_fragment).navigate(R.id.nav_big_text);
	}


	public boolean hasActivity() {
		if (getActivity() != null)
			return true;
		return false;
	}

	/**
	 * Every language row is emptied and given an empty result. applyTranslation then also rewrites
	 * the source row, whose text becomes the just-cleared fromText.
	 */
	public void resetRows(String from_xx) {
		fg_multi.fromLang = from_xx;
		fromText = "";
		fg_multi.voiceLang = "";

		for (int i = 0; i <= rowList.size() - 1; i++) {
			EventData rec = rowList.getRow(i);
			String to_xx = rec.getString("to_xx");

			if (rec.getString("type").equals("row_options")) {
				; //options row
			} else {
				EventData res = TranslationUtils.createEmptyResult("", from_xx, "");//invalidate data

				rec.put("command", "");
				rec.put("status" , "");
				rec.put("to_txt" , "");
				rec.put("to_pho" , "");
				rec.put("to_sugg", "");
				rec.put("to_expand", Boolean.FALSE);
				rec.put("to_listen", Boolean.FALSE);
				rec.put("to_dict", res);
				rec.put("to_txt__was", "");

				applyTranslation(i, res);
			}
		}
	}



	/**
	 * A new row starts as a normal row, with its flag and name taken from the language database.
	 * If a source text already exists, the row gets the source fields and a "new task" command so
	 * it is translated as soon as it is added.
	 */
	public EventData createRow(String lang) {
		EventData langData    = LanguageUtils.languageDb.getMap(lang);

		EventData row0 = new EventData();
		row0.put("to_txt", "");
		row0.put("to_listen", Boolean.FALSE);
		row0.put("to_expand", Boolean.FALSE);
		row0.put("to_pho", "");
		row0.put("to_sugg", "");
		row0.put("to_dict", null);
		row0.put("to_txt__was", "");

		row0.put("type", "row_normal");
		row0.put("flag", langData.getString("flag"));
		row0.put("name", langData.getString("name"));
		row0.put("to_xx", lang);

		row0.put("time_ll_upd", 0L);

		//when data is already available => translate right away
		if(!fromText.isEmpty()) {
			row0.put("from_xx", fromLang);
			row0.put("from_text", fromText);
			row0.put("command", "new task");
		}

		return row0;
	}

	/**
	 * Returns -1 when no row has that language.
	 */
	public int indexOfLang(String lang) {
		return TableUtils.indexOfRow(rowList, "to_xx", lang);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.fg_multi, menu);
	}



	/**
	 * A list of size 1 holds only the options row and yields "". A position of -1 falls back to
	 * row 0. The head row comes first, then the others in list order. Example: rows [en "Hi", de
	 * "Hallo", options] with from_pos 1 give "[de]  Hallo\n[en]  Hi\n\n".
	 */
	public String buildCopyText(int from_pos) {
		if (rowList.size() == 1) return "";

		if (from_pos == -1) {
			from_pos = 0;
		}

		StringBuilder sb = new StringBuilder();

		EventData rec = rowList.getRow(from_pos);
		String from_xx  = rec.getString("to_xx");
		String from_txt = rec.getString("to_txt");
		sb.append("[" + from_xx + "]  " + from_txt + "\n");

		//rowList-1 = minus options row
		for (int i = 0;i <= rowList.size() - 2; i++) {
			if (i == from_pos) continue;

			EventData recTo = rowList.getRow(i);
			String rowType  = recTo.getString("type");
			String lang_to  = recTo.getString("to_xx");
			String text_to  = recTo.getString("to_txt");

			sb.append("[" + lang_to + "]  " + text_to + "\n");
		}

		sb.append("\n");

		return sb.toString();
	}


	/**
	 * The whole-text actions start from the current source language, so its row heads the copied
	 * text.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_send_file) {
			sendAllText(fromLang);
			return true;
		}
		if (id == R.id.action_save_file) {
			saveAllText(fromLang);
			return true;
		}
		if (id == R.id.action_save_jpg) {
			saveJpg();
			return true;
		}
		if (id == R.id.action_send_jpg) {
			shareJpg();
			return true;
		}

		if (id == R.id.action_big) {
			openBigTextAll();
			return true;
		}

		if (id == R.id.action_add) {
			openAddLang();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	void sendAllText(String from_xx) {
		int from_pos = indexOfLang(from_xx);

		String text = buildCopyText(from_pos);

		RateUtils.shareText(getActivityHost(),
				LanguageUtils.getStringOrEmpty(R.string.gen__send),
				text);
	}

	/**
	 * The text goes to the cache file temp_save.txt first. Request code 40 lets onEvent copy that
	 * file to the location the user picks. The suggested name is the translation label plus the
	 * current time, ending in ".txt".
	 */
	void saveAllText(String lang) {
		int from_pos = indexOfLang(lang);

		String text = buildCopyText(from_pos);

		String docName =  DrawableUtils.getStringById(R.string.gen__translation) + " " + TimeUtils.formatNow() + ".txt";

		FileUtils.createTextDocument(
				getActivityHost(),
				docName,
				"temp_save.txt",
				text,
				40//request code
		);
	}

	/**
	 * The toast shows the copy label followed by the copied text.
	 */
	void copyText(String lang) {
		String text = getEditTextValue(lang);

		String label =  LanguageUtils.getStringOrEmpty(R.string.gen__copy);

		DialogUtil.showToast(getActivityHost(),label + "\n\n" + text);

		Clipboard.copy(text);
	}

	void copyAllText(String lang) {
		int from_pos = indexOfLang(lang);

		String text = buildCopyText(from_pos);

		String label =  LanguageUtils.getStringOrEmpty(R.string.gen__copy);

		DialogUtil.showToast(getActivityHost(),label + "\n\n" + text);

		Clipboard.copy(text);
	}


	/**
	 * Request code 50 makes onEvent write a screenshot of the list to the chosen file through
	 * shareImage.
	 */
	public void saveJpg() {
		FileUtils.createDocument(getActivityHost(), FileUtils.newScreenshotName(), "image/jpeg", 50);
	}
	/**
	 * The theme background is set only around the capture call and removed right after, so the
	 * list normally stays transparent.
	 */
	public void shareJpg() {
		rootView.setBackground(ThemeManager.getBgDrawable());
		AppHelper.shareScreenshot(getActivityHost(), rootView, true, "");
		rootView.setBackground(null);
	}
	public void shareImage(Uri fileUri) {
		rootView.setBackground(ThemeManager.getBgDrawable());
		AppHelper.saveScreenshot(getActivityHost(), rootView, fileUri);
		rootView.setBackground(null);
	}


	/**
	 * The current languages go with the event; the edited list comes back through
	 * reloadLanguageList, which fetches the same event once it is marked executed.
	 */
	public void openAddLang() {
		EventDispatcher.sendEvent(
				"fg_lang_msel", Boolean.TRUE,
				"fg_multi_tr add-remove langs", Boolean.TRUE,
				"list_langs", AppSetup.Config.languages,
				StateKeys.executed, Boolean.FALSE
		);

		Navigation.findNavController(getActivityHost(), R.id.nav_host_fragment).navigate(R.id.nav_lang_msel);
	}

	/**
	 * React to voice-selection results.
	 */
	public void handleVoiceSelectResult() {
		EventData result = EventDispatcher.fetchData(
				"fg_tts_voice_xsel", Boolean.TRUE,
				"fg_multi_tr change voice", Boolean.TRUE,
				StateKeys.executed, Boolean.TRUE
		);
		if (result == null) return;

		SourceRequest request = (SourceRequest) result.get("voice_new");
		Prefs.putString("voice_" + result.getString("lang_xx"), request.getVoiceName());
		Prefs.commit();
		AdManager.maybeShowInterstitial(getActivityHost());
	}

	/**
	 * The edit row is cleared before the rows change, and the new language order is saved straight
	 * after setLanguages.
	 */
	private void reloadLanguageList() {
		EventData data = EventDispatcher.fetchData(
				   "fg_lang_msel",   Boolean.TRUE,
				   "fg_multi_tr add-remove langs",   Boolean.TRUE,
				   StateKeys.executed,  Boolean.TRUE);
		if (data == null) return;
		ArrayList<String> list_langs = (ArrayList<String>) data.get("list_langs");

		//removed items should not remain in edit state when we go back
		clearEditRow();

		//add new lang items (if any)
		setLanguages(list_langs);
		AppSetup.persistLanguageOrder();
		AdManager.maybeShowInterstitial(getActivityHost());
	}

	/**
	 * Returns false when no row is being edited; setting focusPending makes the adapter reset
	 * focus on the next bind.
	 */
	public boolean clearEditRow() {
		int index_edit = findEditRowIndex();
		if (index_edit == -1) return false;

		setRowType(index_edit, "row_normal");
		rowAdapter.focusPending = true;

		return true;
	}

	/**
	 * Turns edit rows and dict rows, except the excluded index, back into normal rows. Every row
	 * it visits is rebound, changed or not. Passing -1 excludes nothing. Returns whether any row
	 * changed.
	 */
	public boolean clearEditRows(int to_exclude) {
		Boolean cleared = false;

		//last row are the options
		for (int i = 0; i <= rowList.size() - 2; i++) {

			if (i == to_exclude) continue;

			EventData rowNew = rowList.getRow(i);
			String typeNew = rowNew.getString("type");

			if (typeNew.equals("row_edit")) {
				setRowType(i, "row_normal");
				cleared = true;
			}
			if (typeNew.equals("row_dict")) {
				setRowType(i, "row_normal");
				cleared = true;
			}

			rowAdapter.focusPending = true;//re-set focus like this to prevent not focused.
			rowAdapter.notifyItemChanged(i);
		}

		return cleared;
	}

	@Override
	public void onDestroy() {
		// Saves the row order once more before the listener is removed.
		AppSetup.persistLanguageOrder();
		EventDispatcher.removeListener(this);

		super.onDestroy();
	}


	@Override
	public void onResume() {
		super.onResume();

		ViewHelper.isFastDoubleClick();

		// The query carries the "wiz_stt - check" key, which onEvent handles by refreshing the
		// speak button.
		if (SpeechLanguage.checking) {
			SpeechLanguage.queryLanguages(new EventData("wiz_stt - check", Boolean.TRUE), "en");
		}

		// Each run creates and starts a new TranslateTask; onPause cancels it.
		transTask = new TranslateTask();
		transTask.setup(getActivityHost(), this, true, "task_trans");
		transTask.start();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Pausing stops the translation task and any speech currently playing.
		transTask.cancel();

		TtsEngineManager.stopAll();
	}


	/**
	 * Changes only the type field and rebinds that one position, so the adapter redraws the row in
	 * its new form.
	 */
	public void setRowType(int index, String type) {
		AbstractMap rowNew = rowList.getRow(index);
		rowNew.put("type", type);

		rowAdapter.notifyItemChanged(index);//refresh and animate
	}

	/**
	 * Hook called after rows were drag-reordered. No-op in this fragment.
	 */
	public void onRowsReordered() {}

	/**
	 * Returns null once the fragment is detached, since getActivity does.
	 */
	public acti_alpha getActivityHost() {
		return (acti_alpha) getActivity();
	}


	/**
	 * Empty clipboard text does nothing. A row in edit state just gets the text in its box.
	 * Otherwise other edit rows are closed, this row takes the text and becomes normal, and it
	 * becomes the source for all others.
	 */
	void pasteText(String lang) {
		int index_new = indexOfLang(lang);
		EventData rowNew = rowList.getRow(index_new);
		String type = rowNew.getString("type");

		boolean isEdit = type.equals("row_edit");

		String text = Clipboard.paste();
		if (text.isEmpty()) return;

		//just fill the editbox
		if(isEdit) {
			setEditText(text, lang);
			return;
		}

		clearEditRows(index_new);

		//set row from data
		rowNew.put("to_txt", text);
		rowNew.put("to_txt__was", "");
		setRowType(index_new, "row_normal");

		//new data for all others
		updateFromFields(lang, text);
	}

	/**
	 * Empty text is ignored; request code 30 brings the chosen file back to onEvent, which
	 * synthesizes the audio into it.
	 */
	void saveMp3(String to_xx) {
		String text = getEditTextValue(to_xx);
		if (text.isEmpty()) return;

		// Kept in a static field because the text and language are needed again when the request-30
		// result arrives in onEvent, which may be on a screen rebuilt meanwhile (e.g. turned).
		pendingMp3Args = new EventData("text", text, "lang_xx", to_xx);

		  FileUtils.createAudioDocument(
				getActivityHost(),
				text, to_xx, 30
		);
	}

	public static EventData pendingMp3Args;


	/**
	 * The internet engine is used when it is the stored voice's engine and the language passes
	 * isSupportedLangAlt; otherwise speech is synthesized by the selected TTS engine and shared.
	 */
	void sendMp3(String to_xx) {
		indexOfLang(to_xx);

		String text = getEditTextValue(to_xx);
		if (text.isEmpty()) return;

		SourceRequest request = new SourceRequest(SourceType.src_net, to_xx);
		String voice_name = Prefs.getString("voice_" + to_xx, "");
		request.loadVoice(voice_name, to_xx, "inet_engine");//load voice name field

		if (request.engineName.equals("inet_engine") && TranslationUtils.isSupportedLangAlt(to_xx)) {
			AudioActions.share(getActivityHost(), text, to_xx);
		} else {
			TtsEngineManager.shareSynthesizedSpeech(getActivityHost(), text, request, "", null);
		}
	}

	/**
	 * Bound to the delete menu item. A row in edit state only gets its box emptied. Otherwise the
	 * row's text is cleared, a dict row returns to normal and any other row enters edit state, and
	 * resetRows then empties every row with this language as the new source.
	 */
	void toggleRowEdit(String from_xx) {
		int index_new = indexOfLang(from_xx);
		EventData rowNew = rowList.getRow(index_new);

		String type = rowNew.getString("type");

		boolean isEdit = type.equals("row_edit");
		boolean isDict = type.equals("row_dict");


		//for edit => clear textbox
		if (isEdit) {
			setEditText("", from_xx);
			return;
		}

		//keep the previously saved text of this row
		String to_txt__was = rowNew.getString("to_txt__was");
		rowNew.put("to_txt", "");
		rowNew.put("to_txt__was", to_txt__was);

		if (isDict) {
			setRowType(index_new, "row_normal");
		} else {
			// the box is refilled from the emptied to_txt, also for the row edited last
			rowNew.put("edit_text_draw", true);
			setRowType(index_new, "row_edit");
		}

		resetRows(from_xx);
	}

	/**
	 * Returns "" when no box view is recorded or reading it fails.
	 */
	public String readEditText(String lang) {
		EditText edi = findEditText(lang);
		if (edi == null) return "";

		String text = "";

		try {
			text = edi.getText().toString();
		} catch (Exception ex) {}

		return text;
	}

	/**
	 * Reads the live edit box when one is recorded, so unsaved typing is included. Without a view
	 * it falls back to the row's stored to_txt, and to "" when no row has the language.
	 */
	public String getEditTextValue(String lang) {
		EditText edi = findEditText(lang);
		if (edi == null)
		     {
			int index_row = indexOfLang(lang);
			if (index_row == -1) return "";

			EventData rowNew = rowList.getRow(index_row);
			return rowNew.getString("to_txt");
		}

		String text = "";
		try {
			text = edi.getText().toString();
		} catch (Exception ex) {}

		return text;
	}

	void sendText(String from_xx) {
		String text = getEditTextValue(from_xx);

		String title =  LanguageUtils.getStringOrEmpty(R.string.gen__send);

		RateUtils.shareText(getActivityHost(), title, text);
	}

	/**
	 * The request is loaded with the stored voice for the language, so the voice screen opens with
	 * the current choice; its answer is read by handleVoiceSelectResult.
	 */
	public void chooseVoice(String lang) {
		SourceRequest request = new SourceRequest(SourceType.src_net, lang);
		String voice_name = Prefs.getString("voice_" + lang, "");
		request.loadVoice(voice_name, lang, "inet_engine");//load current voice

		// a request left with back was never answered; the voice screen reads the oldest one
		EventDispatcher.fetchData("fg_tts_voice_xsel", Boolean.TRUE, StateKeys.executed, Boolean.FALSE);
		EventDispatcher.sendEvent(
				"fg_tts_voice_xsel", Boolean.TRUE,
				"fg_multi_tr change voice", Boolean.TRUE,
				"voice", request,
				"lang_xx", lang,
				StateKeys.executed,  Boolean.FALSE
		);

		Navigation.findNavController(getActivityHost(), R.id.nav_host_fragment).navigate(R.id.nav_voice_sel);
	}

	/**
	 * Each menu id runs one action for the row's language, and false is returned whatever was
	 * chosen.
	 */
	private boolean onRowMenuClick(String from_xx, MenuItem item) {
		int id = item.getItemId();

		if(id == R.id.voice)        chooseVoice(from_xx);
		if(id == R.id.copy)         copyText(from_xx);
		if(id == R.id.paste)        pasteText(from_xx);
		if(id == R.id.send)         sendText(from_xx);
		if(id == R.id.delete)       toggleRowEdit(from_xx);
		if(id == R.id.big)          openBigText(from_xx);
		if(id == R.id.send_all)     sendAllText(from_xx);
		if(id == R.id.copy_all)     copyAllText(from_xx);
		if(id == R.id.save_all)     saveAllText(from_xx);
		if(id == R.id.send_mp3)     sendMp3(from_xx);
		if(id == R.id.save_mp3)     saveMp3(from_xx);


		return false;
	}

	/**
	 * Rebinds the target row and then the source row; each is skipped if no view is recorded for
	 * it.
	 */
	private void refreshRowViews(String to_xx, int index) {
		View v = (View) rowAdapter.viewsByLang.get(to_xx);
		if (v != null)
			rowAdapter.rebindRow(v, index);

		int index_from = indexOfLang(fromLang);
		v= (View) rowAdapter.viewsByLang.get(fromLang);
		if (v != null)
			rowAdapter.rebindRow(v, index_from);

	}

	/**
	 * The checks are independent ifs, so one event can trigger more than one of them.
	 */
	@Override
	public void onEvent(EventData args) {

		if (args.isTrue("wiz_stt - check")) {
			// The button is only updated while the fragment is attached, and on the UI thread.
			if (hasActivity() && self().isAdded()) {
				getActivityHost().runOnUiThread(this::updateSpeakButton);
			}
		}

		if(args.isTrue(   "wiz_gdict text_clicked"   )) {
			clearEditRows(-1);
		}

		if(args.isTrue(   "wiz_gdict text_clicked"   )) {
			clearEditRows(-1);
		}

		// A main screen rebuilt under another screen (the window was recreated) has no rows view
		// yet, so it has no edit rows to clear.
		if(args.isTrue(   ClickKeys.back_click) && rowAdapter != null) {

			boolean cleared = clearEditRows(-1);
			if(cleared) {
				ViewHelper.isFastDoubleClick();
			}
		}

		// Activity results arrive as events carrying the request code, the result code and the
		// returned intent; without an intent nothing is done, not even the adapter refresh.
		if (args.isTrue(    ActivityResultKeys.new_data_tag)) {

			//additional params
			int request_code = args.getInt(ActivityResultKeys.request_code);
			int result_code = args.getInt(ActivityResultKeys.result_code);
			Intent data = (Intent) args.get(ActivityResultKeys.intent);
			if (data == null) return;

			//react to request code
			boolean notify = false;
			int index_row = -1;

			// Request code 3 with Activity.RESULT_OK carries speech recognition
			// results. Only the first, highest ranked candidate is used.
			if (request_code == 3 && result_code == Activity.RESULT_OK) {
				ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

				if (result.size() > 0) {
					String text = result.get(0);
					// The recognized text belongs to the row whose language started listening.
					index_row = indexOfLang(fg_multi.voiceLang);

					AbstractMap rec = rowList.getRow(index_row);
					if (rec == null) return;
					if (index_row == -1) return;

					// The spoken text is stored in the row and its box, becomes the source, and is
					// pushed to all other rows.
					rec.put("to_txt", text);

					setEditText(text, fg_multi.voiceLang);

					fg_multi.lastVoiceLang = fg_multi.voiceLang;
					fg_multi.lastVoiceText = text;

					fg_multi.fromLang = fg_multi.voiceLang;
					fromText = text;

					EventData result_voice = TranslationUtils.createEmptyResult(text, fg_multi.lastVoiceLang, fg_multi.lastVoiceLang);
					applyTranslation(index_row, result_voice);//write already detected language to item

					//set new data to all others
					updateFromFields(fg_multi.voiceLang, fromText);

				}
			}

			//adapter update
			if (request_code == 4) {
				refreshAdapter();
				notify = true;
			}


			//SAVE MP3
			//=========
			//if file-save is done, read back from cached file & save in selected user location
			if (request_code == 30 && result_code == Activity.RESULT_OK) {
				// Text and language come from pendingMp3Args set by saveMp3, and the engine is
				// chosen by the same rule as in sendMp3.
				Uri uri = data.getData();

				String text    = pendingMp3Args.getString("text");
				String to_xx = pendingMp3Args.getString("lang_xx");

				SourceRequest request = new SourceRequest(SourceType.src_net, to_xx);
				String voice_name = Prefs.getString("voice_" + to_xx, "");
				request.loadVoice(voice_name, to_xx, "inet_engine");//load voice name field


				if (request.engineName.equals("inet_engine") && TranslationUtils.isSupportedLangAlt(to_xx)) {
					AudioActions.saveAudio(getActivityHost(), text, to_xx, uri, true);
				} else {
					EventData args_from = new EventData("menu save mp3 done", Boolean.TRUE);

					TtsEngineManager.synthesizeToAppCache(text, request, uri, args_from);
				}
			}

			//save all => no phrase was selected
			if (request_code == 40 && result_code == Activity.RESULT_OK) {
				// Copies the text cached by saveAllText into the file the user picked.
				Uri uri = data.getData();
				FileUtils.copyCachedFile(getActivityHost(), "temp_save.txt", uri, true);
			}

			//save JPG/send JPG
			if (result_code == Activity.RESULT_OK && request_code == 50) {
				// The picked file receives a screenshot of the list.
				Uri uri = data.getData();
				shareImage(uri);
			}

			if (notify) {
				AdManager.maybeShowInterstitial(getActivityHost());
			}
		}
	}

}
