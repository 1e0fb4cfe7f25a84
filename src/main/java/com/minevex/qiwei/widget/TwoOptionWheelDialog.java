/*
 * Bottom-anchored dialog with two linked NumberPicker wheels, where the second wheel's choices
 * depend on the option chosen in the first. Each first-level string keys a list in optionMap.
 * Scrolling the first wheel schedules a delayed rebuild of the second wheel, and OK runs any
 * rebuild still waiting before it reports both wheel positions to the listener. setOptions reuses
 * the same pickers for new data.
 */
package com.minevex.qiwei.widget;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.minevex.qiwei.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TwoOptionWheelDialog extends BottomDialog {
	private ArrayList<String> firstOptions;
	/**
	 * Looked up by the first option's text, so each entry of firstOptions must be a key here with
	 * a non-empty list, or size() - 1 gives no valid range.
	 */
	private HashMap<String, ArrayList<String>> optionMap;
    private int firstSelectedIndex;

    public TwoOptionWheelViewListener twoOptionWheelViewListener;

	private NumberPicker firstPicker;
	private NumberPicker secondPicker;
	private Button cancelButton;
	private TextView titleTextView;
	private Button okButton;
	private String title;
	/**
	 * Holds the second-wheel rebuild that has been scheduled but not yet run; it is null once that
	 * rebuild has executed.
	 */
	private Runnable pendingSecondUpdate;

	public void setTitle(String title) {
		this.title = title;
		if (titleTextView != null) {
			titleTextView.setText(title);
		}
	}

	public interface TwoOptionWheelViewListener {
		public void onOk(int firstSelectIndex, int secondSelectIndex);

		public void onCancel();
	}

	TwoOptionWheelDialog(final Context context, ArrayList<String> firstOptions,
			final HashMap<String, ArrayList<String>> _optionMap, final int firstOptionSelectIndex, int secondOptionSelectIndex,
			TwoOptionWheelViewListener twoOptionWheelViewListener) {
		super(context, R.layout.two_option_wheel_view);
		this.firstOptions = firstOptions;
		this.optionMap = _optionMap;

		firstPicker = (NumberPicker) findViewById(R.id.numberPicker1);
		firstPicker.setWrapSelectorWheel(true);
		firstPicker.setFocusableInTouchMode(true);
		firstPicker.setFocusable(true);
		// The max is set before the labels because NumberPicker expects the displayed array to
		// cover max - min + 1 entries; min is still its default of 0 here.
		firstPicker.setMaxValue(firstOptions.size() - 1);
		firstPicker.setDisplayedValues(firstOptions.toArray(new String[firstOptions.size()]));
		firstPicker.setValue(firstOptionSelectIndex);
		firstPicker.setMinValue(0);
		firstPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				firstSelectedIndex = newVal;
				updateSecondOptions();
			}
		});

	    // The picker's inner EditText is made unfocusable so values change only by scrolling, not
	    // by typing.
	    int childCount = firstPicker.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = firstPicker.getChildAt(i);
            if (childView instanceof EditText)
                ((EditText) childView).setFocusable(false);
        }

		secondPicker = (NumberPicker) findViewById(R.id.numberPicker2);
		secondPicker.setWrapSelectorWheel(true);
		secondPicker.setFocusableInTouchMode(true);
		secondPicker.setFocusable(true);
		secondPicker.setMinValue(0);
		String firstKey = firstOptions.get(firstOptionSelectIndex);
		ArrayList<String> secondOptions = optionMap.get(firstKey);
		secondPicker.setMaxValue(secondOptions.size() - 1);
		String[] showedOptions = secondOptions.toArray(new String[secondOptions.size()]);
		secondPicker.setDisplayedValues(showedOptions);
		secondPicker.setValue(secondOptionSelectIndex);

	    childCount = secondPicker.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = secondPicker.getChildAt(i);
            if (childView instanceof EditText)
                ((EditText) childView).setFocusable(false);
        }

		cancelButton = (Button) findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TwoOptionWheelDialog.this.twoOptionWheelViewListener != null) {
					TwoOptionWheelDialog.this.twoOptionWheelViewListener.onCancel();
				}
				dismiss();
			}
		});
		okButton = (Button) findViewById(R.id.btnSubmit);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs a still-waiting rebuild at once so the second wheel matches the first
				// before its value is read.
				if (pendingSecondUpdate != null) {
					secondPicker.removeCallbacks(pendingSecondUpdate);
					pendingSecondUpdate.run();
				}
				if (TwoOptionWheelDialog.this.twoOptionWheelViewListener != null) {
					firstPicker.getValue();
					secondPicker.getValue();
					TwoOptionWheelDialog.this.twoOptionWheelViewListener.onOk(firstPicker.getValue(), secondPicker.getValue());
				}
				dismiss();
			}
		});
		titleTextView = (TextView) findViewById(R.id.tvTitle);
        this.twoOptionWheelViewListener = twoOptionWheelViewListener;
	}

    /**
     * Debounces rebuilds of the second wheel: each change cancels the previous rebuild and
     * schedules a new one 500 ms later. A fast scroll across several first options therefore
     * rebuilds only once, after the wheel settles, and the second wheel then resets to index 0.
     */
    private void updateSecondOptions() {
    	if (pendingSecondUpdate != null) {
    		secondPicker.removeCallbacks(pendingSecondUpdate);
    	}
    	pendingSecondUpdate = new Runnable() {
			@Override
			public void run() {
				pendingSecondUpdate = null;
		    	String key = firstOptions.get(firstSelectedIndex);
		    	ArrayList<String> options = optionMap.get(key);
		    	// Clearing the labels first means the old array is never paired with a range of a
		    	// different size, for example 5 labels with a new max of 7.
		    	secondPicker.setDisplayedValues(null);
		    	secondPicker.setMinValue(0);
				secondPicker.getMaxValue();
				secondPicker.setMaxValue(options.size() - 1);
				secondPicker.setDisplayedValues(options.toArray(new String[options.size()]));
				secondPicker.setValue(0);
			}
    	};
    	secondPicker.postDelayed(pendingSecondUpdate, 500);
    }

    /**
     * Uses the same order as the constructor (clear labels, set max, set labels, set value); min
     * stays at the 0 set during construction.
     */
    public void setOptions(ArrayList<String> firstOptions, HashMap<String, ArrayList<String>> _optionMap, int firstOptionSelectIndex, int secondOptionSelectIndex,
            TwoOptionWheelViewListener twoOptionWheelViewListener) {
    	this.firstOptions = firstOptions;
		this.optionMap = _optionMap;
		firstPicker.setDisplayedValues(null);
		firstPicker.setMaxValue(firstOptions.size() - 1);
		firstPicker.setDisplayedValues(firstOptions.toArray(new String[firstOptions.size()]));
		firstPicker.setValue(firstOptionSelectIndex);

		String firstKey = firstOptions.get(firstOptionSelectIndex);
		ArrayList<String> secondOptions = optionMap.get(firstKey);
		secondPicker.setDisplayedValues(null);
		secondPicker.setMaxValue(secondOptions.size() - 1);
		String[] showedOptions = secondOptions.toArray(new String[secondOptions.size()]);
		secondPicker.setDisplayedValues(showedOptions);
		secondPicker.setValue(secondOptionSelectIndex);

        this.twoOptionWheelViewListener = twoOptionWheelViewListener;
    }

	@Override
	protected int dialogAnimation() {
		return R.style.AnimationBottomDialog;
	}

	@Override
	protected int dialogGravity() {
		return Gravity.BOTTOM;
	}

	/**
	 * Returns the full screen width in pixels, which requires mContext to be an Activity for the
	 * cast to hold.
	 */
	@Override
	protected int dialogWidth() {
		DisplayMetrics metric = new DisplayMetrics();
		((Activity)this.mContext).getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.widthPixels;
	}

}
