/*
 * A form row offering a single choice among options shown as radio-button rows, with the chosen
 * label as its content. The rows sit in a plain LinearLayout, so exclusivity is kept by hand:
 * flags records which row is checked, and each row's click handler checks itself and unchecks the
 * other flagged row. bindTypeList builds the rows from the item's option list at construction, and
 * setCustContent rebuilds them from a JSON string array. setContent and setDefaultValue select a
 * row by exact label, and setItemEnable toggles between the rows and a read-only text.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.models.WorkFlowItem;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;

public class CreateWorkflowTypeSelectItem extends CreateWorkflowItemBase {

    @Bind(R.id.type_select_container)
    LinearLayout typeSelectGroup;
    @Bind(R.id.item_getButton)
    TextAwesome itemGetButton;
    @Bind(R.id.item_keyTextView)
    TextView item_keyTextView;
    @Bind(R.id.item_valueTextView)
    TextView item_valueTextView;

    /**
     * Its own content field, which hides any inherited field of that name; every read and write in
     * this class uses this one.
     */
    private String content;
    /**
     * At most one entry is true, matching the one checked radio button; index i is row i of
     * typeSelectGroup.
     */
    boolean[] flags;
    /**
     * Option labels in row order, read by the click handlers to set content.
     */
    private String[] options;
    private Context context;

    public CreateWorkflowTypeSelectItem(Context context, final WorkFlowItem.ItemKeyValue itemKeyValue, GetRemoteUrlListener listener) {
        super(context, 6, itemKeyValue, listener);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        makeLayout(inflater);
        // Assigned before bindTypeList, which inflates the rows with it; makeLayout only needs the
        // inflater, so running it first is fine.
        this.context = context;
        // A click does nothing without a URL; otherwise the listener gets the keys the request
        // needs, the URL and this row.
        itemGetButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String remoteUrl = itemKeyValue.getRemoteUrl();
                if (!TextUtils.isEmpty(remoteUrl)) {
                    remoteUrlListener.onGetRemoteUrlClickListener(itemKeyValue.getRemoteNeedKeys(), itemKeyValue.getRemoteUrl(), CreateWorkflowTypeSelectItem.this);
                }
            }
        });

        String remoteUrl = itemKeyValue.getRemoteUrl();
        // The fetch button is only shown when a URL is configured.
        if (TextUtils.isEmpty(remoteUrl)) {
            itemGetButton.setVisibility(View.GONE);
        } else {
            itemGetButton.setVisibility(View.VISIBLE);
        }
        item_keyTextView.setText(formatKey());
        bindTypeList();
    }

    private void bindTypeList() {
        // Without options the row area is hidden, and flags and options stay null.
        if (itemKeyValue.getOption() != null && itemKeyValue.getOption().size() > 0) {
            flags = new boolean[itemKeyValue.getOption().size()];
            for (int i = 0; i < flags.length; i++) {
                flags[i] = false;
            }
            options = itemKeyValue.getOption().toArray(new String[itemKeyValue.getOption().size()]);
            for (int i = 0; i < options.length; i++) {
                String option = options[i];
                View view = View.inflate(context, R.layout.workflow_radiobutton, null);
                // The row view, not its radio button, carries the index and receives clicks.
                view.setTag(i);
                TextView checkTextHint = (TextView) view.findViewById(R.id.checkTextHint);
                checkTextHint.setText(option);
                view.setClickable(true);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks are ignored while the item is read-only.
                        if (isItemEnable()) {
                            int index = (int) v.getTag();
                            flags[index] = true;
                            RadioButton radioButton = (RadioButton) v.findViewById(R.id.workflow_radiobtn);
                            radioButton.setChecked(true);
                            // Unchecks the previously chosen row and stops, as at most one other
                            // flag can be set. For example, with A chosen (true,false,false),
                            // clicking C gives true,false,true; the loop clears index 0 and
                            // content becomes "C". Clicking the already chosen row leaves
                            // everything as is.
                            for (int i = 0; i < flags.length; i++) {
                                if (i == index) {
                                    continue;
                                }
                                if (flags[i]) {
                                    View view = typeSelectGroup.getChildAt(i);
                                    RadioButton radio = (RadioButton) view.findViewById(R.id.workflow_radiobtn);
                                    radio.setChecked(false);
                                    flags[i] = false;
                                    break;
                                }
                            }
                            String result = "";
                            result = options[index];
                            content = result;
                            item_valueTextView.setText(result);
                        }
                    }
                });
                typeSelectGroup.addView(view);
            }
        } else {
            typeSelectGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void setCustContent(String options) {
        // A non-empty JSON string array such as ["A","B"] replaces every row and forgets the
        // selection; malformed text makes Gson throw before any row is removed.
        if (!TextUtils.isEmpty(options)) {
            LinkedList<String> optionsCusted = ProviderFactory.getGson().fromJson(options, new TypeToken<LinkedList<String>>() {
            }.getType());
            typeSelectGroup.removeAllViews();
            // Cleared to null, which getContent reports as the empty string until a row is
            // clicked.
            content = null;
            this.options = new String[optionsCusted.size()];
            flags = new boolean[optionsCusted.size()];
            for (int i = 0; i < optionsCusted.size(); i++) {
                String option = optionsCusted.get(i);
                this.options[i] = option;
                View view = View.inflate(context, R.layout.workflow_radiobutton, null);
                view.setTag(i);
                TextView checkTextHint = (TextView) view.findViewById(R.id.checkTextHint);
                checkTextHint.setText(option);
                view.setClickable(true);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isItemEnable()) {
                            int index = (int) v.getTag();
                            flags[index] = true;
                            RadioButton radioButton = (RadioButton) v.findViewById(R.id.workflow_radiobtn);
                            radioButton.setChecked(true);
                            for (int i = 0; i < flags.length; i++) {
                                if (i == index) {
                                    continue;
                                }
                                if (flags[i]) {
                                    View view = typeSelectGroup.getChildAt(i);
                                    RadioButton radio = (RadioButton) view.findViewById(R.id.workflow_radiobtn);
                                    radio.setChecked(false);
                                    flags[i] = false;
                                    break;
                                }
                            }
                            String result = "";
                            // Qualified with the outer instance because the method parameter
                            // options hides the field inside setCustContent.
                            result = CreateWorkflowTypeSelectItem.this.options[index];
                            content = result;
                            item_valueTextView.setText(result);
                        }
                    }
                });
                typeSelectGroup.addView(view);
            }
        } else {
            // An empty value only hides the row area; the previous rows, options and flags stay.
            typeSelectGroup.setVisibility(View.GONE);
        }

    }

    protected void makeLayout(LayoutInflater inflater) {
        // Inflates into this view itself, then binds the annotated fields; nothing may touch those
        // fields before this runs.
        inflater.inflate(R.layout.create_workflow_new_typeselect_item, this);
        ButterKnife.bind(this);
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
        // The given text is kept as content even if no row matches it; the base class setContent
        // is not called.
        this.content = content;
        setDefaultValue(content);
    }

    @Override
    public void setDefaultValue(String defaultValue) {
        // Rows are cleared in order until the first whose label equals the value. That row is
        // checked, its flag set and content taken from its label, and rows after it are cleared
        // too. If none match, every row is cleared. The value is shown as read-only text in
        // either case.
        if (!TextUtils.isEmpty(defaultValue)) {
            boolean found = false;
            for (int i = 0; i < typeSelectGroup.getChildCount(); i++) {
                View view = typeSelectGroup.getChildAt(i);
                RadioButton radio = (RadioButton) view.findViewById(R.id.workflow_radiobtn);
                TextView checkTextHint = (TextView) view.findViewById(R.id.checkTextHint);
                if (!found && defaultValue.equals(checkTextHint.getText())) {
                    radio.setChecked(true);
                    content = checkTextHint.getText().toString();
                    // Keeps flags in step with the radio buttons, since click handlers use flags
                    // to find the row to uncheck.
                    flags[i] = true;
                    found = true;
                } else {
                    radio.setChecked(false);
                    flags[i] = false;
                }
            }

            item_valueTextView.setText(defaultValue);
        }

    }

    @Override
    public void setItemEnable(boolean mEditable) {
        super.setItemEnable(mEditable);
        changeLabelColor(mEditable);
        // Editable mode shows the rows with their radio buttons enabled and hides the text;
        // read-only mode shows only the chosen label, in black.
        if (mEditable) {
            typeSelectGroup.setVisibility(View.VISIBLE);
            item_valueTextView.setVisibility(View.GONE);
            for (int i = 0; i < typeSelectGroup.getChildCount(); i++) {
                RadioButton radio = (RadioButton) typeSelectGroup.getChildAt(i).findViewById(R.id.workflow_radiobtn);
                radio.setEnabled(mEditable);
            }
        } else {
            typeSelectGroup.setVisibility(View.GONE);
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
