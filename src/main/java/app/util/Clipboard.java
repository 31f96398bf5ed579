package app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.text.Spanned;

import s4.AppContext;

public abstract class Clipboard {

  public static void copy(String text) {
    ClipboardManager manager = ((ClipboardManager) AppContext.context.getSystemService("clipboard"));
    manager.setPrimaryClip(ClipData.newPlainText("text", text));
  }

  public static String paste(){
    String result = "";
    ClipboardManager manager = (ClipboardManager) AppContext.context.getSystemService("clipboard");
    if (manager.hasPrimaryClip() && manager.getPrimaryClip().getItemCount() > 0) {
      CharSequence as = manager.getPrimaryClip().getItemAt(0).coerceToText(AppContext.context);
      if(as instanceof Spanned  ) {
        result= as.toString();
      }
      if(  as instanceof String) {
        result= as.toString();
      }
    }
    return result;
  }
}
