/*
 * Holds one analytics event as fixed values plus an ordered map of extra fields. An event is
 * assembled on EventBuilder and frozen by build: the constructor copies the builder, so later
 * builder calls do not reach an event already built. toString prints the event as key=value pairs
 * for logging.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One analytics event: what happened (action) on which screen, from which source, with what result
 * and extra fields. Built with {@link EventBuilder} and handed to {@link AnalyticsTracker}.
 */
public class UsageEvent {

    public enum EventScreen {
        DrawerMenu, Profile, SignIn, Register, DiagnosticTestList, DiagnosticTest, PracticeTestList,
        PracticeTest, TestTakenList, TestResults, QuestionOfDay, QuestionOfDayTest, LearnConceptList,
        LearnConcept, FlashcardConceptList, FlashcardConcept, FlashcardMaker, FlashcardEdit,
        FlashcardPractice, FindTutor, SelectTutorSubject, TutorList, TutorProfile, TutorRequest,
        ThankYou, SelectSubject, CreateAccount, FreeTrial, Recommend, SendFeedback, Settings, Debug;

        /**
         * Returns the constant's name, so renaming a constant changes the string it yields.
         */
        public String getValue() {
            return name();
        }
    }

    public enum EventAction {
        View, Selected, Search, Submit, Add, Update, Delete, Quit, ResetContent, Notification, Info
    }

    public enum EventSource {
        Subject, Tab, Share, Location, FindTutor, CallTutoring, Enable, Disable, Button, SwipeLeft,
        SwipeRight, PreviousCard, NextCard, Flashcard, Stack, Image, Camera, Gallery;

        /**
         * Like EventScreen, returns the constant's name unchanged.
         */
        public String getValue() {
            return name();
        }
    }

    public enum EventResult {
        Success, Cancelled, UserError
    }

    public enum EventField {
        Value, Type, SubjectName, TabName, TestTime
    }

    public enum Level {
        Info
    }

    public enum Category {
        Notification
    }

    public final EventScreen screen;
    public final EventAction action;
    public final EventSource source;
    public final EventResult result;
    public final Level level;
    public final Category category;
    public final String error;
    /**
     * Iterates in the order the fields were first set.
     */
    public final Map<EventField, Object> fields;

    public UsageEvent(EventBuilder builder) {
        screen = builder.screen;
        action = builder.action;
        source = builder.source;
        result = builder.result;
        level = builder.level;
        category = builder.category;
        error = builder.error;
        // A fresh LinkedHashMap keeps the insertion order and detaches this event from any later
        // setField on the same builder.
        fields = new LinkedHashMap<>(builder.fields);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        // Screen and action are always written, as "null" when unset; the other parts appear only
        // when set. Example: "screen=Settings action=Update source=Enable Value=true".
        text.append("screen=").append(screen).append(" action=").append(action);
        if (source != null) text.append(" source=").append(source);
        if (result != null) text.append(" result=").append(result);
        if (level != null) text.append(" level=").append(level);
        if (category != null) text.append(" category=").append(category);
        for (Map.Entry<EventField, Object> field : fields.entrySet()) {
            text.append(' ').append(field.getKey()).append('=').append(field.getValue());
        }
        // The error comes last, after all fields.
        if (error != null) text.append(" error=").append(error);
        return text.toString();
    }

    /**
     * Its fields are public, so they can also be assigned directly; each setter returns the
     * builder for chaining.
     */
    public static class EventBuilder {
        public EventScreen screen;
        public EventAction action;
        public EventSource source;
        public EventResult result;
        public Level level;
        public Category category;
        public String error;
        public final Map<EventField, Object> fields = new LinkedHashMap<>();

        public EventBuilder setScreen(EventScreen screen) {
            this.screen = screen;
            return this;
        }

        public EventBuilder setAction(EventAction action) {
            this.action = action;
            return this;
        }

        public EventBuilder setSource(EventSource source) {
            this.source = source;
            return this;
        }

        public EventBuilder setResult(EventResult result) {
            this.result = result;
            return this;
        }

        public EventBuilder setLevel(Level level) {
            this.level = level;
            return this;
        }

        public EventBuilder setCategory(Category category) {
            this.category = category;
            return this;
        }

        public EventBuilder setField(EventField field, Object value) {
            // Setting the same field twice replaces its value but keeps its first position in the
            // order.
            fields.put(field, value);
            return this;
        }

        public EventBuilder setError(String error) {
            this.error = error;
            return this;
        }

        public UsageEvent build() {
            return new UsageEvent(this);
        }
    }
}
