/*
 * A quick-reply panel for a workflow. It shows an icon chosen by message type and a reply text box
 * whose preview button is enabled only while the text has non-blank content. The quickReplyButton
 * swaps a list of preset reply options in place of the text box. init must be called with the
 * workflow first: it resets the views, builds the option list from the workflow module's JSON
 * replies filtered by the reply-option bits, and appends a final entry with option -1. Picking an
 * option through onOptionCheckChanged fills the text box from a cached draft or the option's text
 * and switches back to text entry; hasShownOptionList records which view is showing.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.models.WorkFlowModuleReply;
import com.minevex.qiwei.database.ContentCacheAO;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.workflow.WorkFlow;
import com.minevex.qiwei.database.workflow.WorkFlowModule;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 流程快速回复
 *
 */
public class WorkflowQuickResposneLayout extends  LinearLayout implements WorkflowOptionItem.OptionCheckChangedListener, View.OnClickListener {
    /**
     * Public key strings; nothing in this class reads them.
     */
    public static final String WORKFLOW_EXTRA = "workflow_extra";
    public static final String REPLY_OPTION_EXTRA = "reply_option_extra";
    public static final String MESSAGE_WORKFLOW_TYPE = "message_workflow_type";

    /**
     * Option value of the selected entry. After init it is the first matching reply's option, or
     * -1 when only the own-reply entry exists; after a click it is the clicked row's value.
     */
    private int currentOption;
    private LinearLayout quickReplyButton;

    public WorkFlow getCurrentWorkFlow() {
        return currentWorkFlow;
    }

    public void setCurrentWorkFlow(WorkFlow currentWorkFlow) {
        this.currentWorkFlow = currentWorkFlow;
    }

    private WorkFlow currentWorkFlow;
    private TextAwesome replayIconTextView;
    private TextView selectedStaffNameTextView;
    private LinearLayout  optionContainer;
    private RelativeLayout optionButtonContainer;

    /**
     * Public field; the ReplyContentWatcher attached in getAllControl enables or disables the
     * preview button from its content.
     */
    public EditText replyContentEdittext;
    private Button previewButton;
    private TextView workflowOptionPromptTextView;
    private List<WorkflowOptionItem> optionItemViews;
    private InputMethodManager imm ;

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getSelectUId() {
        return selectUId;
    }

    public void setSelectUId(String selectUId) {
        this.selectUId = selectUId;
    }

    public int getReplyOption() {
        return replyOption;
    }

    public void setReplyOption(int replyOption) {
        this.replyOption = replyOption;
    }

    private int msgType;
    private String selectUId;
    /**
     * Bit mask stored by init and used there to filter module replies; the value 3 skips building
     * the option list entirely.
     */
    private int replyOption;
    public WorkflowQuickResposneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        getAllControl();
    }

    public WorkflowQuickResposneLayout(Context context) {
        super(context);
        getAllControl();
    }
    /**
     * Inflates the panel and wires the text watcher and the toggle button. Both constructors call
     * it, so the child views exist before init runs.
     */
    private void getAllControl(){
        imm = (InputMethodManager)this.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        LayoutInflater.from(this.getContext()).inflate(R.layout.workflow_quick_response, this);
        replayIconTextView = (TextAwesome)findViewById(R.id.optionIconTextVeiw);
        selectedStaffNameTextView = (TextView)findViewById(R.id.selectedStaffNameTextView);
        optionContainer = (LinearLayout)findViewById(R.id.workflowOptionContainer);
        optionButtonContainer = (RelativeLayout)findViewById(R.id.optionButtonContainer);
        replyContentEdittext = (EditText)findViewById(R.id.replyContentEdittext);
        previewButton = (Button)findViewById(R.id.workflowPreviewButton);
        workflowOptionPromptTextView = (TextView)findViewById(R.id.workflowOptionPromptTextView);

        replyContentEdittext.addTextChangedListener( new ReplyContentWatcher());
        quickReplyButton = (LinearLayout)findViewById(R.id.quickReplyButton);
        quickReplyButton.setClickable(true);
        quickReplyButton.setOnClickListener(this);
    }
    /**
     * 根据流程快速回复对象的不同 显示不同
     * 初始化View中的 设置
     * @param currentWorkfow
     * @param msgType
     * @param replyOption
     */

    public void init(WorkFlow currentWorkfow,int msgType,int replyOption,String staffId){
        // Each call resets the visible state to the text-entry view with the list closed, so init
        // can be repeated for another workflow.
        currentWorkFlow = currentWorkfow;
        this.msgType = msgType;
        this.replyOption = replyOption;
        //重置各控件的显示状态
        optionContainer.setVisibility(LinearLayout.GONE);
        workflowOptionPromptTextView.setVisibility(LinearLayout.GONE);
        optionButtonContainer.setVisibility(RelativeLayout.VISIBLE);
        replyContentEdittext.setVisibility(EditText.VISIBLE);
        replyContentEdittext.setBackgroundColor(Color.WHITE);
        findViewById(R.id.workflowQuickReplyContainer).setVisibility(LinearLayout.VISIBLE);
        quickReplyButton.setVisibility(VISIBLE);
        hasShownOptionList = false;
        // 根据消息类型设置图标
        switch (msgType){
            // Only 42, 43, 45 and 47 set an icon, and any other type keeps whatever icon was set
            // before. For 47 the name line shows the cancel hint and the toggle button is hidden,
            // so the preset list cannot be opened.
            case 42:
                replayIconTextView.setText(R.string.fa_workflow_forward);
                break;
            case 43:
                replayIconTextView.setText(R.string.fa_workflow_finish);
                break;

            case 45:
                replayIconTextView.setText(R.string.fa_workflow_pause);
                break;

            case 47:
                replayIconTextView.setText(R.string.fa_close);
                selectedStaffNameTextView.setText(R.string.workflow_hint_cancel);
                quickReplyButton.setVisibility(GONE);
                break;

        }
        // With a null workflow or a replyOption of 3, the existing option rows and optionItemViews
        // are left as they were.
        if(currentWorkFlow != null && replyOption != 3){
            optionContainer.removeAllViews();
            optionItemViews = new ArrayList<WorkflowOptionItem>();
            List<WorkFlowModuleReply> workFlowModuleReplies = getCurrentWorkFlowModuleReplyList(currentWorkFlow);
            int index = 0;
            for(int i=0;i<workFlowModuleReplies.size();i++){
                WorkFlowModuleReply reply = workFlowModuleReplies.get(i);
                // A reply is kept only if its option contains every bit of replyOption. With
                // replyOption 2, option 6 passes (6 & 2 = 2) and option 5 fails (5 & 2 = 0); a
                // replyOption of 0 keeps every reply.
                if((reply.getOption() & replyOption) == replyOption){
                    WorkflowOptionItem item = new WorkflowOptionItem(this.getContext(),reply,this);
                    // The first kept reply becomes the current option and seeds the text box, from
                    // a cached draft if one exists, otherwise from the reply's trimmed text.
                    if(index == 0){
                        currentOption = item.getOptionId();
                        boolean initok = EditInitText();
                        if(!initok){
                            replyContentEdittext.setText(item.getOptionText());
                        }
                    }
                    optionContainer.addView(item);
                    optionItemViews.add(item);
                    index++;
                }
            }

            // 额外添加“使用我的回复”选项
            WorkFlowModuleReply reply = new WorkFlowModuleReply();
            // The own-reply entry, option -1, is added after all matches. It is preselected and
            // seeds the text only when no module reply matched.
            reply.setOption(-1);
            reply.setText(this.getContext().getString(R.string.msg_workflow_use_my_reply));
            reply.setSummary(this.getContext().getString(R.string.msg_workflow_use_my_reply));
            WorkflowOptionItem item = new WorkflowOptionItem(this.getContext(),reply,this);
            if(index == 0){
                item.setCheck(true);
                currentOption = -1;
                boolean initok = EditInitText();
                if(!initok){
                    replyContentEdittext.setText(item.getOptionText());
                }
            }
            optionContainer.addView(item);
            optionItemViews.add(item);
        }
    }

    /**
     * Looks up a cached draft keyed by this workflow's id and a content type taken from msgType:
     * 42, 45, 43 and 47 map to -5, -6, -7 and -8, and anything else to -100. A non-blank draft
     * goes into the text box with the cursor at its end and true is returned; otherwise the box is
     * left unchanged and false is returned. currentWorkFlow must be set before this runs.
     */
    private boolean EditInitText(){
        ContentCacheAO contentCachedAO = new ContentCacheAO(ProviderFactory.getConn());
        int contentType = -100;
        if (msgType == 42) {
            contentType = -5;
        } else if (msgType == 45) {
            contentType = -6;
        } else if (msgType == 43) {
            contentType = -7;
        }else if (msgType == 47) {
            contentType = -8;
        }
        String contentCached = contentCachedAO.getContentCached(Long.toString(currentWorkFlow.getWorkFlowId()), contentType);
        if (contentCached != null && contentCached.trim().length() > 0) {
            replyContentEdittext.setText(contentCached);
            replyContentEdittext.setSelection(replyContentEdittext.getText().length(),replyContentEdittext.getText().length());
            return true;
        }
        return false;
    }

    /**
     * Fetches the module for the workflow's type and corp id and parses its reply field with Gson
     * as a JSON array of replies. When no module is found, an empty list is returned.
     */
    private List<WorkFlowModuleReply> getCurrentWorkFlowModuleReplyList(WorkFlow currentWorkFlow){
        List<WorkFlowModuleReply> moduleReplies = new ArrayList<WorkFlowModuleReply>();
        WorkFlowModule workFlowModule = new WorkFlowModule();
        WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
        workFlowModule = workFlowAO.getWorkFlowModule(currentWorkFlow.getType(),currentWorkFlow.getCorpId());
        if(workFlowModule != null){
            Type type = new TypeToken<List<WorkFlowModuleReply>>() {}.getType();
            ArrayList<WorkFlowModuleReply> moduleReplyList = ProviderFactory.getGson().fromJson(workFlowModule.getReply(), type);
            moduleReplies = moduleReplyList;
        }
        return moduleReplies;
    }
    /**
     * Unchecks every row, then takes the clicked row's option; the row's own click handler runs
     * after this returns and checks that row. A real option refills the text from a cached draft
     * or the option's text, while -1 clears the box for the user's own words. The panel then
     * switches back to the text-entry view.
     */
    @Override
    public void onOptionCheckChanged(WorkflowOptionItem checkedItem) {
        for(WorkflowOptionItem item : optionItemViews){
            item.setCheck(false);
        }
        currentOption = checkedItem.getOptionId();
        if(currentOption != -1){
            boolean initok = EditInitText();
            if(!initok) {
                replyContentEdittext.setText(checkedItem.getOptionText());
            }
        }else{
            replyContentEdittext.setText("");
        }
        optionContainer.setVisibility(LinearLayout.GONE);
        workflowOptionPromptTextView.setVisibility(LinearLayout.GONE);
        optionButtonContainer.setVisibility(RelativeLayout.VISIBLE);
        replyContentEdittext.setVisibility(EditText.VISIBLE);
        findViewById(R.id.workflowQuickReplyContainer).setVisibility(LinearLayout.VISIBLE);
        hasShownOptionList = false;
    }
    public void onQuickResponseClicked(View view) {

    }
    boolean hasShownOptionList = false;
    @Override
    public void onClick(View view) {
        // Toggles between the option list and the text-entry view; opening the list also hides the
        // soft keyboard from the text box's window.
        if(view.getId() == R.id.quickReplyButton){
            if(!hasShownOptionList){
                optionContainer.setVisibility(LinearLayout.VISIBLE);
                workflowOptionPromptTextView.setVisibility(LinearLayout.VISIBLE);
                replyContentEdittext.setVisibility(EditText.GONE);
                optionButtonContainer.setVisibility(RelativeLayout.GONE);
                findViewById(R.id.workflowQuickReplyContainer).setVisibility(LinearLayout.GONE);
                hasShownOptionList = true;
                imm.hideSoftInputFromWindow(replyContentEdittext.getWindowToken(), 0);
            }else{
                optionContainer.setVisibility(LinearLayout.GONE);
                workflowOptionPromptTextView.setVisibility(LinearLayout.GONE);
                optionButtonContainer.setVisibility(RelativeLayout.VISIBLE);
                replyContentEdittext.setVisibility(EditText.VISIBLE);
                findViewById(R.id.workflowQuickReplyContainer).setVisibility(LinearLayout.VISIBLE);
                hasShownOptionList = false;
            }
        }
    }

    private class ReplyContentWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Null, empty and whitespace-only text all disable preview, so a reply of only spaces
            // counts as empty.
            if (s == null || s.length() == 0 || s.toString().trim().length()==0) {
                previewButton.setEnabled(false);
            } else {
                previewButton.setEnabled(true);
            }
        }
    }
}
