/*
 * Builds one level of a cascading selection on an approval page: a title plus a spinner filled
 * from a list of link items. setCascadeInfo shows the first item's key as the title, lists the
 * item values as spinner choices and selects the first one. A user selection updates the current
 * item and content string, then reports the level and item to the callback given at construction.
 * The spinner position indexes both the value list and the item list, so the two must stay in the
 * same order.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.minevex.qiwei.R;
import com.minevex.qiwei.service.SyncWorkFlowModule;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 审批页面上的级联选择控件
 */
public class CascadeItem extends LinearLayout {

    @Bind(R.id.cascade_title)
    TextView titleTextView;

    @Bind(R.id.cascade_spinner)
    NiceSpinner selectionSpinner;

    private Context mContext;

    // 级联项的Title
    private String titleStr;

    // 级联内容
    private String contentStr;

    // 级联状态
    private boolean isEditable;

    // 级联数据
    private LinkedList<SyncWorkFlowModule.LinkPageItem> mDataList;

    // spinner中的数据
    private List<String> dataList;

    // spinner当前选中数据项
    private int focusIndex;

    // 级联层级
    private int level;

    private String groupId;

    //spinner选中回调
    private SpinnerItemSelected itemListener;

    //当前选中对象
    private SyncWorkFlowModule.LinkPageItem curLinkPageItem;

    /**
     * 自动触发级联回调
     */
    public interface SpinnerItemSelected {
        void onSpinnerItemSelected(int level, SyncWorkFlowModule.LinkPageItem selectedItem);
    }

    /**
     * level identifies this item in callbacks. tItemListener must be non-null, because each user
     * selection calls it once data has been set.
     */
    public CascadeItem(Context context,int level, SpinnerItemSelected tItemListener) {
        super(context);
        init(context,level, tItemListener);
    }

    private void init(Context tContext,int level, SpinnerItemSelected tItemListener) {
        mContext = tContext;
        this.level = level;
        isEditable = true;
        itemListener = tItemListener;
        LayoutInflater.from(mContext).inflate(R.layout.cascade_item, this);
        // Binding must follow inflation, since the views are looked up inside the layout just
        // inflated into this view.
        ButterKnife.bind(this);

        focusIndex = 0; // 默认选中第一项
        contentStr = "";
        dataList = new ArrayList<String>();
        selectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selections made before setCascadeInfo has supplied items are ignored.
                if (mDataList != null) {
                    focusIndex = position;
                    contentStr = mDataList.get(focusIndex).getValue();
                    curLinkPageItem = mDataList.get(focusIndex);
                    itemListener.onSpinnerItemSelected(level, curLinkPageItem);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        selectionSpinner.setEnabled(isEditable);
    }

    /**
     * 获取级联控件级别
     * @return
     */
    public int getCascadeItemLevel() {
        return level;
    }

    /**
     * 设置级联内容信息,以初始化spinner和title
     * @param datas
     */
    public void setCascadeInfo(LinkedList<SyncWorkFlowModule.LinkPageItem> datas) {
        if (datas == null || datas.size() == 0) return;
        mDataList = datas;
        titleStr = datas.get(0).getKey();
        String keyStr = titleStr;
        // Drops one trailing colon from the title, so a key "Dept:" shows as "Dept". Only the
        // first item's key is used.
        if (keyStr.substring(keyStr.length() - 1).equals(":")) {
            keyStr = keyStr.substring(0, keyStr.length() - 1);
        }
        titleTextView.setText(keyStr);
        List<String> list = new ArrayList<String>();
        for (SyncWorkFlowModule.LinkPageItem item : datas) {
            list.add(item.getValue());
        }
        updateCascadeDatas(list);
    }

    /**
     * 设置级联默认数据项信息
     * @param tSelection 选中对象
     */
    public void setCascadeDefaultData(CreateWorkFlowCascadeItem.CascadeSelection tSelection) {
        int index = 0;
        if (mDataList != null && mDataList.size() > 0) {
            for (int i = 0;i < mDataList.size();i++) {
                // The loop has no break, so when several items share the value the last one wins.
                // With no match, index stays 0 and the first item is selected.
                if (tSelection.value.equals(mDataList.get(i).getValue())) index = i;
            }
            setFocusIndex(index);
        } else {//若spinner对象无数据项则新创建LinkedList并设置当前的默认选中项
            // The one-item list is built from the selection's key, value and id, so the title
            // becomes its key and the spinner shows only its value.
            SyncWorkFlowModule.LinkPageItem item = new SyncWorkFlowModule.LinkPageItem();
            item.setKey(tSelection.key);
            item.setValue(tSelection.value);
            item.setId(tSelection.id);
            LinkedList<SyncWorkFlowModule.LinkPageItem> dataList = new LinkedList<>();
            dataList.add(item);
            setCascadeInfo(dataList);
        }
    }

    /**
     * 获取级联内容数据信息
     * @return
     */
    public LinkedList<SyncWorkFlowModule.LinkPageItem> getCascadeInfo() {
        return mDataList;
    }

    /**
     * 更新级联数据列表
     * @param datas
     */
    public void updateCascadeDatas(List<String> datas) {
        // A null or empty list leaves the current choices and selection as they were. Otherwise
        // the choices are replaced and the first one is selected.
        if (datas == null || datas.size() <= 0) {
            return;
        }
        dataList.clear();
        dataList.addAll(datas);
        selectionSpinner.attachDataSource(dataList);
        setFocusIndex(0);
    }

    /**
     * 设置spinner控件选中数据项的index
     * @param index 选中index
     */
    private void setFocusIndex(int index) {
        focusIndex = index;
        selectionSpinner.setSelectedIndex(focusIndex);
        // index must be valid in both dataList and mDataList. The content string comes from the
        // spinner list and the current item from the item list.
        contentStr = dataList.get(focusIndex);
        curLinkPageItem = mDataList.get(focusIndex);
    }

    /**
     * 设置当前选中的级联项内容
     * @param value
     */
    public void setCascadeContent(String value) {
        // Null or empty values are ignored, keeping the previous content.
        if (!TextUtils.isEmpty(value)) {
            contentStr = value;
        }
    }

    /**
     * 获取当前选中的级联项内容
     * @return
     */
    public String getCascadeContent() {
        // Never returns null: unset content is normalized to an empty string.
        if (TextUtils.isEmpty(contentStr)) {
            contentStr = "";
        }
        return contentStr;
    }

    /**
     * 设置级联项状态
     * @param isEditable
     */
    public void setCascadeState(boolean isEditable) {
        this.isEditable = isEditable;
        selectionSpinner.setEnabled(this.isEditable);
    }

    /**
     * 获取级联对象当前选中项
     * @return
     */
    public SyncWorkFlowModule.LinkPageItem getCascadeData() {
        return curLinkPageItem;
    }


}
