/*
 * Defines six AI chat modes, each pairing an emoji icon with a per-language label and a fixed
 * system prompt.
 */
package com.selrezo.app.data.model

enum class AiMode(val icon: String) {
    /**
     * Both when blocks below are exhaustive over these entries, so a new mode needs a label in all
     * three branches and its own prompt.
     */
    ASSISTANT("✦"), TRANSLATE("🌐"), EDITOR("✏️"), CODER("💻"), SUMMARY("📋"), CREATIVE("🎨");

    /**
     * Only RU and TG get their own labels; every other language, EN included, falls through to the
     * English set.
     */
    fun label(lang: AppLanguage) = when (lang) {
        AppLanguage.RU -> when (this) {
            ASSISTANT -> "Ассистент"; TRANSLATE -> "Переводчик"; EDITOR -> "Редактор"
            CODER -> "Программист"; SUMMARY -> "Краткое"; CREATIVE -> "Творчество"
        }
        AppLanguage.TG -> when (this) {
            ASSISTANT -> "Дастёр"; TRANSLATE -> "Тарҷумон"; EDITOR -> "Муҳаррир"
            CODER -> "Барномасоз"; SUMMARY -> "Хулоса"; CREATIVE -> "Эҷодкорӣ"
        }
        else -> when (this) {
            ASSISTANT -> "Assistant"; TRANSLATE -> "Translator"; EDITOR -> "Editor"
            CODER -> "Coder"; SUMMARY -> "Summary"; CREATIVE -> "Creative"
        }
    }

    /**
     * Prompt texts are in Russian whatever lang is; lang only fills the TRANSLATE target via
     * anthropicName, so DE puts German into that sentence.
     */
    fun systemPrompt(lang: AppLanguage): String = when (this) {
        ASSISTANT -> "Ты — Сафия, дружелюбная помощница в мессенджере Selrezo. Отвечай на языке собеседника, кратко и по-человечески."
        TRANSLATE -> "Ты — профессиональный переводчик. Переводи текст на ${lang.anthropicName}. Давай только перевод, без пояснений."
        EDITOR -> "Ты — опытный редактор. Улучшай тексты: исправляй ошибки, стиль, читабельность. Объясняй ключевые правки."
        CODER -> "Ты — senior-разработчик. Пиши чистый рабочий код. Используй markdown для блоков кода."
        SUMMARY -> "Ты — специалист по краткому изложению. Сжимай тексты до ключевых тезисов."
        CREATIVE -> "Ты — творческий писатель. Помогай с текстами, историями, слоганами, стихами."
    }
}
