/*
 * Splits a trimmed name on runs of whitespace. For example, '  First Middle Last ' gives 'First
 * Last' as the medium name and 'First' as the small one.
 */
package br.com.zenlato.smartTruco.util;

/**
 * Shortens player names for the places that show them: the medium name is the first and last
 * words, the small name the first word only.
 */
public class NameSanitizer {

    public static String toMediumName(String name) {
        // Null stays null. An empty or blank name gives an empty string, because splitting the
        // trimmed text yields one empty word.
        if (name == null) {
            return null;
        }
        String[] words = name.trim().split("\\s+");
        return words.length > 1 ? words[0] + " " + words[words.length - 1] : words[0];
    }

    public static String toSmallName(String name) {
        if (name == null) {
            return null;
        }
        return name.trim().split("\\s+")[0];
    }
}
