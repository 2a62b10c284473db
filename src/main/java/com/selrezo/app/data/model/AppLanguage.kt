/*
 * Lists the languages the app supports, each carrying a language code, an English name, the name
 * in its own script and a flag emoji. The English name doubles as the target name in AI
 * translation prompts, and a fixed set of codes decides right-to-left layout.
 */
package com.selrezo.app.data.model

/** Languages supported by the app, with RTL detection. */
enum class AppLanguage(
    val code: String, val displayName: String, val nativeName: String, val flag: String,
) {
    /**
     * Declaration order sets each entry's ordinal and the order of entries, so RU comes first and
     * inserting an entry shifts the ordinals of every entry after it.
     */
    RU("ru", "Russian", "Русский", "🇷🇺"),
    EN("en", "English", "English", "🇺🇸"),
    TG("tg", "Tajik", "Тоҷикӣ", "🇹🇯"),
    FA("fa", "Persian", "فارسی", "🇮🇷"),
    /**
     * PRS, CKB and KMR use three-letter codes while the rest use two letters, so code length must
     * not be assumed fixed.
     */
    PRS("prs", "Dari", "دری", "🇦🇫"),
    CKB("ckb", "Kurdish (Sorani)", "کوردی", "🏳️"),
    KMR("kmr", "Kurdish (Kurmanji)", "Kurmancî", "🏳️"),
    TR("tr", "Turkish", "Türkçe", "🇹🇷"),
    AZ("az", "Azerbaijani", "Azərbaycan", "🇦🇿"),
    KK("kk", "Kazakh", "Қазақша", "🇰🇿"),
    UZ("uz", "Uzbek", "O'zbek", "🇺🇿"),
    KY("ky", "Kyrgyz", "Кыргызча", "🇰🇬"),
    TK("tk", "Turkmen", "Türkmen", "🇹🇲"),
    AR("ar", "Arabic", "العربية", "🇸🇦"),
    UR("ur", "Urdu", "اردو", "🇵🇰"),
    // Eastern Europe
    UK("uk", "Ukrainian", "Українська", "🇺🇦"),
    BE("be", "Belarusian", "Беларуская", "🇧🇾"),
    PL("pl", "Polish", "Polski", "🇵🇱"),
    CS("cs", "Czech", "Čeština", "🇨🇿"),
    SK("sk", "Slovak", "Slovenčina", "🇸🇰"),
    BG("bg", "Bulgarian", "Български", "🇧🇬"),
    SR("sr", "Serbian", "Српски", "🇷🇸"),
    HR("hr", "Croatian", "Hrvatski", "🇭🇷"),
    SL("sl", "Slovenian", "Slovenščina", "🇸🇮"),
    MK("mk", "Macedonian", "Македонски", "🇲🇰"),
    // Western Europe
    DE("de", "German", "Deutsch", "🇩🇪"),
    NL("nl", "Dutch", "Nederlands", "🇳🇱"),
    SV("sv", "Swedish", "Svenska", "🇸🇪"),
    NO("no", "Norwegian", "Norsk", "🇳🇴"),
    DA("da", "Danish", "Dansk", "🇩🇰"),
    FI("fi", "Finnish", "Suomi", "🇫🇮"),
    IS("is", "Icelandic", "Íslenska", "🇮🇸"),
    FR("fr", "French", "Français", "🇫🇷"),
    ES("es", "Spanish", "Español", "🇪🇸"),
    PT("pt", "Portuguese", "Português", "🇵🇹"),
    IT("it", "Italian", "Italiano", "🇮🇹"),
    RO("ro", "Romanian", "Română", "🇷🇴"),
    CA("ca", "Catalan", "Català", "🏳️"),
    GL("gl", "Galician", "Galego", "🏳️"),
    // Asia Pacific
    ZH("zh", "Chinese", "中文", "🇨🇳"),
    JA("ja", "Japanese", "日本語", "🇯🇵"),
    KO("ko", "Korean", "한국어", "🇰🇷"),
    MN("mn", "Mongolian", "Монгол", "🇲🇳"),
    HI("hi", "Hindi", "हिन्दी", "🇮🇳"),
    BN("bn", "Bengali", "বাংলা", "🇧🇩"),
    NE("ne", "Nepali", "नेपाली", "🇳🇵"),
    SI("si", "Sinhala", "සිංහල", "🇱🇰"),
    VI("vi", "Vietnamese", "Tiếng Việt", "🇻🇳"),
    TH("th", "Thai", "ไทย", "🇹🇭"),
    ID("id", "Indonesian", "Bahasa Indonesia", "🇮🇩"),
    MS("ms", "Malay", "Bahasa Melayu", "🇲🇾"),
    MY("my", "Burmese", "မြန်မာ", "🇲🇲"),
    KM("km", "Khmer", "ខ្មែរ", "🇰🇭"),
    TL("tl", "Filipino", "Filipino", "🇵🇭"),
    LO("lo", "Lao", "ລາວ", "🇱🇦"),
    KA("ka", "Georgian", "ქართული", "🇬🇪"),
    HY("hy", "Armenian", "Հայերեն", "🇦🇲"),
    EL("el", "Greek", "Ελληνικά", "🇬🇷"),
    SQ("sq", "Albanian", "Shqip", "🇦🇱"),
    LT("lt", "Lithuanian", "Lietuvių", "🇱🇹"),
    LV("lv", "Latvian", "Latviešu", "🇱🇻"),
    ET("et", "Estonian", "Eesti", "🇪🇪"),
    HU("hu", "Hungarian", "Magyar", "🇭🇺"),
    CY("cy", "Welsh", "Cymraeg", "🏴󠁧󠁢󠁷󠁬󠁳󠁿"),
    EU("eu", "Basque", "Euskara", "🏳️"),
    // Africa
    SW("sw", "Swahili", "Kiswahili", "🇰🇪"),
    AM("am", "Amharic", "አማርኛ", "🇪🇹"),
    HA("ha", "Hausa", "Hausa", "🇳🇬"),
    /**
     * HA and YO share one flag, and CKB, KMR, CA, GL and EU share the white flag, so a flag does
     * not identify an entry, while each code is unique.
     */
    YO("yo", "Yoruba", "Yorùbá", "🇳🇬"),
    ZU("zu", "Zulu", "isiZulu", "🇿🇦");

    /**
     * Returns displayName unchanged; AiMode.systemPrompt inserts it into the TRANSLATE prompt, so
     * FA yields Persian there.
     */
    val anthropicName: String get() = displayName
    /**
     * Only these codes (the Arabic-script languages) count as right-to-left; every other entry
     * returns false. The list is built anew on each read.
     */
    val isRTL: Boolean get() = code in listOf("ar", "ur", "fa", "prs", "ckb")
}
