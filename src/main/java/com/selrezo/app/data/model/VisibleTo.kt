package com.selrezo.app.data.model

/** Who may see a part of the profile. */
enum class VisibleTo {
    EVERYONE, CONTACTS, NOBODY
}
