/*
 * Decrypts Base64-encoded AES text with a string key and checks expiry stamps stored that way.
 * decrypt returns "" on any failure, so callers see failure only as an empty result, and isExpired
 * depends on that.
 */
package app.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import s4.AppContext;

public abstract class Crypto {

	/**
	 * The key bytes come from the default charset, and the plain "AES" transformation uses the
	 * provider's default mode and padding; the plaintext is read as UTF-8.
	 */
	public static String decrypt(String msg, String keyString, String input  ) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(keyString.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES");
			byte[] base64Dec = StringUtil.base64DecodeBytes(msg);
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			byte[] decryptedBytes = cipher.doFinal(base64Dec);
			String decryptedText = new String(decryptedBytes, "UTF-8");
			return decryptedText;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}


	/**
	 * The decrypted number is multiplied by 60,000, treating it as minutes, and compared with
	 * TimeUtils.now(); the result is true only when the stamp lies in the past by less than four
	 * days (345,600,000). A future stamp, or one older than that, gives false, and so does a
	 * result of zero, since the epoch is far more than four days back.
	 */
	public static boolean isExpired (String string  ) {
		boolean expired = false;
		try {
			String expiredString = string.replace("ad-","");
			String ret = Crypto.decrypt(expiredString, AppContext.keys.primary,""  );
			Long expStamp = NumberUtil.parseLongOrZero(ret)  *1000 *60;
			Long now  = TimeUtils.now()  ;
			Long expiredTimeDiff = now -  expStamp;
			if ( expiredTimeDiff > 0 &&  expiredTimeDiff <  86400000  * 4  ) {
				expired = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return expired;
	}


}
