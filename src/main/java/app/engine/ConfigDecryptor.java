package app.engine;

import android.util.Base64;

/**
 * Turns a config stored encoded (Base64) back into its plain "**" form.
 */
public class ConfigDecryptor {
    /**
     * Returns null when the text does not decode to a "**" config.
     */
    public static String decryptConfig(String text) {
        try {
            String plain = new String(Base64.decode(text, Base64.DEFAULT));
            return plain.contains("**") ? plain : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
