/*
 * Serves a fixed list of fragments to a ViewPager. Page 0 is titled with the concept count and
 * every other page with the quiz count.
 */
package unnamed;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obvono.learningtools.geometry.R;

import java.util.List;

/**
 * The practice list's two pages, concept tests and quizzes, titled with their counts.
 */
public class PracticeTestPagerAdapter extends FragmentPagerAdapter {
    private final Context context;
    private final List<Fragment> fragments;
    private int conceptCount;
    private int quizCount;

    public PracticeTestPagerAdapter(FragmentManager manager, Context context, List<Fragment> fragments) {
        // With this behaviour only the page on screen is resumed, and the others are held at
        // STARTED.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        this.fragments = fragments;
    }

    /** The counts for the titles; the screen sets the shown tabs' texts itself. */
    public void updateCounts(int conceptCount, int quizCount) {
        // Nothing is refreshed here; the titles read the counts only on the next getPageTitle
        // call. Both counts start at 0.
        this.conceptCount = conceptCount;
        this.quizCount = quizCount;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // getQuantityString chooses the plural form for the count and formats the count into it,
        // so 1 and 3 can read differently.
        return position == 0
                ? context.getResources().getQuantityString(R.plurals.tab_test_by_concept, conceptCount, conceptCount)
                : context.getResources().getQuantityString(R.plurals.tab_test_other, quizCount, quizCount);
    }
}
