/*
 * Offers three separate string passes: normalize and restore prepare outgoing text, and sanitize
 * masks incoming text word by word. All three return null for null input. Only sanitize reads the
 * app config, and without a loaded config it returns the text unchanged.
 */
package br.com.zenlato.smartTruco.util;

import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import br.com.zenlato.smartTruco.MainApplication;
import br.com.zenlato.smartTruco.model.AppConfig;

/**
 * Cleans chat texts: the text to send is normalized, and the bad words of the app's
 * configuration (AppConfig.getBadWords) are masked in the texts received.
 */
public class TextSanitizer {

    // One Unicode form, control characters removed, runs of blanks made one space
    public static String normalize(String text) {
        if (text == null) {
            return null;
        }
        String normalized = Normalizer.normalize(text, Normalizer.Form.NFC);
        // Tabs, carriage returns and every other control character except newline are removed
        // here. For example, "a  b\tc" becomes "a  bc" at this step and "a bc" after the next one.
        normalized = normalized.replaceAll("[\\p{Cntrl}&&[^\\n]]", "");
        // Newlines survive and are not merged; trim removes blanks at both ends.
        return normalized.replaceAll("[ \\t\\x0B\\f\\r]+", " ").trim();
    }

    // Turns the XML entities typed or pasted into the text back into characters, so that the
    // text is escaped once, when it is sent
    public static String restore(String text) {
        if (text == null) {
            return null;
        }
        // &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<"; each entity is undone
        // only once.
        return text.replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&apos;", "'")
                .replace("&amp;", "&");
    }

    // Masks each bad word with asterisks, whatever its case
    public static String sanitize(String text) {
        if (text == null) {
            return null;
        }
        String[] badWords = getBadWords();
        // Without a configuration the text is returned unmasked.
        if (badWords == null) {
            return text;
        }
        String result = text;
        for (String word : badWords) {
            // Blank entries are skipped, since an empty pattern would match at every position.
            if (word == null || word.trim().isEmpty()) {
                continue;
            }
            // Pattern.quote takes the word literally, and the lookarounds require no letter or
            // digit on either side. With the word "bad", "Bad day!" becomes "*** day!", while
            // "badge" stays as it is.
            Pattern pattern = Pattern.compile("(?<![\\p{L}\\p{N}])" + Pattern.quote(word.trim()) + "(?![\\p{L}\\p{N}])",
                    Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            Matcher matcher = pattern.matcher(result);
            StringBuffer buffer = new StringBuffer();
            while (matcher.find()) {
                // The mask holds only asterisks, which appendReplacement treats literally, and it
                // has the length of the matched text.
                matcher.appendReplacement(buffer, mask(matcher.group().length()));
            }
            matcher.appendTail(buffer);
            // Each word runs on the text the previous words left, masks included.
            result = buffer.toString();
        }
        return result;
    }

    private static String mask(int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append('*');
        }
        return builder.toString();
    }

    private static String[] getBadWords() {
        MainApplication application = MainApplication.instance;
        if (application == null || application.getHelpers() == null) {
            return null;
        }
        AppConfig config = application.getHelpers().getAppConfig();
        return config != null ? config.getBadWords() : null;
    }
}
