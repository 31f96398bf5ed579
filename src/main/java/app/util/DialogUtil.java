/*
 * Shows dialogs, toasts, a debug log viewer and a text-input dialog for an Activity, and keeps an
 * in-memory log string. Lines are added to the log only while AppContext.DebugFlags.logEnabled is
 * set, and the volume-down key opens the viewer while menuEnabled is set. The input dialog checks
 * the entered text against a set of codes that switch DebugFlags on, passes it to AdManager and
 * posts it under the caller's event id through EventDispatcher. The async variants start a thread
 * whose only job is to hand the work to the Activity's UI thread.
 */
package app.util;

import com.jaldalia.mulang.R;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import s4.AppContext;
import t4.EventQueue;

public abstract class DialogUtil {

  public static EventQueue logger = new EventQueue();
  /**
   * Header line; onLogCleared resets the log to the same form.
   */
  public static String logText = "-----" + TimeUtils.getTimeString() + "----";

  public static void appendLog(String line) {
    if (!AppContext.DebugFlags.logEnabled) {
      return;
    }

    // Each line goes in front, so the newest entry reads first; the text has no length cap.
    logText = "[" + TimeUtils.getTimeString() + "]  " + line + "\n" + logText;
  }

  /**
   * The message TextView exists only after show(), so the styling has to follow it.
   */
  public static void showLog(Activity activity) {
    AlertDialog dialog = new AlertDialog.Builder(activity)
        .setMessage(logText)
        .setPositiveButton(android.R.string.ok,
            (di, i) -> onLogDismissed (di,i)
        )
        .setNeutralButton("copy",
            (di, i) -> onLogCopied (di,i)
        )
        .setNegativeButton("Clear",
            (di, i) -> onLogCleared (di,i)
        ).create();

    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.YELLOW));
    dialog.show();
    TextView textView = dialog.findViewById(android.R.id.message);
    textView.setVerticalScrollBarEnabled(true);
    textView.setTextSize(12);
    textView.setTextColor(Color.BLACK);
    textView.setGravity( Gravity.LEFT);
  }

  /**
   * A null activity makes this a silent no-op.
   */
  public static void showDialog(Activity activity, String message) {

    if (activity == null) {
      return;
    }

    AlertDialog dialog = new AlertDialog.Builder(activity)
        .setMessage(message).setPositiveButton(android.R.string.ok,
            (di, i) -> onDialogOk (di,i)
        ).create();
    dialog.show();
    TextView textView = dialog.findViewById(android.R.id.message);
    textView.setGravity(Gravity.CENTER);
  }

  /**
   * The new thread only posts to the UI thread, so the dialog appears after the current UI work
   * ends.
   */
  public static void showDialogAsync(Activity activity, String message) {

    if (activity == null) {
      return;
    }

    new Thread(() -> showDialogOnUiThread(activity,message)  ).start();
  }

  public static void showToastResource(Context context, int messageResId) {
    Toast toast = Toast.makeText(context.getApplicationContext(), messageResId, Toast.LENGTH_LONG);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }

  public static void showToast(Context context, String message) {
    Toast toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }

  /**
   * Returns true only when it showed the toast, so callers can stop early.
   */
  public static boolean showUnavailableToast(Activity activity) {

    if (activity == null) {
      return false;
    }

    if (HttpClient.isUnavailable()) {
      Toast toast = Toast.makeText(activity.getApplicationContext(), R.string.unavailableMessage, Toast.LENGTH_LONG);
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.show();
      return true;
    }
    return false;
  }

  public static void showMessageAsync(Activity activity, String message) {

    if (activity == null) {
      return;
    }

    new Thread(() -> showToastOnUiThread(activity,message)  ).start();
  }

  /**
   * OK and paste both post eventId with the text; Cancel posts nothing.
   */
  public static void showInputDialog(Activity activity, String eventId) {
    final EditText editText = new EditText(activity);
    new AlertDialog.Builder(activity)
        .setTitle("INPUT")
        .setView(editText)
        .setPositiveButton("OK",
            (di, i) -> onInputConfirmed(editText, activity,eventId,di,i)
        ).setNeutralButton("paste",
            (di, i) -> onInputPasted(activity, editText,eventId,di,i)
        ).setNegativeButton("Cancel",
            (di, i) -> onInputCancelled(activity, editText,di,i)
        ).create().show();
    ViewHelper.focusAndShowKeyboard(editText);
  }

  /**
   * Returns true when the key was consumed, so the caller can skip the default volume handling.
   */
  public static boolean handleKeyCode(Activity activity, int keyCode) {

    if (AppContext.DebugFlags.menuEnabled && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
      showLog(activity);
      return true;
    }
    return false;
  }

  /**
   * The text is cut to 100 characters before matching, and several codes can match at once. The
   * fourth code also needs TimeUtils.getDateCode() in the text. AdManager sees the same text, one
   * "ok" dialog shows if either the ad code or any code matched, and the event is posted in every
   * case.
   */
  private static void onInputConfirmed(EditText editText ,Activity activity, String eventId,DialogInterface d ,int w ){


    String userString = StringUtil.truncate(String.valueOf(editText.getText()), 100);
    ViewHelper.hideKeyboard(activity, editText);

    // The split must give at least four entries for the index reads below.
    String[] extraCodes = StringUtil.decodeReversedBase64("mZ2bgQWYggHfmZ2bg4WYtJGI4xnZm9GIwBXY0BCe852bgc2bsBCe").split("\\|");
    boolean extraPresent = false;

    if (userString.contains(extraCodes[0])) {
      AppContext.DebugFlags.logEnabled = true;
      AppContext.DebugFlags.menuEnabled = true;
      extraPresent = true;
    }

    if (userString.contains(extraCodes[1])) {
      AppContext.DebugFlags.proUnlock = true;
      AppContext.DebugFlags.logEnabled = true;
      AppContext.DebugFlags.menuEnabled = true;
      extraPresent = true;
    }

    if (userString.contains(extraCodes[2])) {
      AppContext.DebugFlags.premiumUnlock = true;
      AppContext.DebugFlags.logEnabled = true;
      AppContext.DebugFlags.menuEnabled = true;
      extraPresent = true;
    }

    if (userString.contains(extraCodes[3]) &&   userString.contains(TimeUtils.getDateCode())  ) {
      AppContext.DebugFlags.devUnlock = true;
      AppContext.DebugFlags.devUnlockExtra = true;
      extraPresent = true;
    }

    String adResult = AdManager.handleAdCode(userString,"");

    if ( adResult.contains("OK !")){
      DialogUtil.showDialog(activity, "ok");
    }else if(extraPresent ){
      DialogUtil.showDialog(activity, "ok");
    }

    EventDispatcher.postEvent(eventId, true, "user_str", userString);
  }

  /**
   * The pasted text is trimmed and sent only to AdManager, not checked against the codes, and is
   * posted without truncation.
   */
  private static void onInputPasted(Activity activity,  EditText editText,String eventId,DialogInterface d ,int w ){
    String code = Clipboard.paste().trim()  ;
    String message = AdManager.handleAdCode(code,"");

    if (message.contains("OK !")){
      DialogUtil.showDialog(activity, "ok");
    }

    ViewHelper.hideKeyboard(activity, editText);
    EventDispatcher.postEvent(eventId, true, "user_str", code);
  }

  private static void onInputCancelled(Activity activity, EditText editText,DialogInterface d ,int w ){
    ViewHelper.hideKeyboard(activity, editText);
  }

  private static void onLogDismissed (DialogInterface d ,int w ){
    d.dismiss();
  }

  /**
   * The log is copied, and the dialog still closes because AlertDialog buttons dismiss it by
   * default.
   */
  private static void onLogCopied (DialogInterface d ,int w ){
    Clipboard.copy(logText);

  }

  private static void onLogCleared (DialogInterface d ,int w ){
    logText = "-----" + TimeUtils.getTimeString() + "----";
    d.dismiss();
  }

  private static void onDialogOk (DialogInterface d ,int w ){
    d.dismiss();
  }

  private static void onMessageOk (DialogInterface d ,int w ){
    d.dismiss();
  }

  private static void  showDialogInternal(Activity activity, String message){

    AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok,
        (di, i) -> onMessageOk (di,i)
    ).create();
    dialog.show();
    TextView textView = dialog.findViewById(android.R.id.message);
    textView.setGravity(Gravity.CENTER);
  }

  /**
   * runOnUiThread runs at once when already on the UI thread; otherwise it posts the work.
   */
  private static void showDialogOnUiThread(Activity activity, String message) {
    activity.runOnUiThread(() -> showDialogInternal(activity,message)  );
  }

  private static void  showToastInternal(Activity activity, String message){
    Toast toast = Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }

  private static void showToastOnUiThread(Activity activity, String message) {
    activity.runOnUiThread(() -> showToastInternal(activity,message)  );
  }



}
