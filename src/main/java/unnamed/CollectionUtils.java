/*
 * Holds static list helpers; the private constructor prevents instances.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * List helpers.
 */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    public interface Mapper<S, T> {
        T apply(S source);
    }

    /** A new list of each item mapped. */
    public static <S, T> List<T> map(List<S> items, Mapper<S, T> mapper) {
        // Always returns a fresh ArrayList in the input's order; items itself is not changed.
        List<T> mapped = new ArrayList<>();
        for (S item : items) mapped.add(mapper.apply(item));
        return mapped;
    }
}
