/* Stand-in for Fotoapparat (not served by any registry): a selector picks one of what a lens offers, or null. */
package io.fotoapparat.selector;

import java.util.Comparator;

import kotlin.jvm.functions.Function1;

public final class SelectorsKt {
    private SelectorsKt() {
    }

    /** The result of the first selector that finds something. */
    @SafeVarargs
    public static <T> Function1<Iterable<T>, T> firstAvailable(final Function1<Iterable<T>, T>... selectors) {
        return new Function1<Iterable<T>, T>() {
            @Override
            public T invoke(Iterable<T> items) {
                for (Function1<Iterable<T>, T> selector : selectors) {
                    T item = selector.invoke(items);
                    if (item != null) {
                        return item;
                    }
                }
                return null;
            }
        };
    }

    /** That value, when it is offered. */
    public static <T> Function1<Iterable<T>, T> single(final T value) {
        return new Function1<Iterable<T>, T>() {
            @Override
            public T invoke(Iterable<T> items) {
                for (T item : items) {
                    if (item.equals(value)) {
                        return item;
                    }
                }
                return null;
            }
        };
    }

    /** The greatest item by the comparator. */
    static <T> Function1<Iterable<T>, T> highest(final Comparator<T> comparator) {
        return new Function1<Iterable<T>, T>() {
            @Override
            public T invoke(Iterable<T> items) {
                T highest = null;
                for (T item : items) {
                    if (highest == null || comparator.compare(item, highest) > 0) {
                        highest = item;
                    }
                }
                return highest;
            }
        };
    }
}
