/*
 * Lists the chat background choices: numbered drawable images with display names, full-size and
 * thumbnail resource ids for each image, muted solid colors, and named regular and festive
 * gradients. An image choice is stored as a string id built by imgKey and read back by imgNum. The
 * number it yields selects the entries at index n − 1 in imgFull and imgThumb, so those arrays
 * must keep their ascending order. The images list holds 33 entries in display order, with number
 * 33 first and then 1 through 32. A true light flag marks a light background.
 */
package com.selrezo.app.ui.screens

import com.selrezo.app.R

/** Фоны чата: 33 картинки из drawable, однотонные и градиентные.
 *  id картинки — "i:wp" + двузначный номер. */
object Wallpapers {

    /**
     * n is the image number, which imgKey and imgNum accept in the range 1..33. It is also the
     * 1-based position in imgFull and imgThumb. light is false unless set.
     */
    data class Img(val n: Int, val name: String, val light: Boolean = false)
    /**
     * colors holds hex color strings in order, which can have two to four stops in the lists
     * below. These strings are not parsed here. light is false unless set.
     */
    data class Grad(val id: String, val name: String, val colors: List<String>, val light: Boolean = false)

    /** Имена под реальное содержимое. */
    val images: List<Img> = listOf(
        Img(33, "Северное сияние"),     Img(1, "Мягкий градиент"),     Img(2, "Тонкие узоры"),
        Img(3, "Свечение"),             Img(4, "Точки"),               Img(5, "Пастель", true),
        Img(6, "Волны"),                Img(7, "Звёздная ночь"),       Img(8, "Орнамент"),
        Img(9, "Соты"),                 Img(10, "Закат"),              Img(11, "Океан"),
        Img(12, "Круги"),               Img(13, "Узоры светлые", true), Img(14, "Небо", true),
        Img(15, "Чёрный AMOLED"),       Img(16, "Горы"),               Img(17, "Сузани"),
        Img(18, "Топография"),          Img(19, "Боке"),               Img(20, "Полоски"),
        Img(21, "Зерно"),               Img(22, "Горошек", true),      Img(23, "Ромбы", true),
        Img(24, "Листья"),              Img(25, "Неон"),               Img(26, "Полумесяц"),
        Img(27, "Облака", true),        Img(28, "Дюны"),               Img(29, "Схема"),
        Img(30, "Мрамор"),              Img(31, "Конфетти", true),     Img(32, "Стекло", true),
    )

    // 33 фона, индекс = номер − 1.
    val imgFull = intArrayOf(
        R.drawable.wp01, R.drawable.wp02, R.drawable.wp03, R.drawable.wp04,
        R.drawable.wp05, R.drawable.wp06, R.drawable.wp07, R.drawable.wp08,
        R.drawable.wp09, R.drawable.wp10, R.drawable.wp11, R.drawable.wp12,
        R.drawable.wp13, R.drawable.wp14, R.drawable.wp15, R.drawable.wp16,
        R.drawable.wp17, R.drawable.wp18, R.drawable.wp19, R.drawable.wp20,
        R.drawable.wp21, R.drawable.wp22, R.drawable.wp23, R.drawable.wp24,
        R.drawable.wp25, R.drawable.wp26, R.drawable.wp27, R.drawable.wp28,
        R.drawable.wp29, R.drawable.wp30, R.drawable.wp31, R.drawable.wp32,
        R.drawable.wp33,
    )
    // Уменьшенные копии тех же фонов.
    val imgThumb = intArrayOf(
        R.drawable.wpt01, R.drawable.wpt02, R.drawable.wpt03, R.drawable.wpt04,
        R.drawable.wpt05, R.drawable.wpt06, R.drawable.wpt07, R.drawable.wpt08,
        R.drawable.wpt09, R.drawable.wpt10, R.drawable.wpt11, R.drawable.wpt12,
        R.drawable.wpt13, R.drawable.wpt14, R.drawable.wpt15, R.drawable.wpt16,
        R.drawable.wpt17, R.drawable.wpt18, R.drawable.wpt19, R.drawable.wpt20,
        R.drawable.wpt21, R.drawable.wpt22, R.drawable.wpt23, R.drawable.wpt24,
        R.drawable.wpt25, R.drawable.wpt26, R.drawable.wpt27, R.drawable.wpt28,
        R.drawable.wpt29, R.drawable.wpt30, R.drawable.wpt31, R.drawable.wpt32,
        R.drawable.wpt33,
    )

    /**
     * The number is padded to two digits, so 7 becomes "i:wp07" and 33 becomes "i:wp33".
     */
    fun imgKey(n: Int) = "i:wp" + n.toString().padStart(2, '0')
    /**
     * The number is read only when the id starts with "i:wp". The four prefix characters are
     * dropped and the rest is parsed, so "i:wp07" gives 7. An unpadded "i:wp7" also gives 7.
     * "i:wp34", "i:wp" and "i:wpxx" all give null. The 1..33 check keeps n − 1 inside the 33-entry
     * resource arrays.
     */
    fun imgNum(id: String): Int? = id.takeIf { it.startsWith("i:wp") }?.drop(4)?.toIntOrNull()?.takeIf { it in 1..33 }

    /** Однотонные — приглушённые. */
    val solidsLight = listOf("#D9EFE3", "#F8E3CC", "#DCE7F7", "#E6DDF6", "#F5DCE2", "#ECE5D8")
    /**
     * Both solid lists hold six "#RRGGBB" strings. Nothing in this object pairs a light entry with
     * a dark one.
     */
    val solidsDark = listOf("#0F2A24", "#141B36", "#24183A", "#2A211C", "#0E2830", "#1B1C22")

    /** Обычные градиенты. light = светлый фон. */
    val gradients = listOf(
        Grad("silk", "Шёлковый путь", listOf("#0E3A31", "#071C18")),
        Grad("aurora", "Аврора", listOf("#2E2A6E", "#5B4FE0", "#2BA9A0")),
        Grad("sunset", "Закат", listOf("#F97316", "#DB2777")),
        Grad("ocean", "Океан", listOf("#0EA5E9", "#1E3A8A")),
        Grad("forest", "Лес", listOf("#065F46", "#10B981")),
        Grad("night", "Ночь", listOf("#0F172A", "#312E81")),
        Grad("dawn", "Рассвет", listOf("#FDE68A", "#FCA5A5"), light = true),
    )

    /** Фестивальные градиенты. */
    val festive = listOf(
        Grad("eid_fitr", "🌙 Ид аль-Фитр", listOf("#1A1040", "#2D1B69", "#4A2C8A", "#1A1040")),
        Grad("eid_adha", "🐑 Курбан-байрам", listOf("#0F2027", "#203A43", "#2C5364")),
        Grad("ramadan", "☪️ Рамадан", listOf("#0D0D2B", "#1A1A4E", "#0D0D2B")),
        Grad("navruz", "🌷 Навруз", listOf("#064E3B", "#065F46", "#047857", "#0F766E")),
        Grad("nowruz_spring", "🌸 Весна", listOf("#FDF2F8", "#FCE7F3", "#FBCFE8"), light = true),
        Grad("newyear", "🎆 Новый год", listOf("#0F0C29", "#302B63", "#24243E")),
        Grad("christmas", "🎄 Рождество", listOf("#0F2D12", "#1A4A1F", "#0A2010")),
    )
}
