/*
 * Renders one row per statistics detail entry: the submitting staff member's logo and name, the
 * entry's creation time, and one content line per submitted form field. The constructor parses the
 * module's form definition JSON into formHash once, so getView can look up each content key's
 * field type and reformat the raw value before handing it to a StatisticWorkflowContent view.
 * Staff details are read from the local contact store through ContactAO each time a row is bound.
 * The row's view holder is kept in the view tag, so a recycled row skips the findViewById calls.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.activity.WorkFlowStatisticsResultListByStaffActivity.StatisticsResultByStaffData;
import com.minevex.qiwei.adapter.models.WorkFlowItem.ItemKeyValue;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.contact.Staff;
import com.minevex.qiwei.database.dynamicpanels.QianDaoLocation;
import com.minevex.qiwei.database.message.ReceivedWorkFlow.ContentKeyValue;
import com.minevex.qiwei.database.workflow.WorkFlowModule;
import com.minevex.qiwei.http.models.WorkFlowStatisticsDetailResponse.WorkFlowStatisticsDetailResponseData;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.CreateWorkFlowCascadeItem.CascadeSelection;
import com.minevex.qiwei.widget.RoundedLogoView;
import com.minevex.qiwei.widget.StatisticWorkflowContent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class WorkFlowStatisticsResultByStaffAdapter extends ArrayAdapter<StatisticsResultByStaffData> {
    private Context context;
    /**
     * The same list passed to the ArrayAdapter constructor; getCount and getItem read it directly.
     */
    private List<StatisticsResultByStaffData> datas;
    private LayoutInflater layoutInflater;
    ImageLoader imageLoader;
    private WorkFlowModule module;
    private String corpId;

    HashMap<String, ItemKeyValue> formHash;//根据form key能快速找到对应的表单结构

    public WorkFlowStatisticsResultByStaffAdapter(Context context, int viewResourceId,
            List<StatisticsResultByStaffData> objects, String corpId, WorkFlowModule module) {
        super(context, viewResourceId, objects);
        this.context = context;
        this.datas = objects;
        this.corpId = corpId;
        this.layoutInflater = LayoutInflater.from(context);
        this.imageLoader = ProviderFactory.getImageLoader();
        this.module = module;
        // The TypeToken captures the generic LinkedList<ItemKeyValue> type, which a plain class
        // literal cannot carry, so Gson builds ItemKeyValue elements for the list.
        Type type = new TypeToken<LinkedList<ItemKeyValue>>() {
        }.getType();
        LinkedList<ItemKeyValue> formArray = ProviderFactory.getGson().fromJson(module.getForm(), type);
        formHash = new HashMap<String, ItemKeyValue>();
        // Each key maps to its field definition; if two form items share a key, the later one
        // replaces the earlier one in the map.
        for (ItemKeyValue itemKeyValue : formArray) {
            formHash.put(itemKeyValue.getKey(), itemKeyValue);
        }
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public StatisticsResultByStaffData getItem(int position) {
        return datas.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (convertView != null) {
            view = convertView;
        } else {
            view = createResultByStaffView(position, parent);
        }
        // The background is chosen on every bind, not only at inflation, because a recycled view
        // may come from a row of the other parity; even positions (0, 2, ...) get
        // bg_blue_list_item and odd ones get the alternate drawable.
        if (position % 2 == 0) {
            view.setBackgroundResource(R.drawable.bg_blue_list_item);
        } else {
            view.setBackgroundResource(R.drawable.bg_blue_list_another_item);
        }
        StatisticsResultByStaffData data = getItem(position);
        WorkFlowStatisticsDetailResponseData viewStatisticsDetail = data.detailResponseData;

        WorkFlowStatisticsResultByStaffViewHolder viewHolder = (WorkFlowStatisticsResultByStaffViewHolder)
                view.getTag();

        // A recycled view already carries the holder stored by setTag at the end of an earlier
        // call, so the view lookups happen only once per inflated view.
        if (viewHolder == null) {
            viewHolder = new WorkFlowStatisticsResultByStaffViewHolder();

            viewHolder.workflowImageView = (RoundedLogoView) view
                    .findViewById(R.id.staffImageView);
            viewHolder.workflowTimestampTextView = (TextView) view
                    .findViewById(R.id.workflow_approv_time);
            viewHolder.staffNameView = (TextView) view
                    .findViewById(R.id.staffNameTextView);
            viewHolder.workflowContentFrame = (LinearLayout) view
                    .findViewById(R.id.workflow_content_frame);

        }

        // The staff member is looked up by the detail's uid within corpId; when none is found, the
        // logo helper gets null and the name falls back to the anonymous string resource.
        ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
        Staff staff = contactAO.getSingleStaff(corpId, viewStatisticsDetail.getUid());

        Tools.setStaffLogoView(staff, viewHolder.workflowImageView);

        String staffName;
        if (staff != null) {
            staffName = staff.getName();
        } else {
            staffName = context.getString(R.string.anonymous);
        }
        // 设置审批人姓名
        viewHolder.staffNameView.setText(staffName);
        // 设置审批人审批的时间
        String timestampStr = Tools.getFriendlyTimeStr(viewStatisticsDetail.getCreatetime(), 2);
        viewHolder.workflowTimestampTextView.setText(timestampStr);

        // This is cleared first because a recycled view still holds the content lines of the row
        // it last showed; without it the lines would pile up.
        viewHolder.workflowContentFrame.removeAllViews();
        // ------------ Item Content Layout ------------------//
        ArrayList<ContentKeyValue> contents = viewStatisticsDetail.getContent();

        if (contents != null && contents.size() > 0) {
            viewHolder.workflowContentFrame.setVisibility(View.VISIBLE);
            for (int i = 0; i < contents.size(); i++) {
                String key = contents.get(i).getKey();
                String value = contents.get(i).getValue();

                // Keys with no entry in formHash, and field types other than "14" and "13", keep
                // their raw value text.
                ItemKeyValue tempFormKey = formHash.get(key);
                if (tempFormKey != null) {
                    if (tempFormKey.getType().equals("14")) {
                        Gson gson = ProviderFactory.getGson();
                        Type type = new TypeToken<LinkedList<CascadeSelection>>() {
                        }.getType();
                        // For type "14" the value is a JSON list of selections whose values are
                        // joined with spaces; for example, "A" and "B" give "A B " with a trailing
                        // space. A null or empty list leaves the raw value.
                        LinkedList<CascadeSelection> cascadeSelections =
                                gson.fromJson(value, type);
                        if (cascadeSelections != null && cascadeSelections.size() > 0) {
                            value = "";
                            for (CascadeSelection selection : cascadeSelections) {
                                value += selection.value + " ";
                            }
                        }

                    } else if (tempFormKey.getType().equals("13")) {
                        Gson gson = ProviderFactory.getGson();
                        Type type = new TypeToken<QianDaoLocation>() {
                        }.getType();

                        QianDaoLocation qianDaoLocation =
                                gson.fromJson(value, type);

                        // For type "13" the value is a JSON QianDaoLocation. A name and an address
                        // give "name\naddress", only one of them gives that one, and both null
                        // keep the raw JSON text.
                        if (qianDaoLocation != null) {
                            if (qianDaoLocation.getName() != null) {
                                value = qianDaoLocation.getName();
                                if (qianDaoLocation.getAddress() != null) {
                                    value += "\n" + qianDaoLocation.getAddress();
                                }
                            } else if (qianDaoLocation.getAddress() != null) {
                                value = qianDaoLocation.getAddress();
                            }
                        }
                    }
                }

                StatisticWorkflowContent createWorkFlowItem = new StatisticWorkflowContent(context, key, value);
                viewHolder.workflowContentFrame.addView(createWorkFlowItem);
            }
        }

        // Stored on the holder so code that has the row view can reach the row's data through
        // getTag.
        viewHolder.data = data;

        // ------------ Item Content Layout End ------------------//
        view.setTag(viewHolder);
        return view;
    }

    public View createResultByStaffView(int position, ViewGroup parent) {
        return layoutInflater.inflate(R.layout.workflow_statistics_result_staff, parent, false);

    }

    public static class WorkFlowStatisticsResultByStaffViewHolder {
        public StatisticsResultByStaffData data;
        RoundedLogoView workflowImageView;
        TextView workflowTimestampTextView;
        TextView staffNameView;
        LinearLayout workflowContentFrame;

    }
}
