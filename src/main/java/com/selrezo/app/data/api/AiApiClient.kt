package com.selrezo.app.data.api

import kotlinx.serialization.json.JsonBuilder

/** The JSON settings of the assistant's client (ApiMapper kind 1). */
@JvmName("configureJson")
fun configureAiJson(b: JsonBuilder): Any {
    b.ignoreUnknownKeys = true
    return Unit
}

/** The assistant's reply: the text of one content block (ApiMapper kind 0). */
object AiReply {
    @JvmStatic fun blockText(b: ContentBlock): String = b.text
}
