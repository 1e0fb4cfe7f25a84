/*
 * Lets the user build a vote (title, a reorderable list of option rows, single or multiple choice)
 * inside a DragLinearLayout and returns it to the caller. Option rows are inflated into the
 * container between two leading and three trailing fixed children, so the option count is always
 * the child count minus five. Each row's number lives in its view tag and is swapped on drag,
 * advanced by noteCount, and checked on focus loss. Sending validates the title and options, saves
 * a JSON draft under "create_vote_temp" and finishes with RESULT_OK. Cancelling deletes the draft,
 * while the toolbar back button keeps it.
 */
package com.minevex.qiwei.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.http.models.CircleSendRequest;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.Tools;
import com.jmedeisis.draglinearlayout.DragLinearLayout;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CreateVoteDragCircleActivity extends BaseActivity {

    private AlertDialog warnDialog;
    private Toolbar toolbar;
    private TextView titleTextView;
    int firstNoteIndex;
    DragLinearLayout noteContainer;
    ScrollView scrollView;
    int noteCount;
    private EditText voteTitleEdiText;
    private CheckBox singleCheckbox;
    private Runnable toggleImeRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.create_vote_drag_circle);
	// Registered here and removed again in onDestroy, so the tracked activity is only held while
	// this screen exists.
	Tools.addActivity(this);
	keepEventBusType = KEEP_EVENT_BUS_TYPE_ALWAYS;
	initToolbar();

	noteContainer = (DragLinearLayout) findViewById(R.id.noteContainer);
	voteTitleEdiText = (EditText) findViewById(R.id.voteTitleEditText);
	singleCheckbox = (CheckBox) findViewById(R.id.singleCheckbox);

	scrollView = (ScrollView) findViewById(R.id.scrollView1);
	// Gives the drag layout the scroll view so it can scroll while a row is being dragged.
	noteContainer.setContainerScrollView(scrollView);

	initOptions();

	// Options start at child 2, after the two fixed leading children; the same offset is
	// hard-coded in initOptions, onSendCircleVoteClicked and getLastNoteIndex.
	firstNoteIndex = 2;

	noteContainer.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {

	    // Only the two rows' number tags are exchanged; the views are moved by the layout itself.
	    @Override
	    public void onSwap(View firstView, int firstPosition,
		    View secondView, int secondPosition) {
		// update note numbers
		int index1 = getNoteIndex(firstView);
		int index2 = getNoteIndex(secondView);

		setNoteIndex(firstView, index2);
		setNoteIndex(secondView, index1);
	    }
	});
    }

    private void initToolbar() {
	toolbar = (Toolbar) findViewById(R.id.toolbar);
	titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
	titleTextView.setText(R.string.circle_create_vote_title);
	toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);
	setSupportActionBar(toolbar);
	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	getSupportActionBar().setDisplayShowHomeEnabled(true);
	getSupportActionBar().setHomeButtonEnabled(true);
	getSupportActionBar().setDisplayShowTitleEnabled(false);
	toolbar.setNavigationOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Finishes without touching the saved draft, unlike onCancelVoteCLicked, so the draft is
		// restored next time.
		setResult(RESULT_CANCELED);
		finish();
	    }
	});
    }

    /**
     * Restores the saved draft if there is one, otherwise shows the default option strings only as
     * hints in empty rows. In both cases noteCount ends up equal to the number of rows added.
     */
    public void initOptions() {
	String voteStr = ProviderFactory.getRegProvider().getString(
		"create_vote_temp");

	int childCount = noteContainer.getChildCount();
	if (TextUtils.isEmpty(voteStr)) {
	    // default
	    String[] defaultNotes = getResources().getStringArray(
		    R.array.options);

	    for (int i = 0; i < defaultNotes.length; i++) {
		addExistingNote(i, defaultNotes[i], i + 2);
	    }
	    noteCount = defaultNotes.length;
	} else {
	    CircleSendRequest.CircleSendVotePara vote = ProviderFactory
		    .getGson().fromJson(voteStr,
			    CircleSendRequest.CircleSendVotePara.class);
	    voteTitleEdiText.setText(vote.getTitle());
	    // Type 0 means single choice, the same mapping onSendCircleVoteClicked uses when writing
	    // the draft.
	    if (vote.getType() == 0) {
		singleCheckbox.setChecked(true);
	    }
	    LinkedList<String> options = vote.getOptions();
	    int index = 0;
	    for (String option : options) {
		View noteView = addExistingNote(index, option, index + 2);
		EditText et = (EditText) noteView.findViewById(R.id.noteText);
		et.setText(option);
		// Puts the cursor after the restored text.
		et.setSelection(option.length());
		index++;
	    }
	    noteCount = options.size();
	}
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	Tools.removeActivity(this);
    }

    /**
     * Inflates a draggable option row, tags it with index and inserts it at child position
     * viewIndex, which callers pass as index + 2.
     */
    private View addExistingNote(int index, String text, int viewIndex) {
	final View note = View.inflate(this, R.layout.list_item_note, null);

	final ImageView noteIcon = ((ImageView) note
		.findViewById(R.id.noteIcon));
	noteIcon.setImageResource(R.drawable.ic_drag);

	setNoteIndex(note, index);

	EditText noteText = (EditText) note.findViewById(R.id.noteText);
	noteText.setHint(text);
	noteText.setOnFocusChangeListener(new NoteFocusChangeListener(note));

	// delbutton
	ImageButton delBtn = (ImageButton) note
		.findViewById(R.id.voteOtherDeleteButton);
	delBtn.setVisibility(View.VISIBLE);
	// The button's tag holds the row view, while the row's own tag holds its number, so the click
	// handler can find which row to remove.
	delBtn.setTag(note);
	delBtn.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// Subtracting the two leading and three trailing children gives the option count. For
		// example, 8 children mean 3 options, so one may be deleted; at 2 options the warning
		// shows instead, so at least two always remain.
		int size = noteContainer.getChildCount() - 5;
		if (size > 2) {
		    final View note = (View) v.getTag();
		    noteContainer.removeDragView(note);
		    size--;
		} else {
		    showWarnDialog();
		}
	    }
	});

	noteContainer.addDragView(note, note.findViewById(R.id.noteIconContainer), viewIndex);
	return note;
    }

    /**
     * Adds an empty, non-draggable row just before the three trailing children. It gets a drag
     * handle only after it loses focus with text in it.
     */
    private void addNewBlankNote(final int index, final boolean animateIn) {

	final View note = View.inflate(this, R.layout.list_item_note, null);
	setNoteIndex(note, index);

	EditText noteText = (EditText) note.findViewById(R.id.noteText);
	noteText.setOnFocusChangeListener(new NoteFocusChangeListener(note));
	noteContainer.addView(note, noteContainer.getChildCount() - 3);

	// del button
	ImageButton delBtn = (ImageButton) note
		.findViewById(R.id.voteOtherDeleteButton);
	delBtn.setVisibility(View.VISIBLE);
	delBtn.setTag(note);
	delBtn.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		int size = noteContainer.getChildCount() - 5;
		if (size > 2) {
		    final View note = (View) v.getTag();
		    noteContainer.removeDragView(note);
		    size--;
		} else {
		    showWarnDialog();
		}
	    }
	});

	if (animateIn) {
	    final ViewTreeObserver observer = note.getViewTreeObserver();
	    // Waiting for the pre-draw pass means the row already has its laid-out top and height when
	    // the animation values are read.
	    observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

		@Override
		public boolean onPreDraw() {
		    // Removed first so the animation runs only once, not on every later redraw.
		    observer.removeOnPreDrawListener(this);
		    ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(note,
			    "alpha", 0, 1);
		    // Slides the row up 20 pixels into place while it fades in, then scrolls by its height
		    // so the new row is visible.
		    ObjectAnimator transAnim = ObjectAnimator.ofFloat(note, "y",
			    note.getTop() + 20, note.getTop());
		    AnimatorSet set = new AnimatorSet();
		    set.playTogether(alphaAnim, transAnim);
		    set.setDuration(200);
		    set.start();

		    scrollView.smoothScrollBy(0, note.getHeight());
		    return true;
		}
	    });
	}
    }

    private void showWarnDialog() {
	// Built once and reused; the isShowing check stops repeated taps from stacking copies.
	if (warnDialog == null) {
	    warnDialog = Dialogs.textAlert(this,
		    R.string.circle_vote_otpion_less_one, null);
	}
	if (!warnDialog.isShowing()) {
	    warnDialog.show();
	}
    }

    public void onAddOtherOptionClicked(View view) {
	// The new row is numbered one past the current count, so it counts as unconfirmed until its
	// focus listener sees text.
	addNewBlankNote(noteCount + 1, true);
    }

    private void setNoteIndex(View note, int index) {
	note.setTag(Integer.valueOf(index));
    }

    private int getNoteIndex(View note) {
	Object tag = note.getTag();
	// Rows without a tag report -1, which never satisfies the index >= noteCount checks in the
	// focus listener.
	return tag == null ? -1 : (Integer) tag;
    }

    private int getLastNoteIndex() {
	// Child count minus the four non-row children beyond the first offset minus firstNoteIndex;
	// with 8 children this gives 2.
	return noteContainer.getChildCount() - 4 - firstNoteIndex;
    }

    private class NoteFocusChangeListener implements View.OnFocusChangeListener {

	final View note;

	public NoteFocusChangeListener(View note) {
	    this.note = note;
	}

	/**
	 * On focus loss, text in a row whose number is at or past noteCount confirms it: the row
	 * becomes draggable and noteCount grows by one. An empty row in that range that is not the
	 * last one fades out and is removed.
	 */
	@Override
	public void onFocusChange(final View v, boolean hasFocus) {
	    // show or hide the IME along with the focus
	    setImeVisibility(noteContainer, hasFocus);

	    EditText et = (EditText) v;
	    int index = getNoteIndex(note);

	    if (hasFocus) {
		// The focused field gets autocorrect, while an unfocused field is switched to no
		// suggestions.
		et.setRawInputType(InputType.TYPE_CLASS_TEXT
			| InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
			| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
	    } else {
		if (et.length() > 0) {
		    // ensure note has a drag handle
		    ((ImageView) note.findViewById(R.id.noteIcon))
			    .setImageResource(R.drawable.ic_drag);
		    noteContainer.setViewDraggable(note,
			    note.findViewById(R.id.noteIconContainer));

		    // requires addition
		    if (index >= noteCount) {
			noteCount++;
		    }
		} else {
		    // requires removal
		    if (index >= noteCount && index < getLastNoteIndex()) {
			final View noteToDelete = note;
			// Disabled first so the row cannot take focus again while it fades out.
			noteToDelete.findViewById(R.id.noteText).setEnabled(
				false);

			ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(
				noteToDelete, "alpha", 1, 0);
			ObjectAnimator transAnim = ObjectAnimator.ofFloat(
				noteToDelete, "x", noteToDelete.getLeft(),
				noteToDelete.getLeft() + 30);
			AnimatorSet set = new AnimatorSet();
			set.playTogether(alphaAnim, transAnim);
			set.setDuration(200);
			set.addListener(new AnimatorListenerAdapter() {
			    @Override
			    public void onAnimationEnd(Animator animation) {
				// Removal waits for the 200 ms fade-and-slide to end so the animation stays
				// visible.
				noteContainer.removeView(noteToDelete);
			    }
			});
			set.start();
		    }
		}
		et.setRawInputType(InputType.TYPE_CLASS_TEXT
			| InputType.TYPE_TEXT_FLAG_MULTI_LINE
			| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	    }
	}
    }

    /**
     * Any pending show or hide is cancelled before a new one is posted, so when focus moves
     * quickly between rows only the latest request runs. Posting defers the IME call until the
     * focus change has finished.
     */
    private void setImeVisibility(final View view, boolean visible) {
	if (visible) {
	    view.removeCallbacks(toggleImeRunnable);
	    toggleImeRunnable = new Runnable() {
		@Override
		public void run() {
		    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    if (imm != null) {
			imm.showSoftInput(view, 0);
		    }
		}
	    };
	    view.post(toggleImeRunnable);

	} else {
	    view.removeCallbacks(toggleImeRunnable);
	    toggleImeRunnable = new Runnable() {
		@Override
		public void run() {
		    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		    }
		}
	    };
	    view.post(toggleImeRunnable);
	}
    }

    public void onSendCircleVoteClicked(View view) {
	// Title and options are trimmed, so whitespace-only input counts as empty.
	String title = voteTitleEdiText.getText().toString().trim();
	if (title == null || title.length() == 0) {
	    Dialogs.textAlert(this, R.string.circle_vote_empty_title, null)
		    .show();
	    return;
	}
	List<String> options = new ArrayList<String>();
	int childCount = noteContainer.getChildCount();
	// Only children from index 2 up to, but not including, the last three are option rows; with 8
	// children the loop reads children 2, 3 and 4. Empty rows are skipped, not rejected.
	int endIndex = childCount - 3;
	for (int i = 2; i < endIndex; i++) {
	    View noteItem = noteContainer.getChildAt(i);
	    EditText et = (EditText) noteItem.findViewById(R.id.noteText);
	    String optionsStr = et.getText().toString().trim();
	    if (optionsStr != null && optionsStr.length() > 0) {
		options.add(optionsStr);
	    }
	}
	if (options.size() >= 2) {
	    String option;
	    String earlierOption;
	    boolean hasSameOption = false;
	    // Pairwise exact-match comparison of each option with all earlier ones, stopping at the
	    // first repeat.
	    for (int i = 1; i < options.size(); i++) {
		option = options.get(i);
		for (int j = 0; j < i; j++) {
		    earlierOption = options.get(j);
		    if (option.equals(earlierOption)) {
			hasSameOption = true;
			break;
		    }
		}
		if (hasSameOption) {
		    break;
		}
	    }
	    if (hasSameOption) {
		Dialogs.textAlert(this, R.string.circle_vote_option_repeat,
			null).show();
		return;
	    }

	    int type = 1;// default
	    if (singleCheckbox.isChecked()) {
		type = 0;
	    }
	    RegProvider regProvider = ProviderFactory.getRegProvider();
	    CircleSendRequest.CircleSendVotePara vote = new CircleSendRequest.CircleSendVotePara();
	    vote.setOptions(new LinkedList<String>(options));
	    vote.setTitle(title);
	    vote.setType(type);
	    String voteStr = ProviderFactory.getGson().toJson(vote);

	    // The validated vote is kept as a draft so initOptions can rebuild it when the screen
	    // reopens.
	    regProvider.setString("create_vote_temp", voteStr);

	    // Reuses the launching intent and adds only the title to it; the full vote is passed
	    // through the saved draft.
	    Intent intent = getIntent();
	    Bundle bundle = new Bundle();
	    bundle.putString("vote_info_extra", title);
	    intent.putExtras(bundle);
	    setResult(RESULT_OK, intent);
	    finish();
	} else {
	    // Reached when fewer than two non-empty options remain after trimming.
	    Dialogs.textAlert(this, R.string.circle_vote_otpion_less_one, null)
		    .show();
	}
    }

    public void onCancelVoteCLicked(View view) {
	// Dropping the draft makes the next launch start from the default hints.
	ProviderFactory.getRegProvider().remove(
		"create_vote_temp");
	setResult(RESULT_CANCELED);
	finish();
    }
}
