/*
 * Shows circle notification tips for one corp, paging backwards through
 * CircleAO.getTopTenCircleNewMsg with lastQueryDbTimestamp as the cursor. onCreate reads the corp
 * and a wanted count from the intent extras, then calls loadMsg in init mode to build the list and
 * its adapter. Later calls, made by tapping the footer row, append older pages through the
 * adapter. When the detail screen reports a deleted post, onActivityResult drops that post's rows.
 * Leaving the screen always reports RESULT_OK.
 */
package com.minevex.qiwei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.CircleRelativeMsgAdapter;
import com.minevex.qiwei.database.Circle.CircleNewMsgTip;
import com.minevex.qiwei.database.CircleAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class CircleRelativeMsgActivity extends BaseActivity {

	/**
	 * One list row. Message rows carry a tip, and the footer row carries a null tip.
	 */
	public class RelativeMsgModel {
		private CircleNewMsgTip msgTip;
		// 0 = message entry, 1 = "load more" footer
		private int modelType;

		public void setCircleNewMsgTip(CircleNewMsgTip tip) {
			msgTip = tip;
		}

		public CircleNewMsgTip getCircleNewMsgTip() {
			return msgTip;
		}

		public void setModelType(int type) {
			modelType = type;
		}

		public int getModelType() {
			return modelType;
		}
	}

	private TextView titleTextView;
	private Toolbar toolbar;
	/**
	 * How many entries the first load aims to show, taken from the CURRENT_SHOW_COUNT extra.
	 */
	private int needShowCount;
	private ListView listView;
	private Corp currentCorp = null;
	public static final String CURRENT_CORP_EXTRA = "current_corp_extra";
	public static final String CURRENT_SHOW_COUNT = "current_show_count";
	public static final int REQUEST_CONTENT_DETAIL = 0;
	private List<RelativeMsgModel> circleNewMsgModels;

	private CircleRelativeMsgAdapter msgAdapter;
	private long firstLoadTimestamp;
	/**
	 * Query cursor. After each non-empty load it holds the timestamp of the last row added, and
	 * the next query starts from there.
	 */
	private long lastQueryDbTimestamp;
	/**
	 * Starts as LOAD_TYPE_INIT and becomes LOAD_TYPE_OLD once the first non-empty load has built
	 * the adapter.
	 */
	private int loadDataType;
	public static final int LOAD_TYPE_INIT = 0;
	public static final int LOAD_TYPE_OLD = 1;
	/**
	 * Set to -1 on a footer tap. It is also the fallback when the result intent carries no post
	 * id.
	 */
	private int click_postid;

	private AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			RelativeMsgModel model = msgAdapter.getItem(position);
			// Only footer taps act here, and they fetch the next page. Taps on message rows do
			// nothing.
			if (model.modelType == CircleRelativeMsgAdapter.RELATIVE_MSG_TYPE_LOADMORE) {
				click_postid = -1;
				loadMsg();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.circle_relative_msgwin);
		Tools.addActivity(this);

		initToolbar();

		circleNewMsgModels = new ArrayList<RelativeMsgModel>();

		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(onListItemClickListener);

		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		currentCorp = data.getParcelable(CURRENT_CORP_EXTRA);
		needShowCount = data.getInt(CURRENT_SHOW_COUNT);
		// Both fields come from the same clock reading, so loadMsg can tell whether the cursor has
		// ever moved.
		firstLoadTimestamp = System.currentTimeMillis();
		lastQueryDbTimestamp = firstLoadTimestamp;
		loadDataType = LOAD_TYPE_INIT;

		loadMsg();
	}

	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
		titleTextView.setText("消息");
		toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Tools.removeActivity(this);
	}

	private void loadMsg() {
		CircleAO circleAO = new CircleAO(ProviderFactory.getConn());
		try {
			// Every query passes the cursor and the corp id from the intent. An exception anywhere
			// in the load is only printed.
			List<CircleNewMsgTip> result = circleAO.getTopTenCircleNewMsg(lastQueryDbTimestamp, currentCorp.getCorpId());
			if (result.size() > 0) {

				if (loadDataType == LOAD_TYPE_INIT) {
					initNewMsgLists();
					// If the first page already holds the wanted count, exactly that many rows are
					// shown. For a count of 3, rows 0 to 2 are added and the cursor becomes the
					// timestamp of row 2.
					if (needShowCount <= result.size()) {
						for (CircleNewMsgTip newmsgtip : result.subList(0, needShowCount)) {
							RelativeMsgModel msgModel = new RelativeMsgModel();
							msgModel.setCircleNewMsgTip(newmsgtip);
							msgModel.setModelType(CircleRelativeMsgAdapter.RELATIVE_MSG_TYPE_CONTENT);
							circleNewMsgModels.add(msgModel);
						}
						lastQueryDbTimestamp = result.get(needShowCount - 1).getTimestamp();
						
						// A footer is added because more rows may lie past the cursor.
						RelativeMsgModel msgModel = new RelativeMsgModel();
						msgModel.setCircleNewMsgTip(null);
						msgModel.setModelType(CircleRelativeMsgAdapter.RELATIVE_MSG_TYPE_LOADMORE);
						circleNewMsgModels.add(msgModel);

					} else if (needShowCount > result.size()) {
						
						for (CircleNewMsgTip newmsgtip : result) {
							RelativeMsgModel msgModel = new RelativeMsgModel();
							msgModel.setCircleNewMsgTip(newmsgtip);
							msgModel.setModelType(CircleRelativeMsgAdapter.RELATIVE_MSG_TYPE_CONTENT);
							circleNewMsgModels.add(msgModel);
						}
						
						// number of further pages of ten to fetch
						int iter_count;
						// Rounds up to pages of ten, then drops one for the page already read. For
						// 25: 3 pages, minus 1 is 2, and the loop below runs twice, since it
						// continues while the count is above 0.
						if(needShowCount%10==0){
							iter_count = needShowCount/10;
						}else{
							iter_count = needShowCount/10 + 1;
						}
						iter_count = iter_count-1;
						// The cursor moves to the last row of the first page before the extra
						// pages are fetched.
						lastQueryDbTimestamp = result.get(result.size() - 1).getTimestamp();
						boolean hasbreak = false;
						for(;iter_count>0;iter_count--){
							List<CircleNewMsgTip> next_result = circleAO.getTopTenCircleNewMsg(lastQueryDbTimestamp, currentCorp.getCorpId());
							// An empty page ends the loop early and marks that no footer is
							// wanted, since nothing older remains.
							if(next_result.size()<=0){
								hasbreak = true;
								break;
							}
							for (CircleNewMsgTip newmsgtip : next_result) {
								RelativeMsgModel msgModel = new RelativeMsgModel();
								msgModel.setCircleNewMsgTip(newmsgtip);
								msgModel.setModelType(CircleRelativeMsgAdapter.RELATIVE_MSG_TYPE_CONTENT);
								circleNewMsgModels.add(msgModel);
							}
							lastQueryDbTimestamp = next_result.get(next_result.size() - 1).getTimestamp();
						}
						
						// The footer is added only when every planned page came back non-empty.
						if(!hasbreak){
							RelativeMsgModel msgModel = new RelativeMsgModel();
							msgModel.setCircleNewMsgTip(null);
							msgModel.setModelType(CircleRelativeMsgAdapter.RELATIVE_MSG_TYPE_LOADMORE);
							circleNewMsgModels.add(msgModel);
						}
						
					}

					// The adapter wraps circleNewMsgModels, and later loads change the rows
					// through the adapter.
					msgAdapter = new CircleRelativeMsgAdapter(this, R.layout.circle_relative_msg_item, currentCorp, circleNewMsgModels);

					listView.setAdapter(msgAdapter);

					// From here on, each call takes the append branch below.
					loadDataType = LOAD_TYPE_OLD;
				} else {
					// A cursor still equal to the creation time means no page has moved it, so
					// nothing is appended.
					if (lastQueryDbTimestamp == firstLoadTimestamp) {
						return;
					}

					for (CircleNewMsgTip newmsgtip : result) {
						RelativeMsgModel msgModel = new RelativeMsgModel();
						msgModel.setCircleNewMsgTip(newmsgtip);
						msgModel.setModelType(CircleRelativeMsgAdapter.RELATIVE_MSG_TYPE_CONTENT);
						// Each new row goes just above the footer when the last row is the footer.
						// Otherwise it is appended at the end.
						RelativeMsgModel bottomMsgModel = msgAdapter.getItem(msgAdapter.getCount() - 1);
						if (bottomMsgModel.getModelType() == CircleRelativeMsgAdapter.RELATIVE_MSG_TYPE_LOADMORE) {
							msgAdapter.insert(msgModel, msgAdapter.getCount() - 1);
						} else {
							msgAdapter.add(msgModel);
						}

					}
					lastQueryDbTimestamp = result.get(result.size() - 1).getTimestamp();

				}
			} else {
				// An empty result shows a toast and removes the last adapter row, usually the
				// footer. On the first load there is no adapter yet, so only the toast appears.
				Toast.makeText(this, R.string.load_full, Toast.LENGTH_SHORT).show();
				if (msgAdapter != null) {
					msgAdapter.remove(msgAdapter.getItem(msgAdapter.getCount() - 1));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {
		// Back and the toolbar's up arrow both end the screen with RESULT_OK.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Replaces the row list with a new empty one before the first load fills it.
	 */
	private void initNewMsgLists() {
		if (circleNewMsgModels != null) {
			circleNewMsgModels.clear();
			circleNewMsgModels = null;
		}
		circleNewMsgModels = new ArrayList<RelativeMsgModel>();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CONTENT_DETAIL) {
			if (resultCode == RESULT_OK) {
				// Reads the "delpost" flag from the returned intent. Without the flag, the list
				// stays as it is.
				boolean delpost = data.getBooleanExtra("delpost", false);
				if (delpost) {
					// The detail screen hands back its launching intent, which names the post.
					click_postid = data.getIntExtra(CircleContentDetailActivity.CURRENT_POST_ID, click_postid);
					// The index only advances past kept rows, because a removal shifts the next
					// row into position i. Rows without a tip, such as the footer, are kept.
					for (int i = 0; i < msgAdapter.getCount();) {
						CircleNewMsgTip tempMsgTip = msgAdapter.getItem(i).getCircleNewMsgTip();
						if (tempMsgTip == null || tempMsgTip.getPostId() != click_postid) {
							i++;
							continue;
						} else {
							msgAdapter.remove(msgAdapter.getItem(i));
						}
					}
					// When no rows remain, not even a footer, the screen closes itself the same
					// way as back.
					if (msgAdapter.getCount() == 0) {
						onBackPressed();
					}
				}
			}
		}

	}

}
