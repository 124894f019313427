/*
 * Extension functions that forward to the Java view helpers, so Kotlin callers can use receiver
 * syntax; setPadding calls View's own four-argument setPadding, so its value is in pixels.
 */
package br.com.zenlato.smartTruco.util

import android.view.View

/**
 * Kotlin forms of the ViewUtils / ViewUtils2 layout helpers.
 */

fun View.setSize(width: Int, height: Int) = ViewUtils2.setSize(this, width, height)

// The same padding on all four sides
fun View.setPadding(padding: Int) = setPadding(padding, padding, padding, padding)

// The same margin on all four sides
fun View.setMargin(margin: Int) = ViewUtils2.setMargins(this, margin, margin, margin, margin)

// Runs the action once, after the view's next layout pass
fun View.runOnLayout(action: () -> Unit) = ViewUtils.runOnLayout(this) { action() }

/**
 * Does the same as runOnLayout, for callers that pass the view as an argument.
 */
fun runWhenLaidOut(view: View, action: () -> Unit) = view.runOnLayout(action)
