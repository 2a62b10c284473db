package com.selrezo.app.data.model

/** The app's fixed UI texts in one language; the tables are in Strings.kt. */
data class AppStrings(
    val tabChats: String, val tabCalls: String, val tabStatus: String, val tabTools: String,
    val loginTitle: String, val loginSubtitle: String, val phonePlaceholder: String,
    val phonePlaceholderExample: String, val btnGetCode: String, val codePlaceholder: String,
    val codeSentHint: String, val btnConfirm: String, val btnChangePhone: String, val termsLabel: String,
    val termsCheckbox: String, val btnContinue: String, val searchText: String, val searchNewChat: String,
    val filterArchive: String, val filterArchiveEmpty: String, val chatYou: String, val chatTyping: String,
    val chatMsgPlaceholder: String, val chatVoiceMsg: String, val chatVideoMsg: String,
    val attachTitle: String, val attachPhoto: String, val attachFile: String, val attachLocation: String,
    val recVoice: String, val recVideo: String, val dateToday: String, val dateYesterday: String,
    val translate: String, val hideTranslate: String, val translating: String, val callsTab: String,
    val callsNew: String, val callTypeIn: String, val callTypeOut: String, val callTypeMissed: String,
    val callTypeVoice: String, val callTypeVideo: String, val callCalling: String, val callEnd: String,
    val btnMuteMic: String, val btnUnmuteMic: String, val btnSpeaker: String, val btnGroupCall: String,
    val btnInvite: String, val statusTab: String, val statusMy: String, val statusAddTitle: String,
    val statusViewsLabel: String, val settingsTitle: String, val settingsProfile: String,
    val settingsBackup: String, val settingsSecurity: String, val toolsTitle: String,
    val toolsFolders: String, val toolsChats: String, val toolsNotifications: String,
    val toolsPrivacy: String, val toolsDevices: String, val toolsEnergy: String, val toolsLanguage: String,
    val toolsHelp: String, val helpLanguage: String, val helpLanguageSubtitle: String,
    val helpCurrentLang: String, val helpApplied: String, val aiTitle: String, val aiClearHistory: String,
    val aiClearHistoryConfirm: String, val btnSave: String, val btnCancel: String, val btnDelete: String,
    val btnClose: String, val btnSend: String, val btnOk: String, val btnYes: String, val btnNo: String,
    val loadingText: String, val errorText: String,
) {
    /** Each text under its field name, so two languages' tables pair up text by text. */
    fun byKey(): Map<String, String> = javaClass.declaredFields.filter { it.type == String::class.java }
        .associate { f -> f.isAccessible = true; f.name to f.get(this) as String }
}
