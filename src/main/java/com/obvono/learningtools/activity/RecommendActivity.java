/*
 * Shows a prompt that asks how likely the user is to recommend, with a styled label. Each user
 * choice logs an analytics event and then posts an event on eventBus that carries this activity:
 * ScoreChosenEvent for a number, CancelEvent for back or not now, NeverEvent for never.
 * onBackPressed does not call super, so the back key alone leaves the activity open.
 */
package com.obvono.learningtools.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.geometry.R;

import javax.inject.Inject;

import unnamed.ActionDispatcher;
import unnamed.ActivityComponent;
import unnamed.ActivityEvent;
import androidx.core.content.ContextCompat;
import unnamed.DrawerModule;
import unnamed.Logger;
import unnamed.RecommendManager;
import unnamed.SpanFormatter;
import unnamed.UsageEvent;

public class RecommendActivity extends VTActivity {
	@Inject
	public RecommendManager recommendManager;

	@Inject
	public ActionDispatcher eventBus;

	public TextView recommendLabelTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setAnalyticsScreen(UsageEvent.EventScreen.Recommend);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);

		ActivityComponent component = LearningToolsApplication.getInstance().getAppComponent().plus(new DrawerModule(this));
		component.inject(this);

    ButterKnife.bind(this);

    // Each numbered placeholder is replaced by its string in bold italic, tinted NavBarTint.
    SpannableString text = SpanFormatter.format(getString(R.string.format_label_likely_recommend),
			new SpanFormatter.SpanPlaceholder("%1$s", getString(R.string.label_literal_recommend),
				new StyleSpan(Typeface.BOLD_ITALIC),
				new ForegroundColorSpan(ContextCompat.getColor(this, R.color.NavBarTint))),
			new SpanFormatter.SpanPlaceholder("%2$s", getString(R.string.label_literal_varsity_tutors),
				new StyleSpan(Typeface.BOLD_ITALIC),
				new ForegroundColorSpan(ContextCompat.getColor(this, R.color.NavBarTint))));

    recommendLabelTextView.setText(text);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
	}

	@Override
	public void onBackPressed() {
		UsageEvent.EventBuilder builder = new UsageEvent.EventBuilder();
		builder.setScreen(UsageEvent.EventScreen.Recommend);
		builder.setAction(UsageEvent.EventAction.Selected);
		builder.setResult(UsageEvent.EventResult.Cancelled);
		builder.setField(UsageEvent.EventField.Value, "Back Button");
		analyticsTracker.track(builder.build());

		eventBus.post(new CancelEvent(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown for this screen.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The home press is only logged here. The superclass still handles the navigation.
		if (id == android.R.id.home) {
			UsageEvent.EventBuilder builder = new UsageEvent.EventBuilder();
			builder.setScreen(UsageEvent.EventScreen.Recommend);
			builder.setAction(UsageEvent.EventAction.Selected);
			builder.setResult(UsageEvent.EventResult.Cancelled);
			builder.setField(UsageEvent.EventField.Value, "Home Button");
			analyticsTracker.track(builder.build());
		}

		return super.onOptionsItemSelected(item);
	}

	public void onNotNowClicked() {
		UsageEvent.EventBuilder builder = new UsageEvent.EventBuilder();
		builder.setScreen(UsageEvent.EventScreen.Recommend);
		builder.setAction(UsageEvent.EventAction.Selected);
		builder.setResult(UsageEvent.EventResult.Cancelled);
		builder.setField(UsageEvent.EventField.Value, "Not Now Button");
		analyticsTracker.track(builder.build());

		eventBus.post(new CancelEvent(this));
	}

	/**
	 * The score comes from the tapped view's text, so text such as "9" gives score 9. Text that is
	 * not a number makes parseInt throw NumberFormatException.
	 */
	public void onNumberClicked(View view) {
		TextView numberTextView = (TextView)view;
		String number = numberTextView.getText().toString();
		int score = Integer.parseInt(number);

		UsageEvent.EventBuilder builder = new UsageEvent.EventBuilder();
		builder.setScreen(UsageEvent.EventScreen.Recommend);
		builder.setAction(UsageEvent.EventAction.Selected);
		builder.setResult(UsageEvent.EventResult.Success);
		builder.setField(UsageEvent.EventField.Value, score);
		analyticsTracker.track(builder.build());

		Logger.debug("about to post RecommendScoreChosenEvent");
		eventBus.post(new ScoreChosenEvent(this, score));
	}

	/**
	 * Unlike the other choices, never posts its event without logging analytics.
	 */
	public void onNeverClicked() {
		eventBus.post(new NeverEvent(this));
	}

	/**
	 * As an inner, non-static class, each event also holds an implicit reference to the enclosing
	 * activity, in addition to the activity field.
	 */
	public class ScoreChosenEvent extends ActivityEvent {
		public RecommendActivity activity;
		public int score;

		public ScoreChosenEvent(RecommendActivity activity, int score) {
			this.activity = activity;
			this.score = score;
		}
	}

	public class CancelEvent extends ActivityEvent {
		public RecommendActivity activity;

		public CancelEvent(RecommendActivity activity) {
			this.activity = activity;
		}
	}

	public class NeverEvent extends ActivityEvent {
		public RecommendActivity activity;

		public NeverEvent(RecommendActivity activity) {
			this.activity = activity;
		}
	}
}
