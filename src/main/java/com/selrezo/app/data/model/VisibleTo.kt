package com.selrezo.app.data.model

/** Who may see a profile detail or add the user to groups. */
enum class VisibleTo { EVERYONE, CONTACTS, NOBODY }
