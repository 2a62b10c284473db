/*
 * Theme choice; loadSettings matches the server's value by name, ignoring case.
 */
package com.selrezo.app.viewmodel

enum class ThemeMode { LIGHT, DARK, SYSTEM }
