/*
 * A workflow form row that lets the user pick a year and a month from a two-wheel dialog, shows
 * the pick as text ending in 年…月, and turns it into start and end timestamps for that month. The
 * constructor inflates the layout, shows the current month, wires up clicks and builds the dialog;
 * setUseState rebuilds the dialog with a different year range. selectedYear and selectedMonth are
 * shared by setDefaultValue, onOk and the timestamp getters. The value is mirrored into an
 * editable view and a read-only view, and setItemEnable shows only one of them. An optional remote
 * button passes its click to the listener given at construction.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.models.WorkFlowItem;
import com.minevex.qiwei.utils.MyDateUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;

import org.joda.time.DateTime;

public class CreateMonthLogDateSelectItem extends CreateWorkflowItemBase
        implements View.OnClickListener, TwoOptionWheelDialog.TwoOptionWheelViewListener {

    @Bind(R.id.item_keyTextView)
    TextView item_keyTextView;
    @Bind(R.id.item_dateSelectEditText)
    TextView item_valueEditText;
    @Bind(R.id.item_getButton)
    TextAwesome itemGetButton;
    @Bind(R.id.item_valueTextView)
    TextView valueTextView;
    /**
     * Labels for the first wheel; onOk maps a first-wheel index back through this list.
     */
    private ArrayList<String> years;
    TwoOptionWheelDialog twoOptionWheelDialog;
    /**
     * Maps each year label to the month labels shown on the second wheel for that year.
     */
    private HashMap<String, ArrayList<String>> optionsMap;

    /**
     * Hold the current pick. selectedMonth ends in 月 or not depending on which method set it,
     * which is why the timestamp getters strip that character.
     */
    String selectedYear;
    String selectedMonth;

    private Context context;
    public static int WORKFLOW_LOG_USE = 0;//用于日志的日期选择
    public static int WORKFLOW_USE = 1;// 用于流程的日期选择

    private int useState = WORKFLOW_LOG_USE;//当前用于类型，默认用于日志

    public CreateMonthLogDateSelectItem(Context context, WorkFlowItem.ItemKeyValue itemKeyValue, GetRemoteUrlListener remoteUrlListener) {
        super(context, 12, itemKeyValue, remoteUrlListener);
        this.context = context;
        init();
    }


    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Must run first, because it binds the view fields that the following lines use.
        makeLayout(inflater);
        item_keyTextView.setText(formatKey());
        setDefaultValue("");
        item_valueEditText.setOnClickListener(this);
        itemGetButton.setOnClickListener(this);

        String remoteUrl = this.itemKeyValue.getRemoteUrl();
        // The fetch button is shown only when the item has a remote URL.
        if (TextUtils.isEmpty(remoteUrl)) {
            itemGetButton.setVisibility(View.GONE);

        } else {
            itemGetButton.setVisibility(View.VISIBLE);
        }

        initOptionWheelDialog();

    }

    /**
     * 设置当前控件的类型，主要是选择日期应该为哪种形式，默认为日志
     * 在使用改变控件之前调用
     */
    public void setUseState(int pUseState) {

        // Only the dialog is rebuilt; the current pick and the displayed text stay as they were.
        useState = pUseState;

        //重新设置数据
        initOptionWheelDialog();

    }

    /**
     * 初始化Dialog
     */
    private void initOptionWheelDialog() {
        years = new ArrayList<>();
        // Log mode offers only the years from getLatestYears(2); workflow mode appends
        // getFutureYears(2) after them.
        if (useState == WORKFLOW_LOG_USE) {
            years.addAll(MyDateUtils.getLatestYears(2));
        } else {
            years.addAll(MyDateUtils.getLatestYears(2));
            years.addAll(MyDateUtils.getFutureYears(2));
        }

        optionsMap = new HashMap<String, ArrayList<String>>();
        Calendar c = Calendar.getInstance();


        // Calendar.MONTH is zero-based, so i + 1 is the current month: in March i is 2 and
        // initMonthStr is "3月".
        int i = c.get(Calendar.MONTH);
        String initMonthStr = getNumString(i + 1) + "月";
        int monthCount = 12;
        for (int j = 0; j < years.size(); j++) {
            ArrayList<String> months = new ArrayList<String>();
            for (int k = 1; k <= monthCount; k++) {
                // Labels have no zero padding, since getNumString is plain decimal conversion: k =
                // 3 gives "3月".
                months.add(getNumString(k) + "月");

                // 日志模式下第二年只列到当前月
                if (j == 1 && i + 1 == k && useState == WORKFLOW_LOG_USE) {
                    break;
                }
            }

            optionsMap.put(years.get(j), months);
        }

        // The dialog opens on the second year and the current month, so this needs at least two
        // years. In log mode in March that year's list is 1月, 2月, 3月, which gives index 2.
        int initSecondOptionIndex = optionsMap.get(years.get(1)).indexOf(initMonthStr);


        twoOptionWheelDialog = new TwoOptionWheelDialog(getContext(),
                years, optionsMap, 1, initSecondOptionIndex,

                this);
    }


    protected void makeLayout(LayoutInflater inflater) {

        inflater.inflate(R.layout.create_workflow_dateselect_item_widget, this);
        // Fills the @Bind fields through the generated binder once inflation has added the views
        // to this row.
        ButterKnife.bind(this);
    }


    @Override
    public void setCustContent(String custContent) {
        // custContent is read as a JSON array of strings, and only its first entry is shown. Empty
        // input or an empty array leaves the value unchanged.
        if (!TextUtils.isEmpty(custContent)) {
            Type type = new TypeToken<LinkedList<String>>() {
            }.getType();
            LinkedList<String> customs = ProviderFactory.getGson().fromJson(
                    custContent, type);
            if (customs != null && customs.size() > 0) {
                setContent(customs.get(0));
            }
        }
    }

    @Override
    public String getContent() {
        // Reads the displayed text, so the result is whatever setDefaultValue or onOk last wrote.
        content = item_valueEditText.getText().toString().trim();
        return content;
    }

    private boolean cachedValue = false;

    public void setCachedValueColor(String cachedValue) {
        // setContent runs before the flag is set. Otherwise the setDefaultValue call inside it
        // would clear the flag and restore black straight away.
        this.setContent(cachedValue);
        item_valueEditText.setTextColor(getResources().getColor(R.color.edit_label));
        this.cachedValue = true;
    }


    /**
     * 设置日期的内容
     */
    @Override
    public void setContent(String content) {
        super.setContent(content);
        setDefaultValue(content);
    }

    @Override
    public void setDefaultValue(String defaultValue) {
        // A cached-value colour lasts only until the next value is set, which turns the text back
        // to black.
        if (cachedValue) {
            cachedValue = false;
            item_valueEditText.setTextColor(getResources().getColor(R.color.black));
        }

        // An empty value falls back to the current year and month. A value in the "年...月" form
        // also updates selectedYear and selectedMonth.
        if (TextUtils.isEmpty(defaultValue)) {
            DateTime dateTime = DateTime.now();
            this.selectedYear = dateTime.getYear() + "";
            this.selectedMonth = getNumString(dateTime.getMonthOfYear());
            String valueStr = dateTime.getYear() + "年"
                    + getNumString(dateTime.getMonthOfYear()) + "月";
            item_valueEditText.setText(valueStr);
            valueTextView.setText(valueStr);
        } else {
            // For a value like "Y年5月", selectedYear becomes "Y" and selectedMonth becomes "5月",
            // keeping the 月. If 年 is missing or comes first, the pick stays as it was, but the
            // text is still shown.
            int yearEnd = defaultValue.indexOf("年");
            if (yearEnd > 0) {
                this.selectedYear = defaultValue.substring(0, yearEnd).trim();
                this.selectedMonth = defaultValue.substring(yearEnd + 1).trim();
            }
            item_valueEditText.setText(defaultValue);
            valueTextView.setText(defaultValue);
        }
    }

    public String getNumString(int num) {
        return num + "";
    }


    @Override
    public void onClick(View v) {
        // Clicks do nothing while the item is disabled.
        if (this.isItemEnable()) {
            if (v.getId() == R.id.item_dateSelectEditText) {
                twoOptionWheelDialog.show();
            } else if (v.getId() == R.id.item_getButton) {
                String remoteUrl = itemKeyValue.getRemoteUrl();
                if (!TextUtils.isEmpty(remoteUrl)) {
                    remoteUrlListener.onGetRemoteUrlClickListener(itemKeyValue.getRemoteNeedKeys(), itemKeyValue.getRemoteUrl(), this);
                }
            }
        }
    }

    /**
     * 返回月初时间
     */
    public long getStartTimestamp() {
        // Builds a year-month-1 string, stripping 月 so that "5" and "5月" give the same result, and
        // returns the millis at the start of that first day.
        DateTime dateTime = DateTime.parse(selectedYear + "-" + selectedMonth.replace("月", "") + "-1");

        return dateTime.getMillis();

    }

    /**
     * 返回月末时间
     */
    public long getEndTimestamp() {
        DateTime dateTime = DateTime.parse(selectedYear + "-" + selectedMonth.replace("月", "") + "-1");
        // plusMonths moves to the first of the next month, rolling December over into January of
        // the next year. Subtracting 1 then gives the last millisecond of the selected month.
        dateTime = dateTime.plusMonths(1);
        return dateTime.getMillis() - 1;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onOk(int firstOption, int secOption) {

        // The dialog's indices select from years and then from that year's month list; the month
        // label keeps its 月 suffix.
        selectedYear = years.get(firstOption);
        selectedMonth = optionsMap.get(selectedYear).get(secOption).trim();
        // Setting black also drops any cached-value colour from the text.
        item_valueEditText.setTextColor(getResources().getColor(R.color.black));
        item_valueEditText.setText(selectedYear + "年"
                + selectedMonth.toString());
        valueTextView.setText(selectedYear + "年"
                + selectedMonth.toString());
    }

    @Override
    public void setItemEnable(boolean mEditable) {
        super.setItemEnable(mEditable);
        changeLabelColor(mEditable);
        item_valueEditText.setEnabled(mEditable);

        // Editable rows show the clickable view; disabled rows show the read-only copy, which
        // holds the same text.
        if (mEditable) {
            item_valueEditText.setVisibility(View.VISIBLE);
            valueTextView.setVisibility(View.GONE);
        } else {
            item_valueEditText.setVisibility(View.GONE);
            valueTextView.setVisibility(View.VISIBLE);
            valueTextView.setTextColor(getResources().getColor(R.color.black));
        }
    }

    private void changeLabelColor(boolean editAble) {
        if (editAble) {
            item_keyTextView.setTextColor(getResources().getColor(
                    R.color.edit_label));

        } else {
            item_keyTextView.setTextColor(getResources().getColor(
                    R.color.unedit_label));
        }
    }

    @Override
    public void setItemModifyTextColor(int modifyTextColor) {
        super.setItemModifyTextColor(modifyTextColor);
        item_keyTextView.setTextColor(modifyTextColor);
        valueTextView.setTextColor(modifyTextColor);
    }

    @Override
    public void forceHideGetButton() {
        itemGetButton.setVisibility(View.GONE);
    }

    @Override
    public void setRemoteProgreebarShow(boolean show) {
        // Makes the button blink: alpha fades from 1 to 0 over 500 ms, reverses and repeats until
        // a call with show false clears it.
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(500);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);

        if (show)
            itemGetButton.startAnimation(anim);
        else
            itemGetButton.clearAnimation();
    }

}
