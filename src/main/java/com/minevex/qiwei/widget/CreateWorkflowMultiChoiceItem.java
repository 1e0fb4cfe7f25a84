/*
 * A form row offering several options as checkboxes, any number of which may be ticked, with the
 * ticked labels kept as one comma-joined string. The constructor inflates and binds the layout,
 * then builds one checkbox row per option from the item's option list. setCustContent rebuilds the
 * rows from a JSON string array. Each checkbox listener updates flags and recomputes content from
 * all flags in option order, while setContent and setDefaultValue tick rows by matching labels
 * against a comma-split value. setItemEnable switches between the editable checkbox list and the
 * read-only summary text.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.models.WorkFlowItem;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;

public class CreateWorkflowMultiChoiceItem extends CreateWorkflowItemBase {

    @Bind(R.id.valueContainer)
    LinearLayout item_valueContainer;

    @Bind(R.id.item_getButton)
    TextAwesome itemGetButton;
    @Bind(R.id.item_keyTextView)
    TextView item_keyTextView;

    @Bind(R.id.item_valueTextView)
    TextView item_valueTextView;

    /**
     * Option labels in display order; index i here is also row i of item_valueContainer and
     * flags[i].
     */
    private String[] options;
    /**
     * Tick state per option, as long as options and reset to all false whenever rows are built;
     * stays null if the item came with no options.
     */
    boolean[] flags;

    /**
     * Kept so setCustContent can inflate new rows after construction.
     */
    private Context context;

    public CreateWorkflowMultiChoiceItem(Context context, final WorkFlowItem.ItemKeyValue itemKeyValue, GetRemoteUrlListener listener) {
        super(context, 3, itemKeyValue, listener);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Must run before any line below, since it binds the view fields those lines use.
        makeLayout(inflater);
        itemGetButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String remoteUrl = itemKeyValue.getRemoteUrl();
                // A click does nothing without a URL; otherwise the listener gets the keys the
                // request needs, the URL and this row.
                if (!TextUtils.isEmpty(remoteUrl)) {
                    remoteUrlListener.onGetRemoteUrlClickListener(itemKeyValue.getRemoteNeedKeys(), itemKeyValue.getRemoteUrl(), CreateWorkflowMultiChoiceItem.this);
                }
            }
        });

        String remoteUrl = itemKeyValue.getRemoteUrl();
        // The fetch button is only shown when a URL is configured, so it never appears where a
        // click would do nothing.
        if (TextUtils.isEmpty(remoteUrl)) {
            itemGetButton.setVisibility(View.GONE);
        } else {
            itemGetButton.setVisibility(View.VISIBLE);
        }
        item_keyTextView.setText(formatKey());
        if (itemKeyValue.getOption() != null && itemKeyValue.getOption().size() > 0) {
            options = itemKeyValue.getOption().toArray(new String[itemKeyValue.getOption().size()]);
            flags = new boolean[itemKeyValue.getOption().size()];
            for (int i = 0; i < flags.length; i++) {
                flags[i] = false;
            }

            for (int i = 0; i < options.length; i++) {
                String option = options[i];
                // Each option gets its own inflated row holding a checkbox and a label.
                View view = View.inflate(this.context, R.layout.workflow_checkbox, null);
                view.setClickable(true);
                // Tapping anywhere on the row flips its checkbox, which then fires the checkbox
                // listener below.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox curCheckBox = (CheckBox) v.findViewById(R.id.workflow_checkbox);
                        boolean isChecked = curCheckBox.isChecked();
                        curCheckBox.setChecked(!isChecked);
                    }
                });
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.workflow_checkbox);
                TextView checkTextHint = (TextView) view.findViewById(R.id.checkTextHint);
                checkTextHint.setText(option);
                checkBox.setChecked(flags[i]);
                // The tag carries the option index, which the listener reads back to know which
                // flag to update.
                checkBox.setTag(i);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Content is rebuilt from every flag, so it always follows option order:
                        // with options A, B, C and C ticked before A, flags are true,false,true,
                        // result is "A,C," and content becomes "A,C" once the trailing comma is
                        // cut.
                        int index = (int) buttonView.getTag();
                        flags[index] = isChecked;
                        String result = "";
                        for (int i = 0; i < flags.length; i++) {
                            if (flags[i]) {
                                result += options[i] + ",";
                            }
                        }
                        // With nothing ticked the result stays empty and there is no comma to cut.
                        if (result.length() > 0) {
                            content = result.substring(0, result.length() - 1);
                        } else {
                            content = result;
                        }
                        item_valueTextView.setText(content);
                    }
                });

                item_valueContainer.addView(view);
            }
        } else {
            // Without options only the label, the summary text and possibly the fetch button
            // remain visible.
            item_valueContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates into this view itself, then binds the annotated fields; nothing may touch those
     * fields before this runs.
     */
    protected void makeLayout(LayoutInflater inflater) {
        inflater.inflate(R.layout.create_workflow_multichoice_item_widget, this);
        ButterKnife.bind(this);
    }

    /**
     * 任务选项内容
     *
     * @param options
     */
    @Override
    public void setCustContent(String options) {

        // Replaces the options with a JSON array of strings parsed by Gson. Old rows are removed
        // and every new row starts unchecked, in the container shown again (hidden by the
        // constructor when the item came with no options). An empty value keeps the current rows
        // and hides the container.
        if (!TextUtils.isEmpty(options)) {
            // Expects a JSON array of strings such as ["A","B"]; malformed text makes Gson throw
            // here, before any row is changed.
            LinkedList<String> optionsCusted = ProviderFactory.getGson().fromJson(options, new TypeToken<LinkedList<String>>() {
            }.getType());
            this.options = optionsCusted.toArray(new String[optionsCusted.size()]);
            flags = new boolean[optionsCusted.size()];
            for (int i = 0; i < flags.length; i++) {
                flags[i] = false;
            }
            // Content is emptied to match, because no row is ticked yet.
            content = "";
            item_valueContainer.removeAllViews();
            item_valueContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < this.options.length; i++) {
                String option = this.options[i];
                View view = View.inflate(context, R.layout.workflow_checkbox, null);
                view.setClickable(true);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox curCheckBox = (CheckBox) v.findViewById(R.id.workflow_checkbox);
                        boolean isChecked = curCheckBox.isChecked();
                        curCheckBox.setChecked(!isChecked);
                    }
                });
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.workflow_checkbox);
                TextView checkTextHint = (TextView) view.findViewById(R.id.checkTextHint);
                checkTextHint.setText(option);
                checkBox.setChecked(flags[i]);
                checkBox.setTag(i);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        int index = (int) buttonView.getTag();
                        flags[index] = isChecked;
                        String result = "";
                        for (int i = 0; i < flags.length; i++) {
                            if (flags[i]) {
                                // Qualified with the outer instance because the method parameter
                                // options hides the field inside setCustContent.
                                result += CreateWorkflowMultiChoiceItem.this.options[i] + ",";
                            }
                        }
                        if (result.length() > 0) {
                            content = result.substring(0, result.length() - 1);
                        } else {
                            content = result;
                        }
                        item_valueTextView.setText(content);
                    }
                });

                item_valueContainer.addView(view);
            }
        } else {
            item_valueContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public String getContent() {
        // Never returns null: an unset value is replaced by the empty string and kept.
        if (content == null) {
            content = "";
        }
        return content;
    }

    @Override
    public void setContent(String content) {
        // The value is stored through the base class first, then used to tick the matching rows.
        super.setContent(content);
        setDefaultValue(content);
    }

    @Override
    public void setDefaultValue(String defaultValue) {
        // A null or empty value changes nothing.
        if (!TextUtils.isEmpty(defaultValue)) {
            this.content = defaultValue;
            // Parts are compared exactly, so in "A, B" the part " B" keeps its space and does not
            // match a label "B".
            String[] values = defaultValue.split(",");
            for (int i = 0; i < item_valueContainer.getChildCount(); i++) {
                View view = item_valueContainer.getChildAt(i);
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.workflow_checkbox);
                TextView checkTextHint = (TextView) view.findViewById(R.id.checkTextHint);
                // A row is ticked if its label equals any part, else unticked. Each setChecked
                // that changes a box fires its listener, which rewrites flags and content from the
                // ticked rows. For example, with options A and B, nothing ticked, and value "A,X":
                // content is first "A,X", then ticking A turns it into "A".
                boolean isCheck = false;
                for (int j = 0; j < values.length; j++) {
                    if (values[j].equals(checkTextHint.getText())) {
                        checkBox.setChecked(true);
                        isCheck = true;
                        break;
                    }
                }
                checkBox.setChecked(isCheck);
                // Relies on rows and flags lining up by index, as both are built together in the
                // constructor and in setCustContent.
                flags[i] = isCheck;
            }
            // The summary shows the given text as is, even where content was rebuilt differently
            // above.
            item_valueTextView.setText(defaultValue);
        }
    }

    @Override
    public void setItemEnable(boolean mEditable) {
        super.setItemEnable(mEditable);
        changeLabelColor(mEditable);

        // Editable mode shows the checkboxes and hides the summary; read-only mode shows only the
        // summary text, in black.
        if (mEditable) {
            item_valueContainer.setVisibility(View.VISIBLE);
            item_valueTextView.setVisibility(View.GONE);

            if (item_valueContainer != null && item_valueContainer.getChildCount() > 0) {
                for (int i = 0; i < item_valueContainer.getChildCount(); i++) {
                    View view = item_valueContainer.getChildAt(i);
                    // Rows become clickable again, so tapping a row flips its box.
                    view.setClickable(mEditable);
                }
            }
        } else {
            item_valueContainer.setVisibility(View.GONE);
            item_valueTextView.setVisibility(View.VISIBLE);
            item_valueTextView.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * The label colour marks whether the row can currently be edited.
     */
    private void changeLabelColor(boolean editAble) {
        if (editAble) {
            item_keyTextView.setTextColor(getResources().getColor(R.color.edit_label));
        } else {
            item_keyTextView.setTextColor(getResources().getColor(R.color.unedit_label));
        }
    }

    @Override
    public void setItemModifyTextColor(int colorId) {
        super.setItemModifyTextColor(colorId);
        item_keyTextView.setTextColor(colorId);
        item_valueTextView.setTextColor(colorId);
    }

    @Override
    public void forceHideGetButton() {
        // Nothing in this class makes the button visible again after this.
        itemGetButton.setVisibility(View.GONE);
    }

    @Override
    public void setRemoteProgreebarShow(boolean isFlashing) {
        // A new animation is made on each call and fades the button from opaque to clear over 500
        // ms and back endlessly, so it blinks until this is called with false.
        AlphaAnimation alphanimation = new AlphaAnimation(1, 0);
        alphanimation.setDuration(500);
        alphanimation.setRepeatMode(Animation.REVERSE);
        alphanimation.setRepeatCount(Animation.INFINITE);
        if (isFlashing) {
            itemGetButton.startAnimation(alphanimation);
        } else {
            itemGetButton.clearAnimation();
        }
    }
}
