/*
 * Lists every place a screen can be asked to open; NavigationListener.openDestination takes one of
 * these along with a Bundle of extras.
 */
package unnamed;

/**
 * The app's destinations. Screens implement this to name them directly.
 */
public interface Navigation {
    enum Destination {
        DiagnosticTestList, PracticeTestList, PracticeTest, TestTakenList, QuestionDay,
        LearnConceptList, LearnConcept, FlashcardConceptList, FlashcardConcept, FlashcardMaker,
        FlashcardEdit, FlashcardPractice, TestResults, FindTutor, TutorList, SelectTutorSubject,
        FreeTrial, TutorDetails, TutorRequest
    }
}
