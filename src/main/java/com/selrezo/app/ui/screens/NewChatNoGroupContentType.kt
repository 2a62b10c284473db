package com.selrezo.app.ui.screens

import com.selrezo.app.data.api.ServerContactDto

/**
 * Returns null for any contact, so all rows share one content type.
 */
private object NewChatNoGroupContentType : (ServerContactDto) -> Nothing? {
    override fun invoke(dto: ServerContactDto): Nothing? = null
}
