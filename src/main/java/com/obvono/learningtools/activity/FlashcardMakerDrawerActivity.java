/*
 * Shows the signed-in user's flashcard stacks as a list and opens the editor for the stack the
 * user taps. onCreate builds the list and registers a StackListListener with the injected
 * FlashcardService. Every onResume asks the service to reload the stacks. The listener's
 * onCardsLoaded then replaces both the stacks field and the list adapter, so list positions always
 * match stacks indexes. The listener is removed again in onDestroy.
 */
package com.obvono.learningtools.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.geometry.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import unnamed.CardImage;
import unnamed.CardStack;
import unnamed.DialogUtils;
import unnamed.DrawerModule;
import unnamed.ItemList;
import unnamed.FlashcardService;
import unnamed.Navigation;
import unnamed.UsageEvent;
import unnamed.UserSession;

/**
 * The flashcard maker: the user's stacks from the server; a tap opens the stack's editor.
 */
public class FlashcardMakerDrawerActivity extends DrawerActivity {
    /**
     * Injected in onCreate, which must happen before addListener runs at the end of onCreate.
     */
    @Inject public FlashcardService flashcardService;

    public FlashcardService.Listener stacksListener;
    /**
     * Kept in the same order as the list's rows, because a tapped row's position is used directly
     * as an index into it. Stays empty until the first load finishes.
     */
    public List<CardStack> stacks = new ArrayList<>();
    public ListView stackList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAnalyticsScreen(UsageEvent.EventScreen.FlashcardMaker);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        ButterKnife.bind(this);
        LearningToolsApplication.getInstance().getAppComponent().plus(new DrawerModule(this)).inject(this);
        setupDrawer(DrawerDestination.FlashcardMaker);
        setToolbarTitleAndIcon(R.string.drawer_flashcard_maker, "flashcards.svg");
        stackList = ItemList.inflate(getLayoutInflater(), findViewById(R.id.fragment), true, getString(R.string.message_no_stacks));
        stackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                CardStack stack = stacks.get(position);
                Bundle extras = new Bundle();
                // The position is a valid index because onCardsLoaded fills stacks and the adapter
                // from the same list. The stack's id and name are passed under the keys problemId
                // and problemName.
                extras.putLong("problemId", stack.getId());
                extras.putString("problemName", stack.getName());
                openDestination(Navigation.Destination.FlashcardEdit, extras);
            }
        });
        stacksListener = new StackListListener();
        // Registered once per screen instance and paired with removeListener in onDestroy.
        flashcardService.addListener(stacksListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no signed-in user, nothing loads and no progress dialog appears, so the list keeps
        // what it last showed. Reloading on every resume picks up changes made in the editor.
        if (UserSession.getCurrentUser() != null) {
            showProgress(R.string.progress_loading_cards);
            flashcardService.loadStacks(UserSession.getCurrentUser());
        }
    }

    @Override
    public void onDestroy() {
        // Guarded because flashcardService is set only once injection in onCreate has run.
        if (flashcardService != null) flashcardService.removeListener(stacksListener);
        super.onDestroy();
    }

    /** Lists the stacks as they load; reports failures. */
    public class StackListListener implements FlashcardService.Listener {
        @Override
        public void onCardsLoaded(List<CardStack> cardSets) {
            hideProgress();
            stacks = cardSets;
            List<String> names = new ArrayList<>();
            for (CardStack stack : cardSets) {
                // The plural form is chosen by card count, so a stack with 1 card and one with 3
                // get different label forms; each is filled with the stack name and the count.
                names.add(getResources().getQuantityString(R.plurals.label_stack, stack.cards.size(), stack.getName(), stack.cards.size()));
            }
            stackList.setAdapter(new ArrayAdapter<>(FlashcardMakerDrawerActivity.this, R.layout.row_item, R.id.row_text, names));
        }

        @Override
        public void onError(String message) {
            hideProgress();
            DialogUtils.showMessage(FlashcardMakerDrawerActivity.this, getString(R.string.drawer_flashcard_maker), message, true);
        }

        @Override
        public void onUnauthorized() {
            // Shown exactly like any other load error, using the unauthorized text as its message.
            onError(getString(R.string.error_unauthorized));
        }

        /**
         * Single-stack and image events are left empty because this screen only lists stacks.
         */
        @Override
        public void onCardLoaded(CardStack cardSet) {
        }

        @Override
        public void onCardAdded(CardStack cardSet) {
        }

        @Override
        public void onCardDeleted(CardStack cardSet) {
        }

        @Override
        public void onCardUpdated(CardStack cardSet) {
        }

        @Override
        public void onCardChanged(CardStack cardSet) {
        }

        @Override
        public void onStackDeleted(long stackId) {
        }

        @Override
        public void onQuestionImageUpdated(CardStack cardSet, CardImage image) {
        }

        @Override
        public void onAnswerImageUpdated(CardStack cardSet, CardImage image) {
        }

        @Override
        public void onImageDeleted(CardStack cardSet, long cardId, long imageId) {
        }
    }
}
