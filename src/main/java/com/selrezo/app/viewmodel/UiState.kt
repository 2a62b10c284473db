/*
 * Holds the app's whole screen state in one immutable value: auth and onboarding progress, open
 * panels, chats, calls, contacts, server sessions and assistant settings. Every property has a
 * default, so a plain constructor call yields a complete starting state. Being a data class, its
 * generated copy() returns a new instance with chosen fields replaced, and equality compares every
 * property. Some defaults are read from other objects when constructed: stories, folders and
 * connected devices from SeedData, the selected country from COUNTRIES.
 */
package com.selrezo.app.viewmodel

import com.selrezo.app.data.api.CallHistoryDto
import com.selrezo.app.data.api.ContactRequestDto
import com.selrezo.app.data.api.PeerProfileDto
import com.selrezo.app.data.api.ServerContactDto
import com.selrezo.app.data.api.SessionDto
import com.selrezo.app.data.model.AiMode
import com.selrezo.app.data.model.AppLanguage
import com.selrezo.app.data.model.BackupState
import com.selrezo.app.data.model.CallKind
import com.selrezo.app.data.model.CallState
import com.selrezo.app.data.model.Chat
import com.selrezo.app.data.model.ChatFolder
import com.selrezo.app.data.model.ChatSettings
import com.selrezo.app.data.model.ConnectedDevice
import com.selrezo.app.data.model.Country
import com.selrezo.app.data.model.EnergySettings
import com.selrezo.app.data.model.FavoriteMessage
import com.selrezo.app.data.model.GroupCallState
import com.selrezo.app.data.model.IncomingCall
import com.selrezo.app.data.model.NotifySettings
import com.selrezo.app.data.model.PendingMessage
import com.selrezo.app.data.model.PrivacySettings
import com.selrezo.app.data.model.Story
import com.selrezo.app.data.model.TwoStepState
import com.selrezo.app.ui.screens.COUNTRIES

/**
 * The defaults are evaluated each time an instance is built without those arguments.
 * COUNTRIES.first() throws NoSuchElementException if that list is empty, so constructing UiState()
 * would then fail. selectedDial starts as "+7" independently of selectedCountry, and nothing in
 * this class keeps the two in agreement. The nullable fields default to null, which stands for
 * nothing being present: no open chat, call, group call, incoming call, peer profile or settings
 * section. chatSearch is nullable and contactSearch is not, so a null chatSearch is a separate
 * case from an empty query. archivedIds is a Set, so archiving the same id twice stores it once.
 * Lists such as chats, contacts and callHistory start empty. onboardingStep starts at PHONE and
 * authMode at WELCOME.
 */
data class UiState(
    val authed: Boolean = false,
    val lang: AppLanguage = AppLanguage.RU,
    val translateLang: AppLanguage = AppLanguage.RU,
    val themeMode: ThemeMode = ThemeMode.DARK,
    val wallpaper: ChatWallpaper = ChatWallpaper(),
    val myStatus: UserStatus = UserStatus.ONLINE,
    val myProfile: MyProfile = MyProfile(),
    val activeChat: Chat? = null,
    val settingsOpen: Boolean = false,
    val settingsTab: SettingsTab = SettingsTab.PROFILE,
    val settingsSection: SettingsTab? = null,
    val showFavorites: Boolean = false,
    val newChatOpen: Boolean = false,
    val contactInfoOpen: Boolean = false,
    val peerProfile: PeerProfileDto? = null,
    val disappearingTtl: Int = 0,
    val chatSearch: String? = null,
    val chats: List<Chat> = emptyList(),
    val stories: List<Story> = SeedData.stories,
    val folders: List<ChatFolder> = SeedData.folders,
    val activeFolder: String = "all",
    val connectedDevices: List<ConnectedDevice> = SeedData.devices,
    val archivedIds: Set<String> = emptySet(),
    val pendingMessages: List<PendingMessage> = emptyList(),
    val favorites: List<FavoriteMessage> = emptyList(),
    val showArchive: Boolean = false,
    val call: CallState? = null,
    val groupCall: GroupCallState? = null,
    val aiMode: AiMode = AiMode.ASSISTANT,
    val aiTemperature: Float = 0.7f,
    val aiMaxTokens: Int = 1000,
    val selrezoWake: Boolean = false,
    val selrezoDriving: Boolean = false,
    val selrezoLastIncoming: String = "",
    val selrezoVoiceStatus: String = "",
    /** Battery charge in percent for the assistant's HUD; -1 when unknown. */
    val batteryLevel: Int = -1,
    /** The assistant's name, the title of its chat. */
    val assistantName: String = "Сафия",
    val backup: BackupState = BackupState(),
    val twoStep: TwoStepState = TwoStepState(),
    val chatSettings: ChatSettings = ChatSettings(),
    val privacySettings: PrivacySettings = PrivacySettings(),
    val notifySettings: NotifySettings = NotifySettings(),
    val energySettings: EnergySettings = EnergySettings(),

    // ── Onboarding ────────────────────────────────────────────────────────────
    val onboardingStep: OnboardingStep = OnboardingStep.PHONE,
    val authMode: AuthMode = AuthMode.WELCOME,
    val authError: String = "",
    val authLoading: Boolean = false,
    val authDevCode: String = "",
    val userName: String = "",
    val regEmail: String = "",
    val autoSwitchedToRegister: Boolean = false,
    val selectedDial: String = "+7",
    val selectedCountry: Country = COUNTRIES.first(),
    val phone: String = "",
    val otp: String = "",
    /** OTP flow state, starting at "idle". */
    val otpStatus: String = "idle",
    val otpChannel: String = "",
    val otpMaskedEmail: String = "",

    // ── Calls ─────────────────────────────────────────────────────────────────
    val incomingCall: IncomingCall? = null,
    val callPermissionRequest: CallKind? = null,
    val callHistory: List<CallHistoryDto> = emptyList(),

    val tosAgreed: Boolean = false,

    // ── Contacts ──────────────────────────────────────────────────────────────
    val contacts: List<ServerContactDto> = emptyList(),
    val contactRequests: List<ContactRequestDto> = emptyList(),
    val contactSearch: String = "",
    val contactSearchResult: ServerContactDto? = null,
    val contactSearchError: String = "",
    val contactSearchLoading: Boolean = false,
    val contactSearchResults: List<ServerContactDto> = emptyList(),

    // ── Server / profile ─────────────────────────────────────────────────────
    val sessions: List<SessionDto> = emptyList(),
    val sessionsError: String = "",
    val blockedUsers: List<ServerContactDto> = emptyList(),
    val profileMessage: String = "",
    val login2faHint: String = "",
    val login2faPassword: String = "",
)
