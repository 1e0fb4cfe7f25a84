/*
 * Lets the user switch a do-not-disturb period on or off and pick its start and end times, sending
 * the choice to the server and storing it locally once the server accepts. onCreate restores the
 * stored flag and times from RegProvider. The time pickers rewrite the start and end strings and
 * their text views. Saving, or confirming the cancel dialog, builds and sends the request through
 * startSettingDisturb. processHttpSuccess reads needCancelDisturb to decide whether to save or
 * clear the preferences and whether to close the screen.
 */
package com.minevex.qiwei.activity;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.http.models.DisturbSetRequest;
import com.minevex.qiwei.http.requests.DisturbSetHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.utils.Dialogs;

public class DisturbSettingsActivity extends BaseActivity{

    private RegProvider regProvider;
    /**
     * Start time as "H:MM" text: loaded from preferences, replaced by the start picker and reread
     * from the text view before each request; null or blank means the 22:00 default.
     */
    private String disturbStart;
    private String disturbEnd;
    private Toolbar toolbar;
    private TextView titleTextView;
    /**
     * Stored flag that counts only when it equals 1; the default 0 used when nothing is stored
     * shows the switch off.
     */
    private long hasSettingDisturb = 0;
    //免打扰开关
    private CheckBox disturbCheckbox;
    private LinearLayout disturbLayout;

    /**
     * Created only in onSaveButtonClicked, so it stays null when the cancel path runs before any
     * save.
     */
    private ProgressDialog disturbSetProgressDialog;
    private Button saveDisturbSettingButton;

    private TextView disturbEndTextView;
    private TextView disturbStartTextView;

    /**
     * True only between the user confirming the cancel dialog and the following success callback,
     * where it picks which branch runs.
     */
    private boolean needCancelDisturb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.disturb_setting);
        initToolbar();
        keepEventBusType = KEEP_EVENT_BUS_TYPE_ALWAYS;

        this.regProvider = ProviderFactory.getRegProvider();


        disturbStart = regProvider.getString("disturb_start");
        disturbEnd = regProvider.getString("dsturb_end");
        hasSettingDisturb = regProvider.getLong("setting_disturb_segment",0);

        this.disturbCheckbox = (CheckBox)this.findViewById(R.id.disturbCheckbox);
        disturbLayout = (LinearLayout)this.findViewById(R.id.disturbSegmentLayout);
        saveDisturbSettingButton = (Button)this.findViewById(R.id.saveDisturbSettingButton);
        disturbEndTextView = (TextView)this.findViewById(R.id.disturbEnd);
        disturbStartTextView = (TextView)this.findViewById(R.id.disturbStart);

        // Restore the screen from stored state, falling back to the default times when a time was
        // never stored.
        if(hasSettingDisturb == 1){
            disturbCheckbox.setChecked(true);
            disturbLayout.setVisibility(View.VISIBLE);
            saveDisturbSettingButton.setVisibility(View.VISIBLE);
            DisturbTime startTime=this.parseDisturbTime(disturbStart,true);
            disturbStartTextView.setText(startTime.toString());
            DisturbTime endTime=this.parseDisturbTime(disturbEnd,false);
            disturbEndTextView.setText(endTime.toString());
        }else{
            disturbCheckbox.setChecked(false);
            disturbLayout.setVisibility(View.GONE);
            saveDisturbSettingButton.setVisibility(View.GONE);
        }

        // Checking shows the rows again with the current field values; unchecking hides nothing
        // yet but asks for confirmation, and the hiding happens in processHttpSuccess after the
        // server accepts.
        this.disturbCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    needCancelDisturb=false;
                    disturbLayout.setVisibility(View.VISIBLE);
                    saveDisturbSettingButton.setVisibility(View.VISIBLE);
                    DisturbTime startTime=parseDisturbTime(disturbStart,true);
                    disturbStartTextView.setText(startTime.toString());
                    DisturbTime endTime=parseDisturbTime(disturbEnd,false);
                    disturbEndTextView.setText(endTime.toString());
                }else{
                    showCancelDisturbDialog();
                }
            }
        });
    }

    /**
     * Reuses the chat toolbar layout: it sets the title, hides the last-use time view and makes
     * the navigation arrow close the activity.
     */
    private void initToolbar() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.titleTextView = (TextView) this.toolbar.findViewById(R.id.chatTitleTextView);
        this.titleTextView.setText("免打扰设置");
        this.toolbar.findViewById(R.id.chatLatestUseTime).setVisibility(View.GONE);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Public with a single View parameter, so it can be bound as an onClick handler from layout
     * XML.
     */
    public void onGoBackClick(View view){
        finish();
    }

    /**
     * Opens a 24-hour picker seeded with the current start, or 22:00 when none is set; the choice
     * only updates the field and text view, and nothing is saved until the save button.
     */
    public void onDisturbStartClicked(View view){
        DisturbTime time=this.parseDisturbTime(disturbStart,true);
        TimePickerDialog timePickerDialog=new TimePickerDialog(this,new TimePickerDialog.OnTimeSetListener(){

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // %02d pads the minutes, so 7 and 5 give "7:05", the same format parseDisturbTime
                // reads back.
                disturbStart = String.format("%d:%02d",hourOfDay,minute);
                disturbStartTextView.setText(disturbStart);
            }
        },time.hour,time.minute,true);
        timePickerDialog.show();

    }

    /**
     * Same as the start picker, with 7:00 as the fallback.
     */
    public void onDisturbEndClicked(View view){
        DisturbTime time=this.parseDisturbTime(disturbEnd,false);
        TimePickerDialog timePickerDialog=new TimePickerDialog(this,new TimePickerDialog.OnTimeSetListener(){

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                disturbEnd = String.format("%d:%02d",hourOfDay,minute);
                disturbEndTextView.setText(disturbEnd);
            }
        },time.hour,time.minute,true);
        timePickerDialog.show();
    }

    // Parses "H:MM"; falls back to 22:00 for the start and 7:00 for the end
    private DisturbTime parseDisturbTime(String disturbTime,boolean start){
        DisturbTime time=new DisturbTime();
        // Null or whitespace-only input takes the defaults.
        if(disturbTime==null||disturbTime.trim().length()==0){
            if(start){
                time.hour = 22;
                time.minute = 0;
            }else{
                time.hour = 7;
                time.minute = 0;
            }
        }else{
            // The text before and after the colon is trimmed and parsed in base 10, so " 22 : 30"
            // gives 22 and 30, and "08" gives 8.
            String hour=disturbTime.split(":")[0].trim();
            String minute=disturbTime.split(":")[1].trim();
            time.hour = Integer.parseInt(hour,10);
            time.minute = Integer.parseInt(minute,10);
        }
        return time;
    }

    /**
     * Shows the spinner, then sends the request; the spinner is dismissed in preProcessHttpResult
     * or processHttpSuccess.
     */
    public void onSaveButtonClicked(View view){
        this.initProgressDialog();
        disturbSetProgressDialog.show();
        disturbSetProgressDialog.setMessage(this.getString(R.string.msg_disturb_setting));
        this.startSettingDisturb();
    }

    /**
     * Takes the times from the text views rather than the fields, so the request carries what is
     * on screen. open is 1 when the box is checked and 0 otherwise; on the cancel path the box is
     * already unchecked, so 0 is sent with the last shown times.
     */
    private void startSettingDisturb(){
        int open=this.disturbCheckbox.isChecked() ? 1 : 0;
        disturbEnd = this.disturbEndTextView.getText().toString();
        disturbStart=this.disturbStartTextView.getText().toString();
        DisturbSetRequest request=new DisturbSetRequest();
        request.setToken(regProvider.getString("token"));
        DisturbSetRequest.DisturbSetData data=new DisturbSetRequest.DisturbSetData();
        data.setOpen(open);
        data.setStart(disturbStart);
        data.setEnd(disturbEnd);
        request.setData(data);
        DisturbSetHttpRequest httpRequest=new DisturbSetHttpRequest(null,this);
        httpRequest.startDisturbSet(request);
    }

    /**
     * Cancelable spinner whose neutral cancel button has an empty listener, so pressing it only
     * dismisses the dialog.
     */
    private void initProgressDialog() {
        this.disturbSetProgressDialog = new ProgressDialog(this);
        this.disturbSetProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.disturbSetProgressDialog.setCancelable(true);
        this.disturbSetProgressDialog.setMessage(this.getString(R.string.msg_operate_workflow));
        this.disturbSetProgressDialog.setButton(DialogInterface.BUTTON_NEUTRAL,this.getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    /**
     * Yes sets needCancelDisturb and sends the request at once, with no spinner. No rechecks the
     * box, which fires the checkbox listener again and redisplays the rows.
     */
    private void showCancelDisturbDialog(){
    Dialogs.okCancelQuery(this, R.string.title_alert, R.string.msg_disturb_cancel_alert,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    needCancelDisturb =true;
                    startSettingDisturb();
                }
            },
            new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    disturbCheckbox.setChecked(true);
                    needCancelDisturb=false;
                }
            }).show();
    }

    @Override
    public void initNeedProcessedHttpTypes(){
        super.initNeedProcessedHttpTypes();
        // Adds type 27 to the inherited list of HTTP result types this activity handles.
        this.needProcessedHttpTypes.add(Integer.valueOf(27));
    }

    @Override
    public void processHttpSuccess(HttpEvent event) {
        try{
            // On the cancel path the dialog may still be null; the empty catch absorbs the
            // resulting exception.
            this.disturbSetProgressDialog.dismiss();
        }catch(Exception e){

        }
        // After a save, a checked box stores the flag and both displayed times, while an unchecked
        // one deletes all three keys; in both cases the screen closes.
        if(!this.needCancelDisturb){
            if(this.disturbCheckbox.isChecked()){
                regProvider.setLong("setting_disturb_segment", 1);
                regProvider.setString("disturb_start", this.disturbStartTextView.getText().toString());
                regProvider.setString("dsturb_end", this.disturbEndTextView.getText().toString());
            }else{
                regProvider.remove("setting_disturb_segment");
                regProvider.remove("dsturb_end");
                regProvider.remove("disturb_start");
            }
            this.finish();
        }else{
            // After a confirmed cancel, the flag is reset, the rows are hidden and the stored keys
            // are cleared, but the screen stays open.
            needCancelDisturb = false;
            this.disturbLayout.setVisibility(View.GONE);
            this.saveDisturbSettingButton.setVisibility(View.GONE);
            regProvider.remove("setting_disturb_segment");
            regProvider.remove("dsturb_end");
            regProvider.remove("disturb_start");
        }
    }

    @Override
    public void preProcessHttpResult(HttpEvent event){
        try{
            this.disturbSetProgressDialog.dismiss();
        }catch(Exception e){
           
        }
    }

    /**
     * Mutable hour and minute pair; toString gives the same "H:MM" text the pickers write, so 7
     * and 0 give "7:00".
     */
    class DisturbTime{
        public int hour;
        public int minute;
        public String toString(){
            return String.format("%d:%02d",hour,minute);
        }
    }
}
