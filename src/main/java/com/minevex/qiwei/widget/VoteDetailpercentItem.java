/*
 * Builds one row of a vote result that shows the option's name, its vote count with a percentage,
 * and a two-part bar sized by layout weights. The row inflates its layout into itself, and the
 * last row hides its separator.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.R;
import com.minevex.qiwei.database.Circle.CircleMessageContent;

public class VoteDetailpercentItem extends LinearLayout {

	private TextView optionNameTextView;
	private TextView percentTextView;
	private View votePercentView;
	private View otherPercentView;
	private View seperateView;

	public VoteDetailpercentItem(Context context, CircleMessageContent.circleMessageContentVoteOption vote, int totalpercent, int islast) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		makeLayout(inflater);

		optionNameTextView = (TextView) findViewById(R.id.optionNameTextView);
		votePercentView = findViewById(R.id.votePercent);
		otherPercentView = findViewById(R.id.voteotherPercent);
		seperateView = findViewById(R.id.seperateView);
		percentTextView = (TextView) findViewById(R.id.optionPercentTextView);

		if (islast == 1) {
			seperateView.setVisibility(View.GONE);
		}
		optionNameTextView.setText(vote.getOption());

		// totalpercent is used as the total vote count: 3 of 8 gives 37.5, shown as "3票(37.50%)".
		// The division is done in double, so a total of 0 yields NaN or Infinity rather than an
		// exception.
		double percent = ((double)vote.getCount() / (double)totalpercent) * 100;
		String per = String.format("%.2f", percent);
		percentTextView.setText(vote.getCount() + "票" + "(" + per + "%)");

		ViewGroup.LayoutParams lp = votePercentView.getLayoutParams();
		// Weights are truncated to int: at 37.5 percent votePercentView gets 62 and
		// otherPercentView gets 37.
		votePercentView.setLayoutParams(new LayoutParams(lp.width, lp.height, (int) (100 - percent)));
		otherPercentView.setLayoutParams(new LayoutParams(lp.width, lp.height, (int) percent));
	}

	protected void makeLayout(LayoutInflater inflater) {
		inflater.inflate(R.layout.vote_detail_result_item, this);
	}
}
