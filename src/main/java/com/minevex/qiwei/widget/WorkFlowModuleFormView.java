/*
 * Builds a workflow form as a vertical list of item views from a module's JSON form definition,
 * fills them from cached content, a stored workflow, or an associated workflow's event history,
 * and reads them back into a content list plus a summary string. initForm must run first: it loads
 * the module, parses the item definitions into KeyValue_items and builds the views, and the later
 * methods walk the container's children. Items of type 9 are recomputed from other items through
 * keyValueChange, which the source items call back through MonitorUpdate. Items can ask for remote
 * values through onGetRemoteUrlClickListener. The reply comes back on the main thread through
 * EventBus, which this view joins in Init and leaves on detach, and is written into items whose
 * key matches.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.adapter.models.WorkFlowContextItem;
import com.minevex.qiwei.adapter.models.WorkFlowItem.ItemKeyValue;
import com.minevex.qiwei.database.ContentCacheAO;
import com.minevex.qiwei.database.WorkFlowAO;
import com.minevex.qiwei.database.cache.ContentCached;
import com.minevex.qiwei.database.message.ReceivedWorkFlow;
import com.minevex.qiwei.database.message.ReceivedWorkFlow.ContentKeyValue;
import com.minevex.qiwei.database.message.ReceivedWorkFlowEvent;
import com.minevex.qiwei.database.workflow.WorkFlow;
import com.minevex.qiwei.database.workflow.WorkFlowEvent;
import com.minevex.qiwei.database.workflow.WorkFlowModule;
import com.minevex.qiwei.http.models.GetFormRemoteRequest;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.models.WorkFlowRequest;
import com.minevex.qiwei.http.models.WorkFlowRequest.workflowContentInfo;
import com.minevex.qiwei.http.requests.GetFormRemoteHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.utils.StringUtils;
import com.minevex.qiwei.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as both the MonitorUpdate target for computed items and the GetRemoteUrlListener for
 * items that fetch values remotely; this is handed to each item constructor and, for sources of
 * computed items, to setMonitorUpdateListener.
 */
public class WorkFlowModuleFormView extends LinearLayout
        implements CreateWorkflowItemBase.MonitorUpdate, CreateWorkflowItemBase.GetRemoteUrlListener {
    private Context context;
    private LinearLayout formContainer;
    /**
     * Parsed item definitions in form order; stays null when the module is not found, and then
     * most methods do nothing or only the leftover stored content is shown.
     */
    private List<ItemKeyValue> KeyValue_items = null;

    private WorkFlow curwf;
    private WorkFlowModule workFlowModule;
    /**
     * -1 means a new form whose values come from the content cache; any other value names an
     * existing workflow whose stored content is shown.
     */
    private long workflowId = -1;
    /**
     * -1 means no associated workflow, which turns off preorder prefill in getPreoderValue.
     */
    private long associateId = -1;
    private CreateLocationSelectItem locationSelectItem;

    /**
     * Item key to its view, filled while building the form; type 0 items have no entry.
     */
    private Map<String, View> KeyToView = new HashMap<String, View>();
    /**
     * Source item view to the keys of every type 9 item whose expression reads that source.
     */
    private Map<View, ArrayList<String>> ViewToNeedUpdateKey = new HashMap<View, ArrayList<String>>();
    /**
     * Type 9 item key to its expression and the keys it reads.
     */
    private Map<String, ExpressionAndKeys> KeyToExprssionAndNeedKeys = new HashMap<String, ExpressionAndKeys>();

    /**
     * Key of the item that failed the last check, or empty when the last check passed.
     */
    private String errorKey = "";
    /**
     * Content list built by the latest check call; partial when that check stopped early.
     */
    private ArrayList<workflowContentInfo> sfcInfoList;

    /**
     * Item that started the latest remote request; its progress bar is hidden when an event of a
     * handled type arrives.
     */
    private CreateWorkflowItemBase requestItemView;

    /**
     * Value of the view last touched through the copy handler, kept for the host to copy.
     */
    private String copyContent = "";
    private OnTouchListener onTouchListener;

    /**
     * HTTP event types this view reacts to; Init fills it with 88, the same type
     * processhttpSuccess and processHttpFailed act on.
     */
    public ArrayList<Integer> needProcessedHttpTypes;

    public WorkFlowModuleFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public WorkFlowModuleFormView(Context context) {
        super(context);
        Init(context);
    }

    /**
     * Runs from both constructors. The container must be looked up after makeLayout inflates into
     * this view, and the EventBus registration here pairs with the unregister in
     * onDetachedFromWindow.
     */
    private void Init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        makeLayout(inflater);
        formContainer = (LinearLayout) findViewById(R.id.workflow_item_container);
        EventBus.getDefault().register(this);
        initNeedProcessedHttpTypes();
    }

    /**
     * Inflates into this view itself, so the layout must hold a LinearLayout with id
     * workflow_item_container; an override must supply a layout with that id.
     */
    protected void makeLayout(LayoutInflater inflater) {
        inflater.inflate(R.layout.workflow_form_view, this);
    }

    /**
     * Returns false and builds nothing only when the module is missing and workid is -1. With an
     * existing workflow but no module, KeyValue_items stays null, so only the stored content
     * appears, as read-only rows.
     */
    public boolean initForm(String corpId, long moduleId, long workid, long associateId, Bundle savedInstanceState) {
        this.workflowId = workid;
        this.associateId = associateId;
        WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
        workFlowModule = workFlowAO.getWorkFlowModule(moduleId, corpId);
        if (workFlowModule != null || workid != -1) {
            if (workFlowModule != null)
                KeyValue_items = FormatWorkFlowItem(workFlowModule.getForm());

            loadWorkFlowItemContainer(savedInstanceState);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Keeps curwf so loadWorkFlowItemContainer reads content from it instead of the database; no
     * associated workflow is passed.
     */
    public boolean initForm(WorkFlow curwf, Bundle savedInstanceState) {
        this.curwf = curwf;
        return initForm(curwf.getCorpId(), curwf.getModuleId(), curwf.getWorkFlowId(), -1, savedInstanceState);
    }

    /**
     * Enabling turns on only items whose definition has edit equal to 1; all others, and every
     * item when editAble is false, are disabled. ShowWorkFlowContent rows are skipped.
     */
    public void activeEdit(boolean editAble) {
        if (KeyValue_items != null)
            for (int i = 0; i < formContainer.getChildCount(); i++) {
                if (formContainer.getChildAt(i) instanceof CreateWorkflowItemBase) {
                    CreateWorkflowItemBase itemBase = (CreateWorkflowItemBase) formContainer.getChildAt(i);
                    if (editAble) {
                        ItemKeyValue itemKeyValue = itemBase.getItemKeyValue();
                        if (itemKeyValue != null && itemKeyValue.getEdit() == 1) {
                            itemBase.setItemEnable(true);
                        } else {
                            itemBase.setItemEnable(false);
                        }
                    } else {
                        itemBase.setItemEnable(false);
                    }
                }
            }
    }

    /**
     * Shows one version of the form: every item is disabled and filled from curContent, then
     * values from upvalues override them and are drawn in the edit_label color to mark them as
     * changed.
     */
    public void contentVersion(LinkedList<ContentKeyValue> curContent, LinkedList<ContentKeyValue> upvalues) {
        if (KeyValue_items != null) {
            // Lookup is by id first and by key as fallback; ids that are empty or "0" are kept out
            // of the id map so they never match. A later entry with the same key replaces an
            // earlier one.
            HashMap<String, ContentKeyValue> key_values = new HashMap<String, ReceivedWorkFlow.ContentKeyValue>();
            HashMap<String, ContentKeyValue> id_keyvalues = new HashMap<String, ReceivedWorkFlow.ContentKeyValue>();

            //原始数据
            if (curContent != null && curContent.size() > 0) {
                for (ReceivedWorkFlow.ContentKeyValue info : curContent) {
                    key_values.put(info.getKey(), info);
                    if (!StringUtils.isEmpty(info.getId()) && !info.getId().equals("0")) {
                        id_keyvalues.put(info.getId(), info);
                    }
                }
            }

            // Works on a copy so matched updates can be removed without touching the caller's
            // list; each update is applied to at most one item.
            LinkedList<ContentKeyValue> curUpvalues = new LinkedList<ReceivedWorkFlow.ContentKeyValue>();
            curUpvalues.addAll(upvalues);

            for (int i = 0; i < formContainer.getChildCount(); i++) {
                if (formContainer.getChildAt(i) instanceof CreateWorkflowItemBase) {
                    CreateWorkflowItemBase itemBase = (CreateWorkflowItemBase) formContainer.getChildAt(i);
                    ItemKeyValue itemKeyValue = itemBase.getItemKeyValue();

                    itemBase.setItemEnable(false);
                    ContentKeyValue cachedInfo = id_keyvalues.get(itemKeyValue.getId());
                    if (cachedInfo == null) {
                        cachedInfo = key_values.get(itemKeyValue.getKey());
                    }
                    if (cachedInfo != null) {
                        itemBase.setDefaultValue(cachedInfo.getValue());
                    }

                    for (int j = 0; j < curUpvalues.size(); j++) {
                        ContentKeyValue modifyValue = curUpvalues.get(j);
                        String keyId = modifyValue.getId();
                        String key = modifyValue.getKey();

                        // An id match needs both ids non-empty and the update id not "0";
                        // otherwise the keys are compared.
                        if (!StringUtils.isEmpty(keyId) && !keyId.equals("0") && !StringUtils.isEmpty(itemKeyValue.getId()) && keyId.equals(itemKeyValue.getId())) {
                            itemBase.setDefaultValue(modifyValue.getValue());
                            itemBase.setItemModifyTextColor(getResources().getColor(R.color.edit_label));
                            // Removing at j and then breaking keeps the index valid and stops this
                            // update from matching a later item with the same id or key.
                            curUpvalues.remove(j);
                            break;
                        } else if (!StringUtils.isEmpty(key) && !StringUtils.isEmpty(itemKeyValue.getKey()) && key.equals(itemKeyValue.getKey())) {
                            itemBase.setDefaultValue(modifyValue.getValue());
                            itemBase.setItemModifyTextColor(getResources().getColor(R.color.edit_label));
                            curUpvalues.remove(j);

                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Parses the form JSON as a list of ItemKeyValue with the shared Gson instance, keeping form
     * order.
     */
    private List<ItemKeyValue> FormatWorkFlowItem(String json) {
        Type itemListType = new TypeToken<LinkedList<ItemKeyValue>>() {
        }.getType();
        return ProviderFactory.getGson().fromJson(json, itemListType);

    }

    /**
     * Key to definition map; a later item with a duplicate key replaces the earlier one, and an
     * empty map comes back when no items are loaded.
     */
    public HashMap<String, ItemKeyValue> getForm() {
        HashMap<String, ItemKeyValue> formHash = new HashMap<String, ItemKeyValue>();
        if (KeyValue_items != null) {
            for (ItemKeyValue keyValue : KeyValue_items) {
                formHash.put(keyValue.getKey(), keyValue);
            }
        }

        return formHash;
    }

    /**
     * Rebuilds every item view. It reads the saved content, matches each entry to a definition by
     * id and then by key, and builds the view for the definition's type. It then appends a
     * read-only ShowWorkFlowContent row for each saved entry that no definition claimed.
     */
    private void loadWorkFlowItemContainer(Bundle saveInstance) {
        formContainer.removeAllViews();
        String contentStr = "";
        // A new form reads the content cached under the module's corp id and module id; an
        // existing workflow uses curwf when given, else loads the workflow by id and keeps empty
        // text if none is found.
        if (workflowId == -1) {
            ContentCached contentCached = new ContentCached();
            contentCached.id = workFlowModule.getCorpId();
            contentCached.type = (int) workFlowModule.getId();

            ContentCacheAO contentCachedAO = new ContentCacheAO(ProviderFactory.getConn());
            contentStr = contentCachedAO.getContentCached(contentCached.id, contentCached.type);

        } else {
            if (curwf != null) contentStr = curwf.getContent();
            else {
                WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());
                WorkFlow currentWorkFlow = workFlowAO.getWorkFlowById(workflowId);
                if (currentWorkFlow != null)
                    contentStr = currentWorkFlow.getContent();
            }
        }

        Type contentListType = new TypeToken<LinkedList<workflowContentInfo>>() {
        }.getType();
        Gson gson = ProviderFactory.getGson();
        LinkedList<workflowContentInfo> cachedInfos;
        // Null or blank content gives an empty list, so a form without saved data still shows
        // every item.
        if (contentStr != null && contentStr.trim().length() > 0) {
            cachedInfos = gson.fromJson(contentStr, contentListType);
        } else {
            cachedInfos = new LinkedList<workflowContentInfo>();
        }

        HashMap<String, workflowContentInfo> key_values = new HashMap<String, WorkFlowRequest.workflowContentInfo>();
        HashMap<String, workflowContentInfo> id_keyvalues = new HashMap<String, WorkFlowRequest.workflowContentInfo>();

        // Same id and key maps as in contentVersion.
        for (workflowContentInfo info : cachedInfos) {
            key_values.put(info.key, info);
            if (!StringUtils.isEmpty(info.id) && !info.id.equals("0")) {
                id_keyvalues.put(info.id, info);
            }
        }

        if (KeyValue_items != null && KeyValue_items.size() > 0) {
            for (int i = 0; i < KeyValue_items.size(); i++) {
                workflowContentInfo cachedInfo = null;
                if (key_values != null) {
                    cachedInfo = id_keyvalues.get(KeyValue_items.get(i).getId());
                    if (cachedInfo == null) {
                        cachedInfo = key_values.get(KeyValue_items.get(i).getKey());
                    }
                    if (cachedInfo != null) {
                        // Removing the matched entry leaves cachedInfos holding only unclaimed
                        // entries, which become the trailing read-only rows. This also runs for
                        // type 0 items, so their saved values are used up but never shown.
                        cachedInfos.remove(cachedInfo);
                    }
                }


                // The type code chooses the view class; any code not listed, including 9 for
                // computed items, gets the generic CreateWorkFlowItem.
                if (KeyValue_items.get(i).getType().equals("0")) {
                    //类型为 0 的项不生成视图
                } else if (KeyValue_items.get(i).getType().equals("15")) {

                    // Every branch follows the same steps: add the view, record it in KeyToView
                    // and set the saved value. A new form then lets a non-empty preorder value
                    // override that value and enables the item; an existing workflow hides the
                    // fetch button and attaches the copy handler. Date-type items also get
                    // setCachedValueColor on new forms when a saved value exists.
                    CreateDatePeriodSelectItem datePeriodSelectItem = new CreateDatePeriodSelectItem(context, KeyValue_items.get(i), this);
                    formContainer.addView(datePeriodSelectItem);
                    KeyToView.put(KeyValue_items.get(i).getKey(), datePeriodSelectItem);
                    if (cachedInfo != null) {
                        datePeriodSelectItem.setContent(cachedInfo.value);
                        if (workflowId == -1) {
                            datePeriodSelectItem.setCachedValueColor(cachedInfo.value);
                        }
                    }

                    if (workflowId == -1) {
                        //获取关联改表数据
                        String preoderStr = getPreoderValue(KeyValue_items.get(i));
                        if (!StringUtils.isEmpty(preoderStr))
                            datePeriodSelectItem.setContent(preoderStr);
                        datePeriodSelectItem.setItemEnable(true);
                    } else {
                        datePeriodSelectItem.forceHideGetButton();
                        setSupportCotent(datePeriodSelectItem);
                    }

                } else if (KeyValue_items.get(i).getType().equals("14")) {

                    // The cascade item also gets its group id and the module's link page; the
                    // module is non-null here because KeyValue_items is only set from it.
                    CreateWorkFlowCascadeItem cascadeItem = new CreateWorkFlowCascadeItem(context, KeyValue_items.get(i), KeyValue_items.get(i).getGroupId(), workFlowModule.getLinkPage(), this);
                    formContainer.addView(cascadeItem);
                    KeyToView.put(KeyValue_items.get(i).getKey(), cascadeItem);

                    if (cachedInfo != null) {
                        cascadeItem.setContent(cachedInfo.value);
                    }

                    if (workflowId == -1) {
                        String preoderStr = getPreoderValue(KeyValue_items.get(i));
                        if (!StringUtils.isEmpty(preoderStr))
                            cascadeItem.setContent(preoderStr);
                        cascadeItem.setItemEnable(true);
                    } else {
                        cascadeItem.forceHideGetButton();
                        setSupportCotent(cascadeItem);

                    }
                } else if (KeyValue_items.get(i).getType().equals("10")) {
                    // Same steps as the type 15 branch, including the cached-value color on new
                    // forms.
                    CreateWorkLogDateSelectItem dateSelectItem = new CreateWorkLogDateSelectItem(context, KeyValue_items.get(i), this);
                    formContainer.addView(dateSelectItem);
                    KeyToView.put(KeyValue_items.get(i).getKey(), dateSelectItem);
                    if (cachedInfo != null) {
                        dateSelectItem.setContent(cachedInfo.value);
                        if (workflowId == -1) {
                            dateSelectItem.setCachedValueColor(cachedInfo.value);
                        }
                    }

                    if (workflowId == -1) {
                        String preoderStr = getPreoderValue(KeyValue_items.get(i));
                        if (!StringUtils.isEmpty(preoderStr))
                            dateSelectItem.setContent(preoderStr);
                        dateSelectItem.setItemEnable(true);
                    } else {
                        dateSelectItem.forceHideGetButton();
                        setSupportCotent(dateSelectItem);
                    }

                } else if (KeyValue_items.get(i).getType().equals("11")) {
                    // setUseState runs before the view is added or filled, so the item is in
                    // workflow mode before it gets any content.
                    CreateWorkLogWeekSelectItem dateSelectItem = new CreateWorkLogWeekSelectItem(context, KeyValue_items.get(i), this);
                    dateSelectItem.setUseState(CreateWorkLogWeekSelectItem.WORKFLOW_USE);
                    formContainer.addView(dateSelectItem);
                    KeyToView.put(KeyValue_items.get(i).getKey(), dateSelectItem);
                    if (cachedInfo != null) {
                        dateSelectItem.setContent(cachedInfo.value);
                        if (workflowId == -1) {
                            dateSelectItem.setCachedValueColor(cachedInfo.value);
                        }
                    }
                    if (workflowId == -1) {
                        String preoderStr = getPreoderValue(KeyValue_items.get(i));
                        if (!StringUtils.isEmpty(preoderStr))
                            dateSelectItem.setContent(preoderStr);
                        dateSelectItem.setItemEnable(true);
                    } else {
                        dateSelectItem.forceHideGetButton();
                        setSupportCotent(dateSelectItem);
                    }

                } else if (KeyValue_items.get(i).getType().equals("12")) {
                    // As with the week item, the use state is set before the view is added or
                    // filled.
                    CreateMonthLogDateSelectItem dateSelectItem = new CreateMonthLogDateSelectItem(context, KeyValue_items.get(i), this);
                    dateSelectItem.setUseState(CreateMonthLogDateSelectItem.WORKFLOW_USE);
                    formContainer.addView(dateSelectItem);
                    KeyToView.put(KeyValue_items.get(i).getKey(), dateSelectItem);
                    if (cachedInfo != null) {
                        dateSelectItem.setContent(cachedInfo.value);
                        if (workflowId == -1) {
                            dateSelectItem.setCachedValueColor(cachedInfo.value);
                        }
                    }
                    if (workflowId == -1) {
                        String preoderStr = getPreoderValue(KeyValue_items.get(i));
                        if (!StringUtils.isEmpty(preoderStr))
                            dateSelectItem.setContent(preoderStr);
                        dateSelectItem.setItemEnable(true);
                    } else {
                        dateSelectItem.forceHideGetButton();
                        setSupportCotent(dateSelectItem);

                    }
                } else if (KeyValue_items.get(i).getType().equals("13")) {

                    // The location item also gets saveInstance and is kept in locationSelectItem
                    // for getLocationItem; with several type 13 items only the last one is kept.
                    locationSelectItem = new CreateLocationSelectItem(context, KeyValue_items.get(i), null, saveInstance, this);
                    formContainer.addView(locationSelectItem);
                    KeyToView.put(KeyValue_items.get(i).getKey(), locationSelectItem);
                    if (cachedInfo != null) locationSelectItem.setContent(cachedInfo.value);

                    if (workflowId == -1) {
                        String preoderStr = getPreoderValue(KeyValue_items.get(i));
                        if (!StringUtils.isEmpty(preoderStr))
                            locationSelectItem.setContent(preoderStr);
                        locationSelectItem.setItemEnable(true);
                    } else {
                        locationSelectItem.forceHideGetButton();
                        setSupportCotent(locationSelectItem);
                    }
                } else if (KeyValue_items.get(i).getType().equals("7")) {
                    // Here the view goes into KeyToView after its value is set; the map entry is
                    // the same either way.
                    CreateWorkflowDaysSelectItem daysSelectItem = new CreateWorkflowDaysSelectItem(context, KeyValue_items.get(i), this);
                    formContainer.addView(daysSelectItem);
                    if (cachedInfo != null) daysSelectItem.setContent(cachedInfo.value);
                    if (workflowId == -1) {
                        String preoderStr = getPreoderValue(KeyValue_items.get(i));
                        if (!StringUtils.isEmpty(preoderStr))
                            daysSelectItem.setContent(preoderStr);
                        daysSelectItem.setItemEnable(true);
                    } else {
                        daysSelectItem.forceHideGetButton();
                        setSupportCotent(daysSelectItem);
                    }
                    KeyToView.put(KeyValue_items.get(i).getKey(), daysSelectItem);
                } else if (KeyValue_items.get(i).getType().equals("6")) {
                    // No cached-value color is applied for this type.
                    CreateWorkflowTypeSelectItem typeSelectItem = new CreateWorkflowTypeSelectItem(context, KeyValue_items.get(i), this);

                    formContainer.addView(typeSelectItem);
                    if (cachedInfo != null) typeSelectItem.setContent(cachedInfo.value);
                    KeyToView.put(KeyValue_items.get(i).getKey(), typeSelectItem);

                    if (workflowId == -1) {
                        String preoderStr = getPreoderValue(KeyValue_items.get(i));
                        if (!StringUtils.isEmpty(preoderStr))
                            typeSelectItem.setContent(preoderStr);
                        typeSelectItem.setItemEnable(true);
                    } else {
                        typeSelectItem.forceHideGetButton();
                        setSupportCotent(typeSelectItem);
                    }
                } else if (KeyValue_items.get(i).getType().equals("3")) {
                    // Multi-choice items take the saved or preorder text through setContent like
                    // the others.
                    CreateWorkflowMultiChoiceItem multiChoiceItem = new CreateWorkflowMultiChoiceItem(context, KeyValue_items.get(i), this);
                    formContainer.addView(multiChoiceItem);
                    KeyToView.put(KeyValue_items.get(i).getKey(), multiChoiceItem);
                    if (cachedInfo != null) multiChoiceItem.setContent(cachedInfo.value);

                    if (workflowId == -1) {
                        String preoderStr = getPreoderValue(KeyValue_items.get(i));
                        if (!StringUtils.isEmpty(preoderStr))
                            multiChoiceItem.setContent(preoderStr);
                        multiChoiceItem.setItemEnable(true);
                    } else {
                        multiChoiceItem.forceHideGetButton();
                        setSupportCotent(multiChoiceItem);

                    }
                } else if (KeyValue_items.get(i).getType().equals("4")) {
                    // Date items also mark a saved value on new forms with setCachedValueColor.
                    CreateWorkflowDateSelectItem dateSelectItem = new CreateWorkflowDateSelectItem(context, KeyValue_items.get(i), this);
                    formContainer.addView(dateSelectItem);
                    if (cachedInfo != null) {
                        dateSelectItem.setContent(cachedInfo.value);
                        if (workflowId == -1) {
                            dateSelectItem.setCachedValueColor(cachedInfo.value);
                        }
                    }
                    KeyToView.put(KeyValue_items.get(i).getKey(), dateSelectItem);

                    if (workflowId == -1) {
                        String preoderStr = getPreoderValue(KeyValue_items.get(i));
                        if (!StringUtils.isEmpty(preoderStr))
                            dateSelectItem.setContent(preoderStr);
                        dateSelectItem.setItemEnable(true);
                    } else {
                        dateSelectItem.forceHideGetButton();
                        setSupportCotent(dateSelectItem);
                    }
                } else {
                    // For the generic item the copy handler is attached to its inner edit text
                    // rather than to the item view, so the handler sees the edit text as the
                    // touched view.
                    CreateWorkFlowItem createWorkFlowItem = new CreateWorkFlowItem(context, KeyValue_items.get(i), this);

                    formContainer.addView(createWorkFlowItem);
                    if (cachedInfo != null) createWorkFlowItem.setContent(cachedInfo.value);

                    KeyToView.put(KeyValue_items.get(i).getKey(), createWorkFlowItem);
                    if (workflowId == -1) {
                        String preoderStr = getPreoderValue(KeyValue_items.get(i));
                        if (!StringUtils.isEmpty(preoderStr))
                            createWorkFlowItem.setContent(preoderStr);
                        createWorkFlowItem.setItemEnable(true);
                    } else {
                        createWorkFlowItem.forceHideGetButton();
                        setSupportCotent(createWorkFlowItem.getvalueEditText());
                    }
                }
            }

            for (ItemKeyValue itemkey : KeyValue_items) {
                // Second pass, after all views exist, so KeyToView can resolve source keys: each
                // type 9 item joins the dependents list of every view it reads, and its expression
                // is stored under its own key.
                if (itemkey.getType().equals("9") && itemkey.getKeys() != null) {
                    //new view for update needKeys
                    for (String needKey : itemkey.getKeys()) {
                        View keyview = KeyToView.get(needKey);
                        ArrayList<String> NeedUpdateKeys = ViewToNeedUpdateKey.get(keyview);
                        if (NeedUpdateKeys == null) {
                            NeedUpdateKeys = new ArrayList<String>();
                        }
                        NeedUpdateKeys.add(itemkey.getKey());
                        ViewToNeedUpdateKey.put(keyview, NeedUpdateKeys);
                    }

                    ExpressionAndKeys expressionAndKeys = new ExpressionAndKeys();
                    expressionAndKeys.expression = itemkey.getCompute();
                    expressionAndKeys.keys = itemkey.getKeys();

                    KeyToExprssionAndNeedKeys.put(itemkey.getKey(), expressionAndKeys);
                }
            }

            // Only views that feed some computed item get the change listener; generic text items
            // also get EditTextAddTextWatcher.
            for (View view : ViewToNeedUpdateKey.keySet()) {
                CreateWorkflowItemBase baseView = (CreateWorkflowItemBase) view;
                baseView.setMonitorUpdateListener(this);
                if (view instanceof CreateWorkFlowItem) {
                    ((CreateWorkFlowItem) view).EditTextAddTextWatcher();
                }
            }
        }


        //add for content that have no map
        if (cachedInfos.size() > 0) {
            // Entries that no definition claimed are shown read-only after all items; only
            // existing workflows give them the copy handler.
            for (int i = 0; i < cachedInfos.size(); i++) {
                workflowContentInfo contextItem = cachedInfos.get(i);
                ShowWorkFlowContent createWorkFlowItem = new ShowWorkFlowContent(context, contextItem);
                formContainer.addView(createWorkFlowItem);
                if (workflowId != -1)
                    setSupportCotent(createWorkFlowItem);
            }
        }

    }


    /**
     * Null unless the form has a type 13 item.
     */
    public CreateLocationSelectItem getLocationItem() {
        return locationSelectItem;
    }

    /**
     * Clears every item built from a definition; leftover ShowWorkFlowContent rows keep their
     * values.
     */
    public void cleanFormValue() {
        for (int i = 0; i < formContainer.getChildCount(); i++) {
            if (formContainer.getChildAt(i) instanceof CreateWorkflowItemBase)
                ((CreateWorkflowItemBase) formContainer.getChildAt(i)).setDefaultValue("");
        }
    }

    /**
     * Refills items from the cached content of the current module with the same id-then-key match
     * as loading; items with no cached entry keep their current value. Needs initForm to have
     * found the module.
     */
    public void restoreFormValue() {
        ContentCached contentCached = new ContentCached();
        contentCached.id = workFlowModule.getCorpId();
        contentCached.type = (int) workFlowModule.getId();

        ContentCacheAO contentCachedAO = new ContentCacheAO(ProviderFactory.getConn());
        String contentStr = contentCachedAO.getContentCached(contentCached.id, contentCached.type);

        Type contentListType = new TypeToken<LinkedList<workflowContentInfo>>() {
        }.getType();
        Gson gson = ProviderFactory.getGson();
        LinkedList<workflowContentInfo> cachedInfos = null;
        if (contentStr != null && contentStr.trim().length() > 0) {
            cachedInfos = gson.fromJson(contentStr, contentListType);
        } else {
            cachedInfos = new LinkedList<workflowContentInfo>();
        }

        HashMap<String, workflowContentInfo> key_values = new HashMap<String, WorkFlowRequest.workflowContentInfo>();
        HashMap<String, workflowContentInfo> id_keyvalues = new HashMap<String, WorkFlowRequest.workflowContentInfo>();

        for (workflowContentInfo info : cachedInfos) {
            key_values.put(info.key, info);
            if (!StringUtils.isEmpty(info.id) && !info.id.equals("0")) {
                id_keyvalues.put(info.id, info);
            }
        }
        for (int i = 0; i < formContainer.getChildCount(); i++) {
            if (formContainer.getChildAt(i) instanceof CreateWorkflowItemBase) {
                CreateWorkflowItemBase itemBase = (CreateWorkflowItemBase) formContainer.getChildAt(i);
                ItemKeyValue itemKeyValue = itemBase.getItemKeyValue();

                if (itemKeyValue != null) {
                    workflowContentInfo cachedInfo = id_keyvalues.get(itemKeyValue.getId());
                    if (cachedInfo == null) {
                        cachedInfo = key_values.get(itemKeyValue.getKey());
                    }
                    if (cachedInfo != null) {
                        itemBase.setDefaultValue(cachedInfo.value);
                    }
                }
            }
        }
    }

    /**
     * Runs checkSfcInfoList and returns its list, dropping the summary; after a failed check the
     * list ends before the failing item and getErrorKey names it.
     */
    public ArrayList<WorkFlowRequest.workflowContentInfo> getSfcInfoList(boolean checkRequire) {
        checkSfcInfoList(checkRequire);
        return sfcInfoList;
    }

    public String getErrorKey() {
        return errorKey;
    }

    /**
     * Variant of checkSfcInfoList for editing an existing workflow: the days check always runs, a
     * required item fails only when it is also editable, and leftover rows are sent with an empty
     * id. Returns the summary with each $$key$$ placeholder replaced by its value, or null when a
     * check failed.
     */
    public String checkEditSfcInfoList() {
        String content;
        String key;
        String type;
        String id;
        ArrayList<workflowContentInfo> sfcInfoList = new ArrayList<workflowContentInfo>();
        Boolean isErrorFormat = true;

        //用于拼接表单的特殊标题,$$xxxx$$
        String summary = workFlowModule.getSummary();

        errorKey = "";
        // Walks the children in display order; any child that is not an item base is cast to
        // ShowWorkFlowContent.
        for (int i = 0; i < formContainer.getChildCount(); i++) {

            if (formContainer.getChildAt(i) instanceof CreateWorkflowItemBase) {
                CreateWorkflowItemBase itemBase = (CreateWorkflowItemBase) formContainer.getChildAt(i);
                ItemKeyValue itemKeyValue = itemBase.getItemKeyValue();
                content = itemBase.getContent();

                // Type 7 content must parse as a number. Values of at least one drop ".0", so
                // "3.0" is stored as "3" while "0.5" stays; zero or less stops the walk with this
                // item's key as errorKey.
                if (itemBase.module_type == 7) {
                    float daysFloat = Float.parseFloat(content);
                    if (daysFloat >= 1) {
                        content = content.replace(".0", "");
                    }
                    if (daysFloat <= 0) {
                        isErrorFormat = false;
                        errorKey = itemKeyValue.getKey();
                        break;
                    }
                }

                //检查是否为空
                if (itemKeyValue.getRequired().equals("1") && itemKeyValue.getEdit() == 1) {
                    // An empty required editable item stops the walk here; items already added
                    // stay in the list.
                    if (content.equals("")) {
                        isErrorFormat = false;
                        errorKey = itemKeyValue.getKey();
                        break;
                    }
                }
                key = itemKeyValue.getKey();
                type = itemKeyValue.getType();
                id = itemKeyValue.getId();
            } else {
                ShowWorkFlowContent itemBase = (ShowWorkFlowContent) formContainer.getChildAt(i);
                content = itemBase.getValue();
                key = itemBase.getKey();
                type = "" + itemBase.getType();
                id = "";
            }

            workflowContentInfo wfcInfo = new workflowContentInfo();
            wfcInfo.key = key;
            wfcInfo.value = content;
            // The type is stored as an int, so every type code must be numeric text.
            wfcInfo.type = Integer.parseInt(type);
            wfcInfo.id = id;
            sfcInfoList.add(wfcInfo);

            // Only the summary's key is shortened; the entry keeps its full key. Keys over 10
            // characters become their first 10 characters plus "...", so a 12-character key
            // "ABCDEFGHIJKL" only matches the placeholder "$$ABCDEFGHIJ...$$".
            if (key.length() > 10)
                key = key.substring(0, 10) + "...";

            // Each child replaces every occurrence of its own placeholder; placeholders whose key
            // has no child stay in the summary as written.
            summary = summary.replace("$$" + key + "$$", wfcInfo.value);
        }

        // The list is stored even after a failure, so callers of getSfcInfoList see the partial
        // list.
        this.sfcInfoList = sfcInfoList;
        if (!isErrorFormat) {
            summary = null;
        }


        return summary;
    }


    /**
     * Builds the content list and summary for submission. With checkRequired false both the days
     * and the required checks are skipped, so nothing fails and the summary is always returned;
     * with it true, an empty required item fails whatever its edit flag. Leftover rows keep their
     * own id from getKid.
     */
    public String checkSfcInfoList(boolean checkRequired) {
        String content;
        String key;
        String type;
        String id;
        ArrayList<workflowContentInfo> sfcInfoList = new ArrayList<workflowContentInfo>();
        Boolean isErrorFormat = true;

        //用于拼接表单的特殊标题,$$xxxx$$
        String summary = workFlowModule.getSummary();

        errorKey = "";
        for (int i = 0; i < formContainer.getChildCount(); i++) {

            if (formContainer.getChildAt(i) instanceof CreateWorkflowItemBase) {
                CreateWorkflowItemBase itemBase = (CreateWorkflowItemBase) formContainer.getChildAt(i);
                ItemKeyValue itemKeyValue = itemBase.getItemKeyValue();
                content = itemBase.getContent();

                if (itemBase.module_type == 7) {
                    float daysFloat = Float.parseFloat(content);
                    if (daysFloat >= 1) {
                        content = content.replace(".0", "");
                    }
                    // With checkRequired false, a zero or negative days value is kept as is.
                    if (checkRequired && daysFloat <= 0) {
                        isErrorFormat = false;
                        errorKey = itemKeyValue.getKey();
                        break;
                    }
                }

                //检查是否为空
                if (checkRequired && itemKeyValue.getRequired().equals("1")) {
                    if (content.equals("")) {
                        isErrorFormat = false;
                        errorKey = itemKeyValue.getKey();
                        break;
                    }
                }
                key = itemKeyValue.getKey();
                type = itemKeyValue.getType();
                id = itemKeyValue.getId();
            } else {
                ShowWorkFlowContent itemBase = (ShowWorkFlowContent) formContainer.getChildAt(i);
                content = itemBase.getValue();
                key = itemBase.getKey();
                type = "" + itemBase.getType();
                id = itemBase.getKid();
            }

            workflowContentInfo wfcInfo = new workflowContentInfo();
            wfcInfo.key = key;
            wfcInfo.value = content;
            wfcInfo.type = Integer.parseInt(type);
            wfcInfo.id = id;
            sfcInfoList.add(wfcInfo);

            // Same key shortening as in checkEditSfcInfoList.
            if (key.length() > 10)
                key = key.substring(0, 10) + "...";

            summary = summary.replace("$$" + key + "$$", wfcInfo.value);
        }

        this.sfcInfoList = sfcInfoList;
        if (!isErrorFormat) {
            summary = null;
        }


        return summary;
    }

    /**
     * Holds one computed item's expression and the keys of the items it reads; filled in
     * loadWorkFlowItemContainer and read in keyValueChange.
     */
    public class ExpressionAndKeys {
        private String expression;
        private LinkedList<String> keys;

        public String getExpression() {
            return expression;
        }

        public void setExpression(String expression) {
            this.expression = expression;
        }

        public LinkedList<String> getKeys() {
            return keys;
        }

        public void setKeys(LinkedList<String> keys) {
            this.keys = keys;
        }
    }

    /**
     * Called by a source item when its value changes; recomputes every type 9 item that depends on
     * key. The result is rounded to two places half-up and written as text, so a result of 3.3333
     * shows as "3.33" and 2.5 as "2.50".
     */
    @Override
    public void keyValueChange(String key) {
        View curview = KeyToView.get(key);

        ArrayList<String> needUpdateKeys = ViewToNeedUpdateKey.get(curview);
        if (needUpdateKeys != null && needUpdateKeys.size() > 0) {
            for (String needUpdateKey : needUpdateKeys) {
                ExpressionAndKeys expressionAndKeys = KeyToExprssionAndNeedKeys.get(needUpdateKey);
                Map<String, String> keyValueMap = new HashMap<String, String>();
                for (String needKey : expressionAndKeys.keys) {
                    View view = KeyToView.get(needKey);
                    String value = ((CreateWorkflowItemBase) view).getContent();
                    // Blank or missing source values are passed to the expression as "0" rather
                    // than as empty text.
                    if (value == null || value.trim().length() == 0) {
                        value = new String("0");
                    }
                    keyValueMap.put(needKey, value);
                }

                double expressionvalue = Tools.getExpressionValue(expressionAndKeys.expression, keyValueMap);
                View view = KeyToView.get(needUpdateKey);
                // new BigDecimal(double) takes the exact binary value of the result, and the
                // rounding to two places is done on that value before toString gives the text.
                BigDecimal bd = new BigDecimal(expressionvalue).setScale(2, BigDecimal.ROUND_HALF_UP);
                ((CreateWorkflowItemBase) view).setDefaultValue(bd.toString());

            }
        }

    }


    /**
     * Called from Init; only type 88 is handled by this view.
     */
    public void initNeedProcessedHttpTypes() {
        needProcessedHttpTypes = new ArrayList<Integer>();
        needProcessedHttpTypes.add(88);
    }

    /**
     * Runs on the main thread for every HttpEvent posted on the default bus, so each registered
     * form view reacts; events of types not in needProcessedHttpTypes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HttpEvent event) {
        if (needProcessedHttpTypes.contains(event.httpEventType)) {
            // The requester's progress bar is hidden first, whatever the outcome.
            if (requestItemView != null) {
                requestItemView.setRemoteProgreebarShow(false);
            }
            if (event.httpProgress == HttpEvent.HTTP_PROGRESS_BAD_NET) {
                Dialogs.textAlert(context, R.string.msg_bad_net, null).show();
            } else {
                if (event.httpProgress == HttpEvent.HTTP_PROGRESS_SUCCESS) {
                    processhttpSuccess(event);
                } else {
                    processHttpFailed(event);
                }
            }
        }

    }


    /**
     * Codes 5 and 3 are handled before the event type is checked: 5 shows the outdated-version
     * prompt and 3 logs out. For type 88 with code 0 the response data is read as a list of key
     * and value pairs, and every item with a matching key gets the value through setCustContent;
     * any other code shows a toast with the code.
     */
    public void processhttpSuccess(HttpEvent event) {
        HttpResponse response = (HttpResponse) event.object;
        long responseCode = response.getCode();
        if (responseCode == 5L) {
            Dialogs.textAlert(context, R.string.msg_too_old_version_prompt, null).show();
        } else if (responseCode == 3L) {
            Tools.logout(context);
        } else if (event.httpEventType == 88) {
            HttpResponse httpResponse = (HttpResponse) event.object;
            if (response.getCode() == 0) {
                LinkedList<WorkFlowContextItem> keyValueList = (LinkedList<WorkFlowContextItem>) httpResponse.getResponseData();
                if (keyValueList != null && keyValueList.size() > 0) {
                    // Each child is compared with every returned pair, so when a key comes back
                    // twice the later value is left in the item.
                    for (int i = 0; i < formContainer.getChildCount(); i++) {
                        if (!(formContainer.getChildAt(i) instanceof CreateWorkflowItemBase)) continue;
                        for (WorkFlowContextItem item : keyValueList) {
                            CreateWorkflowItemBase itemBase = (CreateWorkflowItemBase) formContainer.getChildAt(i);

                            if (item.getKey().equals(itemBase.getItemKeyValue().getKey())) {
                                itemBase.setCustContent(item.getValue());
                            }
                        }
                    }
                }
            } else {
                Toast.makeText(context, "请求失败 ErrorCode : " + response.getCode(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows the error code for type 88 only when a response object came with the event.
     */
    public void processHttpFailed(HttpEvent event) {
        if (event.httpEventType == 88) {
            HttpResponse response = (HttpResponse) event.object;
            if (response != null) {
                Toast.makeText(context, "请求失败 ErrorCode : " + response.getCode(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Starts a remote request for an item's fetch button. Every key in needKeys that matches an
     * item must have content; the first empty one shows an alert of that key followed by
     * msg_cannot_empty, and no request is sent. Keys with no matching item are skipped without a
     * warning.
     */
    @Override
    public void onGetRemoteUrlClickListener(LinkedList<String> needKeys, String remoteUrl, View requestView) {
        // An empty remoteUrl does nothing.
        if (!TextUtils.isEmpty(remoteUrl)) {
            GetFormRemoteRequest request = new GetFormRemoteRequest();
            RegProvider regProvider = ProviderFactory.getRegProvider();
            // The token is read from RegProvider under "token".
            String token = regProvider.getString("token");
            request.setToken(token);
            request.setCorpId(workFlowModule.getCorpId());
            request.setModuleId(workFlowModule.getId());

            LinkedList<WorkFlowContextItem> remoteNeedKeys = new LinkedList<WorkFlowContextItem>();
            if (needKeys != null && needKeys.size() > 0) {
                boolean isvalid = true;
                String curKey = "";
                // Having isvalid in the loop condition ends the outer loop once the inner break
                // has found an empty value.
                for (int i = 0; isvalid && i < formContainer.getChildCount(); i++) {
                    if (!(formContainer.getChildAt(i) instanceof CreateWorkflowItemBase)) continue;
                    for (String key : needKeys) {
                        CreateWorkflowItemBase itemBase = (CreateWorkflowItemBase) formContainer.getChildAt(i);
                        if (key.equals(itemBase.getItemKeyValue().getKey())) {
                            curKey = key;
                            String content = itemBase.getContent();
                            if (StringUtils.isEmpty(content)) {
                                isvalid = false;
                                break;
                            } else {
                                WorkFlowContextItem item = new WorkFlowContextItem();
                                item.setKey(key);
                                item.setValue(itemBase.getContent());
                                remoteNeedKeys.add(item);
                            }
                        }
                    }
                }
                if (!isvalid) {
                    String warnStr = curKey + getContext().getString(R.string.msg_cannot_empty);
                    Dialogs.textAlert(getContext(), warnStr, null).show();
                    return;
                }
            }

            // Kept so onEventMainThread can hide this item's progress bar when the reply arrives.
            if (requestView != null && requestView instanceof CreateWorkflowItemBase) {
                requestItemView = (CreateWorkflowItemBase) requestView;
                requestItemView.setRemoteProgreebarShow(true);
            }

            String tUrl;
            if (!remoteUrl.startsWith("http://") && !remoteUrl.startsWith("HTTP://")
                    && !remoteUrl.startsWith("https://")) {
                tUrl = workFlowModule.getBaseUrl() + "/" + remoteUrl;
            } else {
                tUrl = remoteUrl;
            }

            // The form values are attached only when some were gathered.
            if (remoteNeedKeys.size() > 0) request.setForm(remoteNeedKeys);
            GetFormRemoteHttpRequest httpRequest = new GetFormRemoteHttpRequest(null, context);
            httpRequest.startGetFormRemote(request, tUrl);

        }
    }

    /**
     * Stops receiving events once the view leaves the window; registration is not renewed if the
     * view is attached again.
     */
    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }


    /**
     * 得到关联模块的数据填充表单item
     */
    private String getPreoderValue(ItemKeyValue itemKeyValue) {

        // Returns the associated workflow's value for the first id in the item's preorder list
        // that has a match, or empty text when there is no associated workflow, no preorder list
        // or no match. Ids are tried in list order, so earlier ids win.
        String preoderValue = "";

        LinkedList<String> preorder = itemKeyValue.getPreorder();
        if (preorder != null && preorder.size() > 0 && associateId != -1) {
            // Reloads and merges the associated workflow's events on every call, once for each
            // item that has a preorder list.
            LinkedList<ContentKeyValue> contents = getContent();
            if (contents.size() > 0) {
                for (String itemId : preorder) {
                    boolean isFind = false;
                    for (ContentKeyValue contentItem : contents) {
                        String contentId = contentItem.getId();
                        if (!StringUtils.isEmpty(contentId) && contentId.equals(itemId)) {
                            preoderValue = contentItem.getValue();
                            isFind = true;
                            break;
                        }
                    }

                    if (isFind)
                        break;

                }
            }

        }

        return preoderValue;
    }

    /**
     * Merges the content snapshots of the associated workflow's events in the order the database
     * returns them. The first non-empty snapshot defines the entries; later snapshots only
     * overwrite values of keys already present, and keys they add are dropped.
     */
    private LinkedList<ContentKeyValue> getContent() {
        WorkFlowAO workFlowAO = new WorkFlowAO(ProviderFactory.getConn());

        LinkedList<ContentKeyValue> workContextItems = new LinkedList<ContentKeyValue>();

        List<WorkFlowEvent> workflowEvents = workFlowAO.getWorkFlowEventByWorkFlowId(associateId);
        for (WorkFlowEvent workFlowEvent : workflowEvents) {

            ReceivedWorkFlowEvent.WfSnapshot snapshot = workFlowEvent.getSnapshot();
            if (snapshot != null) {
                LinkedList<ContentKeyValue> update_content = snapshot.getContent();
                if (update_content != null && update_content.size() > 0) {
                    if (workContextItems.size() > 0) {
                        for (ContentKeyValue updateKeyValue : update_content) {
                            for (ContentKeyValue contentKeyValue : workContextItems) {
                                if (updateKeyValue.getKey().equals(contentKeyValue.getKey())) {
                                    // Changes the value on the object taken from the first
                                    // snapshot; the break means only the first entry with that key
                                    // is updated.
                                    contentKeyValue.setValue(updateKeyValue.getValue());
                                    break;
                                }
                            }
                        }
                    } else {
                        workContextItems.addAll(update_content);
                    }

                }
            }

        }

        return workContextItems;
    }


    /**
     * Filled by the touch handler that setSupportCotent installs.
     */
    public String getCopyContent() {
        return copyContent;
    }

    /**
     * Must be set before any view carrying the copy handler is touched, because the handler calls
     * it directly.
     */
    public void setCopyContentTocuchListener(OnTouchListener l) {
        this.onTouchListener = l;
    }

    /**
     * Makes a view long-clickable and, on every touch, records its text in copyContent before
     * passing the touch to the host listener. An edit text that still has a key listener, and so
     * is editable, is not recorded, and the touch returns false.
     */
    private void setSupportCotent(View view) {
        view.setLongClickable(true);
        view.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v instanceof CreateWorkflowItemBase) {
                    copyContent = ((CreateWorkflowItemBase) v).getContent();
                    return onTouchListener.onTouch(v, event);
                } else if (v instanceof MaterialEditText) {
                    MaterialEditText edview = (MaterialEditText) v;

                    if (edview.getKeyListener() == null) {//不可编辑
                        copyContent = ((MaterialEditText) v).getText().toString().trim();
                        return onTouchListener.onTouch(v, event);
                    }
                } else if (v instanceof ShowWorkFlowContent) {
                    copyContent = ((ShowWorkFlowContent) v).getValue();
                    return onTouchListener.onTouch(v, event);
                }
                return false;
            }
        });

    }
}
