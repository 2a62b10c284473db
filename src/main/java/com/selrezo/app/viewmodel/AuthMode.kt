/*
 * The sign-in path: submitOtp registers under REGISTER, else logs in.
 */
package com.selrezo.app.viewmodel

enum class AuthMode { WELCOME, LOGIN, REGISTER }
