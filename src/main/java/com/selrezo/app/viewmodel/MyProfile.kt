package com.selrezo.app.viewmodel

/** Own profile */
data class MyProfile(val name: String = "", val phone: String = "", val bio: String = "", val avatar: String? = null)
