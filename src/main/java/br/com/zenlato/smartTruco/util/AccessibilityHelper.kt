/*
 * Turns shown text into one sentence for a screen reader. Null gives an empty string, and context
 * is not used.
 */
package br.com.zenlato.smartTruco.util

import android.content.Context

/**
 * Content descriptions built from shown texts, for screen readers.
 */
object AccessibilityHelper {

    // The text as one spoken sentence: line breaks become pauses
    fun getContentDescription(context: Context, text: CharSequence?): String {
        if (text == null) return ""
        // Each run of line breaks, with the spaces around it, becomes ". ". "Table 1\n\n Turn"
        // gives "Table 1. Turn".
        return text.toString().trim().replace(Regex("\\s*\\n+\\s*"), ". ")
    }
}
