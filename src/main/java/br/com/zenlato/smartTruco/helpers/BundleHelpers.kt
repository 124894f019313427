package br.com.zenlato.smartTruco.helpers

import android.os.Bundle

/**
 * The string stored under key, or null when the bundle has none (or an empty one).
 */
fun getOptionalString(data: Bundle, key: String): String? =
    data.getString(key)?.takeIf { it.isNotEmpty() }
