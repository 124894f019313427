/*
 * Shows a searchable FAQ as an expandable list of questions with their answers. loadFaqData reads
 * two parallel string arrays and copies them into filtered lists, which onCreate hands to
 * FaqAdapter. Each change in the search box refilters those same lists in place and switches
 * between the list and an empty-results view. Typed search terms, expanded questions and taps on
 * the contact button are reported to AnalyticsTracker, and expanding a question announces text for
 * accessibility.
 */
package br.com.zenlato.smartTruco.ui.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.util.AccessibilityUtils;
import br.com.zenlato.smartTruco.util.EmailIntents;
import br.com.zenlato.smartTruco.util.Tracker.AnalyticsTracker;
import br.com.zenlato.smartTruco.widget.adapter.FaqAdapter;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FaqActivity extends BaseActivity {

    private String questions[];
    private String answers[];
    private List<String> filteredQuestions;
    private List<String> filteredAnswers;
    private FaqAdapter adapter;

    private EditText searchEditText;
    private ImageView searchIcon;
    private int currentIconRes;
    private ExpandableListView doubtsList;
    private View emptyView;
    private Button doubtsButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_faq);

        AnalyticsTracker.getInstance().trackScreen("Faq");

        setupToolbar(R.drawable.ic_faq, R.string.navigation_drawer_faq);

        // Must run before the adapter is built, since it creates the filtered lists the adapter is
        // given.
        loadFaqData();

        adapter = new FaqAdapter(this, filteredQuestions, filteredAnswers);
        doubtsList.setAdapter(adapter);

        // Accessibility mode for the FAQ list
        ViewCompat.setAccessibilityLiveRegion(doubtsList, 2);
    }

    @Override
    public void onBackPressed() {
        // Back first clears a non-empty search, which refilters to the full list through the text
        // watcher; only a back with an empty search closes the screen.
        if (searchEditText.getText().toString().isEmpty()) {
            super.onBackPressed();
        } else {
            searchEditText.setText("");
        }

    }

    @Override
    protected void findViews() {
        super.findViews();

        this.searchEditText = (EditText) findViewById(R.id.search_edit_text);
        this.searchIcon = (ImageView) findViewById(R.id.search_edit_text_image);
        this.doubtsList = (ExpandableListView) findViewById(R.id.doubts_list_view);
        this.emptyView = findViewById(R.id.search_failed_view);
        this.doubtsButton = (Button) findViewById(R.id.doubts_button);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();

        this.searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The icon works as a clear button only while there is text; with an empty box a
                // tap does nothing.
                if (searchEditText.getText().length() > 0) {
                    searchEditText.setText("");
                }
            }

        });

        this.doubtsList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(final int groupPosition) {
                String question = (String) adapter.getGroup(groupPosition);
                AnalyticsTracker.getInstance().trackEvent("FAQ", "question read", question);
                // Announces the text of child 0 of the expanded group through AccessibilityUtils.
                AccessibilityUtils.announceText(FaqActivity.this, FaqActivity.this.doubtsList,
                        (String) adapter.getChild(groupPosition, 0));
            }

        });

        this.doubtsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                EmailIntents.sendEmail(FaqActivity.this, FaqActivity.this
                        .getString(R.string.faq_email_subject));

                AnalyticsTracker.getInstance().trackEvent("FAQ", "still have questions button clicked");
            }

        });

        this.searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                                      final int count) {
                // Runs on every change, including the setText("") calls from back and the icon,
                // which bring back every entry because every string contains the empty term.
                filterFaqs(s.toString());
                // currentIconRes starts at 0, so the first change always sets an image; after that
                // the image is only replaced when switching between the magnifier (empty box) and
                // the cancel icon (any text).
                int iconRes = (s.length() == 0) ? R.drawable.searchbar_magnify
                        : R.drawable.cancel_search;
                if (FaqActivity.this.currentIconRes != iconRes) {
                    FaqActivity.this.searchIcon.setImageResource(iconRes);
                    FaqActivity.this.currentIconRes = iconRes;
                }

            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                          final int after) {

            }

            @Override
            public void afterTextChanged(final Editable s) {

            }

        });

        this.searchEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(final View view, final int keyCode, final KeyEvent event) {
                // Enter or Search on key down only records the term, since filtering already
                // happened while typing; returning true consumes the key.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_ENTER)
                        || (keyCode == KeyEvent.KEYCODE_SEARCH))) {
                    String term = FaqActivity.this.searchEditText.getText().toString();
                    AnalyticsTracker.getInstance().trackEvent("FAQ", "search term", term);
                    return true;
                }

                return false;
            }

        });
    }

    /**
     * Answers are indexed by question position, so the two arrays must line up entry for entry,
     * and a shorter answers array would throw here. A match in either the question or its answer
     * keeps the pair.
     */
    private void filterFaqs(final String term) {
        String normalizedTerm = normalizeText(term);
        // Cleared and refilled in place rather than replaced, because these list instances are the
        // ones passed to FaqAdapter; notifyDataSetChanged then redraws from them.
        this.filteredQuestions.clear();
        this.filteredAnswers.clear();

        for (int index = 0; index < questions.length; index++) {
            String question = normalizeText(questions[index]);
            String answer = normalizeText(answers[index]);
            if (question.contains(normalizedTerm) || answer.contains(normalizedTerm)) {
                this.filteredQuestions.add(questions[index]);
                this.filteredAnswers.add(answers[index]);
            }
        }

        this.adapter.notifyDataSetChanged();

        // With no match the list is hidden and the search-failed view is shown instead.
        if (this.filteredAnswers.size() > 0) {
            this.doubtsList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            this.doubtsList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This method normalizes the text to allow the filter to ignore different case and accents.
     *
     * @param text The text to be normalized
     */
    private String normalizeText(final String text) {
        // Lowercasing and NFD split an accented letter into its base letter and a combining mark,
        // and the regex drops every non-ASCII character, so "Ação" becomes "acao" and matches a
        // search for either "acao" or "ação". Characters with no ASCII base, such as emoji, vanish
        // entirely.
        return Normalizer.normalize(text.toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]",
                "");
    }

    private void loadFaqData() {
        this.questions = getResources().getStringArray(R.array.faq_questions);
        this.answers = getResources().getStringArray(R.array.faq_answers);

        // Copies into ArrayLists because Arrays.asList is fixed-size, while filterFaqs needs to
        // clear and add.
        this.filteredQuestions = new ArrayList<String>(Arrays.asList(this.questions));
        this.filteredAnswers = new ArrayList<String>(Arrays.asList(this.answers));
    }
}
