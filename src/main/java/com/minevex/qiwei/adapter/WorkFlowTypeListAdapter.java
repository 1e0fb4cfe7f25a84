/*
 * Lists workflow modules, treating any module whose id is -1 as a section header and every other
 * module as a selectable row. Each module row shows an icon-font glyph on a rounded coloured
 * background, the module title, and an info line whose text and row background depend on the
 * adapter's mode. setAllowStatistics switches to a statistics mode that shows each module's
 * statistics scope and a progress bar. setSupportAttachmentPower switches to an attachment mode
 * that marks modules unable to take the file being attached. Both setters, updateWorkFlows and
 * updateModuleStatisticState refresh the list through notifyDataSetChanged.
 */
package com.minevex.qiwei.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minevex.qiwei.R;
import com.minevex.qiwei.database.workflow.WorkFlowModule;
import com.minevex.qiwei.utils.Tools;
import com.minevex.qiwei.widget.BackgroundTextAwesome;

import java.util.List;

// 填充Workflow 类型列表
public class WorkFlowTypeListAdapter extends ArrayAdapter<WorkFlowModule> {
    private List<WorkFlowModule> workFlowModules;

    private LayoutInflater layoutInflater;

    public WorkFlowTypeListAdapter(Context context, int viewResourceId,
                                   List<WorkFlowModule> objects) {
        super(context, viewResourceId, objects);
        this.workFlowModules = objects;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return workFlowModules.size();
    }

    @Override
    public WorkFlowModule getItem(int position) {
        return workFlowModules.get(position);
    }

    public static final int WORKFLOW_MODULE_TYPE_SECTION = 0;
    public static final int WORKFLOW_MODULE_TYPE_INFO = 1;
    public static final int WORKFLOW_MODULE_TYPE_COUNT = 2;

    @Override
    public int getItemViewType(int position) {
        // Section rows are marked only by an id of -1; any other id makes an info row.
        return getItem(position).getId() == -1 ? WORKFLOW_MODULE_TYPE_SECTION : WORKFLOW_MODULE_TYPE_INFO;
    }

    @Override
    public int getViewTypeCount() {
        return WORKFLOW_MODULE_TYPE_COUNT;
    }

    @Override
    public boolean isEnabled(int position) {
        // With only these two view types, either branch enables module rows and disables section
        // headers.
        if (allowStatistics) {
            return getItemViewType(position) != WORKFLOW_MODULE_TYPE_SECTION;
        }
        return getItemViewType(position) == WORKFLOW_MODULE_TYPE_INFO;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Statistics mode takes precedence in getView: while it is true, the attachment settings are
     * not consulted.
     */
    private boolean allowStatistics = false;

    public void setAllowStatistics(boolean allowStatistics) {
        this.allowStatistics = allowStatistics;
        notifyDataSetChanged();
    }

    // 用于上次一些附件的时候，如果当前模板不支持附件，将其置灰不可选
    private int supportAttachmentPower = -1;
    /**
     * The text inserted into the unsupported-file notice; it is read only when
     * supportAttachmentPower is -2 or is a bitmask missing some of the module's bits.
     */
    private String supportExtension;

    /**
     * A supportAttachmentPower of -1 (the default) shows no info line, -2 marks every module as
     * unsupported, and a value of 0 or more is a bitmask compared with each module's attachment
     * power.
     */
    public void setSupportAttachmentPower(int supportAttachmentPower, String extension) {
        this.supportAttachmentPower = supportAttachmentPower;
        this.supportExtension = extension;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View view = null;
        if (convertView != null) {
            view = convertView;
        } else {
            // Only a new view needs its layout chosen; a convertView comes from the same type's
            // recycle pool because getViewTypeCount reports two types.
            if (type == WORKFLOW_MODULE_TYPE_INFO) {
                view = createWorkflowView(parent);
            } else {
                view = layoutInflater.inflate(R.layout.workflow_type_section, parent, false);
            }
        }

        if (type == WORKFLOW_MODULE_TYPE_INFO) {

            WorkFlowModule workFlowModule = getItem(position);
            WorkFlowTypeListViewHolder workFlowTypeListViewHolder =
                    (WorkFlowTypeListViewHolder) view.getTag();
            if (workFlowTypeListViewHolder == null) {
                workFlowTypeListViewHolder = new WorkFlowTypeListViewHolder();
                workFlowTypeListViewHolder.workflowTypeListItem = (LinearLayout) view.findViewById(R.id.workflowTypeListItem);
                workFlowTypeListViewHolder.workflowTypeIconView = (BackgroundTextAwesome) view
                        .findViewById(R.id.workflowIconTextView);
                workFlowTypeListViewHolder.workflowTypeTextView = (TextView) view
                        .findViewById(R.id.workflow_type_item_text);
                workFlowTypeListViewHolder.wfTypeInfoTextView = (TextView) view
                        .findViewById(R.id.wfTypeInfoTextView);
                workFlowTypeListViewHolder.statisticModuleBar = (ProgressBar) view
                        .findViewById(R.id.statisticProgressBar);


            }
            // Each branch below sets the background, the info text and its visibility, so a
            // recycled row keeps nothing from the module it showed before.
            if (this.allowStatistics) {
                workFlowTypeListViewHolder.wfTypeInfoTextView.setVisibility(View.VISIBLE);
                // A getAllowStatistics of 0 gives a white background and one notice; any other
                // value gives the blue list drawable and the other notice.
                if (workFlowModule.getAllowStatistics() == 0) {

                    workFlowTypeListViewHolder.workflowTypeListItem.setBackgroundColor(getContext()
                            .getResources()
                            .getColor(R.color.white));
                    workFlowTypeListViewHolder.wfTypeInfoTextView.setText("仅限本人参与处理");
                } else {

                    workFlowTypeListViewHolder.workflowTypeListItem.setBackgroundResource(R.drawable.bg_blue_list_item);
                    workFlowTypeListViewHolder.wfTypeInfoTextView.setText("包含全体成员");
                }
            } else {
                if (this.supportAttachmentPower == -2) {
                    workFlowTypeListViewHolder.wfTypeInfoTextView.setVisibility(View.VISIBLE);
                    workFlowTypeListViewHolder.workflowTypeListItem.setBackgroundColor(getContext()
                            .getResources()
                            .getColor(R.color.white));
                    //工作流不支持当前后缀类型的文件
                    workFlowTypeListViewHolder.wfTypeInfoTextView.setText("不支持" + this.supportExtension + "文件");

                } else if (this.supportAttachmentPower > -1) {
                    // Modules with no power object, or an attachment power of 0 or less, get the
                    // white background and a notice that no attachment is needed.
                    if (workFlowModule.getPower() != null && workFlowModule.getPower().getAttachment() > 0) {
                        int power = workFlowModule.getPower().getAttachment();
                        // A module counts as supported only when all its attachment bits are set
                        // in supportAttachmentPower. With 6 (binary 110), a module power of 2
                        // gives 6 & 2 = 2 and passes, while 1 gives 0 and gets the unsupported
                        // notice.
                        if ((this.supportAttachmentPower & power) != power) {

                            workFlowTypeListViewHolder.wfTypeInfoTextView.setVisibility(View.VISIBLE);
                            workFlowTypeListViewHolder.workflowTypeListItem.setBackgroundColor(getContext()
                                    .getResources()
                                    .getColor(R.color.white));
                            //工作流不支持当前后缀类型的文件
                            workFlowTypeListViewHolder.wfTypeInfoTextView.setText("不支持" + this.supportExtension + "文件");
                        }else{

                            workFlowTypeListViewHolder.workflowTypeListItem.setBackgroundResource(R.drawable.bg_blue_list_item);
                            workFlowTypeListViewHolder.wfTypeInfoTextView.setText("");
                            workFlowTypeListViewHolder.wfTypeInfoTextView.setVisibility(View.GONE);
                        }

                    } else {
                        workFlowTypeListViewHolder.wfTypeInfoTextView.setVisibility(View.VISIBLE);
                        workFlowTypeListViewHolder.workflowTypeListItem.setBackgroundColor(getContext()
                                .getResources()
                                .getColor(R.color.white));
                        workFlowTypeListViewHolder.wfTypeInfoTextView.setText("不需要附件");
                    }

                } else {
                    workFlowTypeListViewHolder.workflowTypeListItem.setBackgroundResource(R.drawable.bg_blue_list_item);
                    workFlowTypeListViewHolder.wfTypeInfoTextView.setText("");
                    workFlowTypeListViewHolder.wfTypeInfoTextView.setVisibility(View.GONE);
                }
            }

            String FontIconStr = "icon-fa-globe";
            String fontBgColor = "#ECECEC";

            if (workFlowModule != null) {
                if (workFlowModule.getIcon() != null) {
                    FontIconStr = workFlowModule.getIcon();
                }
                if (workFlowModule.getBgColor() != null) {
                    fontBgColor = workFlowModule.getBgColor();
                }


                // Half the staff logo size is used as the x and y radius of all four corners
                // (eight values); for example, a 40 px size gives 20 px radii.
                int cornerRadius = getContext().getResources().getDimensionPixelSize(R.dimen.staff_logo_size) / 2;
                float[] cornertValue = new float[]{cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius,
                        cornerRadius, cornerRadius};
                ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(cornertValue, null, null));
                // bgColor must be a string Color.parseColor accepts, such as the default
                // "#ECECEC"; parseColor throws IllegalArgumentException otherwise.
                shape.getPaint().setColor(Color.parseColor(fontBgColor));
                workFlowTypeListViewHolder.workflowTypeIconView.setBackGroundWithDrawable(shape);

                // An icon name missing from Tools.FontMap falls back to the globe icon's entry.
                Integer FontIconInt = Tools.FontMap.get(FontIconStr);
                if (FontIconInt == null) {
                    //设置默认图片地球
                    FontIconInt = Tools.FontMap.get("icon-fa-globe");

                }
                workFlowTypeListViewHolder.workflowTypeIconView.setText(FontIconInt);
                workFlowTypeListViewHolder.workflowTypeTextView.setText(workFlowModule.getTitle());

                // The holder keeps the bound module, so code with the row view can reach it
                // through getTag.
                workFlowTypeListViewHolder.workFlowModule = workFlowModule;
                view.setTag(workFlowTypeListViewHolder);

                // The progress bar appears only in statistics mode for modules whose statistic
                // state is 1; updateModuleStatisticState changes that state and rebinds.
                if(allowStatistics && workFlowModule.getStatisticState() == 1){
                    workFlowTypeListViewHolder.statisticModuleBar.setVisibility(View.VISIBLE);
                } else{
                    workFlowTypeListViewHolder.statisticModuleBar.setVisibility(View.GONE);
                }

            }
        }
        return view;
    }

    public View createWorkflowView(ViewGroup parent) {
        return layoutInflater.inflate(R.layout.workflow_type_item, parent, false);
    }

    private int getBackground(int position) {
        return getItemViewType(position) == WORKFLOW_MODULE_TYPE_INFO ? R.drawable.background_view_rounded_middle
                : R.color.transparent;
    }

    public void updateWorkFlows(List<WorkFlowModule> workFlowModules) {
        // clear empties the previously held list (at first the constructor's) before the field is
        // pointed at the new one.
        this.workFlowModules.clear();
        this.workFlowModules = workFlowModules;
        notifyDataSetChanged();
    }

    /**
     * position indexes the current workFlowModules list with section entries included, matching
     * list positions.
     */
    public void updateModuleStatisticState(int position, int statisticState){
        WorkFlowModule module = this.workFlowModules.get(position);
        module.setStatisticState(statisticState);
        notifyDataSetChanged();
    }

    public static class WorkFlowTypeListViewHolder {
        LinearLayout workflowTypeListItem;
        BackgroundTextAwesome workflowTypeIconView;
        TextView workflowTypeTextView;
        TextView wfTypeInfoTextView;
        public WorkFlowModule workFlowModule;
        ProgressBar statisticModuleBar;
    }
}
