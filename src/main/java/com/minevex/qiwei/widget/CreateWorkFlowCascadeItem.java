/*
 * A form field whose value is picked through a chain of dropdowns, one CascadeItem per level,
 * stacked in valueContainer. The constructor keeps the child list of the group whose id matches,
 * then fills the levels from level 0 down, following the first entry of each list. When a level
 * reports a selection, every level below it is rebuilt from that entry's children and surplus
 * levels are removed. getContent turns each level's current entry into a CascadeSelection and
 * serializes the list as JSON. setDefaultValue reads such JSON back and writes a space-joined
 * summary into item_valueTextView, which is what read-only mode shows.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.models.WorkFlowItem;
import com.minevex.qiwei.service.SyncWorkFlowModule;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;

public class CreateWorkFlowCascadeItem extends CreateWorkflowItemBase implements CascadeItem.SpinnerItemSelected {

    @Bind(R.id.item_keyTextView)
    TextView itemKeyTextView;

    @Bind(R.id.valueContainer)
    LinearLayout valueContainer;

    @Bind(R.id.item_getButton)
    TextAwesome itemGetButton;

    @Bind(R.id.item_valueTextView)
    TextView item_valueTextView;

    private Context mContext;
    /**
     * Child list of the matched group. It stays null when the input list is null or empty, or when
     * no group has a matching id, and then no dropdown level is built.
     */
    private LinkedList<SyncWorkFlowModule.LinkPageItem> linkPage;
    private int groupId;

    public CreateWorkFlowCascadeItem(Context context,
                                     final WorkFlowItem.ItemKeyValue itemKeyValue,
                                     int groupId,
                                     LinkedList<SyncWorkFlowModule.LinkPageItem> linkPage,
                                     GetRemoteUrlListener listener) {
        super(context, 14, itemKeyValue, listener);

        this.mContext = context;
        this.groupId = groupId;

        // 取出与 groupId 匹配的那一组的子级数据
        if(linkPage == null || linkPage.size() <= 0){
            this.linkPage = null;
        }else {
            // The loop does not break, so if several groups share the id, the last one's children
            // are kept.
            for (SyncWorkFlowModule.LinkPageItem child : linkPage) {
                if(child.getGroupId()==groupId){
                    this.linkPage= new LinkedList<>(child.getSubs());
                }
            }
        }

        // The layout has to be inflated and bound before the listener and text calls below, which
        // use the bound fields.
        LayoutInflater infalter = LayoutInflater.from(mContext);
        infalter.inflate(R.layout.create_cascade, this);
        ButterKnife.bind(this);

        itemGetButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String remoteUrl = itemKeyValue.getRemoteUrl();
                if (!TextUtils.isEmpty(remoteUrl)) {
                    // Passes this item along so the listener knows which field the fetched value
                    // belongs to.
                    remoteUrlListener.onGetRemoteUrlClickListener(
                            itemKeyValue.getRemoteNeedKeys(),
                            itemKeyValue.getRemoteUrl(),
                            CreateWorkFlowCascadeItem.this);
                }
            }
        });

        if (TextUtils.isEmpty(itemKeyValue.getRemoteUrl())) {
            itemGetButton.setVisibility(GONE);
        } else {
            itemGetButton.setVisibility(VISIBLE);
        }

        itemKeyTextView.setText(formatKey());
        // Builds the starting chain from level 0. With a null linkPage this only removes existing
        // levels, of which there are none yet.
        setWorkFlowCascadeData(0,this.linkPage);
    }

    /**
     * Reuses the level view at each index when one exists and creates one otherwise. Every child
     * of valueContainer is cast to CascadeItem. Example: a list [A, D], where A has children [B]
     * and B has children [C]. Level 0 gets [A, D], level 1 gets [B], level 2 gets [C]. C has no
     * children, so the loop stops with level 3.
     */
    private void setWorkFlowCascadeData(int tLevel, LinkedList<SyncWorkFlowModule.LinkPageItem> tDataList) {
        int level = tLevel;
        LinkedList<SyncWorkFlowModule.LinkPageItem> itemList = tDataList;

        while (itemList != null && itemList.size() > 0) {
            CascadeItem item = (CascadeItem) valueContainer.getChildAt(level);
            if (item == null) {
                item = new CascadeItem(mContext, level,this);
                valueContainer.addView(item);
            }
            item.setCascadeInfo(itemList);
            // Descends through the first entry of each list, not through a chosen one. A chosen
            // path arrives through onSpinnerItemSelected instead.
            itemList = itemList.get(0).getSubs();
            ++level;
        }
        // Drops levels left over from a deeper earlier path. Example: 4 levels shown and the new
        // path ends at level 2, so removeViews(2, 2) removes levels 2 and 3.
        if (valueContainer.getChildCount() > level) {
            valueContainer.removeViews(level, valueContainer.getChildCount() - level);
        }
    }

    public int getItemGroupId(){
        return this.groupId;
    }

    @Override
    public void onSpinnerItemSelected(int level,SyncWorkFlowModule.LinkPageItem dataItem){
        setWorkFlowCascadeData(level + 1, dataItem.getSubs());
    }

    /**
     * One selection per level, in level order, built from whatever entry each level currently
     * holds. With no levels the result is an empty list.
     */
    public LinkedList<CascadeSelection> getCascadeSelectionResult(){
        LinkedList<CascadeSelection> result= new LinkedList<CascadeSelection>();
        for (int i = 0; i < valueContainer.getChildCount(); i++) {
            CascadeItem item = (CascadeItem) valueContainer.getChildAt(i);
            CascadeSelection selection = new CascadeSelection(item.getCascadeData());
            result.add(selection);
        }
        return result;
    }

    @Override
    public void setCustContent(String jsonOptions) {
    }

    @Override
    public void setDefaultValue(String defaultValue){
        // An empty value leaves both content and the levels untouched.
        if(!TextUtils.isEmpty(defaultValue)) {
            content=defaultValue;
            Gson gson= ProviderFactory.getGson();
            java.lang.reflect.Type itemType= new TypeToken<LinkedList<CascadeSelection>>() {}.getType();
            LinkedList<CascadeSelection> defaultList=gson.fromJson(defaultValue,itemType);
            if(defaultList!=null) {
                int level = 0;
                String formatContent="";
                // Places selections by position only: selection i sets the default of level i and
                // creates that level when it is missing. Levels deeper than the list are not
                // removed.
                for (CascadeSelection child : defaultList) {

                    CascadeItem item = (CascadeItem) valueContainer.getChildAt(level);
                    if (item == null) {
                        item = new CascadeItem(mContext, level,this);
                        valueContainer.addView(item);
                    }
                    item.setCascadeDefaultData(child);
                    ++level;
                    // Each value is followed by a space. Example: values "X" and "Y" give the
                    // summary "X Y ".
                    formatContent=formatContent+child.value+" ";
                }
                item_valueTextView.setText(formatContent);
            }
        }
    }

    public void setDefaultValue(String defaultValue,LinkedList<SyncWorkFlowModule.LinkPageItem> linkPage){

        // Content is stored here even when the value is empty, before either branch runs.
        content=defaultValue;
        if(linkPage==null || linkPage.size()==0){
            setDefaultValue(defaultValue);
        }else {
            Gson gson= ProviderFactory.getGson();
            java.lang.reflect.Type itemType= new TypeToken<LinkedList<CascadeSelection>>() {}.getType();
            LinkedList<CascadeSelection> defaultList=gson.fromJson(defaultValue,itemType);
            // Walks the children of every group in the given list, not only the one matching
            // groupId.
            for (SyncWorkFlowModule.LinkPageItem child : linkPage) {
                setItemValue(0,defaultList,child.getSubs());
            }
            if(defaultList!=null) {
                String formatContent="";
                for (CascadeSelection selection : defaultList) {
                    formatContent=formatContent+selection.value+" ";
                }
                item_valueTextView.setText(formatContent);
            }
        }
    }

    /**
     * Depth-first match of selections against the tree. For each entry, it first recurses into the
     * entry's children at index + 1, then checks the entry's own id. On a match, that level gets
     * the whole sibling list and the selection, and the scan stops. Example, with levels 0 and 1
     * present: selections [5, 9] and tree [5{9, 10}, 6]. Level 1 gets [9, 10] with 9, then level 0
     * gets [5, 6] with 5, and entry 6 is never visited.
     */
    private void setItemValue(int index,LinkedList<CascadeSelection> selectionList,LinkedList<SyncWorkFlowModule.LinkPageItem> tLinkPage){
        // Recursion stops once every selection has been used or the branch has no children.
        if(selectionList==null || selectionList.size()==index || tLinkPage==null){
            return;
        }
        for(SyncWorkFlowModule.LinkPageItem child : tLinkPage){
            setItemValue(index + 1,selectionList,child.getSubs());
            if(child.getId()==selectionList.get(index).id){
                CascadeItem item = (CascadeItem) valueContainer.getChildAt(index);
                if(item == null){
                    item = new CascadeItem(mContext,index,this);
                    valueContainer.addView(item);
                }
                item.setCascadeInfo(tLinkPage);
                item.setCascadeDefaultData(selectionList.get(index));
                break;
            }
        }
    }

    @Override
    public String getContent() {
        Gson gson= ProviderFactory.getGson();
        java.lang.reflect.Type itemType= new TypeToken<LinkedList<CascadeSelection>>() {}.getType();
        LinkedList<CascadeSelection> result= getCascadeSelectionResult();
        String jsonString=gson.toJson(result,itemType);
        content=jsonString;
        return content;
    }

    @Override
    public void setContent(String content)
    {
        super.setContent(content);
        // Uses the one-argument form, so selections are placed by position without consulting a
        // link tree.
        setDefaultValue(content);
    }

    @Override
    public void setItemEnable(boolean mEditable){
        super.setItemEnable(mEditable);
        changeLabelColor(mEditable);
        // Editable mode shows the dropdowns. Read-only mode shows only the text summary, which is
        // filled by setDefaultValue.
        if(mEditable){
            valueContainer.setVisibility(VISIBLE);
            item_valueTextView.setVisibility(GONE);
            // Levels are switched only when entering editable mode. Read-only mode hides the whole
            // container instead.
            for (int i = 0; i < valueContainer.getChildCount(); i++) {
                CascadeItem item = (CascadeItem)valueContainer.getChildAt(i);
                item.setCascadeState(mEditable);
            }
        }else{
            valueContainer.setVisibility(GONE);
            item_valueTextView.setVisibility(VISIBLE);
            item_valueTextView.setTextColor(getResources().getColor(R.color.black));
        }
    }

    private void changeLabelColor(boolean editAble) {
        if (editAble) {
            itemKeyTextView.setTextColor(getResources().getColor(R.color.edit_label));
        } else {
            itemKeyTextView.setTextColor(getResources().getColor(
                    R.color.unedit_label));
        }
    }

    @Override
    public void setItemModifyTextColor(int color) {
        super.setItemModifyTextColor(color);
        item_valueTextView.setTextColor(color);
        itemKeyTextView.setTextColor(color);
    }

    @Override
    public void forceHideGetButton() {
        itemGetButton.setVisibility(View.GONE);
    }

    @Override
    public void setRemoteProgreebarShow(boolean show) {
        AlphaAnimation alphanimation = new AlphaAnimation(1, 0);
        alphanimation.setDuration(500L);
        alphanimation.setRepeatMode(Animation.REVERSE);
        alphanimation.setRepeatCount(Animation.INFINITE);
        if (show) {
            itemGetButton.startAnimation(alphanimation);
        } else {
            itemGetButton.clearAnimation();
        }
    }


    /**
     * The JSON shape of one level: getContent writes a list of these, and setDefaultValue reads
     * the same fields id, key and value back.
     */
    public static class CascadeSelection{
        public int id;
        public String key;
        public String value;
        public CascadeSelection(SyncWorkFlowModule.LinkPageItem item){
            id =item.getId();
            key=item.getKey();
            value =item.getValue();
        }
    }
}
