/*
 * Runs one practice test: it loads the test's problems, shows them one at a time as radio choices,
 * and counts correct answers. A one-second Runnable on the main looper counts elapsed time. It is
 * posted in onResume and removed in onPause, and it only counts while the test is loaded, not
 * paused and not terminated. answerCurrent either moves to the next question or calls finishTest.
 * finishTest stops the clock, then posts the result event, saves the result, logs analytics and
 * navigates to the results screen.
 */
package com.obvono.learningtools.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.geometry.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import unnamed.ActionDispatcher;
import unnamed.AnalyticsTracker;
import unnamed.ApiClient;
import unnamed.DialogUtils;
import unnamed.DrawerModule;
import unnamed.Navigation;
import unnamed.NavigationListener;
import unnamed.PracticeProblem;
import unnamed.PracticeTestEvent;
import unnamed.PracticeTestLoader;
import unnamed.ProblemItem;
import unnamed.UsageEvent;
import unnamed.UserSession;

/**
 * Takes a test: its questions one by one with their answer choices, and a timer that runs while the
 * test is on screen. Finishing posts TestCompletedEvent, stores the result on the server and opens
 * the results through the screen. Arguments: problemId, problemName, and for the question of the
 * day problemQuestionIdQotd (only that question).
 */
public class PracticeTestFragment extends Fragment {

    /** A test was finished. */
    public static class TestCompletedEvent {
        public final long problemId;
        public final int score;
        public final int total;

        public TestCompletedEvent(long problemId, int score, int total) {
            this.problemId = problemId;
            this.score = score;
            this.total = total;
        }
    }

    @Inject public PracticeTestLoader loader;
    @Inject public ActionDispatcher bus;
    @Inject public AnalyticsTracker analyticsTracker;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public List<PracticeProblem> problems = new ArrayList<>();
    /**
     * index and score are reset only on load: index to 0 when problems arrive, while score keeps
     * counting across the whole test.
     */
    public int index = 0;
    public int score = 0;
    public long seconds = 0;
    public boolean paused = false;
    public boolean terminated = false;
    public PracticeTestLoader.Listener loaderListener;

    public TextView questionText;
    public TextView positionText;
    public TextView timerText;
    public RadioGroup answerGroup;
    public Button nextButton;

    /**
     * The runnable always posts itself again, even when it does not count, so resumeProgress
     * restarts counting without a new post.
     */
    public final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!paused && !terminated && !problems.isEmpty()) {
                seconds++;
                showTime();
            }
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection happens here, before onCreateView uses the loader, bus and tracker.
        LearningToolsApplication.getInstance().getAppComponent().plus(new DrawerModule(requireActivity())).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_practice_test, container, false);
        questionText = view.findViewById(R.id.question_text);
        positionText = view.findViewById(R.id.question_position);
        timerText = view.findViewById(R.id.test_timer);
        answerGroup = view.findViewById(R.id.answer_group);
        nextButton = view.findViewById(R.id.button_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                answerCurrent();
            }
        });
        // Only the practice-problems callback acts; problems arrive here, not through the load
        // call's onSuccess.
        loaderListener = new PracticeTestLoader.Listener() {
            @Override
            public void onProblemsLoaded(List<ProblemItem> items) {
            }

            @Override
            public void onPracticeTestEvent(PracticeTestEvent event) {
            }

            @Override
            public void onPracticeTestsLoaded(List<ProblemItem> conceptProblems, List<ProblemItem> quizProblems) {
            }

            @Override
            public void onPracticeProblemsLoaded(List<PracticeProblem> loaded) {
                // -1 means no single question was asked for. If that id matches no problem the
                // list stays empty, and showQuestion and answerCurrent then do nothing.
                long onlyQuestion = requireArguments().getLong("problemQuestionIdQotd", -1);
                problems = new ArrayList<>();
                for (PracticeProblem problem : loaded) {
                    if (onlyQuestion == -1 || problem.id == onlyQuestion) problems.add(problem);
                }
                index = 0;
                showQuestion();
            }
        };
        // The listener is registered before the load starts so the loaded problems reach it. It is
        // removed in onDestroyView.
        loader.subscribe(loaderListener);
        loader.loadPracticeProblems(requireArguments().getLong("problemId"), new ApiClient.Callback() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onFailure(int status, String message) {
                // The failure may arrive after the fragment has left its activity, so no dialog is
                // shown then.
                if (getActivity() != null) {
                    DialogUtils.showMessage(getActivity(), getString(R.string.title_practice_test), message, true);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing first keeps a second onResume from queueing two ticks, which would make the
        // clock run at double speed.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
    }

    @Override
    public void onPause() {
        handler.removeCallbacks(tick);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        loader.unsubscribe(loaderListener);
        super.onDestroyView();
    }

    public void pauseProgress() {
        paused = true;
    }

    public void resumeProgress() {
        paused = false;
    }

    /** Ends the test without a result. */
    public void terminateProgress() {
        // Besides stopping the tick, the flag blocks further answers, so finishTest can run only
        // once.
        terminated = true;
        handler.removeCallbacks(tick);
    }

    /** Seconds spent on the test so far. */
    public long getTotalTime() {
        return seconds;
    }

    public void showQuestion() {
        // Nothing is shown before the view exists or before problems are loaded.
        if (questionText == null || problems.isEmpty()) return;
        PracticeProblem problem = problems.get(index);
        positionText.setText(getString(R.string.label_question_position, index + 1, problems.size()));
        questionText.setText(problem.question);
        answerGroup.removeAllViews();
        answerGroup.clearCheck();
        for (int i = 0; i < problem.answers.size(); i++) {
            RadioButton answer = new RadioButton(requireContext());
            // Each button gets a generated id so the group can report which one is checked. The
            // tag carries the answer's index for comparison with correctIndex.
            answer.setId(View.generateViewId());
            answer.setTag(i);
            answer.setText(problem.answers.get(i));
            answerGroup.addView(answer);
        }
        // On the last question the button reads as finish, matching the finishTest branch in
        // answerCurrent.
        nextButton.setText(index == problems.size() - 1 ? R.string.button_finish_test : R.string.button_next_question);
        showTime();
    }

    public void showTime() {
        // Shown as minutes and seconds; 125 seconds gives 2 and 5.
        if (timerText != null) timerText.setText(getString(R.string.label_test_time, seconds / 60, seconds % 60));
    }

    /** Records the chosen answer and moves on; an unanswered question counts as wrong. */
    public void answerCurrent() {
        if (problems.isEmpty() || terminated) return;
        View chosen = answerGroup.findViewById(answerGroup.getCheckedRadioButtonId());
        // With no choice checked, the lookup finds no view and the score is unchanged.
        if (chosen != null && (Integer) chosen.getTag() == problems.get(index).correctIndex) score++;
        if (index < problems.size() - 1) {
            index++;
            showQuestion();
        } else {
            finishTest();
        }
    }

    public void finishTest() {
        // Stopping the clock first makes the time saved, logged and shown below the same value.
        terminateProgress();
        Bundle args = requireArguments();
        long problemId = args.getLong("problemId");
        String name = args.getString("problemName", getString(R.string.title_practice_test));
        // The total is the number of problems actually asked, which is 1 for a single question of
        // the day.
        bus.post(new TestCompletedEvent(problemId, score, problems.size()));
        loader.saveResult(UserSession.getUserId(), problemId, name, score, problems.size(), seconds);
        // The screen argument is optional; without it the event is attributed to the practice test
        // screen.
        UsageEvent.EventScreen screen = (UsageEvent.EventScreen) args.getSerializable("analyticsScreen");
        analyticsTracker.track(new UsageEvent.EventBuilder()
                .setScreen(screen != null ? screen : UsageEvent.EventScreen.PracticeTest)
                .setAction(UsageEvent.EventAction.Submit)
                .setResult(UsageEvent.EventResult.Success)
                .setField(UsageEvent.EventField.Value, score + "/" + problems.size())
                .setField(UsageEvent.EventField.TestTime, seconds)
                .build());
        Bundle results = new Bundle();
        results.putLong("problemId", problemId);
        results.putString("problemName", name);
        results.putInt("score", score);
        results.putInt("total", problems.size());
        results.putLong("seconds", seconds);
        ((NavigationListener) requireActivity()).openDestination(Navigation.Destination.TestResults, results);
    }
}
