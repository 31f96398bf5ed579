/*
 * Runs a polling loop that translates rows of fg_multi.rowList and hands results to the owning
 * fg_multi fragment. Each pass moves one row forward, wrapping to the start, and skips rows whose
 * command isn't "new task" or whose languages match. A translated row has its command cleared, and
 * the result goes to another row chosen by language.
 */
package app.translate.task;

import com.jaldalia.mulang.R;
import com.jaldalia.mulang.frag.fg_multi.fg_multi;

import s4.ResultKeys;

import t4.EventData;
import t4.EventQueue;

import app.util.LanguageUtils;
import app.util.DialogUtil;
import app.util.HttpClient;
import app.util.TableUtils;
import app.util.ThreadUtil;
import app.util.TranslationUtils;

import worker.BackgroundTask;

/**
 * Background loop that walks fg_multi.rowList one row at a time, translating rows marked "new task"
 * and writing each result into a row picked by language.
 */
public class TranslateTask extends BackgroundTask {

    public fg_multi fragment;
    public EventQueue rows;

    public int index = 0;
    public int failCount = 0;
    public boolean retryPending = false;

    @Override
    public void run() {
        fragment = ((fg_multi) super.owner);
        rows = fg_multi.rowList;
        // Starts at -1 so that the first increment selects row 0.
        index = -1;

        while (true) {
            // retryPending is set when the previous row was skipped, so the next row is checked
            // without the 800 ms wait.
            if (!retryPending) ThreadUtil.sleep(800);
            retryPending = false;
            if (isCancelled()) return;

            final int size = rows.size();
            if (size == 1) continue;
            TranslationUtils.initEngines();

            index += 1;
            // With three rows, index 2 becomes 3, resets to -1, and the next pass waits before
            // reading row 0 again.
            if (index > size - 1) {
                index = -1;
                continue;
            }
            EventData row = rows.getRow(index);

            final String command = row.getString("command");
            final String from_text = row.getString("from_text");
            final String from_xx = row.getString("from_xx");
            final String to_xx = row.getString("to_xx");
            final String typ = row.getString("type");

            if (!command.equals("new task")) retryPending = true;
            if (from_xx.equals(to_xx) && size >= 2) retryPending = true;

            if (retryPending) continue;

            EventData result = TranslationUtils.translateWithFallback(from_text, from_xx, to_xx);

            // translateWithFallback may block, so the owner and stop state are checked again
            // afterwards.
            if (fragment == null) return;
            if (isStopped()) return;

            // An emptied command means the row was handled or withdrawn during translation, so
            // this result is dropped.
            if (row.getString("command").isEmpty()) continue;
            if (result.getString(ResultKeys.transl).isEmpty()) {
                // Report the problem only after several failed attempts, then back off
                if (failCount++ < 4) continue;

                String message = LanguageUtils.getStringOrEmpty(R.string.gen__no_server);
                if (HttpClient.isOffline()) message = LanguageUtils.getStringOrEmpty(R.string.gen__no_internet);
                DialogUtil.showMessageAsync(context, message);

                failCount = 0;
                pause(6000, 500);

                continue;
            }

            // Skip results whose row text changed in the meantime
            final EventData currentRow = rows.getRow(index);
            if (currentRow.getString("from_text").equals(from_text) && result.getString(ResultKeys.req_text)
                    .equals(from_text)) {
                // Clearing the command keeps this row from being translated again on a later
                // sweep.
                row.put("command", "");

                if (typ.equals("row_normal")) {
                    // A "row_normal" result goes to the row whose to_xx is the target language,
                    // while "row_edit" below uses the source language; -1 means no such row and
                    // the result is dropped.
                    final int targetIndex = TableUtils.indexOfRow(rows, "to_xx", to_xx);
                    if (targetIndex != -1) fragment.applyTranslation(targetIndex, result);
                }
                if (typ.equals("row_edit")) {
                    final int targetIndex = TableUtils.indexOfRow(rows, "to_xx", from_xx);
                    if (targetIndex != -1) fragment.applyTranslation(targetIndex, result);
                }
            }
        }
    }
}
