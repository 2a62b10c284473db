/*
 * Matches contacts by id alone, so copies with differing names still match.
 */
package com.selrezo.app.ui.screens

import com.selrezo.app.data.api.ServerContactDto

internal class SameContactPredicate(private val c: ServerContactDto) : (ServerContactDto) -> Boolean {
    override fun invoke(other: ServerContactDto): Boolean = other.id == c.id
}
