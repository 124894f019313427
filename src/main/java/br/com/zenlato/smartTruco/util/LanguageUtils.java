package br.com.zenlato.smartTruco.util;

import java.util.Locale;

public class LanguageUtils {
    
    public static final String LANGUAGE_RUSSIAN = "russian";
    
    /**
     * check if language is russian
     * 
     * @return boolean true if language is russian, false if language is other.
     */
    public static boolean isLanguageRussian() {
        // The language name is taken in US English so the comparison with "russian" works under
        // any locale.
        String language = Locale.getDefault().getDisplayLanguage(Locale.US);
        return language.equalsIgnoreCase(LANGUAGE_RUSSIAN);
    }
}
