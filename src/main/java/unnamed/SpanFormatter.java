/*
 * String helpers for the UI. format swaps literal markers in a template for styled text. isEmpty
 * treats null and whitespace-only text as empty. formatFullName uses that test to join the trimmed
 * name parts.
 */
package unnamed;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Text helpers: fills placeholders with styled text, tests for empty text, joins names.
 */
public final class SpanFormatter {
    private SpanFormatter() {
    }

    /** A literal placeholder in the template, the text that replaces it, and the spans for that text. */
    public static class SpanPlaceholder {
        public final String placeholder;
        public final CharSequence text;
        public final Object[] spans;

        public SpanPlaceholder(String placeholder, CharSequence text, Object... spans) {
            this.placeholder = placeholder;
            this.text = text;
            this.spans = spans;
        }
    }

    /**
     * Only the first occurrence of each marker is replaced, in argument order, and each later
     * search runs over text already changed; a marker that is not found is skipped. E.g. "Hi {n}!"
     * with {n} set to "Ann" gives "Hi Ann!", with the spans on characters 3 to 6.
     */
    public static SpannableString format(String template, SpanPlaceholder... placeholders) {
        SpannableStringBuilder result = new SpannableStringBuilder(template);
        for (SpanPlaceholder placeholder : placeholders) {
            int start = result.toString().indexOf(placeholder.placeholder);
            if (start < 0) continue;
            result.replace(start, start + placeholder.placeholder.length(), placeholder.text);
            int end = start + placeholder.text.length();
            for (Object span : placeholder.spans) {
                // EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge from taking the
                // style. Setting a span object that is already attached moves it instead of adding
                // a copy.
                result.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return new SpannableString(result);
    }

    public static boolean isEmpty(CharSequence text) {
        // E.g. null, "" and "  " all count as empty, while " a " does not.
        return text == null || text.toString().trim().length() == 0;
    }

    /**
     * Either part may be null or blank. E.g. (" Ann ", null) gives "Ann", ("Ann", "Lee") gives
     * "Ann Lee", and two blank parts give "".
     */
    public static String formatFullName(String firstName, String lastName) {
        StringBuilder name = new StringBuilder();
        if (!isEmpty(firstName)) name.append(firstName.trim());
        if (!isEmpty(lastName)) {
            if (name.length() > 0) name.append(' ');
            name.append(lastName.trim());
        }
        return name.toString();
    }
}
