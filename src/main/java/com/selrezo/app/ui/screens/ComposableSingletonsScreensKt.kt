/*
 * Holds one prebuilt Compose content lambda per field. Each field wraps a block object from the
 * ComposableSingletonsScreensKt family through composableLambdaInstance, then casts it to the
 * function shape its caller invokes. Every field is created once, in declaration order, when the
 * object is first accessed. After that, the same instance is returned on every composition, so a
 * screen that passes one as content gets the same reference each time. The object holds no mutable
 * state; each field carries only its integer key, the false flag and the wrapped block.
 */
package com.selrezo.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Each field below casts the ComposableLambda from composableLambdaInstance to a generic FunctionN
 * type. JVM erasure hides the type arguments from any runtime check, so the compiler flags every
 * such cast, and this annotation silences that warning for the whole object. At runtime only the
 * arity is real: a receiver or parameter type declared here that differs from what the block
 * expects would only show up when the lambda is invoked, not at this line.
 */
@Suppress("UNCHECKED_CAST")
object ComposableSingletonsScreensKt {
    internal val `lambda-1`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -238116923,
        false,
        ComposableSingletonsScreensKt1
    ) as Function3<RowScope, Composer, Int, Unit>
    internal val `lambda-2`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1780397748,
        false,
        ComposableSingletonsScreensKt60
    ) as Function2<Composer, Int, Unit>
    /**
     * This field wraps ComposableSingletonsScreensKt71, while the previous field wraps Kt60. The
     * suffix of the wrapped object does not follow the field number, so always find a field's body
     * through the object it names.
     */
    internal val `lambda-3`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1371705464,
        false,
        ComposableSingletonsScreensKt71
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-4`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -412446303,
            false,
            ComposableSingletonsScreensKt82
        ) as Function3<RowScope, Composer, Int, Unit>
    internal val `lambda-5`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        393444410,
        false,
        ComposableSingletonsScreensKt93
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-6`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -1440544408,
            false,
            ComposableSingletonsScreensKt104
        ) as Function3<RowScope, Composer, Int, Unit>
    /**
     * Like every field here, this one is a val. The instance is built once and shared by every
     * caller in the module, because internal limits visibility to the module. Replacing it would
     * mean editing this declaration, not reassigning it at runtime.
     */
    internal val `lambda-7`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -286342917,
            false,
            ComposableSingletonsScreensKt115
        ) as Function3<RowScope, Composer, Int, Unit>
    internal val `lambda-8`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        538972162,
        false,
        ComposableSingletonsScreensKt126
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-9`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -886101937,
        false,
        ComposableSingletonsScreensKt137
    ) as Function2<Composer, Int, Unit>
    /**
     * This field shows how the naming wraps around. `lambda-10` wraps Kt2, while `lambda-1`
     * through `lambda-9` wrap Kt1, Kt60, Kt71 and so on in steps of eleven. The next fields
     * continue from Kt13 and Kt24, eleven apart again.
     */
    internal val `lambda-10`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1996530120,
        false,
        ComposableSingletonsScreensKt2
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-11`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -124275637,
            false,
            OtherNumberLabel
        ) as Function3<RowScope, Composer, Int, Unit>
    internal val `lambda-12`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -1653132268,
            false,
            ComposableSingletonsScreensKt24
        ) as Function3<RowScope, Composer, Int, Unit>
    internal val `lambda-13`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -1152629375,
            false,
            ComposableSingletonsScreensKt35
        ) as Function3<RowScope, Composer, Int, Unit>
    /**
     * A ComposableLambda has no custom equality, so a comparison falls back to reference identity.
     * Since this val never changes, a parent that passes it as content sees the same argument on
     * each recomposition. This field alone therefore never marks that parameter as changed.
     */
    internal val `lambda-14`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1392813314,
        false,
        ComposableSingletonsScreensKt46
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-15`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            777643963,
            false,
            ComposableSingletonsScreensKt55
        ) as Function3<RowScope, Composer, Int, Unit>
    internal val `lambda-16`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        996033926,
        false,
        ComposableSingletonsScreensKt56
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-17`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -683220753,
        false,
        ComposableSingletonsScreensKt57
    ) as Function2<Composer, Int, Unit>
    /**
     * LazyItemScope as the receiver, with only Composer and Int after it, fits an item { } block
     * of a lazy list. An indexed items content block takes an extra Int index before the Composer,
     * which would make it Function4. So this field is meant for single-item slots, not indexed
     * ones.
     */
    internal val `lambda-18`: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -1749607863,
            false,
            ComposableSingletonsScreensKt58
        ) as Function3<LazyItemScope, Composer, Int, Unit>
    /**
     * This is a no-parameter composable again, placed right after a lazy-item field. Several
     * screens can share one such instance because it captures nothing; everything it shows must
     * come from its wrapped block or from composition locals.
     */
    internal val `lambda-19`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        2022975822,
        false,
        ComposableSingletonsScreensKt59
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-20`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1021919951,
        false,
        ComposableSingletonsScreensKt61
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-21`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -447687991,
        false,
        ComposableSingletonsScreensKt62
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-22`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        301579048,
        false,
        ComposableSingletonsScreensKt63
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-23`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1023999853,
        false,
        ComposableSingletonsScreensKt64
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-24`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1757090026,
        false,
        ComposableSingletonsScreensKt65
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-25`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1405894378,
        false,
        ComposableSingletonsScreensKt66
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-26`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        8870050,
        false,
        ComposableSingletonsScreensKt67
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-27`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        44112456,
        false,
        ComposableSingletonsScreensKt68
    ) as Function2<Composer, Int, Unit>
    /**
     * The key and the wrapped object name belong together. If you move a field, keep its key next
     * to its block, because the key identifies this lambda's group to the runtime.
     */
    internal val `lambda-28`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1112834820,
        false,
        ComposableSingletonsScreensKt69
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-29`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1948852031,
        false,
        ComposableSingletonsScreensKt70
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-30`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -553988320,
        false,
        ComposableSingletonsScreensKt72
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-31`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -459309469,
        false,
        ComposableSingletonsScreensKt73
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-32`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1488635585,
        false,
        ComposableSingletonsScreensKt74
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-33`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -888956286,
        false,
        ComposableSingletonsScreensKt75
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-34`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1043313066,
        false,
        ComposableSingletonsScreensKt76
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-35`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        2121556077,
        false,
        ComposableSingletonsScreensKt77
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-36`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1795681856,
        false,
        ComposableSingletonsScreensKt78
    ) as Function2<Composer, Int, Unit>
    /**
     * This is a RowScope content field after a long run of no-parameter fields. Its position in
     * the object sets only when it is initialized, not which screen uses it.
     */
    internal val `lambda-37`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -755493450,
            false,
            ComposableSingletonsScreensKt79
        ) as Function3<RowScope, Composer, Int, Unit>
    internal val `lambda-38`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1758944557,
        false,
        ComposableSingletonsScreensKt80
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-39`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        805045092,
        false,
        ComposableSingletonsScreensKt81
    ) as Function2<Composer, Int, Unit>
    /**
     * This field wraps Kt83, not Kt82, because `lambda-4` already wraps Kt82. Each block object
     * here is referenced by exactly one field, so their numbers skip past those taken earlier.
     */
    internal val `lambda-40`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        100184771,
        false,
        ComposableSingletonsScreensKt83
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-41`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -135440504,
        false,
        ComposableSingletonsScreensKt84
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-42`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -256728970,
            false,
            ComposableSingletonsScreensKt85
        ) as Function3<RowScope, Composer, Int, Unit>
    internal val `lambda-43`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -728659689,
        false,
        ComposableSingletonsScreensKt86
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-44`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -1738036752,
            false,
            ComposableSingletonsScreensKt87
        ) as Function3<RowScope, Composer, Int, Unit>
    internal val `lambda-45`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        2022943243,
        false,
        ComposableSingletonsScreensKt88
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-46`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1206934150,
        false,
        ComposableSingletonsScreensKt89
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-47`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        616631966,
        false,
        ComposableSingletonsScreensKt90
    ) as Function2<Composer, Int, Unit>
    /**
     * This is a second lazy-item field with the same three-parameter shape as `lambda-18`. Either
     * fits an item { } slot, and each has its own key and block.
     */
    internal val `lambda-48`: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -323109665,
            false,
            ComposableSingletonsScreensKt91
        ) as Function3<LazyItemScope, Composer, Int, Unit>
    /**
     * Three RowScope fields follow in a row (this one and the next two, down to `lambda-52`),
     * apart from the shape they share. Each has its own key and block, so choose among them by the
     * object each wraps, not by position.
     */
    internal val `lambda-49`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -1245960407,
            false,
            ComposableSingletonsScreensKt92
        ) as Function3<RowScope, Composer, Int, Unit>
    internal val `lambda-50`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -851520365,
            false,
            ComposableSingletonsScreensKt94
        ) as Function3<RowScope, Composer, Int, Unit>
    internal val `lambda-51`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        430802510,
        false,
        ComposableSingletonsScreensKt95
    ) as Function3<RowScope, Composer, Int, Unit>
    internal val `lambda-52`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        1439450746,
        false,
        ComposableSingletonsScreensKt96
    ) as Function3<RowScope, Composer, Int, Unit>
    /**
     * The changed-flags Int here carries no caller-parameter bits because the lambda takes no
     * parameters. Only the low force-recompose bit can matter when it is invoked.
     */
    internal val `lambda-53`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -443475903,
        false,
        ComposableSingletonsScreensKt97
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-54`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            1563951338,
            false,
            ComposableSingletonsScreensKt98
        ) as Function3<RowScope, Composer, Int, Unit>
    internal val `lambda-55`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -720033405,
        false,
        ComposableSingletonsScreensKt99
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-56`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            1872529092,
            false,
            ComposableSingletonsScreensKt100
        ) as Function3<RowScope, Composer, Int, Unit>
    internal val `lambda-57`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            467337414,
            false,
            ComposableSingletonsScreensKt101
        ) as Function3<RowScope, Composer, Int, Unit>
    internal val `lambda-58`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -265740725,
        false,
        ComposableSingletonsScreensKt102
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-59`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        75134441,
        false,
        ComposableSingletonsScreensKt103
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-60`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1734250898,
        false,
        ComposableSingletonsScreensKt105
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-61`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -498871375,
        false,
        ComposableSingletonsScreensKt106
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-62`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        26999653,
        false,
        ComposableSingletonsScreensKt107
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-63`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1815747560,
        false,
        ComposableSingletonsScreensKt108
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-64`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1677631194,
        false,
        ComposableSingletonsScreensKt109
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-65`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        111116713,
        false,
        ComposableSingletonsScreensKt110
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-66`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            477643177,
            false,
            ComposableSingletonsScreensKt111
        ) as Function3<RowScope, Composer, Int, Unit>
    internal val `lambda-67`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            292534631,
            false,
            ComposableSingletonsScreensKt112
        ) as Function3<RowScope, Composer, Int, Unit>
    /**
     * This is a no-parameter content field. If its wrapped object's initializer throws, the whole
     * object fails to initialize, and every later read of any field in it fails too.
     * Initialization is all or nothing, not per field.
     */
    internal val `lambda-68`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -222074814,
        false,
        ComposableSingletonsScreensKt113
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-69`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -544806172,
        false,
        ComposableSingletonsScreensKt114
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-70`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -986431745,
        false,
        ComposableSingletonsScreensKt116
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-71`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -107199525,
        false,
        ComposableSingletonsScreensKt117
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-72`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1773373833,
        false,
        ComposableSingletonsScreensKt118
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-73`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        55832504,
        false,
        ComposableSingletonsScreensKt119
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-74`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        2017908031,
        false,
        ComposableSingletonsScreensKt120
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-75`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        615754172,
        false,
        ComposableSingletonsScreensKt121
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-76`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1528591833,
        false,
        ComposableSingletonsScreensKt122
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-77`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -753165950,
        false,
        ComposableSingletonsScreensKt123
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-78`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -435669500,
        false,
        ComposableSingletonsScreensKt124
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-79`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        627994337,
        false,
        ComposableSingletonsScreensKt125
    ) as Function2<Composer, Int, Unit>
    /**
     * This field wraps Kt127 because Kt126 belongs to `lambda-8`. It continues the pattern in
     * which a wrapped number is never reused.
     */
    internal val `lambda-80`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        945490787,
        false,
        ComposableSingletonsScreensKt127
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-81`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        2009154624,
        false,
        ComposableSingletonsScreensKt128
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-82`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -699871665,
        false,
        CollapseCallIcon
    ) as Function2<Composer, Int, Unit>
    /**
     * LazyGridItemScope as the receiver suits content passed to a lazy grid's item block. It has
     * the same arity of three as the lazy-list fields but a different receiver type, so the
     * compiler rejects a list field in a grid slot at the declared type.
     */
    internal val `lambda-83`: Function3<LazyGridItemScope, Composer, Int, Unit> =
        composableLambdaInstance(
            394880338,
            false,
            OwnParticipantTile
        ) as Function3<LazyGridItemScope, Composer, Int, Unit>
    /**
     * This is a second grid-item field of the same shape. It sits next to `lambda-83`, and neither
     * depends on the other being initialized first, beyond declaration order.
     */
    internal val `lambda-84`: Function3<LazyGridItemScope, Composer, Int, Unit> =
        composableLambdaInstance(
            1853822857,
            false,
            InviteParticipantTile
        ) as Function3<LazyGridItemScope, Composer, Int, Unit>
    internal val `lambda-85`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -2141190927,
        false,
        BackArrowIcon
    ) as Function2<Composer, Int, Unit>
    /**
     * This field goes back to a lazy-list item receiver after the grid fields. Check the receiver
     * type before passing it, because grid and list item scopes do not substitute for each other.
     */
    internal val `lambda-86`: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -836340168,
            false,
            HelpTabItem
        ) as Function3<LazyItemScope, Composer, Int, Unit>
    internal val `lambda-87`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            1750154518,
            false,
            DeleteForeverText
        ) as Function3<RowScope, Composer, Int, Unit>
    internal val `lambda-88`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -133330713,
            false,
            CancelText
        ) as Function3<RowScope, Composer, Int, Unit>
    internal val `lambda-89`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1524108674,
        false,
        ComposableSingletonsScreensKt136
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-90`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1182508945,
        false,
        ComposableSingletonsScreensKt138
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-91`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            1210775309,
            false,
            ComposableSingletonsScreensKt139
        ) as Function3<RowScope, Composer, Int, Unit>
    internal val `lambda-92`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1507463850,
        false,
        ComposableSingletonsScreensKt140
    ) as Function2<Composer, Int, Unit>
    /**
     * This RowScope field wraps Kt141. Its key, like every other, is a plain Int literal with no
     * relation to the field or object numbering.
     */
    internal val `lambda-93`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            2102866992,
            false,
            ComposableSingletonsScreensKt141
        ) as Function3<RowScope, Composer, Int, Unit>
    internal val `lambda-94`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -940917116,
        false,
        ComposableSingletonsScreensKt142
    ) as Function2<Composer, Int, Unit>
    /**
     * This is the only field with caller parameters: two Strings and a String-to-Unit callback,
     * then the Composer and one changed Int, which makes Function5. The changed Int spends three
     * bits per parameter plus one force bit, so these three parameters use ten bits and fit easily
     * in a single Int. Whoever invokes it supplies both strings and the callback, and the block
     * decides what to do with them.
     */
    internal val `lambda-95`: Function5<String, String, Function1<String, Unit>, Composer, Int, Unit> =
        composableLambdaInstance(
            1172435090,
            false,
            ComposableSingletonsScreensKt143
        ) as Function5<String, String, Function1<String, Unit>, Composer, Int, Unit>
    internal val `lambda-96`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -2119848693,
        false,
        ComposableSingletonsScreensKt144
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-97`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            429606018,
            false,
            ComposableSingletonsScreensKt145
        ) as Function3<RowScope, Composer, Int, Unit>
    internal val `lambda-98`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -285805250,
            false,
            ComposableSingletonsScreensKt146
        ) as Function3<RowScope, Composer, Int, Unit>
    internal val `lambda-99`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            1471821888,
            false,
            ComposableSingletonsScreensKt147
        ) as Function3<RowScope, Composer, Int, Unit>
    /**
     * From here on the wrapped suffixes restart low. `lambda-100` wraps Kt3, `lambda-101` wraps
     * Kt4, and so on upward, skipping numbers already used.
     */
    internal val `lambda-100`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1315736645,
        false,
        ComposableSingletonsScreensKt3
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-101`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        47066566,
        false,
        ComposableSingletonsScreensKt4
    ) as Function2<Composer, Int, Unit>
    internal val `lambda-102`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -966431457,
            false,
            ComposableSingletonsScreensKt5
        ) as Function3<RowScope, Composer, Int, Unit>
    internal val `lambda-103`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            1659520796,
            false,
            ComposableSingletonsScreensKt6
        ) as Function3<RowScope, Composer, Int, Unit>
    internal val `lambda-104`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            356511353,
            false,
            ComposableSingletonsScreensKt7
        ) as Function2<Composer, Int, Unit>
    internal val `lambda-105`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            2052672211,
            false,
            ComposableSingletonsScreensKt8
        ) as Function2<Composer, Int, Unit>
    internal val `lambda-106`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -460786903,
            false,
            ComposableSingletonsScreensKt9
        ) as Function3<RowScope, Composer, Int, Unit>
    internal val `lambda-107`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -1089315006,
            false,
            ComposableSingletonsScreensKt10
        ) as Function3<RowScope, Composer, Int, Unit>
    internal val `lambda-108`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -1757920660,
            false,
            ComposableSingletonsScreensKt11
        ) as Function3<RowScope, Composer, Int, Unit>
    internal val `lambda-109`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -2011487374,
            false,
            ComposableSingletonsScreensKt12
        ) as Function3<RowScope, Composer, Int, Unit>
    /**
     * This field wraps Kt14 rather than Kt13 because `lambda-11` already took Kt13. Later in this
     * run, Kt24 and Kt35 are skipped the same way.
     */
    internal val `lambda-110`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -730170532,
            false,
            ComposableSingletonsScreensKt14
        ) as Function3<RowScope, Composer, Int, Unit>
    internal val `lambda-111`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -2098631142,
            false,
            ComposableSingletonsScreensKt15
        ) as Function3<RowScope, Composer, Int, Unit>
    internal val `lambda-112`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            741904501,
            false,
            ComposableSingletonsScreensKt16
        ) as Function2<Composer, Int, Unit>
    internal val `lambda-113`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            57674196,
            false,
            ComposableSingletonsScreensKt17
        ) as Function2<Composer, Int, Unit>
    internal val `lambda-114`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            -325585986,
            false,
            ComposableSingletonsScreensKt18
        ) as Function2<Composer, Int, Unit>
    internal val `lambda-115`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            -1312502533,
            false,
            ComposableSingletonsScreensKt19
        ) as Function2<Composer, Int, Unit>
    /**
     * This is a lazy-list item field in the later run. Like `lambda-18`, it takes no index, so it
     * fills a single item { } slot.
     */
    internal val `lambda-116`: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(
            254697593,
            false,
            ComposableSingletonsScreensKt20
        ) as Function3<LazyItemScope, Composer, Int, Unit>
    internal val `lambda-117`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            1781330185,
            false,
            ComposableSingletonsScreensKt21
        ) as Function2<Composer, Int, Unit>
    internal val `lambda-118`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            2032595404,
            false,
            ComposableSingletonsScreensKt22
        ) as Function2<Composer, Int, Unit>
    internal val `lambda-119`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            841776123,
            false,
            ComposableSingletonsScreensKt23
        ) as Function2<Composer, Int, Unit>
    internal val `lambda-120`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            385605306,
            false,
            ComposableSingletonsScreensKt25
        ) as Function2<Composer, Int, Unit>
    internal val `lambda-121`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            570407835,
            false,
            ComposableSingletonsScreensKt26
        ) as Function3<RowScope, Composer, Int, Unit>
    internal val `lambda-122`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -1456730649,
            false,
            ComposableSingletonsScreensKt27
        ) as Function3<RowScope, Composer, Int, Unit>
    internal val `lambda-123`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -582214450,
            false,
            ComposableSingletonsScreensKt28
        ) as Function3<RowScope, Composer, Int, Unit>
    internal val `lambda-124`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            551854085,
            false,
            ComposableSingletonsScreensKt29
        ) as Function3<RowScope, Composer, Int, Unit>
    /**
     * Another item-scope field. Like all fields here, it is created only when the object is first
     * accessed, so the first screen to read any field pays the cost of building every one of them.
     */
    internal val `lambda-125`: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -1108718972,
            false,
            ComposableSingletonsScreensKt30
        ) as Function3<LazyItemScope, Composer, Int, Unit>
    internal val `lambda-126`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            -1033462719,
            false,
            ComposableSingletonsScreensKt31
        ) as Function2<Composer, Int, Unit>
    internal val `lambda-127`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            -1574969366,
            false,
            ComposableSingletonsScreensKt32
        ) as Function2<Composer, Int, Unit>
    internal val `lambda-128`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            -1998463388,
            false,
            ComposableSingletonsScreensKt33
        ) as Function2<Composer, Int, Unit>
    internal val `lambda-129`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            -213742740,
            false,
            ComposableSingletonsScreensKt34
        ) as Function2<Composer, Int, Unit>
    internal val `lambda-130`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            2040187311,
            false,
            ComposableSingletonsScreensKt36
        ) as Function2<Composer, Int, Unit>
    internal val `lambda-131`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            -2039750813,
            false,
            ComposableSingletonsScreensKt37
        ) as Function2<Composer, Int, Unit>
    internal val `lambda-132`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            -676488986,
            false,
            ComposableSingletonsScreensKt38
        ) as Function2<Composer, Int, Unit>
    internal val `lambda-133`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            -1969499434,
            false,
            ComposableSingletonsScreensKt39
        ) as Function2<Composer, Int, Unit>
    /**
     * These two RowScope fields sit side by side (this one and the next). Content slots of the
     * same row-scoped type can take either without a cast, since both are already declared as
     * Function3 with a RowScope receiver.
     */
    internal val `lambda-134`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            1443604345,
            false,
            ComposableSingletonsScreensKt40
        ) as Function3<RowScope, Composer, Int, Unit>
    internal val `lambda-135`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -518524512,
            false,
            ComposableSingletonsScreensKt41
        ) as Function3<RowScope, Composer, Int, Unit>
    internal val `lambda-136`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            562988580,
            false,
            ComposableSingletonsScreensKt42
        ) as Function2<Composer, Int, Unit>
    internal val `lambda-137`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            1362563109,
            false,
            ComposableSingletonsScreensKt43
        ) as Function2<Composer, Int, Unit>
    internal val `lambda-138`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            1110251771,
            false,
            ComposableSingletonsScreensKt44
        ) as Function3<RowScope, Composer, Int, Unit>
    internal val `lambda-139`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -1021098951,
            false,
            ComposableSingletonsScreensKt45
        ) as Function3<RowScope, Composer, Int, Unit>
    /**
     * This field wraps Kt47 because Kt46 belongs to `lambda-14`, continuing the skip pattern
     * toward the end of the object.
     */
    internal val `lambda-140`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            -63073324,
            false,
            ComposableSingletonsScreensKt47
        ) as Function2<Composer, Int, Unit>
    internal val `lambda-141`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            -217600797,
            false,
            ComposableSingletonsScreensKt48
        ) as Function2<Composer, Int, Unit>
    internal val `lambda-142`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            1507160379,
            false,
            ComposableSingletonsScreensKt49
        ) as Function2<Composer, Int, Unit>
    internal val `lambda-143`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            1584404709,
            false,
            ComposableSingletonsScreensKt50
        ) as Function3<RowScope, Composer, Int, Unit>
    internal val `lambda-144`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            185174033,
            false,
            ComposableSingletonsScreensKt51
        ) as Function2<Composer, Int, Unit>
    internal val `lambda-145`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -823384206,
            false,
            ComposableSingletonsScreensKt52
        ) as Function3<RowScope, Composer, Int, Unit>
    internal val `lambda-146`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            1397735278,
            false,
            ComposableSingletonsScreensKt53
        ) as Function2<Composer, Int, Unit>
    /**
     * This is the last field and is initialized last. Reading it first still builds every earlier
     * field, because a Kotlin object initializes all its properties together on first access.
     */
    internal val `lambda-147`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            -1061389171,
            false,
            ComposableSingletonsScreensKt54
        ) as Function2<Composer, Int, Unit>
}
