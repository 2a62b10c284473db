package com.selrezo.app.data.model

/** A country of the phone step: its flag, dial code and a sample number shown as the placeholder. */
data class Country(val flag: String, val code: String, val placeholder: String)
