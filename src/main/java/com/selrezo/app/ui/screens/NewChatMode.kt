package com.selrezo.app.ui.screens

/** Steps of the new-chat screen; in PICK a tap on a person opens the chat with them. */
enum class NewChatMode { PICK, GROUP_MEMBERS, GROUP_NAME, ADD_CONTACT }
