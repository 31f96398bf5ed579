/*
 * Holds a table of encoded strings keyed by integer constants and turns them into plain text on
 * demand. getSettings creates the shared EventData and puts two entries, and populateSettings adds
 * the rest, so getText for those other keys needs populateSettings to have run first. getText
 * decrypts each entry with a key from AppContext unless it carries a five-asterisk marker, which
 * is stripped and the rest returned as is. getDeviceInfo and getLabel are built on getText.
 */
package app.util;

import android.os.Build;
import android.webkit.WebSettings;

import s4.AppContext;
import s4.Constants;
import t4.EventData;

public abstract class Config {

  /**
   * Filled during class initialization, so the two Keys entries exist before any method of this
   * class runs.
   */
  static EventData settings = getSettings();

  /**
   * Each call puts the same two entries again and returns the shared instance.
   */
  public static EventData getSettings() {
    if (settings == null) {
      settings = new EventData();
    }
    settings.putAll(Constants.Keys.label, "XKqpcDqe+Z1mYA6GuBxjLQ==", Constants.Keys.second,
        "/F8YA8Xn2ubZHr/M0gsEvQ3M4Os835hOOzeKbcKwoMHz1VamzI/TBPIKR2LcPYHPHM+aBOIU6hfNZBxEbdB/EkE0FumoSOr2KShQtdh/3Yczt4CZUhn8MA/wnJqAEUzgnFs+vJ3/Oe79OIGXK479kRZS3gLsLncoea5LVQl50UJb1pDKKXu00sWtow62n0be");
    return settings;
  }

  /**
   * Arguments alternate a key constant and its encoded value; call this before getText reads any
   * Device, Texts, ExtraTexts or MoreTexts key.
   */
  public static void populateSettings() {
    settings.putAll(Constants.Device.first,
        "3fRpV+uIrWLlG7WYlJaEVTZVB/ZwuLU+z+Ey7k5agH+l8q09d8cJAsPvQu0uKPbRkcFsJm7BzLeeBJDnF2k/dkab4QmBjfKEwPjmn8Cy9qYQKYgcEWBCrdc/IjngRL1YmY8FgcZY1UxT+VMIR0ecK/P0/8Oj94R47OHT5dW1AYSq7xrqqs3xKIAGhkn1Gp1InMUB3CuZZ7MMwcAqXj054kqNTkMC19bzgdRWmHTPQUc=",
        Constants.Device.third,
        "3fRpV+uIrWLlG7WYlJaEVTZVB/ZwuLU+z+Ey7k5agH9JUfTjtecLuBOpbNttItT4HoREnm7xH1ImY9paqf3Q15TMbRzIWWMmpN4tm+1Bh0vROtMIJICcguLFWH0doV4jgdU3dPj1B3pkRd4ctolNIMCF/amMcHffWGzXXshx1DY=",
        Constants.Device.infoTemplate,
        "BVE2td3KtwM2+O62wKDp3cjeCyhYyPABCL+PgUs03ilv/Dn/vY/i7mWnUkQgT9FTz8931ZLpjIwB483GZemsG9qT/k3YlUuRhLeA+oN5MH8=",
        Constants.Texts.third, "3fRpV+uIrWLlG7WYlJaEVRhozcmC4l9F/FRKHLWdED4=", Constants.Texts.first,
        "3fRpV+uIrWLlG7WYlJaEVXnP1j9+yUl+vlIZWyXf3Fv1iVJX1t3qPkmTAPkYgALS3ueW1c8FjCoKdq/fakwKddTh7oAZ2+32+0RN0Tmp2TW2Sl153W5fOIfQpVMSL1SlacMZO93fiDCPGfZYi+AJejsLWwrp+2NC+by/iYsZej1gKWF0Nf/55P6ueavACenKnf7P6XzGH/rgkrCeJA3iPEd7JHj3fD0LmSQ+0Bk7K4Xak/5N2JVLkYS3gPqDeTB/",
        Constants.Texts.fifth,
        "OZpIBXL07PQPd2LdfjCF4ov+IOe9oD9K3jOwx1ik+vmglawi8+SbzLzNq1NwtcOrMXOEkEkwfIf3INiZeDVAVA==",
        Constants.Texts.fourth,
        "q36OLMh0KXVsPbJMF8K0WePgp1Bx/d1banwBG55T28bJPBprqkhPdt2jDlzuBisj9XN6CxwywtwO84VdiUBSCt2Ga3EFjk0NkryIaIE3QWU=",
        Constants.Texts.sixth, "A/4plgxYOpHfL7BRg/Wk3Q==", Constants.Texts.seventh, "AfEXqpgCyeNeQXay0yot0Q==", Constants.Texts.eighth,
        "BLQUwxm0x+fYZd51R0vR8g==", Constants.Texts.ninth, "l5iCXmfIs+h8C1SYz8bRDg==", Constants.Texts.tenth,
        "94DC7wkak0Fdx6NO0tW8eQ==", Constants.Texts.eleventh, "168wI/2BRJVkz7zVCBVoyg==", Constants.Texts.twelfth,
        "/ccSdod3Su1+B2fRidL21Q==", Constants.Texts.thirteenth, "YHZWLiY/7bF9/frXMuyvJBB366ZUu8gYn4qehhPBigg=", Constants.Texts.fourteenth,
        "f7FsDo7yesLx2cmqo5ixf7ZtkxRZNiNWH0tbmH4ks1Q=", Constants.Texts.second,
        "3fRpV+uIrWLlG7WYlJaEVQCTD3J4pvLcSHguezeE8QJxu2M6rgS2rIiwK2NgtzPiVdpe3bl3HV6PHGO7dS8QCkw+PdDekFozp9uz2zuoTVs=",
        Constants.ExtraTexts.first,
        "3fRpV+uIrWLlG7WYlJaEVafq1vhZGneVAp4WKCSb5CUhzDEAijO5MgxAXTT3m9j8iMdQoG7DxxdmXdtuDxZ4ttleK2sM1l/IWhVcI58zqi0JIGRQBqNs1MCvGeLXc7yFDCfn10ZzI3B+SQSn+o5jpQ==",
        Constants.MoreTexts.first,
        "3fRpV+uIrWLlG7WYlJaEVTZVB/ZwuLU+z+Ey7k5agH+l8q09d8cJAsPvQu0uKPbREvem0OCqGHsKrrYwS0HbY19HRnvIoU5QXhIJNRreLBVmiUaN+wtz4kFRyQ6G6MSoih8TacujyV1x8jE8jH4tCfraUvFAvxkUxQIWsEQL57tP4Yv6+XL4OVXgx4C/lchF4z9IzdjSyoEB264tBvRME0RhuI6zyQHIPOI/YV7hK1U=",
        Constants.MoreTexts.second, "3fRpV+uIrWLlG7WYlJaEVeqBfM/Egdrw9qxKlRBfq7MDuE/6HhgajnXUWabMvvFr", Constants.MoreTexts.fifth,
        "LrT+KFL1RgWYsPzgJyAp+Q==", Constants.MoreTexts.third,
        "3fRpV+uIrWLlG7WYlJaEVTZVB/ZwuLU+z+Ey7k5agH8E9Hf08kFaVXDII3p/DmPBRV0+OvsNbSPwQLmCdAfoVhmQ4V1Q1oEO6U71r1/JScBwIDWTujHkyJVY95vTkdlgBv2HNI6rfouZknOWuNg5zQ==",
        Constants.MoreTexts.fourth,
        "3fRpV+uIrWLlG7WYlJaEVTZVB/ZwuLU+z+Ey7k5agH8E9Hf08kFaVXDII3p/DmPBRV0+OvsNbSPwQLmCdAfoVhmQ4V1Q1oEO6U71r1/JScBwIDWTujHkyJVY95vTkdlgOk+xH2JR+qY2KReKD2QijOBApme2jIJqnWcMckPBCak=");
  }

  /**
   * replace removes every "*****" in the text, not just the leading one; other values go to
   * Crypto.decrypt, which gives "" when decryption fails.
   */
  public static String getText(int index) {

    String text = settings.getString(index);

    if (text.startsWith("*****")) {
      String string3 = text.replace("*****", "");
      return string3;
    }
    return Crypto.decrypt(text, AppContext.keys.secondary,"");
  }

  /**
   * The platform's default WebView user agent for this device.
   */
  public static String getUserAgent() {
    return WebSettings.getDefaultUserAgent(AppContext.context);
  }

  /**
   * Fills the decoded template's "x1x" with the Android release and "x2x" with the device model;
   * with release 12 and model ABC-1, "OS x1x on x2x" becomes "OS 12 on ABC-1".
   */
  public static String getDeviceInfo() {
    String osVersion = Build.VERSION.RELEASE;
    String deviceModel = Build.MODEL;
    String deviceInfo = getText(Constants.Device.infoTemplate);
    deviceInfo = deviceInfo.replace("x1x", osVersion);
    deviceInfo = deviceInfo.replace("x2x", deviceModel);
    return deviceInfo;
  }

  public static String getLabel() {
    return getText(Constants.Keys.label);
  }

}
