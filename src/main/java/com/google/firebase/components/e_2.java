package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.inject.Provider;

import java.util.Map;

/**
 * Runnable that dispatches on c: 0 and 1 pass m and e to ComponentRuntime, any other value passes
 * them to EventBus.
 */
public final class e_2 implements Runnable {
    public final Object m;
    public final Object e;
    public final int c;

    public e_2(Object first, Object second, int kind) {
        this.c = kind;
        this.m = first;
        this.e = second;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The casts below fail with ClassCastException if c does not match the types held in m and
        // e.
        switch (this.c) {
            case 0:
                ComponentRuntime.b((OptionalProvider) this.m, (Provider) this.e);
                return;
            case 1:
                ComponentRuntime.d((LazySet) this.m, (Provider) this.e);
                return;
            default:
                EventBus.a((Map.Entry) this.m, (Event) this.e);
                return;
        }
    }
}
