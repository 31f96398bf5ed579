/*
 * Copies plain text to the system clipboard and reads it back, using the application context held
 * in AppContext.
 */
package app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spanned;

import s4.AppContext;

public abstract class Clipboard {

  public static void copy(String text) {
    ClipboardManager manager = ((ClipboardManager) AppContext.context.getSystemService(Context.CLIPBOARD_SERVICE));
    manager.setPrimaryClip(ClipData.newPlainText("text", text));
  }

  /**
   * Only the first clip item is read; the result is "" when there is no clip or the coerced text
   * is neither Spanned nor String.
   */
  public static String paste(){
    String result = "";
    ClipboardManager manager = (ClipboardManager) AppContext.context.getSystemService(Context.CLIPBOARD_SERVICE);
    if (manager.hasPrimaryClip() && manager.getPrimaryClip().getItemCount() > 0) {
      CharSequence text = manager.getPrimaryClip().getItemAt(0).coerceToText(AppContext.context);
      if(text instanceof Spanned  ) {
        result= text.toString();
      }
      if(  text instanceof String) {
        result= text.toString();
      }
    }
    return result;
  }
}
