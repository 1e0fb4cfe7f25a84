/*
 * Lets the user pick staff for a workflow step and hands their ids back to the activity that
 * started it. onCreate reads the corp, module, role, creator and transponder values from the
 * extras and passes them to the embedded StaffSearchLayout in init. The activity also registers
 * itself as that layout's selection listener. SelectStaff and CancelSelect keep a row of avatars
 * in joinStaffsContainer matching the static SearchedStaffAdapter.selectedStaffsMap, and the count
 * shown on the next button is read from that map. onDestroy clears the map so the next search
 * starts empty.
 */
package com.minevex.qiwei.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.SearchedStaffAdapter;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.ResizeLayout;
import com.minevex.qiwei.widget.RoundedLogoView;
import com.minevex.qiwei.widget.StaffSearchLayout;

import java.util.ArrayList;
import java.util.List;

public class WorkflowStaffSearchActivity extends Activity implements StaffSearchLayout.SelectStaffChangedListener {

    /**
     * Extra key under which the caller passes the transponder id that init copies onto the search
     * layout.
     */
    public static final String WORKFLOW_TRANSPONDER_ID = "workflow_transponder_id";

    /**
     * Extra key under which the caller passes the creator id that init copies onto the search
     * layout.
     */
    public static final String WORKFLOW_CREATER_ID = "workflow_creater_id";

    private StaffSearchLayout staffSearchLayout;
    private LinearLayout staffSearchCOntainer;

    private ResizeLayout joinStaffsContainer;
    private HorizontalScrollView joinStaffsFrames;
    private RoundedLogoView defaultJoinImageView;
    private Button nextBtn;
    private String workflowTraponderId;
    private String workflowCreaterId;

    /**
     * Holds either the list from contactAO or a one-element list built from the corp passed in the
     * extras.
     */
    private List<Corp> allCorps;
    private Corp currentCorp;
    private ContactAO contactAO;

    private int currentSearchType;
    private int currentModuleId;
    /**
     * Stays 0 when the extras lack "need_roles_extra", and is forwarded to the search layout in
     * init.
     */
    private int needRoles;

    public int getNeedRoles() {
        return needRoles;
    }

    public void setNeedRoles(int needRoles) {
        this.needRoles = needRoles;
    }

    private InputMethodManager imm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so onDestroy can hide the soft keyboard against the search layout's window token.
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        setContentView(R.layout.workflow_detail_staff_search);
        staffSearchLayout = (StaffSearchLayout) findViewById(R.id.staffSearchLayout);
        staffSearchLayout.setSelectStaffChangedListener(this);
        staffSearchCOntainer = (LinearLayout) findViewById(R.id.staffSearchCOntainer);
        nextBtn = (Button) findViewById(R.id.workflowStaffSearchNextBtn);
        Intent intent = getIntent();
        Bundle paras = intent.getExtras();
        if (paras != null) {
            currentSearchType = paras.getInt("search_type");
            currentCorp = paras.getParcelable("corp_extra");
            currentModuleId = paras.getInt("module_id");
            needRoles = paras.getInt("need_roles_extra", 0);
        }
        // With no corp in the extras, all corps are loaded, and any exception is only printed,
        // leaving allCorps null.
        if (currentCorp == null) {
            try {
                allCorps = contactAO.getCorpList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            allCorps = new ArrayList<Corp>();
            allCorps.add(currentCorp);
        }
        // Starts the button with the same color setJoinButtonText and selectStaffChanged use for a
        // count of zero.
        nextBtn.setTextColor(-1291845633);
        if (paras != null) {
            workflowCreaterId = paras.getString(WORKFLOW_CREATER_ID);
            workflowTraponderId = paras.getString(WORKFLOW_TRANSPONDER_ID);
        }
        joinStaffsFrames = (HorizontalScrollView) findViewById(R.id.joinStaffsFrames);
        joinStaffsContainer = (ResizeLayout) findViewById(R.id.joinStaffsContainer);
        joinStaffsContainer.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                // Only growth matters, so removing an avatar never scrolls the strip.
                if (w > oldw) {
                    int ll[] = new int[2];
                    joinStaffsContainer.getLocationInWindow(ll);
                    int sr[] = new int[2];
                    joinStaffsFrames.getLocationInWindow(sr);
                    int sr_endx = sr[0] + joinStaffsFrames.getWidth();
                    int ll_endx = ll[0] + joinStaffsContainer.getWidth();
                    // Scrolls by the overhang so the newest avatar is visible; with the strip
                    // ending at x=300 and the container at x=360, it scrolls 60 pixels right.
                    if (sr_endx < ll_endx) {
                        joinStaffsFrames.smoothScrollBy(ll_endx - sr_endx, 0);
                    }
                }
            }
        });

        defaultJoinImageView = (RoundedLogoView) findViewById(R.id.defaultStaffImageView);
        defaultJoinImageView.setLogoRoundedViewImageByResId(R.drawable.dotted_box_circle);
        init();
    }

    /**
     * All setters run before showInitStaffs so the first list is built with the corp, module, ids
     * and roles from the extras.
     */
    private void init() {
        staffSearchLayout.setCurrentCorp(currentCorp);
        staffSearchLayout.setCurrentModuleId(currentModuleId);
        staffSearchLayout.workflowCreaterId = workflowCreaterId;
        staffSearchLayout.workflowTraponderId = workflowTraponderId;
        staffSearchLayout.setNeedRoles(needRoles);
        staffSearchLayout.setCurrentSearchType(-4);
        staffSearchLayout.showInitStaffs();
    }


    public void onWorkflowStaffSearchCanceled(View view) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public void onWOrkflowStaffSearchOkClicked(View view) {

        // processSelectedStaff runs first because selectedStaffIds is read right after it.
        staffSearchLayout.processSelectedStaff();
        staffSearchLayout.searchEditer.clearFocus();
        ArrayList<String> staffIdsSet = staffSearchLayout.selectedStaffIds;
        // A null or empty selection ends the activity as canceled rather than returning an empty
        // list.
        if (staffIdsSet != null && staffIdsSet.size() > 0) {
            // The ids are written onto the launching intent itself and returned as the result
            // data.
            setResult(Activity.RESULT_OK, this.getIntent().putStringArrayListExtra("selected_staff_ids", staffIdsSet));
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    private void setJoinButtonText(int joinCount) {
        // The string resource is a format with one slot, filled with the number of selected staff.
        String text = String.format(getString(R.string.msg_join_btn), joinCount);
        nextBtn.setText(text);
        if (joinCount > 0) {
            nextBtn.setTextColor(-1);
        } else {
            nextBtn.setTextColor(-1291845633);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the overlay view the search layout added to the window manager; without this it
        // would outlive the activity.
        Tools.removeActivity(this);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.removeView(staffSearchLayout.overlay);
        imm.hideSoftInputFromWindow(staffSearchLayout.getApplicationWindowToken(), 0);
        // The selection map is static and shared with SearchedStaffAdapter, so it is emptied here
        // to keep picks from carrying into the next screen.
        if (SearchedStaffAdapter.selectedStaffsMap != null && SearchedStaffAdapter.selectedStaffsMap.size() > 0) {
            SearchedStaffAdapter.selectedStaffsMap.clear();
        }
    }

    @Override
    public void selectStaffChanged(int selectsum) {
        if (selectsum > 0) {
            nextBtn.setTextColor(-1);
        } else {
            nextBtn.setTextColor(-1291845633);
        }
    }

    @Override
    public void CancelSelect(Staff staff) {
        // The loop stops before the last child, so the final view in the container is never
        // matched or removed.
        for (int i = 0; i < joinStaffsContainer.getChildCount() - 1; i++) {
            RoundedLogoView view = (RoundedLogoView) joinStaffsContainer.getChildAt(i);
            Staff sdd = (Staff) view.getTag();
            // Matches by staff id, not by object, and removes at most one avatar.
            if (sdd != null && sdd.getId().equals(staff.getId())) {
                joinStaffsContainer.removeView(joinStaffsContainer.getChildAt(i));
                break;
            }
        }
        // The count comes from the shared map, so it is correct only once the layout has already
        // dropped the staff from it.
        setJoinButtonText(SearchedStaffAdapter.selectedStaffsMap.size());
    }

    @Override
    public void SelectStaff(Staff staff) {
        // Builds a tappable avatar tagged with its Staff; tapping it deselects that staff without
        // going through the search list.
        RoundedLogoView addimg = new RoundedLogoView(this);
        int logoSize = getResources().getDimensionPixelSize(R.dimen.staff_logo_size);
        int leftPadding = Tools.dip2px(getApplicationContext(), 2);
        addimg.setPadding(leftPadding, 0, leftPadding, 0);
        addimg.setRoundedLogoSize(logoSize, logoSize);
        addimg.setTag(staff);
        addimg.setClickable(true);
        Tools.setStaffLogoView(staff, addimg);
        addimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Staff curstaff = (Staff) v.getTag();
                // Acts only if the staff is still selected, then removes the avatar, drops the map
                // entry, refreshes the search list and updates the button.
                if (SearchedStaffAdapter.selectedStaffsMap.get(curstaff.getId()) != null) {
                    joinStaffsContainer.removeView(v);
                    SearchedStaffAdapter.selectedStaffsMap.remove(curstaff.getId());
                    staffSearchLayout.notifySearchAdapter();
                    setJoinButtonText(SearchedStaffAdapter.selectedStaffsMap.size());
                }
            }
        });
        // The insert index is the map size minus one, so with three selected staff the avatar goes
        // at index 2, in front of any child after the existing avatars.
        joinStaffsContainer.addView(addimg, SearchedStaffAdapter.selectedStaffsMap.size() - 1);
        setJoinButtonText(SearchedStaffAdapter.selectedStaffsMap.size());
    }

    @Override
    public void onForceClose() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
