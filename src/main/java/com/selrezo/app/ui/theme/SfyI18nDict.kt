package com.selrezo.app.ui.theme

/**
 * Baked fallback dictionary for [SfyI18n], used when assets/i18n/dict.tsv is absent:
 * Russian UI string -> [English, Tajik] (an empty cell counts as missing and is asked of the server).
 */
val SFY_I18N_DICT: Map<String, Array<String>> = linkedMapOf(
    "Войти в Selrezo" to arrayOf("Sign in to Selrezo", ""),
    "Введи номер — пришлём код" to arrayOf("Enter your number and we'll send a code", ""),
    "Получить код" to arrayOf("Get code", ""),
    "Выбери страну" to arrayOf("Choose a country", ""),
    "Отмена" to arrayOf("Cancel", ""),
    "Закрыть" to arrayOf("Close", ""),
)

/** The Russian source strings, in dictionary order. */
val SFY_I18N_RU: List<String> = SFY_I18N_DICT.keys.toList()
