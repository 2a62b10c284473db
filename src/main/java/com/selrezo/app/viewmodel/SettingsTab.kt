/*
 * Settings pages; openSettings with a tab opens it, null the home page.
 */
package com.selrezo.app.viewmodel

enum class SettingsTab { PROFILE, BACKUP, SECURITY, TOOLS, FOLDERS, CHATS, NOTIFY, PRIVACY, DEVICES, ENERGY, LANGUAGE, HELP, TOS, WALLPAPER }
