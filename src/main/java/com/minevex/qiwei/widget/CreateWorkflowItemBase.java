/*
 * Base for the form item views: a LinearLayout that keeps the item's type code, its configuration,
 * the raw content string, an editable flag and two listeners. Subclasses override getContent,
 * setContent, setDefaultValue and the view hooks. The base versions of getContent and setContent
 * only return or store content, and setDefaultValue, setCustContent, setItemModifyTextColor,
 * forceHideGetButton and setRemoteProgreebarShow do nothing here. Remote fetches go out through
 * GetRemoteUrlListener.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.minevex.qiwei.adapter.models.WorkFlowItem;

import java.util.LinkedList;

public class CreateWorkflowItemBase extends LinearLayout {

	/**
	 * 外部调用时久内部的数据,每个Item各自需要处理
	 */
    public String content;

    /**
     * Item控件的类型
     */
    public int module_type = 0;
    /**
     * 是否可编辑
     */
    private boolean mItemEnable = true;

    /**
     * Item对应的配置信息
     */
    public WorkFlowItem.ItemKeyValue itemKeyValue;
    
    /**
     * 点击获取远程数据需要的接口监听
     */
    public GetRemoteUrlListener remoteUrlListener;
    
    /**
     * 外部监听
     */
    private MonitorUpdate monitorUpdateListener;
    
    

    public CreateWorkflowItemBase(Context context, int mtype, WorkFlowItem.ItemKeyValue keyvalue, GetRemoteUrlListener listener) {
        super(context);
        module_type = mtype;
        itemKeyValue = keyvalue;
        this.remoteUrlListener = listener;
    }
    
    public WorkFlowItem.ItemKeyValue getItemKeyValue() {
    	return itemKeyValue;
    }
    
    public void setDefaultValue(String defaultValue) {}
    
    public void setMonitorUpdateListener(MonitorUpdate update) {
    	this.monitorUpdateListener = update;
    }
    
    public MonitorUpdate getMonitorUpdateListener() {
    	return monitorUpdateListener;
    }
    
    /**
     * 以JSON数组设置内容,由具体控件处理
     * @param jsonOptions
     */
    public void setCustContent(String jsonOptions) {
    	
    }

    /**
     * 外部获取的Item值
     * 每个Item各自需要处理
     */
    public String getContent() {
        return content;
    }

    /**
     * 外部传入Item值
     * 任何控件都应该可以设置,该方法的调用与具体控件相关
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
	 * @return 是否可以编辑
	 */
	public boolean isItemEnable() {
		// Starts true; the subclasses' onClick returns early while it is false.
		return mItemEnable;
	}

	/**
	 * 是否可以编辑
	 */
	public void setItemEnable(boolean enable) {
		this.mItemEnable = enable;
	}
	
	/**
	 * 修改获取远程数据的监听
	 * @param remoteUrlListener
	 */
	public void setRemoteUrlListener(GetRemoteUrlListener remoteUrlListener) {
		this.remoteUrlListener = remoteUrlListener;
	}


    /**
     * key： 后缀的处理
     */
    public String formatKey() {
        String keyStr = itemKeyValue.getKey();
        // A trailing colon removes the last two characters, so "Leave days :" becomes "Leave
        // days"; an empty key throws StringIndexOutOfBoundsException from substring(-1).
        if (keyStr.substring(keyStr.length() - 1).equals(":")) {
            keyStr = keyStr.substring(0, keyStr.length() - 2);
        }
        return keyStr;
    }
    
    /**
     * 修改label和key的值颜色
     */
    public void setItemModifyTextColor(int color) {
    	
    }
    
    
    public void forceHideGetButton() {
    	
    }
    
    /**
     * 显示或隐藏获取远程数据时的进行中动画
     */
    public void setRemoteProgreebarShow(boolean show) {
    	
    }

    public interface GetRemoteUrlListener {
    	/**
    	 * Both subclasses pass themselves as the third argument.
    	 */
    	void onGetRemoteUrlClickListener(LinkedList<String> neededKey, String url, View createWorkflowItemBase);
    }
    
    /**
     * The base only stores and returns this listener.
     */
    public interface MonitorUpdate{
        public void keyValueChange(String keyName);
    }
}
