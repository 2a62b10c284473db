/*
 * Builds the ordered language list once, on first access, using buildAppLanguagesSorted and
 * compareNativeNames.
 */
package com.selrezo.app.data.model

import java.text.Collator
import java.util.Locale

/** Сначала RU и EN, дальше остальные по native-name ([Collator] ROOT). */
val appLanguagesSorted: List<AppLanguage> by lazy { buildAppLanguagesSorted() }

private fun buildAppLanguagesSorted(): List<AppLanguage> {
    // PRIMARY strength ignores case and accents; names equal at that level keep enum order,
    // because sortedWith is stable.
    val collator = Collator.getInstance(Locale.ROOT).apply { strength = Collator.PRIMARY }
    val priority = listOf(AppLanguage.RU, AppLanguage.EN)
    // Excludes both priority entries so neither appears twice.
    val otherKinds = AppLanguage.entries.filter { it != AppLanguage.RU && it != AppLanguage.EN }
    val rest = otherKinds.sortedWith { a, b -> compareNativeNames(collator, a, b) }
    return priority + rest
}

private fun compareNativeNames(collator: Collator, a: AppLanguage, b: AppLanguage): Int =
    collator.compare(a.nativeName, b.nativeName)
