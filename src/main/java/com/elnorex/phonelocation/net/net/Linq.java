/*
 * Wraps a collection so that calls can be chained: map builds a new Linq over an ArrayList of the
 * mapped values, and join turns the items into one string.
 */
package com.elnorex.phonelocation.net.net;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A small LINQ-style helper over a collection.
 */
public class Linq<T> {

    public interface Function<T, R> {
        R apply(T item);
    }

    private final Collection<T> items;

    private Linq(Collection<T> items) {
        // The collection is kept, not copied, so later changes to it show in map and join.
        this.items = items;
    }

    public static <T> Linq<T> of(Collection<T> items) {
        return new Linq<>(items);
    }

    public <R> Linq<R> map(Function<? super T, ? extends R> function) {
        List<R> result = new ArrayList<>();
        for (T item : items) {
            result.add(function.apply(item));
        }
        return new Linq<>(result);
    }

    public String join(String separator) {
        List<String> texts = new ArrayList<>();
        for (T item : items) {
            // String.valueOf writes a null item as "null" instead of throwing.
            texts.add(String.valueOf(item));
        }
        return String.join(separator, texts);
    }
}
