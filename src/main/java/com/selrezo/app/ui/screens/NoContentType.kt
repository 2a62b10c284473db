/*
 * Gives a content-type function that ignores its item and always returns null.
 */
package com.selrezo.app.ui.screens

internal val noContentType: (Any?) -> Nothing? = { null }
