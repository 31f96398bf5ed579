/*
 * Drives a RecyclerView that shows one row per target language, each row being an EventData map in
 * rows whose "type" string (row_normal, row_edit, row_dict or row_options) picks the layout
 * through getItemViewType and onCreateViewHolder. bindRow records each row's view in viewsByLang
 * under its to_xx code, attaches listeners and dispatches to the bindRowMenu, bindNormalRow,
 * bindDictRow, bindEditRow and bindOptionsRow helpers. Listeners capture a language code rather
 * than a position and look the position up again with indexOfLang when they fire, then switch row
 * types through the fragment. Editing, translation and speech share static fields on fg_multi
 * (editLang, editContent, fromLang, speakingLang, voiceLang). RowTextWatcher compares typed text
 * against editContent and either translates it or resets the rows, while suppressWatcher mutes it
 * during fills made by code.
 */
package com.jaldalia.mulang.frag.fg_multi;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldalia.mulang.R;
import com.jaldalia.mulang.acti_alpha.acti_alpha;
import com.jaldalia.mulang.liz.fruits.l_EditText;

import java.util.List;

import s4.AppContext;
import s4.SourceType;
import t4.EventData;
import t4.EventQueue;
import t4.SourceRequest;
import app.util.AppHelper;
import app.util.AudioActions;
import app.util.Clipboard;
import app.util.ColorUtils;
import app.util.DialogUtil;
import app.util.DrawableUtils;
import app.util.HtmlBuilder;
import app.util.LanguageUtils;
import app.util.Prefs;
import app.util.SpeechLanguage;
import app.util.TableUtils;
import app.util.ThemeManager;
import app.util.TranslationUtils;
import app.util.TtsEngineManager;
import app.util.ViewHelper;
import w4.FontHelper;

/**
 * Contains :
 * - Adapter of row views
 *   - Dict
 *   - Normal
 *   - Edit
 *   - Options
 *
 * - translation text change
 * - recognition of speech starting
 */

public class TranslationRowAdapter extends RecyclerView.Adapter
{
	/**
	 * Host fragment: it receives every row-type change, reset, translation and menu request,
	 * provides the activity for getActivity(), and its listView width is used when measuring
	 * normal rows.
	 */
	public final fg_multi fragment;

	private final List items;

	/**
	 * While true, RowTextWatcher.afterTextChanged returns at once; bindEditRow raises it around
	 * its own setText so that filling the field from row data is not treated as typing.
	 */
	public boolean suppressWatcher;

	/**
	 * One watcher instance is shared by all edit rows; bindEditRow removes it before adding it, so
	 * an EditText never ends up holding it twice.
	 */
	private final RowTextWatcher textWatcher = new RowTextWatcher();

	/**
	 * First taken from the activity in the constructor, then replaced in onCreateViewHolder by an
	 * inflater built from the parent's context.
	 */
	private LayoutInflater inflater;


	// de view van elke rij, opgeslagen per taal (to_xx)
	public final EventData viewsByLang = new EventData();


	// de gegevens van de rijen, een map per rij
	public EventQueue rows = new EventQueue();


	// ====================================================
	// ====================================================

	public acti_alpha getActivity() {
		// Every keyboard, toast, window and system-service call in this adapter goes through this
		// activity.
		return fragment.getActivityHost();
	}


	/**
	 * A null rowList keeps the empty queue created at the field, so getItemCount() is 0 until rows
	 * are supplied; getActivity() must already return an activity here because the inflater is
	 * fetched from it.
	 */
	public TranslationRowAdapter(List data, fg_multi fragment, EventQueue rowList) {
		super();
		items = data;
		this.fragment = fragment;
		inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


		// =============================================
		if (rowList != null) rows = rowList;
		// =============================================

	}


	/**
	 * The viewType values 1 to 4 must stay in step with getItemViewType; for example "row_edit"
	 * gives 2, which inflates fg_multitr__row_edit.
	 */
	@Override
	public RowViewHolder onCreateViewHolder(ViewGroup container, int viewType)
	{
		inflater = LayoutInflater.from(container.getContext());


		View view = null;

		// we maken op basis van viewType in list de juiste layout
		if (viewType == 1) view = inflater.inflate(R.layout.fg_multitr__row_normal, container, false);
		if (viewType == 2) view = inflater.inflate(R.layout.fg_multitr__row_edit, container, false);
		if (viewType == 3) view = inflater.inflate(R.layout.fg_multitr__row_dict, container, false);
		if (viewType == 4) view = inflater.inflate(R.layout.fg_multitr__row_options, container, false);

		return new RowViewHolder(view);
	}


	/**
	 * The cast holds because onCreateViewHolder only ever creates RowViewHolder instances.
	 */
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int pos)
	{
		bindRow((RowViewHolder) holder, pos);
	}


	/**
	 * Maps the row's "type" string to a layout id; for example "row_dict" yields 3, and a string
	 * matching none of the four yields -1.
	 */
	@Override
	public int getItemViewType(int position)
	{
		int res = -1;
		EventData map = rows.getRow(position);

		String type = (String) map.get("type");

		// het type van de rij bepaalt de viewType
		if (type.equals("row_normal")) res = 1;
		if (type.equals("row_edit")) res = 2;
		if (type.equals("row_dict")) res = 3;
		if (type.equals("row_options")) res = 4;

		return res;
	}


	/**
	 * The count comes from rows, so rows must change before any notify call for the list to show
	 * the change.
	 */
	@Override
	public int getItemCount() {
		return rows.size();
	}


	// ++++++++++++++++++++++++++++++++++++++++++++++++++++
	//
	//            en volgen de view_holder
	//
	// ++++++++++++++++++++++++++++++++++++++++++++++++++++

	public class RowViewHolder extends RecyclerView.ViewHolder
	{
		/**
		 * Same view as itemView; bindRow reads it to register the row under its language and to
		 * attach listeners.
		 */
		public final View rowView;

		public RowViewHolder(View view)
		{
			super(view);
			rowView = view;
		}


		@Override
		public String toString() {
			return super.toString();
		}
	}


	/**
	 * A tap cycles the row: dict goes to normal, edit goes to normal with the keyboard hidden, and
	 * normal goes to edit; an options row matches none of these, so the tap does nothing.
	 */
	public class RowClickListener implements View.OnClickListener
	{
		private final String langCode;


		public RowClickListener(String langCode) {
			this.langCode = langCode;
		}


		@Override
		public void onClick(View v) {
			// Callers treat -1 as the language being gone from rows, for example after it was
			// removed while this listener was still attached.
			int pos = indexOfLang(langCode);
			if (pos == -1) return;

			EventData map = rows.getRow(pos);

			// we kijken naar de huidige status van de view (dict, norm, edit)
			// en gebruiken deze info
			String type = map.getString("type");

			//
			// === row_dict row_normal row_edit
			//

			if (type.equals("row_dict")) {
				// we gaan naar normal
				fragment.setRowType(pos, "row_normal");
				return;
			}


			// v is the row view itself, so the field is looked up inside it; a layout without
			// edi_trans leaves the row unchanged.
			if (type.equals("row_edit")) {
				// de edit text
				EditText editText = v.findViewById(R.id.edi_trans);
				if (editText == null) return;

				// we gebruiken de normal view voor row
				fragment.setRowType(pos, "row_normal");

				// en verbergen het toetsenbord
				ViewHelper.hideKeyboard(getActivity(), editText);

				return;
			}


			if (type.equals("row_normal")) {
				// Fast repeated taps are dropped here, so a double tap cannot flip the row twice;
				// any running speech is stopped before the row opens for editing.
				if (ViewHelper.isFastDoubleClick()) return;
				TtsEngineManager.stopIfBusy();


				// val de relevante gegevens
				final String to_xx = map.getString("to_xx");

				// edit text opnieuw tekenen bij de volgende bind
				map.put("edit_text_draw", true);

				// The recognition support result is cached in the language record under "stt", the
				// same key bindEditRow refreshes.
				int stt = SpeechLanguage.checkSupport(to_xx);
				LanguageUtils.languageDb.getMap(to_xx).put("stt", stt);

				fragment.clearEditRows(pos);

				fragment.setRowType(pos, "row_edit");
			}
		}
	}


	/**
	 * A long press copies the row's text, showing it in a toast with the copy label first.
	 */
	public class RowLongClickListener implements View.OnLongClickListener
	{
		private final String langCode;

		public RowLongClickListener(String langCode) {
			this.langCode = langCode;
		}


		@Override
		public boolean onLongClick(View v)
		{
			int pos = indexOfLang(langCode);
			if (pos == -1) return false;

			EventData row = rows.getRow(pos);
			String type = row.getString("type");
			// This local shadows the field and is read from the row's to_xx; it is passed to
			// readEditText so that edit mode copies the live field content rather than the saved
			// to_txt.
			String langCode = row.getString("to_xx");
			String text = row.getString("to_txt");

			// in edit mode de tekst uit de edit text halen
			if (type.equals("row_edit")) {
				text = fragment.readEditText(langCode);
			}

			// A missing or empty text returns false, so the long press is not consumed.
			if (text == null) return false;
			if (text.isEmpty()) return false;

			// tekst naar het klembord kopieren
			DialogUtil.showToast(getActivity(), LanguageUtils.getStringOrEmpty(R.string.gen__copy) + " : \n" + text);
			Clipboard.copy(text);

			// Returns true, so the long press is consumed after copying and no click follows.
			return true;
		}
	}


	// on / off
	private class TouchToggleListener implements View.OnTouchListener
	{
		/**
		 * Tells a short tap on the WebView from a longer press; downTime starts at 100 and is
		 * overwritten on every ACTION_DOWN.
		 */
		final String langCode;
		private long downTime = 100;

		public TouchToggleListener(String langCode) {
			this.langCode = langCode;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					downTime = event.getEventTime();
					break;
				case MotionEvent.ACTION_UP:
					// Example: down at 5000 ms and up at 5080 ms gives 80, which toggles the row;
					// up at 5150 ms gives 150, which is above 100, so nothing toggles and long
					// presses fall through to the click and long-click callbacks.
					long delta = event.getEventTime() - downTime;
					if (delta > 100) {
						break;
					}

					toggleRowType(langCode);
					break;
			}

			// set to false => callback for click and long click is activated
			return false;
		}
	}


	/**
	 * Switches between dict and normal: row_dict becomes row_normal, and any other type, including
	 * row_edit and row_normal, becomes row_dict.
	 */
	public void toggleRowType(String langCode)
	{
		// taal van target
		int pos = indexOfLang(langCode);
		EventData to_map = rows.getRow(pos);
		String type = to_map.getString("type");


		// =============================================

		if (type.equals("row_edit")) {
			// Leaving edit mode hides the keyboard first; findEditText returns null when no view
			// is registered for this language.
			EditText editText = findEditText(langCode);
			ViewHelper.hideKeyboard(getActivity(), editText);
		}

		String to_type = "";
		if (type.equals("row_dict")) to_type = "row_normal";
		else to_type = "row_dict";

		fragment.clearEditRows(pos);

		fragment.setRowType(pos, to_type);
	}


	/**
	 * Finds the row whose to_xx equals langCode; callers compare the result with -1 to detect a
	 * missing language.
	 */
	public int indexOfLang(String langCode) {
		return TableUtils.indexOfRow(rows, "to_xx", langCode);
	}


	/**
	 * Works only for languages bound at least once, because viewsByLang is filled in bindRow; it
	 * returns null otherwise or when the row's layout has no edi_trans.
	 */
	public EditText findEditText(String langCode)
	{
		View rowView = (View) viewsByLang.get(langCode);
		if (rowView == null) return null;
		return rowView.findViewById(R.id.edi_trans);
	}


	/**
	 * Same lookup as findEditText, returning the suggestion bubble layout instead.
	 */
	public LinearLayout findSuggestionLayout(String langCode)
	{
		View rowView = (View) viewsByLang.get(langCode);
		if (rowView == null) return null;
		return rowView.findViewById(R.id.lay_sugg);
	}


	/**
	 * Reads the row's text aloud; a second tap on the language currently speaking only stops the
	 * speech.
	 */
	class ListenClickListener implements View.OnClickListener
	{
		final String langCode;

		public ListenClickListener(String langCode) {
			this.langCode = langCode;
		}

		@Override
		public void onClick(View view)
		{
			// When the last spoken language is tapped again and stopIfBusy() returns true, the tap only
			// stops playback and does not restart it.
			if (fg_multi.speakingLang.equals(langCode) && TtsEngineManager.stopIfBusy()) {
				// reeds bezig ========> stoppen + return
				return;
			}

			// speakingLang is updated before playback starts, so the stop-only check applies to
			// the next tap on this same row.
			fg_multi.speakingLang = langCode;

			TtsEngineManager.stopIfBusy();

			AppHelper.adjustVolumeIfNeeded(0.5f, 3, 9, 5);


			// val de relevante gegevens
			int pos = indexOfLang(langCode);
			EventData map = rows.getRow(pos);

			String type = map.getString("type");
			String to_txt = map.getString("to_txt");
			String to_xx = map.getString("to_xx");


			// =============================================

			if (type.equals("row_edit")) {
				// In an edit row the current field text is spoken, falling back to the saved
				// to_txt when the field is empty; if both are empty nothing plays. Example: field
				// "" and to_txt "hallo" speaks "hallo".
				EditText editText = findEditText(langCode);

				if (editText == null) return;

				String buffer = editText.getText().toString();
				if (to_txt.length() == 0) to_txt = "";

				if (buffer.length() == 0) buffer = to_txt;
				if (buffer.length() == 0) return;

				readAloud(to_xx, buffer);
			}

			// Normal and dict rows always speak the saved to_txt.
			if (type.equals("row_normal") || type.equals("row_dict")) {
				String text = map.getString("to_txt");
				readAloud(to_xx, text);
			}
		}
	}


	// tekst uitspreken : eerst de gekozen engine, daarna de terugval
	void readAloud(String langCode, String text)
	{
		// The voice stored under "voice_" plus the language code is loaded into the request, and
		// the checks below are tried in order, returning after the first one that matches: network
		// audio when the engine is inet_engine and the language is supported for it, then the
		// chosen engine, then isLanguageAvailable2, then network audio as a last resort; if none
		// matches, nothing is played.
		SourceRequest request = new SourceRequest(SourceType.src_net, langCode);
		request.loadVoice(Prefs.getString("voice_" + langCode, ""), langCode, "inet_engine");

		if (request.engineName.equals("inet_engine") && TranslationUtils.isSupportedLangAlt(langCode)) {
			AudioActions.playAudioAsync(text, langCode);
			return;
		}

		if (TtsEngineManager.isLanguageAvailableFor(langCode, request.engineName)) {
			TtsEngineManager.speak(text, request, null);
			return;
		}

		if (TtsEngineManager.isLanguageAvailable2(langCode)) {
			TtsEngineManager.speak(text, request, null);
			return;
		}

		if (TranslationUtils.isSupportedLangAlt(langCode)) {
			AudioActions.playAudioAsync(text, langCode);
		}
	}


	class SpeakClickListener implements View.OnClickListener
	{
		final String langCode;


		public SpeakClickListener(String langCode) {
			this.langCode = langCode;
		}

		@Override
		public void onClick(View v)
		{
			// Speech is stopped before the double-click check, so even a rejected second tap
			// silences playback.
			TtsEngineManager.stopIfBusy();

			if (ViewHelper.isFastDoubleClick()) return;


			final int pos = indexOfLang(langCode);

			// An open edit row of this language is kept while recognition runs; for any other row
			// type, clearEditRows runs first.
			if (!rows.getRow(pos).getString("type").equals("row_edit")) fragment.clearEditRows(pos);

			fg_multi.voiceLang = langCode;

			// The prompt is the speak-now string, then a newline, then the language's name from
			// languageDb.
			String cap = LanguageUtils.getStringOrEmpty(R.string.gen__speak_now) + "\n" + LanguageUtils.languageDb.getMap(langCode).getString("name");

			SpeechLanguage.startRecognitionForLang(getActivity(), langCode, cap, 3);
		}
	}


	/**
	 * Toggles dict and normal like a short tap, then plays the arrow animation on the button with
	 * duration 500.
	 */
	class ExpandArrowClickListener implements View.OnClickListener
	{
		final String langCode;

		public ExpandArrowClickListener(String langCode) {
			this.langCode = langCode;
		}

		@Override
		public void onClick(View v) {
			toggleRowType(langCode);

			ViewHelper.startAnimation(v, R.anim.arrow_expand_on, 500, true);
		}
	}


	/**
	 * Delegates to the fragment, passing the tapped view along with the language code.
	 */
	class MenuClickListener implements View.OnClickListener
	{
		final String langCode;

		public MenuClickListener(String langCode) {
			this.langCode = langCode;
		}

		@Override
		public void onClick(View v) {
			fragment.showRowMenu(langCode, v);
		}
	}


	/**
	 * Marks the row so its edit field is refilled from to_txt on the next bind after the voice is
	 * chosen.
	 */
	class VoiceSelectClickListener implements View.OnClickListener
	{
		final String langCode;

		public VoiceSelectClickListener(String langCode) {
			this.langCode = langCode;
		}

		@Override
		public void onClick(View v) {
			// force redraw van de edit text

			int pos = indexOfLang(langCode);
			EventData map = rows.getRow(pos);
			map.put("edit_text_draw", true);


			fragment.chooseVoice(langCode);
		}
	}


	/**
	 * Opens the fragment's add-language screen from the options row.
	 */
	class AddMoreClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View view) {
			fragment.openAddLang();
		}
	}


	// -----------------------------------------------------------------------
	// ----------------------------------------------------------------------

	public void rebindRow(View view, int pos) {
		// Reapplies only the type-specific binding on an existing view; unlike bindRow it neither
		// re-registers the view in viewsByLang nor replaces the row's click and long-click
		// listeners. Dict rows get the normal binding as well as the dict binding.
		String type = rows.getRow(pos).getString("type");

		// --------------------------------------------------------------------------
		// =============================================

		bindRowMenu(view, pos);

		// --------------------------------------------------------------------------
		// =============================================

		if (type.equals("row_normal") || type.equals("row_dict")) bindNormalRow(view, pos);


		// --------------------------------------------------------------------------
		// =============================================

		if (type.equals("row_dict")) bindDictRow(view, pos);


		// --------------------------------------------------------------------------
		// =============================================

		if (type.equals("row_edit")) bindEditRow(view, pos, true);

		// --------------------------------------------------------------------------
		// =============================================

		if (type.equals("row_options")) bindOptionsRow(view, pos);
	}


	/**
	 * Binds a recycled holder: the row view is mapped to its language, listeners are replaced, the
	 * theme is applied, and then the type-specific helpers run in the same order as in rebindRow.
	 */
	public void bindRow(RowViewHolder holder, int pos)
	{
		// 1 row per taal : alles mbt de taal in rowView

		View rowView = holder.rowView;
		EventData values = rows.getRow(pos);

		String type = values.getString("type");
		String langCode = values.getString("to_xx");


		// de relatie view --->>> taal is 1 op 1
		viewsByLang.put(langCode, rowView);


		// New listeners are built on every bind, each capturing the row's current language code,
		// so a recycled view never acts for its previous language.
		rowView.setOnClickListener(new RowClickListener(langCode));
		rowView.setOnLongClickListener(new RowLongClickListener(langCode));


		ThemeManager.applyThemeToAll((ViewGroup) rowView);


		// --------------------------------------------------------------------------
		// =============================================

		bindRowMenu(rowView, pos);


		// --------------------------------------------------------------------------
		// =============================================

		if (type.equals("row_normal") || type.equals("row_dict")) bindNormalRow(rowView, pos);


		// --------------------------------------------------------------------------
		// =============================================

		if (type.equals("row_dict")) bindDictRow(rowView, pos);


		// --------------------------------------------------------------------------
		// =============================================

		if (type.equals("row_edit")) bindEditRow(rowView, pos, false);

		// --------------------------------------------------------------------------
		// =============================================

		if (type.equals("row_options")) bindOptionsRow(rowView, pos);
	}

	// ####
	// ######
	// ###############################################
	// ###############################################
	// ###############################################
	// ###############################################
	// ###############################################

	public void bindDictRow(View rowView, int pos)
	{

		// Builds the dictionary HTML from to_dict, in one variant for the current source language
		// (fromLang) and another for target languages, then shows it in the row's WebView.
		EventData values = rows.getRow(pos);

		EventData dict = values.getMap("to_dict");
		String langCode = values.getString("to_xx");


		String font_info = "";
		if (FontHelper.hasFont(langCode)) {
			font_info = FontHelper.getFontInfo(langCode);
		}


		String html = "";

		if (langCode.equals(fg_multi.fromLang)) {
			html = HtmlBuilder.build(dict, false, true, false);
		} else {
			html = HtmlBuilder.build(dict, true, false, true);
		}

		// font_info stays empty when FontHelper has no font for the language, so the wrapped HTML
		// then carries no font information.
		html = HtmlBuilder.wrap(html, font_info);


		// de weergave
		WebView web_vw = rowView.findViewById(R.id.web_vw);
		if (web_vw == null) return;
		// An alpha of 1 out of 255 keeps the WebView background almost fully transparent, so the
		// themed row shows through.
		web_vw.setBackgroundColor(Color.argb(1, 0, 0, 0));
		web_vw.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		WebSettings settings = web_vw.getSettings();
		// The default font size is set after loading; WebSettings changes also affect the page
		// already loaded.
		settings.setDefaultFontSize(10);


		// een korte tik wisselt het type van de rij
		// false => onclick / onlongclick blijven actief
		web_vw.setOnTouchListener(new TouchToggleListener(langCode));
	}

	// ####
	// ######
	// ###############################################
	// ###############################################
	// ###############################################
	// ###############################################
	// ###############################################

	public void bindEditRow(View rowView, final int pos, boolean hard)
	{
		// Editing state is global: pendingIndex, editLang and editContent on fg_multi end up
		// pointing at this row once the bind completes.
		EventData map = rows.getRow(pos);
		final String langCode = map.getString("to_xx");

		fg_multi.pendingIndex = pos;

		l_EditText editText = rowView.findViewById(R.id.edi_trans);

		// buttons
		LinearLayout lay_suggest = rowView.findViewById(R.id.lay_sugg);
		TextView tv_suggest = rowView.findViewById(R.id.txt_sugget);

		ImageButton btn_ok = rowView.findViewById(R.id.btn_ok);
		ImageButton btn_clear = rowView.findViewById(R.id.btn_clear);
		ImageButton btn_speak = rowView.findViewById(R.id.btn_speak);
		ImageButton img_voice = rowView.findViewById(R.id.img_voice_sel);


		// ---------------------------------------------------------

		if (lay_suggest == null) return;
		// Layouts without lay_sugg return before this point, so none of the listeners, field
		// filling, keyboard or speech checks below run for them.
		lay_suggest.setOnClickListener(new SuggestionClickListener(langCode));
		btn_ok.setOnClickListener(new ConfirmEditClickListener(langCode));
		btn_speak.setOnClickListener(new SpeakClickListener(langCode));

		btn_clear.setOnClickListener(new ClearClickListener(langCode));
		img_voice.setOnClickListener(new VoiceSelectClickListener(langCode));


		// content
		String to_txt = map.getString("to_txt");

		// The field is refilled only when editLang names another language or edit_text_draw is
		// set. Example: editLang "de", row "de", flag false keeps what the user typed; row "fr"
		// refills the field from to_txt.
		boolean edit_flag = map.isTrue("edit_text_draw");


		// alleen opnieuw vullen bij een andere taal of als het expliciet gevraagd is
		if (fg_multi.editLang.equals(langCode) && !edit_flag) {
			// do nothing
		} else {
			// The flag is cleared here, so each explicit request causes only one refill.
			if (edit_flag) map.put("edit_text_draw", false);

			// de text watcher tijdelijk negeren
			suppressWatcher = true;

			// setText fires the watcher callbacks synchronously, and suppressWatcher makes
			// afterTextChanged ignore this fill.
			editText.setText(to_txt);

			// Caps input at 5000 characters; the bold typeface comes from the language's font.
			ViewHelper.setMaxLength(editText, 5000);

			editText.setTypeface(FontHelper.getTypeface(langCode), Typeface.BOLD);

			// verplaats cursor naar het einde.
			editText.setSelection(editText.getText().length());

			editText.setOnClickListener(new FocusEditClickListener(langCode));

			editText.setOnKeyListener(new EditKeyListener(langCode));

			editText.setOnFocusChangeListener(new FocusChangeListener(langCode));

			editText.setOnLongClickListener(new SoftInputLongClickListener());


			// de watcher maar een keer koppelen
			editText.removeTextChangedListener(textWatcher);
			// Together with the removal above, this keeps exactly one registration of the shared
			// watcher on this field.
			editText.addTextChangedListener(textWatcher);

			// Typing from here on reaches afterTextChanged again.
			suppressWatcher = false;
		}


		// Focus and the keyboard are requested only when the fragment's showKeyboard flag and
		// focusPending are both set; the keyboard also stays hidden when AppState.noKeyboard is
		// set.
		if (fg_multi.showKeyboard & focusPending) {
			editText.requestFocus();
			if (!AppContext.AppState.noKeyboard) {
				ViewHelper.showKeyboardDelayed(editText, 100);
			}

			// Clearing focusPending stops later binds from stealing focus until
			// ConfirmEditClickListener sets it again.
			focusPending = false;

		}


		// -----------------------------------------------------

		tv_suggest.setTextColor(ThemeManager.hintColor);
		tv_suggest.setTypeface(FontHelper.getTypeface(langCode));

		// The suggestion text has its HTML stripped before it is shown; an empty to_sugg hides the
		// bubble and clears its text.
		String to_sugg = map.getString("to_sugg");

		if (!to_sugg.isEmpty()) {
			to_sugg = TranslationUtils.stripHtml(to_sugg);


			tv_suggest.setText(to_sugg);
			lay_suggest.setVisibility(View.VISIBLE);
			// The pop animation plays only while fg_multi.suggestionChanged is set;
			// SuggestionClickListener clears that flag.
			if (fg_multi.suggestionChanged) ViewHelper.playAnimation(lay_suggest, R.anim.bubble_pop_inv);


		} else {
			tv_suggest.setText("");
			lay_suggest.setVisibility(View.GONE);
		}

		// de toggle
		if (!fg_multi.suggNetShow) {
			// When suggNetShow is off, the bubble is hidden whatever to_sugg holds.
			lay_suggest.setVisibility(View.GONE);
		}


		// # check speech recog

		boolean stt_ready = SpeechLanguage.isServiceReady();


		// Recognition support is checked again on every bind and stored in the language record
		// under "stt".
		int stt = SpeechLanguage.checkSupport(langCode);
		EventData rec = LanguageUtils.languageDb.getMap(langCode);
		rec.put("stt", stt);


		// The microphone button is fully opaque only when the service is ready and stt equals 1;
		// every other case dims it to 0.6.
		if (stt_ready) {

			if (stt == 1) {
				btn_speak.setAlpha(1f);
			} else {
				// grey out
				btn_speak.setAlpha(0.6f);
			}
		} else {
			btn_speak.setAlpha(0.6f);
		}


		// Recording editLang and editContent last means the watcher sees the just-loaded text as
		// unchanged.
		fg_multi.editLang = langCode;
		fg_multi.editContent = to_txt;
	}


	/**
	 * Binds the options row, whose only control is the add-more button; other row types return at
	 * once.
	 */
	public void bindOptionsRow(View rowView, int pos) {

		EventData map = rows.getRow(pos);
		String type = map.getString("type");

		if (!type.equals("row_options")) return;

		// ===================================================

		ImageButton btn_add_more = rowView.findViewById(R.id.btn_add_more);
		btn_add_more.setOnClickListener(new AddMoreClickListener());

		ThemeManager.applyThemeToAll((ViewGroup) rowView);
	}


	class ClearClickListener implements View.OnClickListener {
		final String langCode;

		public ClearClickListener(String langCode) {
			this.langCode = langCode;
		}

		@Override
		public void onClick(View v) {
			// editContent is emptied before setText(""), so the watcher sees no change and
			// resetRows runs only once, below.
			fg_multi.editLang = langCode;
			// Clears the shared edit state and the field for this language, then resets the rows
			// through the fragment.
			fg_multi.editContent = "";

			TextView et = findEditText(langCode);
			if (et != null) et.setText("");

			// editLang was set to this row's language, so the reset is keyed to it.
			fragment.resetRows(fg_multi.editLang);
		}
	}


	/**
	 * Only afterTextChanged acts; the other two callbacks are required by TextWatcher and left
	 * empty.
	 */
	class RowTextWatcher implements TextWatcher
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}


		// ##
		// ######
		// ###############################################
		// ###############################################
		// ###############################################
		// ###############################################
		// ###############################################


		/**
		 * Hier wordt de tekst onderschept die de gebruiker intikt;
		 * bij een wijziging wordt vertaald of worden de vertalingen gewist.
		 */
		@Override
		public void afterTextChanged(Editable editable)
		{
			if (suppressWatcher) return;
			// Text is trimmed before comparing, so adding only trailing spaces does not start a
			// translation. Example: editContent "hallo" and field "hallo " compare equal and
			// nothing happens.
			String text = editable.toString().trim();

			if (fg_multi.editContent.equals(text)) return;
			fg_multi.editContent = text;

			// The language being edited becomes the translation source, and the trimmed text
			// becomes its source text.
			fg_multi.fromLang = fg_multi.editLang;
			fg_multi.fromText = text;


			if (text.isEmpty()) {
				// Deleting the whole field resets the rows for the edit language instead of
				// translating.
				fragment.resetRows(fg_multi.editLang);
			}


			// Any other change, for example "hallo" turning into "hallo w", is sent to
			// updateFromFields.
			if (!text.isEmpty()) {
				fragment.updateFromFields(fg_multi.editLang, text);
			}
		}
	}


	// ~~~~
	// ######
	// #######################

	class ConfirmEditClickListener implements View.OnClickListener {
		/**
		 * Commits an edit row: a changed text is saved and translated, then the row returns to
		 * normal.
		 */
		final String langCode;

		public ConfirmEditClickListener(String langCode) {
			this.langCode = langCode;
		}

		@Override
		public void onClick(View v) {
			if (ViewHelper.isFastDoubleClick()) return;

			int pos = indexOfLang(langCode);
			EditText editText = findEditText(langCode);

			EventData map = rows.getRow(pos);

			// Both sides are trimmed, so edits that only add surrounding spaces do not trigger a
			// translation.
			String old_text = map.getString("to_txt").trim();
			String new_text = ViewHelper.getTextSafe(editText).trim();
			// When the text changed, the row stores it as from_xx, from_text and to_txt, refreshes
			// to_listen, and sends it to updateFromFields.
			if (!new_text.equals(old_text)) {
				map.put("from_xx", langCode);
				map.put("from_text", new_text);
				map.put("to_txt", new_text);

				boolean listen = AudioActions.isAvailableFor(new_text, langCode);
				map.put("to_listen", listen);


				fragment.updateFromFields(langCode, new_text);
			}
			ViewHelper.hideKeyboard(getActivity(), editText);


			// Re-arms focusPending so the next edit-row bind may focus its field and show the
			// keyboard.
			focusPending = true;

			// terug naar row_normal
			map.put("type", "row_normal");

			// The type is written straight into the row map instead of going through
			// fragment.setRowType, and only this position is rebound.
			notifyItemChanged(pos);
		}
	}


	/**
	 * Starts true, is cleared by bindEditRow once it has requested focus, and is set again on
	 * confirm.
	 */
	public boolean focusPending = true;

	// ~~
	// ###################

	class FocusChangeListener implements View.OnFocusChangeListener {
		/**
		 * Attached to every edit field by bindEditRow; its callback does nothing.
		 */
		final String langCode;

		public FocusChangeListener(String langCode) {
			this.langCode = langCode;
		}

		@Override
		public void onFocusChange(View view, boolean hasFocus) {}
	}


	/**
	 * Handles the back key in the edit field; every key, back included, returns false and so keeps
	 * its normal handling.
	 */
	class EditKeyListener implements View.OnKeyListener {
		final String langCode;

		public EditKeyListener(String langCode) {
			this.langCode = langCode;
		}

		@Override
		public boolean onKey(View view, int keycode, KeyEvent keyevent) {
			// bij backpress de focus van de edit text halen

			if (keycode == KeyEvent.KEYCODE_BACK) {
				// Back only drops the field's focus here and does not change the row type.
				EditText editText = findEditText(langCode);
				if (editText != null) editText.clearFocus();
				return false;
			}

			// false zodus geen handler
			return false;
		}
	}


	/**
	 * On a long press in the edit field the window switches to adjust-resize; returning false
	 * leaves the normal long-press selection in place.
	 */
	class SoftInputLongClickListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View view) {
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			return false;
		}
	}


	/**
	 * A tap on the edit field shows the soft keyboard after 200 ms through postDelayed.
	 */
	class FocusEditClickListener implements View.OnClickListener {
		final String langCode;

		public FocusEditClickListener(String langCode) {
			this.langCode = langCode;
		}

		/**
		 * Flags 0 means a plain show request to the input method.
		 */
		private void showKeyboard(final EditText editText) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editText, 0);
		}

		@Override
		public void onClick(View v) {
			final EditText editText = findEditText(langCode);
			if (editText == null) return;

			editText.postDelayed(() -> showKeyboard(editText), 200);
		}
	}


	/**
	 * Puts the last suggestion into the edit field. The text comes from fg_multi.lastSuggestion
	 * rather than the row's to_sugg.
	 */
	class SuggestionClickListener implements View.OnClickListener {
		final String langCode;

		public SuggestionClickListener(String langCode) {
			this.langCode = langCode;
		}

		@Override
		public void onClick(View view) {
			// The suggestion is consumed: the shared value is emptied and suggestionChanged
			// cleared, so the bubble no longer animates.
			String to_target = TranslationUtils.stripHtml(fg_multi.lastSuggestion);

			fg_multi.lastSuggestion = "";

			fg_multi.suggestionChanged = false;

			// hide items
			findSuggestionLayout(langCode).setVisibility(View.GONE);


			// de suggestie in de edit text zetten
			EditText editText = findEditText(langCode);
			// suppressWatcher is not raised here, so the watcher handles this text like typed
			// input and starts a translation when it differs from editContent.
			editText.setText(to_target);

			// verplaats cursor naar het einde.
			editText.setSelection(editText.getText().length());
		}
	}


	/**
	 * On API 23 and above, adds a ripple in the theme's surface color as the view's foreground; it
	 * has no content or mask drawable.
	 */
	public void addRipple(View view)
	{
		// View.setForeground is only available on every view from API level 23 (M), hence the
		// version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ColorStateList colorStateList = ColorUtils.toStateList(ThemeManager.surfaceColor);
			view.setForeground(new RippleDrawable(colorStateList, null, null));
		}
	}


	/**
	 * Fills the translation and phonetic texts and, for normal rows only, chooses the tool bar
	 * orientation from the measured height.
	 */
	public void bindNormalRow(View rowView, int pos)
	{
		EventData values = rows.getRow(pos);

		String langCode = values.getString("to_xx");
		String type = values.getString("type");


		TextView txt_trans = rowView.findViewById(R.id.txt_trans);
		TextView txt_phonet = rowView.findViewById(R.id.txt_phonet);
		ImageView img_from = rowView.findViewById(R.id.img_from);

		// Returns when the layout lacks txt_trans, so no text, marker or orientation work happens.
		if (txt_trans == null) return;


		String to_txt = values.getString("to_txt");
		txt_trans.setTypeface(FontHelper.getTypeface(langCode), Typeface.BOLD);
		txt_trans.setText(to_txt);


		// animatie maar een keer afspelen
		if (values.isTrue("anim_transl")) {
			// Clearing anim_transl before starting the animation makes it play only on the first
			// bind after a new translation.
			values.put("anim_transl", false);
			ViewHelper.startAnimation(txt_trans, R.anim.come_from_far, 100, false);
		}


		// Phonetics use the font registered under "phonetic", whatever the row's language is.
		txt_phonet.setTypeface(FontHelper.getTypeface("phonetic"));

		String fon = values.getString("to_pho");
		txt_phonet.setText(fon);


		// =================== bron taal markeren


		if (fg_multi.fromLang.equals(langCode) && !values.getString("to_txt").isEmpty()) {
			// The source marker shows only on the row of fromLang, and only while that row has
			// text.
			img_from.setVisibility(View.VISIBLE);
		} else {
			img_from.setVisibility(View.GONE);
		}


		// _________ phonet

		if (values.get("to_pho") == null || values.getString("to_pho").isEmpty() || !fg_multi.phonetShow) {
			// Phonetics are hidden when to_pho is missing or empty, or when phonetShow is off.
			txt_phonet.setVisibility(View.GONE);
		} else {
			txt_phonet.setVisibility(View.VISIBLE);
		}


		// _________ een of meer lijnen voor normal
		// 120 of 240 als limiet van lay

		int max_h_dp = 120;
		// Height limit in dp: 120 on phones, 240 on tablets.
		if (AppContext.AppState.isTablet) {
			max_h_dp = 240;
		}


		// Dict rows skip this step, so their tool bar keeps whatever orientation it already has.
		if (type.equals("row_normal")) {
			LinearLayout tools_lay = rowView.findViewById(R.id.tools_lay);
			if (tools_lay == null) return;

			// The list's current width is the exact width used for measuring below.
			int max_w = fragment.listView.getWidth();

			// altijd eerst horizontaal meten
			tools_lay.setOrientation(LinearLayout.HORIZONTAL);

			// The row is measured with horizontal tools, an exact width and an unbounded height,
			// so the result does not depend on the orientation left by a previous bind of a
			// recycled view.
			rowView.measure(View.MeasureSpec.makeMeasureSpec(max_w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			int h_px = rowView.getMeasuredHeight();


			// Example: a measured 150 with inverseDensity 1.0 gives 150, which is above 120, so a phone
			// switches to vertical; a tablet (limit 240) stays horizontal.
			int h_dp = (int) (h_px * ViewHelper.inverseDensity);
			if (h_dp > max_h_dp) {
				tools_lay.setOrientation(LinearLayout.VERTICAL);
			} else {
				tools_lay.setOrientation(LinearLayout.HORIZONTAL);
			}
		}
	}


	/**
	 * Binds the header shared by the normal, edit and dict rows: flag, name, speech, menu,
	 * microphone and expand buttons.
	 */
	public void bindRowMenu(View rowView, int pos)
	{
		EventData values = rows.getRow(pos);


		// Options rows return here.
		if (values.getString("type").equals("row_options")) return;


		// --- ui ids
		ImageView img_flag = rowView.findViewById(R.id.img_flag);
		ImageButton btn_menu = rowView.findViewById(R.id.img_menu);
		ImageButton btn_micro = rowView.findViewById(R.id.img_micro);
		ImageButton btn_expand = rowView.findViewById(R.id.img_expand);
		ImageButton btn_speech = rowView.findViewById(R.id.img_speech);
		TextView txt_lang = rowView.findViewById(R.id.txt_lang);


		// --- ui set
		String langCode = values.getString("to_xx");


		// The flag drawable is looked up by name as "flag_" followed by the row's flag value.
		img_flag.setImageDrawable(DrawableUtils.getDrawableByName("flag_" + values.getString("flag")));


		txt_lang.setText(values.getString("name"));


		// The speaker is fully opaque when to_listen is set and dimmed to 0.6 otherwise; it stays
		// clickable either way.
		if (values.isTrue("to_listen")) {
			btn_speech.setAlpha(1f);
		} else {
			btn_speech.setAlpha(0.6f);
		}


		// The dictionary button shows only while the dictionary setting (dict_show__v2) is on.
		if (values.isTrue("to_expand") && fg_multi.dictShow) {
			btn_expand.setVisibility(View.VISIBLE);

		} else {
			btn_expand.setVisibility(View.GONE);
		}

		// ----------
		btn_speech.setOnClickListener(new ListenClickListener(langCode));
		// Each header button gets a listener bound to this row's language code, so it looks the
		// position up again when tapped.
		btn_menu.setOnClickListener(new MenuClickListener(langCode));
		btn_micro.setOnClickListener(new SpeakClickListener(langCode));
		btn_expand.setOnClickListener(new ExpandArrowClickListener(langCode));


		btn_speech.setOnClickListener(new ListenClickListener(langCode));


		// add ripple for click
		addRipple(rowView);
	}
}
