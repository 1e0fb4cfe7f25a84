/*
 * A form row for choosing one week, shown as a 第n周start至end label and backed by a two-column wheel
 * dialog of years and their weeks. initOptionWheelDialog builds yearWeekInfos, the parallel years
 * list and optionsMap from MyDateUtils, then creates the dialog. onOk maps the two chosen indices
 * back into yearWeekInfos, sets selectedWeekDataInfo, and writes the year-prefixed label into both
 * the editable view and the read-only view. setContent and setDefaultValue set the label from text
 * instead, matching it against the known weeks. The timestamp getters read selectedWeekDataInfo.
 */
package com.minevex.qiwei.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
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
import java.util.HashMap;
import java.util.LinkedList;

import org.joda.time.DateTime;

public class CreateWorkLogWeekSelectItem extends CreateWorkflowItemBase implements View.OnClickListener, TwoOptionWheelDialog.TwoOptionWheelViewListener {
    /**
     * Log mode builds past weeks only, up to the current week; any other value adds future years
     * as well.
     */
    public static int WORKFLOW_LOG_USE = 0;//工作日志的使用
    public static int WORKFLOW_USE = 1;//一般审批使用

    @Bind(R.id.item_keyTextView)
    TextView item_keyTextView;
    @Bind(R.id.item_getButton)
    TextAwesome itemGetButton;

    @Bind(R.id.item_dateSelectEditText)
    TextView item_valueEditText;


    TwoOptionWheelDialog twoOptionWheelDialog;

    /**
     * onOk reads the chosen week from here: the dialog's first index selects an entry and its
     * second index selects a week in it, so this order must match years and optionsMap.
     */
    private ArrayList<YearWeekInfo> yearWeekInfos;

    private ArrayList<String> years;
    /**
     * Maps year text to the week labels in the second column. In log mode the current year's list
     * can be shorter than its weekDataInfos, but only the tail is cut, so the indices still line
     * up.
     */
    private HashMap<String, ArrayList<String>> optionsMap;

    /**
     * Set to the current week during init, so the timestamp getters have a value before any choice
     * is made.
     */
    WeekDataInfo selectedWeekDataInfo;

    @Bind(R.id.item_valueTextView)
    TextView valueTextView;

    /**
     * Read only by initOptionWheelDialog; a change takes effect through setUseState.
     */
    private int useState = WORKFLOW_LOG_USE;

    private boolean cachedValue = false;

    private Context context;

    public CreateWorkLogWeekSelectItem(Context context, WorkFlowItem.ItemKeyValue itemKeyValue, GetRemoteUrlListener listener) {
        super(context, 11, itemKeyValue, listener);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        makeLayout(inflater);
        item_keyTextView.setText(formatKey());
        // Runs before yearWeekInfos exists, which works only because the empty-text path does not
        // read it.
        setDefaultValue("");
        item_valueEditText.setOnClickListener(this);
        // Both clicks go to onClick, which tells them apart by id.
        itemGetButton.setOnClickListener(this);
        String remoteUrl = itemKeyValue.getRemoteUrl();
        if (TextUtils.isEmpty(remoteUrl)) {
            itemGetButton.setVisibility(View.GONE);
        } else {
            itemGetButton.setVisibility(View.VISIBLE);
        }

        initOptionWheelDialog();

    }

    private void initOptionWheelDialog() {

        yearWeekInfos = new ArrayList<>();
        // Log mode takes the latest two years from MyDateUtils; the other mode appends two future
        // years after them.
        if (useState == WORKFLOW_LOG_USE) {
            yearWeekInfos.addAll(MyDateUtils.getLatestYearsWeekInfo(2));
        } else {
            yearWeekInfos.addAll(MyDateUtils.getLatestYearsWeekInfo(2));
            yearWeekInfos.addAll(MyDateUtils.getFutureYearsWeekInfo(2));
        }

        years = new ArrayList<>();
        optionsMap = new HashMap<>();
        // The current week is used both to cut the list and to find the wheel's starting position.
        WeekDataInfo currentWeekDataInfo = MyDateUtils.getWeekDataInfoByTimestamp(DateTime.now().getMillis());
        for (int i = 0; i < yearWeekInfos.size(); i++) {
            YearWeekInfo yearWeekInfo = yearWeekInfos.get(i);
            years.add(yearWeekInfo.year + "");
            ArrayList<String> weekDataInfos = new ArrayList<String>();
            // weekNumber counts the labels added so far, not WeekDataInfo.weekNumber. In log mode,
            // once the count reaches the current week's number in the year equal to the current
            // week's endYear, the rest of that year is dropped; with the current week being week
            // 10, that year offers ten labels.
            int weekNumber = 0;
            for (WeekDataInfo weekDataInfo : yearWeekInfo.weekDataInfos) {
                weekDataInfos.add(weekDataInfo.toString());
                weekNumber++;
                // for work logs, stop at the current week of the current year
                if (weekNumber >= currentWeekDataInfo.weekNumber && yearWeekInfo.year == currentWeekDataInfo.endYear && useState == WORKFLOW_LOG_USE) {
                    break;
                }
            }
            optionsMap.put(yearWeekInfo.year + "", weekDataInfos);
        }

        // The dialog opens on the second year (index 1) at the current week's label. years must
        // hold at least two entries, and indexOf yields -1 when the label is not in that year's
        // list.
        int secondInitIndex = optionsMap.get(years.get(1)).indexOf(currentWeekDataInfo.toString());
        twoOptionWheelDialog = new TwoOptionWheelDialog(getContext(), years, optionsMap, 1, secondInitIndex, this);

    }

    /**
     * Rebuilds the lists and creates a new dialog for the given mode. This call is needed for the
     * non-log mode, because init always builds with the default log mode.
     */
    public void setUseState(int state) {
        this.useState = state;
        initOptionWheelDialog();
    }

    protected void makeLayout(LayoutInflater inflater) {
        inflater.inflate(R.layout.create_workflow_dateselect_item_widget, this);
        ButterKnife.bind(this);
    }

    @Override
    public void setCustContent(String jsonOptions) {
        // Expects a JSON array of strings and uses only its first element; empty text or an empty
        // array changes nothing.
        if (!TextUtils.isEmpty(jsonOptions)) {
            Type jsonType = new TypeToken<LinkedList<String>>() {
            }.getType();
            LinkedList<String> content = ProviderFactory.getGson().fromJson(jsonOptions, jsonType);
            if (content != null && content.size() > 0) {
                setContent(content.get(0));
            }
        }
    }

    @Override
    public String getContent() {
        // Returns the trimmed editable text and also stores it in the inherited content field.
        content = item_valueEditText.getText().toString().trim();
        return content;
    }

    public void setCachedValueColor(String content) {
        // setContent runs setDefaultValue, which would reset a cached color to black, so the
        // edit_label color and the flag are applied after it.
        setContent(content);
        item_valueEditText.setTextColor(getResources().getColor(R.color.edit_label));
        this.cachedValue = true;
    }

    @Override
    public void setContent(String content) {
        super.setContent(content);
        setDefaultValue(content);
    }

    /**
     * Only null or empty text falls back to the current week. Anything else, including whitespace,
     * is shown as given; when it ends with the label of a week in yearWeekInfos, that week backs
     * the timestamps.
     */
    @Override
    public void setDefaultValue(String defaultValue) {
        if (cachedValue) {
            cachedValue = false;
            item_valueEditText.setTextColor(getResources().getColor(R.color.black));
        }
        if (TextUtils.isEmpty(defaultValue)) {
            WeekDataInfo weekDataInfo = MyDateUtils.getWeekDataInfoByTimestamp(DateTime.now().getMillis());
            selectedWeekDataInfo = weekDataInfo;
            item_valueEditText.setText(weekDataInfo.toString());
            valueTextView.setText(weekDataInfo.toString());
        } else {
            // Needs yearWeekInfos to be built. The scan does not stop at a match, so the last
            // matching week wins, and with no match selectedWeekDataInfo keeps its previous week.
            // Matching by endsWith lets the year-prefixed text written by onOk, such as 2024年
            // followed by a label, find its week.
            for (YearWeekInfo yearWeekInfo : yearWeekInfos) {
                for (WeekDataInfo weekDataInfo : yearWeekInfo.weekDataInfos) {
                    if (defaultValue.endsWith(weekDataInfo.toString())) {
                        selectedWeekDataInfo = weekDataInfo;
                    }
                }
            }
            item_valueEditText.setText(defaultValue);
            valueTextView.setText(defaultValue);
        }

    }

    @Override
    public void onClick(View view) {
        // Disabled items ignore both clicks. The soft keyboard is hidden from the focused view, if
        // there is one, before either action, and the cast requires getContext() to be an
        // Activity.
        if (isItemEnable()) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            View currentFocus = ((Activity) getContext()).getCurrentFocus();
            if (currentFocus != null) {
                imm.hideSoftInputFromWindow(currentFocus
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            if (view.getId() == R.id.item_dateSelectEditText) {
                twoOptionWheelDialog.show();
            } else if (view.getId() == R.id.item_getButton) {
                String remoteUrl = itemKeyValue.getRemoteUrl();
                if (!TextUtils.isEmpty(remoteUrl)) {
                    remoteUrlListener.onGetRemoteUrlClickListener(itemKeyValue.getRemoteNeedKeys(), itemKeyValue.getRemoteUrl(), this);
                }
            }
        }
    }

    /**
     * One wheel year: its number and its weeks in display order.
     */
    public static class YearWeekInfo {
        public int year;
        public ArrayList<WeekDataInfo> weekDataInfos;
    }

    /**
     * One week's number and its start and end dates, each with its own year; the months go
     * straight into the parsed date text, so they must be one-based.
     */
    public static class WeekDataInfo {
        public int weekNumber;
        public int startYear;
        public int startMonth;
        public int startDay;
        public int endYear;
        public int endMonth;
        public int endDay;

        public long getStartTimestamp() {
            DateTime dateTime = DateTime.parse(startYear + "-" + getNumString(startMonth) + "-" + getNumString(startDay));
            return dateTime.getMillis();
        }

        public long getEndTimestamp() {
            // Midnight of the end day plus one day minus 1 ms, so the range covers the whole end
            // day.
            DateTime dateTime = DateTime.parse(endYear + "-" + getNumString(endMonth) + "-" + getNumString(endDay));
            long timestamp = dateTime.getMillis();
            // last millisecond of the end day
            return timestamp + 86400000L - 1;
        }

        public String getNumString(int num) {
            String numStr = "" + num;
            if (num < 10) {
                numStr = "0" + num;
            }
            return numStr;
        }

        /**
         * Builds the label, e.g. weekNumber 3 from 2024-01-15 to 2024-01-21 gives
         * 第3周2024-01-15至2024-01-21. The wheel lists and setDefaultValue both match weeks by this
         * exact text.
         */
        @Override
        public String toString() {
            return new StringBuilder().append("第").append(weekNumber).append("周")
                    .append(startYear).append("-").append(getNumString(startMonth)).append("-").append(getNumString(startDay))
                    .append("至")
                    .append(endYear).append("-").append(getNumString(endMonth)).append("-").append(getNumString(endDay))
                    .toString();
        }

        /**
         * Applies a text size of 17 × screen density pixels to two ranges after the "第n周" prefix.
         * The offsets are computed from the same padded dates as the text.
         */
        public SpannableString toSpannableString(Context context) {
            SpannableString spannableString = new SpannableString(toString());
            Log.d("Item", spannableString.length() + "");
            String weekNumberStr = "第" + weekNumber + "周";
            String startStr = startYear + "-" + getNumString(startMonth) + "-" + getNumString(startDay);
            String s = endYear + "-" + endMonth + "-" + endDay;
            // With 第3周 (3 chars) and a 10-char start date, the first span covers [3, 13); the
            // second starts at 14, after the 至, and runs to the end.
            spannableString.setSpan(new AbsoluteSizeSpan((int) (17 * context.getResources().getDisplayMetrics().density)), weekNumberStr.length(),
                    (weekNumberStr.length() + startStr.length()),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan((int) (17 * context.getResources().getDisplayMetrics().density)), (weekNumberStr.length() + startStr.length() + 1),
                    (spannableString.length()),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
    }

    public long getStartTimestamp() {
        // Has a value from construction on, because init selects the current week.
        return selectedWeekDataInfo.getStartTimestamp();
    }

    public long getEndTimestamp() {
        return selectedWeekDataInfo.getEndTimestamp();
    }

    @Override
    public void onOk(int firstSelectedOptionIndex, int secondSelectedOptionIndex) {
        // The dialog's indices follow the order of yearWeekInfos and its week lists, so they map
        // straight to the chosen week. The shown text puts the year and 年 in front of the label.
        YearWeekInfo yearWeekInfo = yearWeekInfos.get(firstSelectedOptionIndex);
        selectedWeekDataInfo = yearWeekInfo.weekDataInfos.get(secondSelectedOptionIndex);
        item_valueEditText.setTextColor(getResources().getColor(R.color.black));
        item_valueEditText.setText(yearWeekInfo.year + "年" + selectedWeekDataInfo.toString());
        valueTextView.setText(yearWeekInfo.year + "年" + selectedWeekDataInfo.toString());
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void setItemEnable(boolean mEditable) {
        super.setItemEnable(mEditable);
        changeLabelColor(mEditable);
        item_valueEditText.setEnabled(mEditable);
        // Edit mode shows the clickable text; read-only mode shows valueTextView in black instead,
        // which always holds the same text.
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
            item_keyTextView.setTextColor(getResources().getColor(R.color.edit_label));
        } else {
            item_keyTextView.setTextColor(getResources().getColor(R.color.unedit_label));
        }
    }

    @Override
    public void setItemModifyTextColor(int color) {
        super.setItemModifyTextColor(color);
        item_keyTextView.setTextColor(color);
        valueTextView.setTextColor(color);
    }

    @Override
    public void forceHideGetButton() {
        itemGetButton.setVisibility(View.GONE);
    }

    @Override
    public void setRemoteProgreebarShow(boolean show) {
        // While show is true, the get button fades from opaque to clear over 500 ms and back,
        // repeating until this is called with false.
        AlphaAnimation alphanimation = new AlphaAnimation(1, 0);
        alphanimation.setDuration(500);
        alphanimation.setRepeatMode(Animation.REVERSE);
        alphanimation.setRepeatCount(Animation.INFINITE);
        if (show) {
            itemGetButton.startAnimation(alphanimation);
        } else {
            itemGetButton.clearAnimation();
        }
    }
}
