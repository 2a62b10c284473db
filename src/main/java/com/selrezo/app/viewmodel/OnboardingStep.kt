/*
 * Onboarding screens: phone, then name or code, then terms or password.
 */
package com.selrezo.app.viewmodel

enum class OnboardingStep { PHONE, NAME, OTP, TOS, PASSWORD }
