/*
 * Lets the user choose or type a reply for one workflow action, then moves through a preview step
 * and a confirm step. initReplyContainer must run first. For operation 45 it shows a progress bar
 * whose percent is written into the reply; otherwise it loads module reply templates and stored
 * custom replies and shows the first as a tappable default. The back and next buttons move step
 * between 0 and 1 and report each move to a BtnClickListener. Confirming stores the typed reply or
 * raises its use count, and these records are read back as custom replies later.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.WorkflowQuickReplyAdapter;
import com.minevex.qiwei.adapter.models.WorkFlowModuleAction;
import com.minevex.qiwei.adapter.models.WorkFlowModuleReply;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.workflow.WorkFlow;
import com.minevex.qiwei.database.workflow.WorkFlowModule;
import com.minevex.qiwei.database.workflow.WorkFlowReplyInfo;
import com.minevex.qiwei.utils.StringUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class WorkFlowReplyContainer extends LinearLayout {

    @Bind(R.id.replyLabel) TextView replyLabel;
    @Bind(R.id.cachReplyFrame) LinearLayout cachReplyFrame;
    @Bind(R.id.replyTextView) TextView replyTextView;
    @Bind(R.id.inputReplyFrame) LinearLayout inputReplyFrame;
    @Bind(R.id.replylist) ListView replyListView;
    @Bind(R.id.pauseSeekBarFrame) LinearLayout pauseSeekBarFrame;
    @Bind(R.id.decreseProgress) TextAwesome decreseProgress;
    @Bind(R.id.addProgress) TextAwesome addProgress;
    @Bind(R.id.seekbar) ThumbTextSeekbar progressBar;

    @Bind(R.id.inputReplyLabel) TextView inputReplyLabel;
    @Bind(R.id.reply_inputEdit) EditText replyInputEdit;
    @Bind(R.id.btnGroup) LinearLayout btnGroup;
    @Bind(R.id.backStepOneBtn) Button backStepOneBtn;
    @Bind(R.id.nextBtn) Button nextBtn;
    private Context currentContext;
    /**
     * Pixel height the reply list is capped to; it is written only by modifyListHeight, and only
     * when the content would overflow half the screen.
     */
    private int listMaxHeight=0;
    private WorkFlowModuleAction action;
    private WorkFlow wf;

    /**
     * 0 while the reply is being edited and 1 after preview; the next button acts on it, and back
     * resets it to 0.
     */
    private int step;
    private BtnClickListener btnGroupClickListener;
    /**
     * Reply templates parsed from the module's JSON; getReplies filters them by the action's
     * option bit into quickReplies.
     */
    private List<WorkFlowModuleReply> workFlowModuleReplies;
    private List<String> quickReplies;
    /**
     * Replies saved earlier for this corp, module and operation, read from the database by
     * getReplies.
     */
    private List<WorkFlowReplyInfo> curCustomReplies;

    /**
     * Values accepted by changeReplyListState; any other value leaves the list as it is. Both
     * fields are public, static and not final.
     */
    public static int LIST_STATE_SHOW = 0;
    public static int LIST_STATE_DISMISS = 1;
    /**
     * Set by InitEditForOprerate; when it is false, changeReplyListState does nothing.
     */
    public boolean needReplyList = false;
    /**
     * Records whether the input frame, rather than the cached reply frame, was open, so that back
     * from step 1 can restore the same one.
     */
    private boolean inputReplyShow = false;
    /**
     * Largest line count seen in the input so far. The height is recomputed only when the count
     * grows past it, never when it shrinks.
     */
    private int beforeTxtLine = 1;
    /**
     * Last percent written into the reply and its exact text, kept so replyPercent can find and
     * replace it inside text the user has edited.
     */
    int oldPercent = 0;
    String oldPercentStr = "已完成0%";
    private int defaultProgress = 0;



    public WorkFlowReplyContainer(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        makeLayout(inflater);
        currentContext = context;
        // init attaches listeners to the views bound by makeLayout and uses currentContext, so it
        // must come after both.
        init();
    }

    public WorkFlowReplyContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        makeLayout(inflater);
        currentContext = context;
        init();
    }

    /**
     * Inflates with this view as the root, so the layout's views become its children, then binds
     * the annotated fields to them.
     */
    protected void makeLayout(LayoutInflater inflater) {
        inflater .inflate(R.layout.workflow_reply_container, this);
        ButterKnife.bind(this);
    }

    public void changeReplyListState(int state){
        if(!needReplyList){
            return;
        }

        if(state == LIST_STATE_SHOW){
            replyLabel.setVisibility(View.VISIBLE);
            replyListView.setVisibility(View.VISIBLE);
        }else if(state == LIST_STATE_DISMISS){
            replyLabel.setVisibility(View.GONE);
            replyListView.setVisibility(View.GONE);
        }
    }

    private void init() {

        // Scrolling movement lets a long default reply scroll inside the text view; the view is
        // still made clickable so that a tap switches to editing.
        replyTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        replyTextView.setClickable(true);
        replyTextView.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                // A tap on the shown reply hides it, opens the editable frame and rebuilds the
                // quick reply list; a tap on the surrounding frame does the same.
                cachReplyFrame.setVisibility(View.GONE);
                inputReplyFrame.setVisibility(View.VISIBLE);
                inputReplyShow = true;
                initReplyList();
            }

        });

        replyInputEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int txtLine = replyInputEdit.getLineCount();
                // Only growth triggers a resize. Going from 1 to 2 lines resizes and stores 2,
                // while deleting back to 1 line leaves the height as it was.
                if(beforeTxtLine < txtLine){
                    modifyReplyTextHeight(replyInputEdit);
                    beforeTxtLine = txtLine;
                }
            }
        });

        cachReplyFrame.setClickable(true);
        cachReplyFrame.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                cachReplyFrame.setVisibility(View.GONE);
                inputReplyFrame.setVisibility(View.VISIBLE);
                inputReplyShow = true;
                initReplyList();
            }

        });

        // One listener serves both buttons. Without a BtnClickListener it does nothing, and step
        // stays unchanged until one is set.
        OnClickListener btnClickListener = new OnClickListener(){

            @Override
            public void onClick(View v) {
                switch(v.getId()){

                    case R.id.backStepOneBtn:
                        forceHideSoftInput();
                        if(btnGroupClickListener != null){
                            // Leaving the preview restores the step-0 button text and whichever
                            // reply frame inputReplyShow says was open before.
                            if(step == 1){
                                nextBtn.setText("预览");
                                if(inputReplyShow){
                                    inputReplyFrame.setVisibility(View.VISIBLE);
                                }else{
                                    replyLabel.setVisibility(View.VISIBLE);
                                    cachReplyFrame.setVisibility(View.VISIBLE);
                                }
                            }
                            // At step 0 the progress is reset for operation 45. action must
                            // already be set by initReplyContainer, because it is dereferenced
                            // here.
                            if(step == 0 && action.getOperation() == 45){
                                progressBar.setProgress(0);
                            }
                            // The listener receives the step being left, read before step is reset
                            // to 0.
                            btnGroupClickListener.backBtnClick(step);
                            step = 0;
                        }
                        break;

                    case R.id.nextBtn:
                        if(btnGroupClickListener != null){
                            // Step 0 to 1: the listener renders the preview first, then the reply
                            // views are hidden and the button switches to its step-1 text.
                            if(step == 0){
                                forceHideSoftInput();
                                btnGroupClickListener.previewBtnClick();
                                nextBtn.setText("确定");
                                step = 1;
                                replyLabel.setVisibility(View.GONE);
                                cachReplyFrame.setVisibility(View.GONE);
                                inputReplyFrame.setVisibility(View.GONE);
                            }else if(step == 1){
                                saveInputReply();
                                btnGroupClickListener.enterBtnClick();
                            }
                        }
                        break;

                }
            }

        };

        backStepOneBtn.setClickable(true);
        backStepOneBtn.setOnClickListener(btnClickListener);
        nextBtn.setClickable(true);
        nextBtn.setOnClickListener(btnClickListener);

        replyInputEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    changeReplyListState(LIST_STATE_DISMISS);
                }
            }
        });

        // Both step controls share one HoldOnTouch, which tells them apart by view id.
        progressBar.setSeekBarEnable(false);
        progressBar.setProgress(0);
        decreseProgress.setClickable(true);
        addProgress.setClickable(true);
        HoldOnTouch touchListener = new HoldOnTouch();
        decreseProgress.setOnTouchListener(touchListener);
        addProgress.setOnTouchListener(touchListener);

    }

    /**
     * Writes the percent into the input. With an empty input and curpercent 30, the text becomes
     * the prefix plus 30%. Otherwise the text is edited in place, and only when the percent
     * changed: text holding the prefix plus 25% with a note after it becomes the prefix plus 30%
     * with the same note. If the user removed the old percent text, nothing is replaced, but the
     * stored percent still moves on. The cursor ends at the end of the text in every case.
     */
    private void replyPercent(int curpercent){
        String oldContent = getOperateText();
        if(StringUtils.isEmpty(oldContent)){
            String percentStr = "已完成"+curpercent+"%";
            oldPercentStr = percentStr;
            oldPercent = curpercent;
            replyInputEdit.setText(percentStr);
        }else{
            if(oldPercent != curpercent){
                String percentStr = "已完成"+curpercent+"%";
                oldContent = oldContent.replaceAll(oldPercentStr, percentStr);
                oldPercentStr = percentStr;
                oldPercent = curpercent;
                replyInputEdit.setText(oldContent);
            }
        }
        replyInputEdit.setSelection(replyInputEdit.getText().length(), replyInputEdit.getText().length());
    }
    public int getInputReplyVisibility(){
        return inputReplyFrame.getVisibility();
    }
    /**
     * Builds the list from quick replies first, then custom replies in stored order, sizes it and
     * attaches the adapter. With no replies at all, the list is not touched.
     */
    private void initReplyList(){
        List<String> curActionReply = new ArrayList<String>();
        if(quickReplies != null && quickReplies.size()>0){
            curActionReply.addAll(quickReplies);
        }
        if(curCustomReplies != null && curCustomReplies.size()>0){
            for(WorkFlowReplyInfo replyInfo : curCustomReplies){
                curActionReply.add(replyInfo.getReply());
            }
        }
        if(curActionReply.size() > 0){
            // The row layout is inflated without a parent only to measure one row's natural
            // height. The list height is that times the row count, so 4 rows of 120 px give 480
            // px.
            LinearLayout layout = (LinearLayout) LayoutInflater.from(currentContext).inflate(R.layout.wf_quick_reply_item, null);
            int itemHeight = getViewHeight(layout);
            int listViewHeight = itemHeight * curActionReply.size();
            modifyListHeight(listViewHeight);
        }

        if(curActionReply.size() > 0){
            WorkflowQuickReplyAdapter adapter = new WorkflowQuickReplyAdapter(currentContext, R.layout.wf_quick_reply_item, curActionReply);
            replyListView.setAdapter(adapter);
            replyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The row's reply is read from the holder the adapter stored as the view tag;
                    // the reply is trimmed and replaces the whole input, with the cursor at the
                    // end.
                    WorkflowQuickReplyAdapter.ReplyViewHolder viewHolder = (WorkflowQuickReplyAdapter.ReplyViewHolder)view.getTag();
                    String reply = viewHolder.reply;
                    if(reply != null){
                        replyInputEdit.setText(reply.trim());
                        replyInputEdit.setSelection(replyInputEdit.getText().length(), replyInputEdit.getText().length());
                    }
                }
            });
            replyListView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Caps the list so that the label, input label, input, button group and list together fit in
     * half the screen. On a 1920 px screen, half is 960. With 60+50+100+120 = 330 px of other
     * views and 750 px of rows, the sum 1080 exceeds 960, so the list gets 960-330 = 630 px. When
     * everything fits, the layout params are left alone, so an earlier cap stays.
     */
    private void modifyListHeight(int listContentHeight){
        WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        int scrheight = wm.getDefaultDisplay().getHeight();

        int labelHeight = getViewHeight(replyLabel);
        int btngroupHeight = getViewHeight(btnGroup);

        int inputReplyLabelHeight = getViewHeight(inputReplyLabel);
        int inputEditHeight = getViewHeight(replyInputEdit);
        int sumHeight = labelHeight + inputReplyLabelHeight+ inputEditHeight + btngroupHeight + listContentHeight;
        // keep the whole container within half of the screen height
        if(sumHeight > scrheight/2){
            listMaxHeight = scrheight/2 - (labelHeight + inputReplyLabelHeight+ inputEditHeight + btngroupHeight);
            ViewGroup.LayoutParams params = replyListView.getLayoutParams();
            params.height = listMaxHeight;
            replyListView.setLayoutParams(params);
        }
    }
    /**
     * Measures with unspecified width and height, which gives the view's natural size whatever its
     * parent. This also works on a view that is not attached yet.
     */
    private int getViewHeight(View view) {
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        return view.getMeasuredHeight();
    }
    /**
     * Stores the starting percent and primes oldPercent and oldPercentStr, so a later replyPercent
     * with the same value does not rewrite the text. The bar itself is set 200 ms later through
     * this view's message queue, which for operation 45 fires the change listener.
     */
    public void setDefaultProgress(int progress){
        defaultProgress = progress;
        oldPercentStr = "已完成" + defaultProgress + "%";
        oldPercent = defaultProgress;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(defaultProgress);
            }
        }, 200);
    }
    /**
     * Entry point after construction: it resets step to 0 and rebuilds the reply area for the
     * given action. Calling it again reconfigures the same view.
     */
    public void initReplyContainer(WorkFlowModuleAction action, WorkFlow wf) {
        this.action = action;
        this.wf = wf;
        step = 0;
        InitEditForOprerate();

    }
    /**
     * Caps a view's height at workflow_reply_height. If its natural height exceeds the cap, the
     * height is fixed to the cap; otherwise it goes back to wrap_content. The params are cast to
     * LinearLayout's, so the view must sit in a LinearLayout.
     */
    private void modifyReplyTextHeight(View view){
        int maxHeight = currentContext.getResources().getDimensionPixelOffset(R.dimen.workflow_reply_height);
        final int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        int realheight = view.getMeasuredHeight();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
        if(realheight > maxHeight){
            if(params.height != maxHeight){
                params.height = maxHeight;
                view.setLayoutParams(params);
            }
        }else{
            params.height = LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(params);
        }
    }
    /**
     * Loads custom replies for this corp, module and operation, and keeps the module templates
     * whose option mask holds the action's bit. workFlowModuleReplies must be set first.
     */
    private void getReplies(){
        WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
        // each action option is a bit in the reply's option mask
        int replyOption =(int)Math.pow(2D, action.getOption()) ;

        this.curCustomReplies = workFlowAO.getReplyInfo(wf.getCorpId(), wf.getModuleId(), action.getOperation());

        quickReplies = new ArrayList<String>();
        for(int i=0; i<workFlowModuleReplies.size(); i++){
            WorkFlowModuleReply reply = workFlowModuleReplies.get(i);
            if((reply.getOption() & replyOption) ==  replyOption){
                quickReplies.add(reply.getText().trim());
            }
        }
    }

    private void InitEditForOprerate(){
        // Operation 45 uses the progress bar. Each change sets the thumb label and rewrites the
        // percent in the input, and the list and cached reply are hidden so that only the input
        // and the bar show.
        if(action.getOperation() == 45){
            progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                @Override
                public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                    progressBar.setThumbText(progress+"%");
                    replyPercent(progressBar.getProgress());
                }
            });
            needReplyList = false;
            inputReplyShow = true;
            replyLabel.setVisibility(View.GONE);
            cachReplyFrame.setVisibility(View.GONE);
            replyListView.setVisibility(View.GONE);
            inputReplyFrame.setVisibility(View.VISIBLE);
            pauseSeekBarFrame.setVisibility(View.VISIBLE);
            replyInputEdit.setText("已完成" + defaultProgress + "%");
            modifyReplyTextHeight(replyTextView);
        }else{
            pauseSeekBarFrame.setVisibility(View.GONE);
            // The listener is cleared so that bar changes no longer touch the input.
            progressBar.setOnSeekBarChangeListener(null);
            this.workFlowModuleReplies = getCurrentWorkFlowModuleReplyList();
            getReplies();


            String defalutReply = "";
            if(quickReplies != null
                    && quickReplies.size() > 0){
                defalutReply = quickReplies.get(0);
            }else if(curCustomReplies != null
                    && curCustomReplies.size() > 0){
                defalutReply = curCustomReplies.get(0).getReply().trim();
            }
            if(!StringUtils.isEmpty(defalutReply)){
                replyTextView.setText(defalutReply);
                replyInputEdit.setText(defalutReply);
                replyInputEdit.setSelection(replyInputEdit.getText().length(), replyInputEdit.getText().length());
            }
            nextBtn.setText("预览");
            if(StringUtils.isEmpty(defalutReply)){
                needReplyList = false;
                inputReplyShow = true;
                replyLabel.setVisibility(View.GONE);
                cachReplyFrame.setVisibility(View.GONE);
                inputReplyFrame.setVisibility(View.VISIBLE);
            }else{
                needReplyList = true;
                inputReplyShow = false;
                replyLabel.setVisibility(View.VISIBLE);
                cachReplyFrame.setVisibility(View.VISIBLE);
                inputReplyFrame.setVisibility(View.GONE);
                replyInputEdit.setText(replyTextView.getText().toString().trim());
                modifyReplyTextHeight(replyTextView);

            }

        }

    }
    /**
     * Parses the module's reply JSON with Gson into templates; when the module is not found, the
     * result is an empty list.
     */
    private List<WorkFlowModuleReply> getCurrentWorkFlowModuleReplyList(){
        List<WorkFlowModuleReply> moduleReplies = new ArrayList<WorkFlowModuleReply>();
        WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
        WorkFlowModule workFlowModule = workFlowAO.getWorkFlowModule(wf.getModuleId(), wf.getCorpId());
        if(workFlowModule != null){
            Type replyListType = new TypeToken<List<WorkFlowModuleReply>>() { }.getType();
            moduleReplies = ProviderFactory.getGson().fromJson(workFlowModule.getReply(), replyListType);
        }
        return moduleReplies;
    }

    /**
     * A null listener is ignored, so any earlier listener is kept.
     */
    public void setBtnClickListener(BtnClickListener listener) {
        if(listener != null){
            btnGroupClickListener = listener;
        }
    }

    public interface BtnClickListener {
        public void backBtnClick(int step);
        public void previewBtnClick();
        public void enterBtnClick();
    }
    public void setNextBtnEnable(boolean enable){
        nextBtn.setEnabled(enable);
    }
    /**
     * Trimmed input text, used both by the percent update and when saving, so leading and trailing
     * spaces never count.
     */
    public String getOperateText(){
        return replyInputEdit.getEditableText().toString().trim();
    }

    public EditText getReplyInputEdit(){
        return replyInputEdit;
    }
    /**
     * Hides the keyboard only when the input is visible, using the input's window token.
     */
    public void forceHideSoftInput(){
        if(replyInputEdit.getVisibility() == View.VISIBLE){
            InputMethodManager imm = (InputMethodManager) currentContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(replyInputEdit.getWindowToken(), 0);
        }
    }

    /**
     * Records the confirmed reply. Empty text, or text equal to a quick reply, is not stored. A
     * match with a custom reply, compared after trimming, raises its use count by one and
     * refreshes its timestamp. Otherwise a new record for this corp, module and operation starts
     * at count 1. The record is then saved in either case.
     */
    private void saveInputReply(){
        String opeateText = getOperateText();
        if(StringUtils.isEmpty(opeateText)){
            return;
        }

        boolean isFind = false;
        WorkFlowReplyInfo replyInfo = null;
        if(quickReplies != null && quickReplies.size()>0){
            for(int i=0; i<quickReplies.size(); i++){
                String quickreply = quickReplies.get(i);
                if(quickreply.equals(opeateText)){
                    return;
                }
            }
        }

        if(curCustomReplies != null && curCustomReplies.size()>0){
            for(int i=0; i<curCustomReplies.size(); i++){
                replyInfo = curCustomReplies.get(i);
                if(replyInfo.getReply().trim().equals(opeateText)){
                    isFind = true;
                    break;
                }
            }
        }

        // isFind is true only when the loop broke on a match, so replyInfo is that matching
        // record.
        if(isFind){
            replyInfo.setUsedCount(replyInfo.getUsedCount()+1);
            replyInfo.setTimestamp(System.currentTimeMillis());
        }else{
            replyInfo = new WorkFlowReplyInfo();
            replyInfo.setTimestamp(System.currentTimeMillis());
            replyInfo.setUsedCount(1);
            replyInfo.setCorpId(wf.getCorpId());
            replyInfo.setModuleId(wf.getModuleId());
            replyInfo.setOperation(action.getOperation());
            replyInfo.setReply(opeateText);
        }

        WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
        workFlowAO.saveReplyInfo(replyInfo);

    }

    public int getCurProgess(){
        return progressBar.getProgress();
    }

    /**
     * Press timing shared by HoldOnTouch, checkLongPress and AutoThread. isOnLongClick is both the
     * long-press flag and the loop condition of AutoThread.
     */
    private long down_timestamp = 0L;
    private long up_timestamp = 0L;
    private boolean isOnLongClick = false;
    /**
     * A press released within 500 ms that did not turn into a long press moves progress one step
     * of 5 toward the touched control, for example from 40 to 45. That step is skipped at 0 for
     * minus and at 100 for plus. Down schedules the long-press check, and every up ends any long
     * press. Returning false leaves the event to the view's own handling.
     */
    private class HoldOnTouch implements OnTouchListener{

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    down_timestamp = System.currentTimeMillis();
                    boolean isadd = true;
                    if(v.getId() == R.id.decreseProgress){
                        isadd = false;
                    }
                    checkLongPress(isadd);
                    break;

                case MotionEvent.ACTION_UP:
                    up_timestamp = System.currentTimeMillis();
                    if(((up_timestamp - down_timestamp) <= 500) && !isOnLongClick){
                        int curProgress = progressBar.getProgress();
                        if(v.getId() == R.id.decreseProgress){
                            if(curProgress > 0){
                                progressBar.setProgress(curProgress-5);
                            }
                        }else if(v.getId() == R.id.addProgress){
                            if(curProgress < 100){
                                progressBar.setProgress(curProgress+5);
                            }
                        }
                        // Timestamps are cleared only after a tap. After a long press, the later
                        // up time keeps any pending check from firing.
                        down_timestamp = 0L;
                        up_timestamp = 0L;
                    }
                    isOnLongClick = false;
                    break;

            }
            return false;
        }

    }

    /**
     * Each long press starts a new thread, which reads the direction from its add field.
     */
    private void autoChangeProgress(boolean add){
        autoThread = new AutoThread();
        autoThread.add = add;
        autoThread.start();
    }

    /**
     * Runs 500 ms later on this view's queue. If a press began, no release came after it and at
     * least 500 ms have passed, it marks a long press and starts auto stepping. After a quick tap,
     * down_timestamp is back at 0, so the check fails.
     */
    private void checkLongPress(final boolean isadd){
        postDelayed(new Runnable() {

            @Override
            public void run() {
                long timestamp = System.currentTimeMillis();
                if(down_timestamp > 0 && up_timestamp < down_timestamp && timestamp > down_timestamp){
                    if(timestamp - down_timestamp >= 500){
                        isOnLongClick = true;
                        autoChangeProgress(isadd);
                    }
                }

            }
        }, 500);
    }

    private AutoThread autoThread;
    /**
     * While the press lasts, moves progress 5 toward 100 or 0 every 100 ms, clamped to that range,
     * and stops once an end is reached. Holding add from 90 gives 95, then 100, and the next pass
     * breaks.
     */
    class AutoThread extends Thread{

        private boolean add;

        @Override
        public void run() {
            while(isOnLongClick){
                try {
                    Thread.sleep(100);

                    int curProgress = progressBar.getProgress();
                    if(add){
                        if(curProgress == 100){break;}
                        curProgress+=5;
                    }else{
                        if(curProgress == 0){break;}
                        curProgress-=5;
                    }
                    if(curProgress < 0){
                        curProgress = 0;
                    }
                    if(curProgress>100){
                        curProgress = 100;
                    }
                    progressBar.setProgress(curProgress);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                super.run();
            }
        }
    }
}
