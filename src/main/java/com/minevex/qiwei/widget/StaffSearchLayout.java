/*
 * Renders a searchable, letter-indexed list of staff from the local contact database and,
 * depending on the search type, lets the user open a staff's details or pick staff. showInitStaffs
 * starts StaffLoader, which on a background thread fills groupStaffMap (group to visible staff)
 * and staffPinYinMap (upper-case first pinyin letter to de-duplicated staff), then on the UI
 * thread builds header and staff rows, pinned sections and the letter index. Typing in
 * searchEditer runs SearchResultProcesser over those same two maps, and clearing the text reloads
 * everything. Selections live in the static SearchedStaffAdapter.selectedStaffsMap, which click
 * handling toggles and processSelectedStaff records as recent contacts before clearing it. The
 * setters for corp, search type, module id, roles and workflow ids must be called before
 * showInitStaffs, because the loader reads them.
 */
package com.minevex.qiwei.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.activity.StaffDetailActivity;
import com.minevex.qiwei.adapter.ContactsAdapter;
import com.minevex.qiwei.adapter.SearchedStaffAdapter;
import com.minevex.qiwei.adapter.models.SearchedStaff;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.LatestAttachContactAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.Group;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.lacontact.LatestAttachContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * Handles its own item clicks and clear-button clicks. Every list it shows is built from the two
 * maps StaffLoader fills, with header rows (type 1) and staff rows (type 0) that share a section
 * string.
 */
public class StaffSearchLayout extends LinearLayout
    implements
      android.widget.AdapterView.OnItemClickListener,
      View.OnClickListener {
   
    /**
     * Callbacks for the hosting screen. SelectStaff and CancelSelect report each toggle in
     * join-group and transpond modes. selectStaffChanged reports the new count after a tap in
     * forward mode, and onForceClose fires when the user presses OK on the empty-result dialog.
     */
    public interface SelectStaffChangedListener {
        public void onForceClose();

        public void selectStaffChanged(int count);
        
        public void SelectStaff(Staff staff);
        
        public void CancelSelect(Staff staff);
    }
    
    private class LetterListViewListener implements StaffLetterListView.OnTouchingLetterChangedListener{

        @Override
        public void onTouchingLetterChanged(String s) {
            // alphaIndexer holds only letters that head a section in the current list, so touching
            // any other letter does nothing. The looked-up position is always a section start, so
            // sections[position] is non-null there.
            if(alphaIndexer != null && alphaIndexer.get(s) != null){
                int position = alphaIndexer.get(s);
                listView.setSelection(position);
                overlay.setText(sections[position]);
                overlay.setVisibility(View.VISIBLE);
                // Removing the pending hide before posting a new one restarts the 1.5 second
                // timer. Dragging across letters therefore keeps the overlay visible until 1.5
                // seconds after the last change.
                handler.removeCallbacks(overlayThread);
                handler.postDelayed(overlayThread, 1500);
            }
        }
    }
    
    /**
     * Posted through handler, so it runs on the thread whose looper handler was bound to, which is
     * the thread that ran init.
     */
    private class OverlayThread implements Runnable{

        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }
    }

    /**
     * Search modes. processSelectedStaff and StaffLoader use the mode as the type key for recent
     * contacts, except in transpond mode, which uses currentModuleId instead.
     */
    public static final int STAFF_SEARCH_ALL_CORPS = -1;
    public static final int STAFF_SEARCH_ONE_CORP = -2;
    public static final int STAFF_SEARCH_JOIN_GROUP =-3;

    public static final int STAFF_SEARCH_TRANSPOND_WORK = -4;
    public static final int STAFF_SEARCH_FORWARD = -5;
    public  static final int STAFF_ADVERTISMENT_AUDIT = -6;

    private ListView listView;
    private Context context;
    private ContactAO contactAO;
    private Corp currentCorp;
    private List<Corp> allCorps;
    private int currentSearchType;
    /**
     * The most recently started tasks, kept so the next load or search can cancel them.
     */
    private StaffLoader staffLoader;
    private SearchResultProcesser searchResultProcesser;
    private SearchedStaffAdapter searchedStaffAdapter;
    /**
     * Maps each group to its visible staff, in the order the database returned them.
     * SearchResultProcesser reads it when a group's pinyin matches the search.
     */
    private HashMap<Group, List<Staff>> groupStaffMap;
    /**
     * Maps the upper-case first letter of shortPinyin to the staff with that letter. Each corp and
     * staff id pair is held once, even when the staff belongs to several groups.
     */
    private HashMap<String, List<Staff>> staffPinYinMap;
    public EditText searchEditer;
    private String searchKey;
    /**
     * May stay null; every callback site checks it first.
     */
    private SelectStaffChangedListener selectStaffChangedListn;
    /**
     * Static, so every instance shares it. Staff whose ids appear here are hidden from the loaded
     * list and from recent contacts. init adds the current user, and showInitStaffs empties the
     * list in the two browse modes.
     */
    public static List<Staff> existsStaffs = new ArrayList<Staff>();
    /**
     * Set by processSelectedStaff from the keys of selectedStaffsMap when anything is selected,
     * before that map is cleared, so callers can read the picked ids afterwards.
     */
    public ArrayList<String> selectedStaffIds;//选中联系人员工号列表
    
    public static final String CORP_EXTRA = "corp_extra";
    public static final String SEARCH_TYPE = "search_type";
    public static final String SELECTED_STAFF_IDS_EXTRA = "selected_staff_ids";
    private boolean showCheckbox;
    private int currentModuleId;
    public static final String SEARCH_MODULE_ID = "module_id";
    private ImageButton clearButton;
    /**
     * Runs parallel to the current row list: it holds a section name at the first row of each
     * section and null at every other row.
     */
    private String[] sections;//存放存在的汉语拼音首字母  
    private Handler handler;  
    private OverlayThread overlayThread;  
    /**
     * Rebuilt from scratch each time a list is shown, so letters from an earlier list do not
     * remain.
     */
    private HashMap<String, Integer>alphaIndexer;//存放存在的汉语拼音首字母和与之对应的列表位置 
    public TextView overlay;  
    private StaffLetterListView letterListView;
    public String workflowCreaterId;
    public String workflowTraponderId;
    /**
     * Role bit mask. 0 turns role filtering off; otherwise a staff is shown only if their roles
     * share at least one bit with it.
     */
    private int needRoles;
    /**
     * @return the needRoles
     */
    public int getNeedRoles() {
        return needRoles;
    }

    /**
     * @param needRoles the needRoles to set
     */
    public void setNeedRoles(int needRoles) {
        this.needRoles = needRoles;
    }

    /**
     * Built on first need and reused after that.
     */
    private AlertDialog noStaffDialog;
    
    private SearchResultWatcher searchResultWatcher;

    public StaffSearchLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public StaffSearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public Corp getCurrentCorp() {
        return currentCorp;
    }

    public void setCurrentCorp(Corp currentCorp) {
        this.currentCorp = currentCorp;
    }

    public List<Corp> getAllCorps() {
        return allCorps;
    }

    public void setAllCorps(List<Corp> allCorps) {
        this.allCorps = allCorps;
    }

    public int getCurrentSearchType() {
        return currentSearchType;
    }

    public void setCurrentSearchType(int currentSearchType) {
        this.currentSearchType = currentSearchType;
    }

    public int getCurrentModuleId() {
        return currentModuleId;
    }

    public void setCurrentModuleId(int currentModuleId) {
        this.currentModuleId = currentModuleId;
    }

    /**
     * searchedStaffAdapter stays null until the first load or search has shown a list.
     */
    public void notifySearchAdapter() {
        searchedStaffAdapter.notifyDataSetChanged();
    }

    /**
     * Inflates the layout and wires the listeners. The Handler binds to the looper of the
     * constructing thread. The current user is added to existsStaffs so that picking modes hide
     * them, and the static selection map is emptied so picks from an earlier screen do not carry
     * over.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.staff_search_part, this);
        listView = (ListView)findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        contactAO = new ContactAO(ProviderFactory.getConn());
        searchEditer = (EditText)findViewById(R.id.searchEditer);
        letterListView = (StaffLetterListView) findViewById(R.id.staff_letterListView);
        letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
        clearButton = (ImageButton) findViewById(R.id.staffClearButton);
        clearButton.setOnClickListener(this);
        handler = new Handler();  
        overlayThread = new OverlayThread();
        Staff mySelf = new Staff();
        RegProvider regProvider = ProviderFactory.getRegProvider();
        mySelf.setId(regProvider.getString("uid"));
        mySelf.setName(regProvider.getString("user_name"));
        existsStaffs.add(mySelf);
        
        searchResultWatcher=new SearchResultWatcher();
        // From here on, every text change triggers either a search or a full reload; see
        // SearchResultWatcher.
        searchEditer.addTextChangedListener(searchResultWatcher);
        
        SearchedStaffAdapter.selectedStaffsMap.clear();
    }

    /**
     * Entry point once the setters have run. showCheckbox takes effect only when the adapter is
     * first created. The browse modes empty existsStaffs, so the current user appears in those
     * lists too.
     */
    public void showInitStaffs() {
        switch (currentSearchType) {
            case STAFF_SEARCH_ALL_CORPS:
            case STAFF_SEARCH_ONE_CORP:
                showCheckbox = false;
                existsStaffs.clear();
                break;
            case STAFF_SEARCH_JOIN_GROUP:          //选择成员时将自己过滤掉
                showCheckbox = true;
                break;
            case STAFF_SEARCH_TRANSPOND_WORK:   
                showCheckbox = true;
                break;
            case STAFF_SEARCH_FORWARD:
                showCheckbox = true;
                break;
            case STAFF_ADVERTISMENT_AUDIT:
                showCheckbox = false;
                break;
        }
        loadStaffs();
        initOverlay();
    }

    /**
     * Cancels any loader still running before starting a fresh one, so only the latest load
     * reaches onPostExecute. cancel(true) does not undo map writes the old task has already made.
     */
    private void loadStaffs() {
        if (staffLoader != null) {
            staffLoader.cancel(true);
            staffLoader = null;
        }
        staffLoader = new StaffLoader();
        staffLoader.execute();
    }

    /**
     * Uses the same cancel-and-replace pattern as loadStaffs, so only the newest key's results
     * reach onPostExecute.
     */
    private void processSearchKey() {
        if (searchResultProcesser != null) {
            searchResultProcesser.cancel(true);
            searchResultProcesser = null;
        }
        searchResultProcesser = new SearchResultProcesser();
        searchResultProcesser.execute();
    }
    
    /*处理选中的staff,把联系人放进常用(常用联系人）表*/
    public void processSelectedStaff() {
        //隐藏输入窗口
        if(searchEditer.hasFocus()){
            searchEditer.clearFocus();
        }
        // The key set is a live view of the static map, so it is copied into selectedStaffIds
        // before the map is cleared at the end.
        Set<String> staffIdsSet = SearchedStaffAdapter.selectedStaffsMap.keySet();
        if (staffIdsSet.size() > 0) {
            // The whole batch shares one timestamp, so every staff picked together is stamped with
            // the same time.
            long curTimestamp = System.currentTimeMillis();
            selectedStaffIds = new ArrayList<String>(staffIdsSet);
            //按照type区分人员列表
            int type=currentSearchType;
            // This key must match the one StaffLoader.onPostExecute uses when it reads recent
            // contacts back. Otherwise the saved entries would never appear in the frequent
            // section.
            if (currentSearchType == STAFF_SEARCH_TRANSPOND_WORK) {   //转派工单时type取currentModuleId
                type=currentModuleId;
            }
            for (String staffId : selectedStaffIds) {
                LatestAttachContactAO laAO = new LatestAttachContactAO(ProviderFactory.getConn());
                // currentCorp must be non-null whenever something is selected. An existing row is
                // passed to addAttachNum with the new timestamp; a missing one is inserted as a
                // new record carrying the same timestamp and type.
                boolean isExists = laAO.isStaffSavedAsAttachcontact(currentCorp.getCorpId(), staffId, type);
                if (isExists) {                    
                    laAO.addAttachNum(currentCorp.getCorpId(), staffId,type, curTimestamp);
                } 
                else {                   
                    LatestAttachContact laContact = new LatestAttachContact();
                    laContact.corpId = currentCorp.getCorpId();
                    laContact.uid = staffId;
                    laContact.type = type;
                    laContact.timestamp = curTimestamp;
                    laAO.saveLatestAttachContact(laContact);
                }
            }
        }
        // Runs even when nothing was selected, which leaves the shared map empty for the next
        // screen.
        SearchedStaffAdapter.selectedStaffsMap.clear();
    }

    /**
     * Creates the floating letter bubble as a separate application window that takes neither
     * touches nor focus, so it sits above the list without blocking it. It starts invisible, and
     * LetterListViewListener shows it.
     */
    private void initOverlay() {  
        overlay = (TextView) LayoutInflater.from(context).inflate(R.layout.overlay, null);
        overlay.setVisibility(View.INVISIBLE);  
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                LayoutParams.WRAP_CONTENT,  
                LayoutParams.WRAP_CONTENT,  
                WindowManager.LayoutParams.TYPE_APPLICATION,  
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,  
                PixelFormat.TRANSLUCENT);  
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlay, lp);
    }  
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // Type 0 is a staff row. Header rows (type 1) fall through and do nothing.
        int type = searchedStaffAdapter.getItemViewType(pos);
        if (type == 0) {
            ContactsAdapter.StaffViewHolder viewHolder = (ContactsAdapter.StaffViewHolder)view.getTag();
            Staff staff = viewHolder.staff;
            // The browse modes open the detail screen, but only when the staff can still be loaded
            // from the database.
            if (currentSearchType == STAFF_SEARCH_ALL_CORPS || currentSearchType == STAFF_SEARCH_ONE_CORP) {
                ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
                Staff curstaff;
                // An empty corp id or "-1" means no single corp is chosen, so the lookup passes an
                // empty corp id instead.
                if (currentCorp == null || TextUtils.isEmpty(currentCorp.getCorpId())
                        || TextUtils.equals(currentCorp.getCorpId(), "-1")) {
                    //在全表中检索
                    curstaff = contactAO.getSingleStaff("", staff.getId());
                } else {
                    curstaff = contactAO.getSingleStaff(currentCorp.getCorpId(), staff.getId());
                }

                if (null != curstaff) {
                    Intent intent = new Intent();
                    intent.setClass(context, StaffDetailActivity.class);
                    Bundle data = new Bundle();
                    data.putString("staffId_extra", staff.getId());
                    // corpId_extra is left out when there is no corp, so the detail screen then
                    // receives only the staff id.
                    if (currentCorp != null) {
                        data.putString("corpId_extra", currentCorp.getCorpId());
                    }
                    intent.putExtras(data);
                    context.startActivity(intent);
                }
            } else if (currentSearchType == STAFF_SEARCH_JOIN_GROUP) {
                //选择成员时切换选中状态
                if (SearchedStaffAdapter.selectedStaffsMap.get(staff.getId()) != null) {
                    // Toggles the staff: one already in the map is removed and reported through
                    // CancelSelect; otherwise it is added with its view holder and reported
                    // through SelectStaff.
                    SearchedStaffAdapter.selectedStaffsMap.remove(staff.getId());
                    if(selectStaffChangedListn!=null)
                    {
                        selectStaffChangedListn.CancelSelect(staff);
                    }
                } 
                else {
                    SearchedStaffAdapter.selectedStaffsMap.put(staff.getId(), viewHolder);
                    if(selectStaffChangedListn!=null)
                    {
                        selectStaffChangedListn.SelectStaff(staff);
                    }
                }

                // List rows are recycled, so the checkbox on every visible row is reset and
                // re-checked from the map instead of trusting the tapped view alone. Rows without
                // a staff container or checkbox, such as headers, are skipped.
                int childCount = listView.getChildCount();
                if (childCount > 0) {
                    for (int i = 0; i < childCount; i++) {
                        View childContainer = listView.getChildAt(i);
                        View container = childContainer.findViewById(R.id.staffItemContainer);
                        if (container != null) {
                            View selecVieww = childContainer.findViewById(R.id.staffCheckbox);
                            if (selecVieww != null) {
                                CheckBox staffSelectCheckbox = (CheckBox)selecVieww;
                                staffSelectCheckbox.setChecked(false);
                                ContactsAdapter.StaffViewHolder itemViewHolder = (ContactsAdapter.StaffViewHolder)container.getTag();
                                Staff ItemStaff = itemViewHolder.staff;
                                if (SearchedStaffAdapter.selectedStaffsMap.get(ItemStaff.getId()) != null) {
                                    staffSelectCheckbox.setChecked(true);
                                }
                            }
                        }
                    }
                }
            }
            // This is a separate if, not an else-if, so the chain is still checked after the
            // join-group or browse branches. It matches neither transpond nor forward then, so
            // nothing more happens. Advertisement audit mode matches no branch at all.
            if (currentSearchType == STAFF_SEARCH_TRANSPOND_WORK) {
                //转派工单时切换选中状态，并刷新可见项的勾选状态
                if (SearchedStaffAdapter.selectedStaffsMap.get(staff.getId()) != null) {
                    // Uses the same toggle and visible-row refresh as join-group mode.
                    SearchedStaffAdapter.selectedStaffsMap.remove(staff.getId());
                    if(selectStaffChangedListn!=null)
                    {
                        selectStaffChangedListn.CancelSelect(staff);
                    }
                } 
                else {
                    SearchedStaffAdapter.selectedStaffsMap.put(staff.getId(), viewHolder);
                    if(selectStaffChangedListn!=null)
                    {
                        selectStaffChangedListn.SelectStaff(staff);
                    }
                }

                SearchedStaffAdapter.selectedStaffsMap.keySet();
                int childCount = listView.getChildCount();
                if (childCount > 0) {
                    for (int i = 0; i < childCount; i++) {
                        View childContainer = listView.getChildAt(i);
                        View container = childContainer.findViewById(R.id.staffItemContainer);
                        if (container != null) {
                            View selecVieww = childContainer.findViewById(R.id.staffCheckbox);
                            if (selecVieww != null) {
                                CheckBox staffSelectCheckbox = (CheckBox)selecVieww;
                                staffSelectCheckbox.setChecked(false);
                                ContactsAdapter.StaffViewHolder itemViewHolder = (ContactsAdapter.StaffViewHolder)container.getTag();
                                Staff ItemStaff = itemViewHolder.staff;
                                if (SearchedStaffAdapter.selectedStaffsMap.get(ItemStaff.getId()) != null) {
                                    staffSelectCheckbox.setChecked(true);
                                }
                            }
                        }
                    }
                }
            }
            else if(currentSearchType==STAFF_SEARCH_FORWARD)
            {
                //单选：清空已选后再选中当前项
                boolean selected=viewHolder.staffSelectCheckbox.isChecked();
                // The checkbox state is read before the map is cleared, so tapping the selected
                // row deselects it. For example, with row A checked and the map holding {A},
                // tapping A leaves the map empty and the count 0; tapping B instead gives {B} and
                // count 1.
                SearchedStaffAdapter.selectedStaffsMap.clear();
                if(!selected)
                {
                    viewHolder.staffSelectCheckbox.setChecked(true);
                    SearchedStaffAdapter.selectedStaffsMap.put(staff.getId(), viewHolder);
                }
                //刷新可见项的勾选状态
                int childCount = listView.getChildCount();
                if (childCount > 0) {
                    for (int i = 0; i < childCount; i++) {
                        View childContainer = listView.getChildAt(i);
                        View container = childContainer.findViewById(R.id.staffItemContainer);
                        if (container != null) {
                            View selecVieww = childContainer.findViewById(R.id.staffCheckbox);
                            if (selecVieww != null) {
                                CheckBox staffSelectCheckbox = (CheckBox)selecVieww;
                                staffSelectCheckbox.setChecked(false);
                                ContactsAdapter.StaffViewHolder itemViewHolder = (ContactsAdapter.StaffViewHolder)container.getTag();
                                Staff ItemStaff = itemViewHolder.staff;
                                if (SearchedStaffAdapter.selectedStaffsMap.get(ItemStaff.getId()) != null) { 
                                   staffSelectCheckbox.setChecked(true);
                                }
                            }
                        }
                    }
                }
                
                // Unlike the toggle modes, forward mode reports only the resulting count, which is
                // 0 or 1.
                Set<String> staffIdsSet = SearchedStaffAdapter.selectedStaffsMap.keySet();
                if(selectStaffChangedListn!=null)
                {
                    selectStaffChangedListn.selectStaffChanged(staffIdsSet.size());
                }
            }
            
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.staffClearButton :
                // Setting empty text fires SearchResultWatcher, which sees an empty key and
                // reloads the full list.
                searchKey = "";
                searchEditer.setText("");
                searchEditer.clearFocus();
                break;
            default :
                break;
        }
    }

    public void setSelectStaffChangedListener(SelectStaffChangedListener listn) {
        selectStaffChangedListn = listn;
    }

    /**
     * Orders staff by id as plain strings, so "10" sorts before "9". It orders staff within each
     * letter section of the initial list.
     */
    class SortByStaffId implements Comparator{
       

        @Override
        public int compare(Object lhs, Object rhs) {
          Staff a=(Staff)lhs;
          Staff b=(Staff)rhs;
          String IDa=a.getId();
          String IDb=b.getId();
          return IDa.compareTo(IDb);  
        }
    }

    private class StaffLoader extends AsyncTask<Object, Object, Object> {
        
        /**
         * Adds a staff to the group's list and to the pinyin buckets only if it passes every
         * filter: not resigned (resignation 1 is dropped), not in existsStaffs, and allowed by
         * needRoles. For example, needRoles 6 (binary 110) with roles 4 gives 4, so the staff is
         * shown; roles 1 gives 0, so it is hidden. isCustomer skips only the role check.
         */
        private void processStaff(Group group, List<Staff> needShowStaffs, Staff staff, boolean isCustomer) {
            if (staff.getResignation() != 1) {
                staff.setSignature(group.getName());
                boolean needShow = true;
                if (existsStaffs.size() > 0) {
                    for (Staff existsStaff : existsStaffs) {
                        if (existsStaff.getId().equals(staff.getId())) {
                            needShow = false;
                            break;
                        }
                    }
                }

                if (needShow 
                       && (needRoles == 0    //不需要选择角色时全部显示
                        || isCustomer   //点击客服时 
                        || (needRoles & staff.getRoles()) != 0)) {   //需要显示的角色
                    
                    needShowStaffs.add(staff);
                    
                    //添加到按pinyin分组列表，避免重复添加
                    String shortPinyin = staff.getShortPinyin();
                    // The bucket key is the upper-cased first character of shortPinyin, so
                    // shortPinyin must be non-empty. An exception thrown here is caught in
                    // processCorpGroupStaff and ends the scan of that corp.
                    String pinYinChar = shortPinyin.substring(0, 1);
                    pinYinChar = pinYinChar.toUpperCase();
                    List<Staff> pinYinStaffs = staffPinYinMap.get(pinYinChar);
                    if (pinYinStaffs == null) {
                        pinYinStaffs = new ArrayList<Staff>();
                    }
                    
                    // Looks in the bucket for the same corp and staff id. A match only gains this
                    // group's name and work, so each person appears once per letter even when
                    // listed in several groups, while groupStaffMap still lists them under every
                    // group.
                    Staff tempStaff = null;
                    for (Staff temp : pinYinStaffs) {
                        if (temp.getCorpId().equals(staff.getCorpId()) && temp.getId().equals(staff.getId())) {
                            tempStaff = temp;
                            break;
                        }
                    }

                    // For a new entry, the staff object itself goes into the bucket after its own
                    // group name and work are recorded on it.
                    if (tempStaff == null) {
                        tempStaff = staff;
                        tempStaff.addGrouName(group.getName());
                        tempStaff.addWork(staff.getWork());
                        pinYinStaffs.add(tempStaff);
                    } 
                    else {
                        tempStaff.addGrouName(group.getName());
                        tempStaff.addWork(staff.getWork());
                    }
                    
                    staffPinYinMap.put(pinYinChar, pinYinStaffs);
                }
            }
        }

        /**
         * Queries the groups of one corp, then each group's staff. A group gets an entry in
         * groupStaffMap only if at least one of its staff is visible. Any exception stops the rest
         * of this corp, but other corps still run.
         */
        private void processCorpGroupStaff(Corp corp) {
            try {
                List<Group> groups = contactAO.getGroupList(corp.getCorpId());
                for (Group group : groups) {
                    List<Staff> staffs = contactAO.getStaffListByGroupId(String.valueOf(group.getId()),
                            corp.getCorpId());
                    if (staffs != null&&staffs.size()>0) {
                        List<Staff> needShowStaffs = new ArrayList<Staff>();
                        for (Staff staff : staffs) {                           
                            // By operator precedence this reads as (bit 0 of state set and
                            // transpond mode) or not transpond mode. In transpond mode only staff
                            // with that bit set are considered; in every other mode, all are.
                            if((staff.getState()&1)==1 && (currentSearchType == STAFF_SEARCH_TRANSPOND_WORK)||(currentSearchType != STAFF_SEARCH_TRANSPOND_WORK))                            
                            {
                                processStaff(group, needShowStaffs, staff, false);
                            }
                            
                        }

                        if (needShowStaffs.size() > 0) {
                            groupStaffMap.put(group, needShowStaffs);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        /**
         * Runs off the UI thread and writes fields the UI thread also reads: groupStaffMap,
         * staffPinYinMap and allCorps. Once created, both maps are reused and cleared rather than
         * replaced.
         */
        @Override
        protected Object doInBackground(Object... params) {
            if (groupStaffMap == null) {
                groupStaffMap = new HashMap<Group, List<Staff>>();
            }
            groupStaffMap.clear();
            if (staffPinYinMap == null) {
                //该map保存依据pinyin首字母索引的成员单例
                staffPinYinMap = new HashMap<String, List<Staff>>();
            }
            staffPinYinMap.clear();
            // With no current corp, every corp from the database is scanned; otherwise only the
            // current one is. If the corp query throws, allCorps keeps its previous value.
            if (currentCorp == null) {
                try {
                    allCorps= contactAO.getCorpList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                allCorps = new ArrayList<Corp>();
                allCorps.add(currentCorp);
            }

            for (Corp corp : allCorps) {
                processCorpGroupStaff(corp);
            }
            return null;
        }

        /**
         * Builds the row list on the UI thread: pinned sections first (only when there is a
         * current corp), then one section per pinyin letter. With both workflow people and recent
         * contacts, the order is: transponder header, transponder, creator header, creator,
         * frequent header, frequent staff, then A, B and so on.
         */
        @Override
        protected void onPostExecute(Object result) {
            List<SearchedStaff> searchStaffs = new ArrayList<SearchedStaff>();
            LatestAttachContactAO laAO = new LatestAttachContactAO(ProviderFactory.getConn());
            if (currentCorp != null) {
                // Uses the same type key processSelectedStaff writes with, so recently picked
                // staff show up here.
                int type=currentSearchType;
                if(currentSearchType==STAFF_SEARCH_TRANSPOND_WORK)
                {
                    type=currentModuleId;
                }
                List<Staff> laStaffs = laAO.getLatestAttachContactsOfCorp(currentCorp.getCorpId(),type);
                List<Staff> needShowLaStaffs = new ArrayList<Staff>();
                if (laStaffs.size() > 0) {
                    // 常用联系人获取
                    for (Staff staff : laStaffs) {
                        boolean needShow = true;
                        // Recent contacts are checked here only against existsStaffs, not for
                        // resignation. The role filter is applied when they are added below.
                        for (Staff staff1 : existsStaffs) {
                            if (staff1.getId().equals(staff.getId())) {
                                needShow = false;
                                break;
                            }
                        }
                        if (needShow) {
                            needShowLaStaffs.add(staff);
                        }
                    }
                }
                ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
                RegProvider regProvider = ProviderFactory.getRegProvider();
                String myselfId = regProvider.getString("uid");
                // The creator is pinned only when the id is set, is not the current user, is found
                // in the corp, is not resigned (resignation 0) and is allowed by needRoles.
                if (workflowCreaterId != null && !workflowCreaterId.equals(myselfId)) {
                    //获取创建人
                    Staff creater = contactAO.getSingleStaff(currentCorp.getCorpId(),workflowCreaterId);
                    boolean needShow=true;
                    if(creater!=null&&creater.getResignation()==0)//不是离职人员
                    {
                        if(needRoles!=0&&(needRoles&creater.getRoles())==0)
                        {
                            needShow=false;
                        }
                        if(needShow)
                        {
                            creater.setSignature("");
                            SearchedStaff searchedStaff = new SearchedStaff();
                            searchedStaff.setStaff(creater);
                            searchedStaff.setSection("工作流发起人");
                            searchedStaff.setType(0);
                            // Inserting the staff at index 0 and then its header at index 0 leaves
                            // the header first.
                            searchStaffs.add(0, searchedStaff);

                            SearchedStaff section = new SearchedStaff();
                            section.setSection("工作流发起人");
                            section.setType(1);
                            searchStaffs.add(0, section);
                            //将创建人及标签加入列表
                        }
                    }
                }
                //显示转发人
                if (workflowTraponderId != null && workflowTraponderId.trim().length() > 0
                        && !workflowTraponderId.equals(myselfId)//不是转发的我
                        && !workflowTraponderId.equals(workflowCreaterId)) {//不是创建人
                
                    // The transponder is pinned only when different from both the current user and
                    // the creator, so no one is pinned twice. Because it is inserted at the front
                    // afterwards, it ends up above the creator.
                    Staff tranponder = contactAO.getSingleStaff(currentCorp.getCorpId(),workflowTraponderId);
                    //离职人员不显示
                    if(tranponder!=null&&tranponder.getResignation()==0)
                    {
                        if(needRoles==0||(needRoles&tranponder.getRoles())!=0)
                        {
                            tranponder.setSignature("");
                            SearchedStaff searchedStaff = new SearchedStaff();
                            searchedStaff.setStaff(tranponder);
                            searchedStaff.setSection("转发给我的人");
                            searchedStaff.setType(0);
                            searchStaffs.add(0, searchedStaff);

                            SearchedStaff section = new SearchedStaff();
                            section.setSection("转发给我的人");
                            section.setType(1);
                            searchStaffs.add(0, section);
                        }
                    }
                }
                if (needShowLaStaffs.size() > 0) {                    
                    // befCount marks where the frequent section starts, so its header is inserted
                    // there once at least one staff has passed the role filter. If none pass, no
                    // empty header is added.
                    int befCount=searchStaffs.size();
                    boolean isaddStaff=false;
                    for (Staff staff : needShowLaStaffs) {
                        if(needRoles!=0&&(needRoles&staff.getRoles())==0)
                        {
                            continue;
                        }
                        staff.setSignature("");
                        SearchedStaff searchedStaff = new SearchedStaff();
                        searchedStaff.setStaff(staff);
                        searchedStaff.setSection("常用");
                        searchedStaff.setType(0);
                        searchStaffs.add(searchedStaff); // 将常用联系人加入列表
                        isaddStaff=true;
                    }
                    
                    if(isaddStaff)
                    {
                        SearchedStaff section = new SearchedStaff();
                        section.setSection("常用");
                        section.setType(1);
                        searchStaffs.add(befCount, section); // 将常用标签加入列表
                    }
                }
            }

            //得到节点A-Z, 和每个节点里面的staff
            TreeMap<String, List<Staff>> treemap = new TreeMap<String, List<Staff>>(staffPinYinMap);
            // The TreeMap copy sorts the letter keys in natural string order, so keys B and A give
            // section A first. The buckets themselves are sorted in place by staff id.
            Set<String> pinYins = treemap.keySet();
            for (String key : pinYins) {
                SearchedStaff section = new SearchedStaff();
                section.setSection(key);
                section.setType(1);
                searchStaffs.add(section);

                List<Staff> staffs = treemap.get(key);
                Collections.sort(staffs, new SortByStaffId());
                for (Staff staff : staffs) {
                    SearchedStaff searchedStaff = new SearchedStaff();
                    searchedStaff.setStaff(staff);
                    searchedStaff.setSection(key);
                    searchedStaff.setType(0);
                    searchStaffs.add(searchedStaff);
                }
            }
            // Records the first row index of each run of equal section names. For example, rows A
            // header, A1, B header, B1 give alphaIndexer {A:0, B:2} and sections [A, null, B,
            // null]. A header shares its section string with the staff below it, so the header row
            // is the one indexed.
            alphaIndexer = new HashMap<String, Integer>();  
            sections = new String[searchStaffs.size()];  
            for(int i = 0; i < searchStaffs.size(); i++){  
                //当前汉语拼音首字母  
                String currentStr = searchStaffs.get(i).getSection();  
                //上一个汉语拼音首字母，如果不存在为""  
                String previewStr = (i - 1) >= 0 ? searchStaffs.get(i - 1).getSection() : "";  
                if(!previewStr.equals(currentStr)){  
                    alphaIndexer.put(currentStr, i);  
                    sections[i] = currentStr;  
                }                 
            }  
            // 当结果为空时，弹出提示对话框；
            if(searchStaffs.size()==0)
            {
                // An empty list shows the dialog and leaves the adapter as it was. Confirming the
                // dialog asks the host to close through onForceClose.
                createNoStaffDialog();
                noStaffDialog.show();
            } 
            else
            {
                // The adapter is created only once, with showCheckbox as it is at that moment.
                // Later loads and searches only swap its rows and highlight key.
                if (searchedStaffAdapter == null) {
                    searchedStaffAdapter = new SearchedStaffAdapter(context, R.layout.staff_item, searchStaffs, "",
                            showCheckbox);
                    listView.setAdapter(searchedStaffAdapter);
                } else {
                    searchedStaffAdapter.updateStaffs(searchStaffs, searchKey);
                }
            }
        }
    }

    private class SearchResultProcesser extends AsyncTask<Object, Object, List<SearchedStaff>> {

        @Override
        protected List<SearchedStaff> doInBackground(Object... params) {
            
            // Reached only with a non-empty key from SearchResultWatcher. Upper-casing both sides
            // makes pinyin matching case-insensitive, so typing zs matches a shortPinyin of zs or
            // ZS.
            String upSearchKey = "";
            if (searchKey != null && searchKey.length() > 0) {
                upSearchKey = searchKey.toUpperCase();
            } 
            else {
                upSearchKey = searchKey;
            }

            // Reads the maps StaffLoader filled. A group whose pinyin matches contributes its
            // whole staff list under the group name, whether or not each staff matches.
            Set<Group> groups = groupStaffMap.keySet();
            List<SearchedStaff> searchStaffs = new ArrayList<SearchedStaff>();
            for (Group group : groups) {
                boolean resultIsGroup = false;
                if (group.getShortPinyin().toUpperCase().contains(upSearchKey)) {
                    resultIsGroup = true;
                } 
                else {
                    if (group.getPinyin2().toUpperCase().contains(upSearchKey)) {
                        resultIsGroup = true;
                    }
                }
                if (resultIsGroup) {
                    SearchedStaff section = new SearchedStaff();
                    section.setSection(group.getName());
                    section.setType(1);
                    searchStaffs.add(section);
                    List<Staff> staffs = groupStaffMap.get(group);
                    for (Staff staff : staffs) {
                        SearchedStaff searchedStaff = new SearchedStaff();
                        searchedStaff.setStaff(staff);
                        searchedStaff.setSection(group.getName());
                        searchedStaff.setType(0);
                        searchStaffs.add(searchedStaff);
                    }
                }
            }
            // Letter buckets are walked in HashMap order, so here the letter sections are not
            // sorted as they are in the initial list. A staff matches when its short pinyin,
            // pinyin2 or phone contains the key; the phone is compared with the upper-cased key,
            // which leaves digits unchanged. A staff can therefore appear both under a matching
            // group and under its letter.
            Set<String> staffPinyinSet = staffPinYinMap.keySet();
            for (String staffPinyin : staffPinyinSet) {
                List<Staff> staffs = staffPinYinMap.get(staffPinyin);
                List<SearchedStaff> pinYinStaffs = new ArrayList<SearchedStaff>();
                for (Staff staff : staffs) {
                    boolean resultIsGroup = false;
                    if (staff.getShortPinyin().toUpperCase().contains(upSearchKey)) {
                        resultIsGroup = true;
                    } 
                    else {
                        if (staff.getPinyin2().toUpperCase().contains(upSearchKey)) {
                            resultIsGroup = true;
                        }
                        else {
                            if(staff.getPhone().contains(upSearchKey))
                            {
                                resultIsGroup=true;
                            }
                        }
                    }
                    if (resultIsGroup) {
                        SearchedStaff searchedStaff = new SearchedStaff();
                        searchedStaff.setStaff(staff);
                        searchedStaff.setSection(staffPinyin);
                        searchedStaff.setType(0);
                        pinYinStaffs.add(searchedStaff);
                    }
                }
                // A letter header is added only when at least one staff in that bucket matched.
                if (pinYinStaffs.size() > 0) {
                    SearchedStaff section = new SearchedStaff();
                    section.setSection(staffPinyin);
                    section.setType(1);
                    searchStaffs.add(section);
                    searchStaffs.addAll(pinYinStaffs);
                }
            }
            return searchStaffs;
        }

        @Override
        protected void onPostExecute(List<SearchedStaff> result) {
            // Rebuilds the letter index for the search rows the same way the initial load does.
            // Group sections are indexed by group name, so only letters that head a section can be
            // jumped to.
            alphaIndexer = new HashMap<String, Integer>();  
            sections = new String[result.size()];  
            for(int i = 0; i < result.size(); i++){  
                //当前汉语拼音首字母  
                String currentStr = result.get(i).getSection();  
                //上一个汉语拼音首字母，如果不存在为""  
                String previewStr = (i - 1) >= 0 ? result.get(i - 1).getSection() : "";  
                if(!previewStr.equals(currentStr)){  
                    alphaIndexer.put(currentStr, i);  
                    sections[i] = currentStr;  
                }                 
            }  
            
            // Search results never open the empty dialog; an empty result simply shows an empty
            // list.
            if (searchedStaffAdapter == null) {
                
                searchedStaffAdapter = new SearchedStaffAdapter(context, R.layout.staff_item, result, searchKey,
                        showCheckbox);
                listView.setAdapter(searchedStaffAdapter);
            } 
            else {
                searchedStaffAdapter.updateStaffs(result, searchKey);
            }
        }
    }
    
    /**
     * Builds the empty-result dialog once, on first need. Its OK handler dismisses it and forwards
     * onForceClose to the listener when one is set.
     */
    private void createNoStaffDialog()
    {
        if (null == noStaffDialog)
        {
            DialogInterface.OnClickListener finishClickListener = new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    noStaffDialog.dismiss();
                    if(selectStaffChangedListn!=null)
                    {
                        selectStaffChangedListn.onForceClose();
                    }
                }
            };
            
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
            builder.setTitle(R.string.title_info)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage("没有符合条件的联系人")
                    .setPositiveButton(getContext().getString(android.R.string.ok), finishClickListener);
            noStaffDialog=builder.create();
        }
    }
    
    /**
     * Trims the text before deciding: whitespace-only input counts as empty and reloads the full
     * list, while anything else runs a search. The setText call in onClick also arrives here.
     */
    private class SearchResultWatcher implements TextWatcher
    {

        @Override
        public void afterTextChanged(Editable s)
        {
            searchKey = searchEditer.getText().toString().trim();
            if (searchKey != null && searchKey.length() > 0) {
                processSearchKey();
            } 
            else {
                loadStaffs();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {}
        
    }
}
