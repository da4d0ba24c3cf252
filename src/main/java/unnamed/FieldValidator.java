/*
 * Builds one combined message and finds the first invalid field across a chain of calls.
 */
package unnamed;

import com.obvono.common.control.EditTextValidate;

/**
 * Checks one form field, adding its message to the form's list when it is not valid.
 */
public final class FieldValidator {
    private FieldValidator() {
    }

    /**
     * Appends '\n' and the field's message when the field is not valid. Returns the view id to focus:
     * the one given, or this field's when none was (-1) and this field is not valid.
     */
    public static int validate(StringBuilder message, EditTextValidate field, int messageId, int firstInvalidId) {
        if (field.isValid()) return firstInvalidId;
        message.append('\n').append(field.getContext().getString(messageId));
        // Chained over fields A and B, both invalid, starting from -1: A returns its id, and B
        // keeps A's. The builder then holds "\nmsgA\nmsgB".
        return firstInvalidId == -1 ? field.getId() : firstInvalidId;
    }
}
