package com.minevex.qiwei.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.message.ReceivedWorkFlow;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.database.workflow.WorkFlow;
import com.minevex.qiwei.database.workflow.WorkFlowModule;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.BackgroundTextAwesome;
import com.minevex.qiwei.widget.SelectedImageItem;
import com.minevex.qiwei.widget.WorkFlowContentVersionView;
import com.minevex.qiwei.widget.WorkFlowLayerNodeItem;
import com.minevex.qiwei.widget.WorkFlowOperateBtnContainer;
import com.minevex.qiwei.widget.WorkFlowReplyContainer;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows one workflow's detail, its branches and versions, and a popup of associated workflows.
 */
public class WorkFlowDetailFragment extends Fragment
        implements SelectedImageItem.SelectdImageClickListener,
        SelectedImageItem.DelImageClickListener, WorkFlowLayerNodeItem.SwitchBranchListener,
        WorkFlowOperateBtnContainer.ReplyOperateClickListener, WorkFlowReplyContainer.BtnClickListener,
        WorkFlowContentVersionView.VersionChange {
    private View rootView;
    private UpdateTitleListener updateTitleListener;
    // 点击分支后父工作流的 OID
    private long selectBranceParentId = -1;
    private String selectedBranceUid = "";
    private WorkFlow currentWorkFlow = null;
    private String myselfId; //当前用户id
    private BackgroundTextAwesome postWorkflowIcon;
    private PopupWindow AssociateWindow = null;
    private int AssociateWidth,AssociateHeight;
    private boolean showAssociate = false;
    private LinearLayout operateFrame, attachmentContainer, workflowTreeContainer;
    private String comeinActivity;

    public interface UpdateTitleListener {
        public void updateTitle(String numTitle, int sentWfType, boolean isSent,
                int operateType);
    }

    /**
     * Switches this fragment to an associated workflow picked from the popup, dismissing the popup
     * first.
     */
    private void showAssociateWorkFlowDetail(ReceivedWorkFlow.AssociateWfInfo itemInfo){
        showAssociate = true;
        if ((AssociateWindow != null) && AssociateWindow.isShowing()) {
            AssociateWindow.dismiss();
        }

        // Clicking an associated workflow clears any branch selection and goes back to the current
        // user's own branch; -1 means no branch parent is selected.
        selectBranceParentId = -1;
        selectedBranceUid = myselfId;

        WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
        WorkFlow showWf = workFlowAO.getWorkFlowById(itemInfo.getId());

        if(showWf != null){
            currentWorkFlow = showWf;

            //currentWorkFlow.getWorkFlowId()用来获取当前工作流的最新版本
            if(currentWorkFlow.getIsArchive() == 0){                  //currentWorkFlow为旧版本
                // An unarchived row is an older version; getWorkFlowId() holds the id of the
                // latest version, so that row replaces the one just loaded.
                WorkFlow nowWorkFlow = workFlowAO.getWorkFlowById(currentWorkFlow.getWorkFlowId());
                currentWorkFlow = nowWorkFlow;
                // When a fetch is needed, the content and operate frames stay hidden and this
                // returns before initInfo, so the older version is never drawn.
                if (needGetWorkFlow()) {
                    ScrollView conentFrame = (ScrollView) rootView.findViewById(R.id.workflow_ContentFrame);
                    conentFrame.setVisibility(View.INVISIBLE);
                    operateFrame.setVisibility(View.INVISIBLE);
                    getWorkflowDetail();

                    return;
                }
            }
            initInfo();
        } else {
            ScrollView conentFrame = (ScrollView) rootView.findViewById(R.id.workflow_ContentFrame);
            conentFrame.setVisibility(View.INVISIBLE);
            operateFrame.setVisibility(View.INVISIBLE);
            getWorkflowDetailOther(itemInfo.getId());
        }
    }


    //显示关联工作流列表
    private void showAssociateWorkFlowList(View view){
        AssociateWindow = null;
        // Rows are built from a copy, so replacing currentWorkFlow from a click leaves this loop
        // unchanged.
        List<ReceivedWorkFlow.AssociateWfInfo> associateInf = new ArrayList<>(currentWorkFlow.getPostOders());

        // 创建PopupWindow的view
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.workflow_show_associate, null);
        LinearLayout container = (LinearLayout)layout.findViewById(R.id.AssociateListFrame);

        WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());

        for (int i=0;i<associateInf.size();i++){
            ReceivedWorkFlow.AssociateWfInfo item = associateInf.get(i);
            LinearLayout itemview = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
                    R.layout.workflow_type_item, null);
            // setBackground only exists from API 16; older versions need the deprecated call.
            int sdk = Build.VERSION.SDK_INT;
            if (sdk < 16) {
                itemview.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.bg_alpha_change_btn_sel));
            } else {
                itemview.setBackground(getResources().getDrawable(
                        R.drawable.bg_alpha_change_btn_sel));
            }

            BackgroundTextAwesome typeIcon = (BackgroundTextAwesome)itemview.findViewById(R.id.workflowIconTextView);
            WorkFlowModule workflowModule = workFlowAO.getWorkFlowModule(item.getModuleId(),currentWorkFlow.getCorpId());

            // These defaults apply when the module is not found or has no icon or colour.
            String icon = "icon-fa-globe";
            String bgColor = "#ECECEC";
            if(workflowModule != null) {
                if(workflowModule.getIcon() != null){
                    icon = workflowModule.getIcon();
                }
                if(workflowModule.getBgColor() != null){
                    bgColor = workflowModule.getBgColor();
                }
            }

            //设置图标
            int radius = getResources().getDimensionPixelSize(R.dimen.staff_logo_size) / 2;
            float[] outerR = new float[] {radius, radius, radius,radius,radius,radius,radius,radius};
            ShapeDrawable bgDrawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
            // A malformed colour string from the module throws IllegalArgumentException here.
            bgDrawable.getPaint().setColor(Color.parseColor(bgColor));
            typeIcon.setBackGroundWithDrawable(bgDrawable);

            // An icon name missing from the font map falls back to the globe glyph.
            Integer font = Tools.FontMap.get(icon);
            if(font == null){
                font = Tools.FontMap.get("icon-fa-globe");
            }
            typeIcon.setText(font.intValue());

            TextView itemText = (TextView)itemview.findViewById(R.id.workflow_type_item_text);
            itemText.setTextColor(getResources().getColor(R.color.white));
            itemText.setText(item.getSummary());

            itemview.setClickable(true);
            itemview.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ReceivedWorkFlow.AssociateWfInfo itemInfo = (ReceivedWorkFlow.AssociateWfInfo)v.getTag();
                    showAssociateWorkFlowDetail(itemInfo);
                }
            });
            // The click handler reads the item back from this tag, so the tag must be set on every
            // row.
            itemview.setTag(item);

            View seperatorView = new View(getActivity());
            seperatorView.setPadding(0, 0, 0, 0);
            seperatorView.setBackgroundColor(Color.GRAY);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
            seperatorView.setLayoutParams(params);
            // This changes the params object already set on the view, so the margins still apply
            // at layout.
            params.setMargins(0, 5, 0, 5);

            container.addView(itemview);
            // Separators go only between items, so n items get n-1 separators.
            if(i< associateInf.size() - 1) {
                container.addView(seperatorView);
            }

        }//end for

        // Passing 0 for both specs measures as UNSPECIFIED, which gives the list's natural size
        // before clamping.
        layout.measure(0, 0);
        AssociateWidth = layout.getMeasuredWidth();
        // The width is capped at the screen width minus 50px, e.g. 1080 gives at most 1030. The
        // height is capped at 350px, not dp.
        int maxWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth() - 50;
        if(AssociateWidth > maxWidth){
            AssociateWidth = maxWidth;
        }
        AssociateHeight = layout.getMeasuredHeight();
        if(AssociateHeight > 350){
            AssociateHeight = 350;
        }

        AssociateWindow = new PopupWindow(getActivity());
        // A non-null background lets outside touches and back dismiss the window on older Android
        // versions.
        AssociateWindow.setBackgroundDrawable(new BitmapDrawable());
        AssociateWindow.setWidth(AssociateWidth);
        AssociateWindow.setHeight(AssociateHeight);
        AssociateWindow.setOutsideTouchable(true);
        AssociateWindow.setFocusable(true);
        AssociateWindow.setContentView(layout);
        AssociateWindow.setAnimationStyle(android.R.anim.fade_in);
        if (!AssociateWindow.isShowing()) { // 显示PopupWindow
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // The popup is placed 2px below the anchor view and horizontally at the centre of the
            // post-workflow icon.
            int y = location[1] + view.getHeight() + 2;
            postWorkflowIcon.getLocationOnScreen(location);
            int x = location[0] + postWorkflowIcon.getWidth()/2;
            showAssociatePopupWindow(x, y, view);
        }
    }

    private void showAssociatePopupWindow(int x, int y, View v) {
        // The window's right edge sits 20px right of the icon's centre, e.g. x=900 and width=400
        // put it at 520..920.
        AssociateWindow.showAtLocation(v, Gravity.NO_GRAVITY,
                x - AssociateWidth + 20, y);
    }

    public void setUpdateTitleListener(UpdateTitleListener listener) {
        this.updateTitleListener = listener;
    }

    public WorkFlow getCurrentWorkFlow(){
        return currentWorkFlow;
    }

    public void callDiscuss() {
        // Opened from the discuss chat, this finishes back to that chat instead of stacking a new
        // one.
        if (comeinActivity != null
                && comeinActivity.equals("ChatActivityByDiscuss")) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }else {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ChatActivity.class);
            Bundle bundle = new Bundle();
            Session workflowSession = new Session();
            // The chat session is keyed by the latest-version workflow id.
            workflowSession.setSid(String.valueOf(currentWorkFlow.getWorkFlowId()));
            workflowSession.setCorpId(currentWorkFlow.getCorpId());
            workflowSession.setSessionType(8);
            workflowSession.setTitle(currentWorkFlow.getTitle());
            bundle.putParcelable("session_extra", workflowSession);
            intent.putExtras(bundle);
            startActivity(intent);
            // This activity is not finished here, so it stays under the new chat.
            getActivity().setResult(Activity.RESULT_CANCELED);
        }
    }

    /**
     * One slide-in animation instance is shared by four views; the creator info fades in over
     * 500ms instead.
     */
    private void showLinkwfAnimation(){
        //设置要加载的动画
        Animation rightInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_in);
        //播放从右向左进入的动画
        operateFrame.setAnimation(rightInAnimation);
        workflowTreeContainer.setAnimation(rightInAnimation);
        attachmentContainer.setAnimation(rightInAnimation);
        FrameLayout formContent = (FrameLayout)rootView.findViewById(R.id.workflow_form_content);
        formContent.setAnimation(rightInAnimation);
        RelativeLayout createInfo = (RelativeLayout)rootView.findViewById(R.id.workflow_create_info);
        AlphaAnimation alphanimation = new AlphaAnimation(0.0f,1.0f);
        alphanimation.setDuration(500);
        createInfo.setAnimation(alphanimation);
        //启动动画
        formContent.startAnimation(rightInAnimation);
        attachmentContainer.startAnimation(rightInAnimation);
        workflowTreeContainer.startAnimation(rightInAnimation);
        operateFrame.startAnimation(rightInAnimation);
        createInfo.startAnimation(alphanimation);
    }


}
