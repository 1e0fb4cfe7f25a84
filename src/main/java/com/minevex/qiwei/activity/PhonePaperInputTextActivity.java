/*
 * Lets the user enter one piece of text and returns it, trimmed, to the caller under the extra
 * "INPUTVALUE" with RESULT_OK. The hint extra selects the mode: a blank hint gets a generic
 * prompt, and a hint containing the flyer-title prompt turns on a 40-character limit. While that
 * limit is on, extra input is cut back and a toast warns the user. After each edit, the
 * TextWatcher enables the confirm button only while checkContent finds the text non-empty. A
 * default text extra, if present, pre-fills the field.
 */
package com.minevex.qiwei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.minevex.qiwei.R;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.TextAwesome;

public class PhonePaperInputTextActivity extends BaseActivity{

	public static final String EDIT_HINT_TEXT = "edit_hint_text";	//编辑输入框提示文字
	public static final String EDIT_DEFAULT_TEXT = "edit_default_text"; //编辑输入默认文字
	private TextView titleTextView;
	private Toolbar toolbar;
	private EditText inputEditText;
	private TextAwesome confirmBtn;	//确定按钮
	private Toast warnToast;
	/**
	 * True only when the hint contains the flyer-title prompt; afterTextChanged enforces the
	 * 40-character limit only while it is set.
	 */
	private boolean inputTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_paper_input_text);
		Tools.addActivity(this);
		
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		String hintText = data.getString(EDIT_HINT_TEXT);
		inputTitle = false;
		if(hintText == null || hintText.trim().length() == 0){
			 hintText = "请输入文本内容";
		} else if(hintText.contains("请输入宣传单主题")){
			inputTitle = true;
		}
		
		initToolbar();
		inputEditText = (EditText)findViewById(R.id.phone_paper_content_input);
		inputEditText.setHint(hintText);
		inputEditText.addTextChangedListener(contentTextWatcher);
		confirmBtn = (TextAwesome)findViewById(R.id.phone_paper_content_confirm);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Surrounding spaces are trimmed before the text is returned, so " abc " comes
				// back as "abc".
				String inputValue = inputEditText.getEditableText().toString().trim();
				Intent data = new Intent();
				data.putExtra("INPUTVALUE", inputValue);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		// The button starts disabled; the watcher was added above, so the setText of a default
		// text below runs afterTextChanged and re-enables it when the text is non-empty.
		confirmBtn.setEnabled(false);
		
		String defaultText = data.getString(EDIT_DEFAULT_TEXT);
		// The default text is trimmed in place; if nothing is left, the field stays empty and
		// shows only the hint.
		if (defaultText != null && (defaultText = defaultText.trim()).length() != 0) {
			inputEditText.setText(defaultText);
			inputEditText.setSelection(defaultText.length());
		}
	}
	
	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleTextView = (TextView) toolbar.findViewById(R.id.chatTitleTextView);
		titleTextView.setText(R.string.title_send_phone_paper);
		toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhonePaperInputTextActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Cancels the warning toast so it does not stay on screen after the user leaves this
		// activity.
		if(warnToast != null){// 关闭提示
			warnToast.cancel();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Tools.removeActivity(this);
	}

	
	/**
	 * 编辑框 TextWatcher
	 */
	TextWatcher contentTextWatcher = new TextWatcher() {

		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		
		@Override
		public void afterTextChanged(Editable s) {
			editStart = inputEditText.getSelectionStart();
			editEnd = inputEditText.getSelectionEnd();
			if(inputTitle){//主题输入框,限制输入的字符数
				// The length is measured after trimming; for example, typing a 41st character at
				// the end with the cursor at 41 deletes the range 40 to 41, which is that last
				// character.
				if(s.toString().trim().length() > 40){
					// One toast is created the first time, centred on screen, and later warnings
					// show that same instance again.
					if(warnToast != null){
						warnToast.show();
					}else{
						Toast toast = Toast.makeText(PhonePaperInputTextActivity.this, "宣传单主题不能超过40个字", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						warnToast = toast;
					}
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					inputEditText.setText(s);
					inputEditText.setSelection(tempSelection);
				}
			}
			
			// The untrimmed field content goes to StringUtils.isEmpty; a true result means the
			// text is not accepted.
			boolean illegal = checkContent();
			if (illegal) {// 内容为空，禁用确定按钮
				confirmBtn.setEnabled(false);
				confirmBtn.setClickable(false);
				// The button is made both disabled and unclickable, and its colour changes to the
				// grey or the highlight colour so its state is visible.
				confirmBtn.setTextColor(getResources().getColor(R.color.tab_gray));
			} else {// 正常
				confirmBtn.setEnabled(true);
				confirmBtn.setClickable(true);
				confirmBtn.setTextColor(getResources().getColor(R.color.workflow_select_avatar_border));
			}
		}
	};
	
	/**
	 * 检验输入内容合法性
	 * 
	 * @return true 不合法
	 */
	private boolean checkContent() {
		String content = inputEditText.getEditableText().toString();
		
		return StringUtils.isEmpty(content);
	}
}
