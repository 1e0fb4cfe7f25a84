/*
 * Builds a two-tab chat side panel: one tab lists a corp's quick replies, and the other shows the
 * session's customer with editable name, mobile, score and remark fields. initInfo must run before
 * any tab switch, save or refresh, because it loads the customer and corp records from the local
 * database that those paths read. All clicks go through onClick: the tab headers go to
 * switchContent, the edit label either enters edit mode or validates the fields and hands a
 * ModifyCustomerInfoRequest to the listener, and the phone icon dials after checkMobile passes.
 * After a save, refreshCustomerInfo reloads the customer and re-enables the edit label. Four
 * TextWatchers cap the field lengths and share one warning Toast.
 */
package com.minevex.qiwei.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.OnlyTextAdapter;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.CustomerAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.contact.CorpQuicklyReply;
import com.minevex.qiwei.database.customer.Customer;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.http.models.ModifyCustomerInfoRequest;
import com.minevex.qiwei.utils.Dialogs;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CustomerChatDetailView extends LinearLayout implements View.OnClickListener {

  private Context curContext;

  private TextView quickReply;
  private TextView customerInfo;
  private ListView quickReplyListView;
  private ScrollView customerInfoFrame;

  //=========编辑改动================
  private RoundedImageView corpLogoImageView;
  private TextView corpNameView;
  private TextView editInfoTextView;
  private EditText nameInputEdit;
  private EditText phoneInputEdit;
  private EditText scoreInputEdit;
  private EditText remarkInputEdit;
  private TextAwesome telTextAwesome;

  /**
   * True while the four inputs are enabled, and changed only through setInputEditEnable; onClick
   * reads it to decide whether a press on the edit label enters edit mode or saves.
   */
  private boolean editState = false;
  /**
   * True when the list shows the single placeholder row, so item clicks are not passed to the
   * listener.
   */
  private boolean hasNoReplies = false;

  ImageLoader imageLoader;

  private Session currentSession;
  private CustomerOperateListener operateListener;
  private Customer customer;
  private Corp currentCorp;
  /**
   * Filled by getQuicklyReplise; when it is non-empty, list row i shows replies.get(i).
   */
  private List<CorpQuicklyReply> replies;

  public CustomerChatDetailView(Context context) {
    super(context);
    InitView(context);
  }

  public CustomerChatDetailView(Context context, AttributeSet attrs) {
    super(context, attrs);
    InitView(context);
  }

  /**
   * Inflates the layout with this view as parent, then wires the listeners. The watcher fields are
   * assigned by field initializers, which run after super() and before the rest of the constructor
   * body, so they are already non-null here.
   */
  private void InitView(Context context) {
    this.curContext = context;
    LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.customer_chat_detail, this);

    quickReply = (TextView) findViewById(R.id.quickReplyTextView);
    quickReply.setOnClickListener(this);
    customerInfo = (TextView) findViewById(R.id.customerInfoTextView);
    customerInfo.setOnClickListener(this);

    quickReplyListView = (ListView) findViewById(R.id.quickReplyList);
    quickReplyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The size check and hasNoReplies together stop the placeholder row at position 0 from
        // being sent as a reply.
        if (operateListener != null && !hasNoReplies && replies != null
            && replies.size() > position) {
          operateListener.quickReply(replies.get(position));
        }
      }
    });

    customerInfoFrame = (ScrollView) findViewById(R.id.customerInfo);
    corpLogoImageView = (RoundedImageView) findViewById(R.id.corpLogoImageView);
    corpNameView = (TextView) findViewById(R.id.corpNameTextView);

    editInfoTextView = (TextView) findViewById(R.id.editInfoTextView);
    editInfoTextView.setOnClickListener(this);

    nameInputEdit = (EditText) findViewById(R.id.customerNameEditText);
    nameInputEdit.addTextChangedListener(nameTextWatcher);
    phoneInputEdit = (EditText) findViewById(R.id.phoneNumberTextView);
    phoneInputEdit.addTextChangedListener(mobileTextWatcher);
    scoreInputEdit = (EditText) findViewById(R.id.customerScoreEditText);
    scoreInputEdit.addTextChangedListener(scoreTextWatcher);
    remarkInputEdit = (EditText) findViewById(R.id.customerRemarkEditText);
    remarkInputEdit.addTextChangedListener(remarkTextWatcher);
    telTextAwesome = (TextAwesome) findViewById(R.id.telTextAsesome);
    telTextAwesome.setOnClickListener(this);

    imageLoader = ProviderFactory.getImageLoader();

    // The panel starts in view mode, with the inputs disabled and the label showing its edit text.
    setInputEditEnable(false);
  }

  /**
   * Loads the customer by the session's sid and corp id, then loads the corp by the customer's own
   * corp id, and fills the reply list and the fields. Both lookup results are dereferenced without
   * null checks.
   */
  public void initInfo(final Session session, CustomerOperateListener listener) {
    currentSession = session;
    operateListener = listener;
    CustomerAO customerAO = new CustomerAO(ProviderFactory.getConn());
    customer =
        customerAO.getAllCustomerByCustomerIdAndCorpId(currentSession.getSid(),
            currentSession.getCorpId());

    ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
    currentCorp = contactAO.getSingleCorp(customer.getCorpId());

    getQuicklyReplise();

    String logoUrl = currentCorp.getLogo();
    // 加载图片
    imageLoader.displayImage(logoUrl, corpLogoImageView, ProviderFactory.getCorpLogoOptions());
    corpNameView.setText(currentCorp.getShortName());

    nameInputEdit.setText(customer.getCustomerName());
    // setText also fires nameTextWatcher; setSelection then puts the caret at the end of the text.
    nameInputEdit.setSelection(nameInputEdit.getText().length());

    // A stored mobile of "0" counts as no number, so the field shows the no-info hint instead.
    if (customer.getMobile() != null && !customer.getMobile().trim().equals("0")) {
      phoneInputEdit.setText(customer.getMobile());
      phoneInputEdit.setSelection(phoneInputEdit.getText().length());
    } else {
      phoneInputEdit.setHint(getResources().getString(R.string.customer_no_info));
    }

    // The int score is turned into text by concatenation, so a score of 0 shows as "0".
    scoreInputEdit.setText("" + customer.getScore());
    scoreInputEdit.setSelection(scoreInputEdit.getText().length());
    remarkInputEdit.setText(customer.getRemark());
    remarkInputEdit.setSelection(remarkInputEdit.getText().length());
    // The dial icon is enabled and blue only when the stored mobile is non-empty and not "0";
    // switchContent and refreshCustomerInfo repeat the same rule.
    if (TextUtils.isEmpty(customer.getMobile()) || TextUtils.equals(customer.getMobile(), "0")) {
      final String telColor = "#8f8f8f";
      telTextAwesome.setEnabled(false);
      telTextAwesome.setTextColor(Color.parseColor(telColor));
    } else {
      final String telColor = "#3194FE";
      telTextAwesome.setEnabled(true);
      telTextAwesome.setTextColor(Color.parseColor(telColor));
    }
  }

  /**
   * 填充快速回复列表
   */
  private void getQuicklyReplise() {
    ContactAO contactAO = new ContactAO(ProviderFactory.getConn());
    replies = contactAO.getCorpQuicklyReplies(customer.getCorpId());

    if (replies != null && replies.size() > 0) {
      hasNoReplies = false;
      List<String> replytexts = new ArrayList<String>();
      for (CorpQuicklyReply reply : replies) {
        replytexts.add(reply.getReplyText());
      }

      OnlyTextAdapter repliesAdapter =
          new OnlyTextAdapter(curContext, R.layout.only_text_item, replytexts);
      quickReplyListView.setAdapter(repliesAdapter);
    } else {
      hasNoReplies = true;
      List<String> replytexts = new ArrayList<String>();
      replytexts.add("请等待管理员设置快速回复");
      OnlyTextAdapter repliesAdapter =
          new OnlyTextAdapter(curContext, R.layout.only_text_item, replytexts);
      quickReplyListView.setAdapter(repliesAdapter);
    }

  }

  //禁用或启用编辑框
  private void setInputEditEnable(final boolean enable) {
    nameInputEdit.setEnabled(enable);
    phoneInputEdit.setEnabled(enable);
    scoreInputEdit.setEnabled(enable);
    remarkInputEdit.setEnabled(enable);

    editState = enable;

    if (enable) {
      editInfoTextView.setText("保存");
    } else {
      editInfoTextView.setText("编辑");
    }
  }

  /**
   * Acts only when the chosen panel is not already visible, so tapping the active tab does
   * nothing. Either switch leaves edit mode, and any unsaved text stays in the fields.
   */
  private void switchContent(int viewid) {
    if (viewid == R.id.quickReplyTextView) {
      if (quickReplyListView.getVisibility() != View.VISIBLE) {
        quickReply.setTextColor(getResources().getColor(R.color.white));
        quickReply.setBackgroundResource(R.drawable.customer_detail_left_focused);
        customerInfo.setTextColor(getResources().getColor(R.color.workflow_select_avatar_border));
        customerInfo.setBackgroundResource(R.drawable.customer_detail_right_normal);
        quickReplyListView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE, so the hidden panel keeps its layout space.
        customerInfoFrame.setVisibility(View.INVISIBLE);

        setInputEditEnable(false);
      }
    } else if (viewid == R.id.customerInfoTextView) {
      if (customerInfoFrame.getVisibility() != View.VISIBLE) {
        quickReply.setTextColor(getResources().getColor(R.color.workflow_select_avatar_border));
        quickReply.setBackgroundResource(R.drawable.customer_detail_left_normal);
        customerInfo.setTextColor(getResources().getColor(R.color.white));
        customerInfo.setBackgroundResource(R.drawable.customer_detail_right_focused);
        quickReplyListView.setVisibility(View.INVISIBLE);
        customerInfoFrame.setVisibility(View.VISIBLE);

        setInputEditEnable(false);

        // The icon state comes from the stored customer record, not from the text in the phone
        // field.
        if (TextUtils.isEmpty(customer.getMobile()) || TextUtils.equals(customer.getMobile(), "0")) {
          final String telColor = "#8f8f8f";
          telTextAwesome.setEnabled(false);
          telTextAwesome.setTextColor(Color.parseColor(telColor));
        } else {
          final String telColor = "#3194FE";
          telTextAwesome.setEnabled(true);
          telTextAwesome.setTextColor(Color.parseColor(telColor));
        }
      }
    }

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.quickReplyTextView:
      case R.id.customerInfoTextView:
        switchContent(v.getId());
        break;
      case R.id.editInfoTextView:

        // In edit mode a press means save. editState stays true, and the label stays disabled
        // until refreshCustomerInfo runs.
        if (editState) {
          // 保存
          if (operateListener != null) {

            boolean infoNormal = checkInfoNormal();

            if (infoNormal) {
              ModifyCustomerInfoRequest modifyCustomerInfoRequest = prepareSaveInfo();
              operateListener.saveCustomerInfo(modifyCustomerInfoRequest);
              // Disabling the label blocks a second save request while the first is pending.
              editInfoTextView.setEnabled(false);
            }
          }
        } else {
          // editState is false in this branch, so this always enters edit mode and moves focus to
          // the name field.
          editState = !editState;
          setInputEditEnable(editState);

          if (editState) {
            nameInputEdit.requestFocus();
          }
        }

        break;
      // Dials the trimmed text in the phone field, which may be unsaved, rather than the stored
      // mobile.
      case R.id.telTextAsesome:
        boolean mobileValid = checkMobile();
        if (mobileValid && operateListener != null) {
          String mobile = phoneInputEdit.getText().toString().trim();
          operateListener.dialTel(mobile);
        }
        break;
    }
  }

  /**
   * 检查信息是否正确
   */
  private boolean checkInfoNormal() {
    boolean infoNormal = true;

    //检查积分值是否为数字
    if (!TextUtils.isEmpty(scoreInputEdit.getText())) {
      try {
        // parseInt rejects non-digits and values outside the int range; for example "12a" fails,
        // and so does "9999999999", although the score watcher allows 10 characters.
        Integer.parseInt(scoreInputEdit.getText().toString());
      } catch (Exception e) {
        infoNormal = false;
      }
    }

    if (!infoNormal) {
      Dialogs.textAlert(curContext, R.string.msg_not_right_customer_score, null).show();
    } else {
      //检查手机号码
      if (!TextUtils.isEmpty(phoneInputEdit.getText())) {
        infoNormal = checkMobile();
      }

      if (!infoNormal) {
        Dialogs.textAlert(curContext, R.string.msg_not_right_customer_mobile, null).show();
      }
    }

    return infoNormal;
  }

  /**
   * Relies on checkInfoNormal having passed, since the score parse here has no guard. Empty inputs
   * are sent as "" or as a score of 0.
   */
  private ModifyCustomerInfoRequest prepareSaveInfo() {
    ModifyCustomerInfoRequest request = new ModifyCustomerInfoRequest();
    request.setToken(ProviderFactory.getRegProvider().getString("token"));
    request.setType();
    request.setCorpId(currentCorp.getCorpId());
    request.setSubsId(customer.getCustomerId());
    if (!TextUtils.isEmpty(nameInputEdit.getText())) {
      request.setName(nameInputEdit.getText().toString());
    } else {
      request.setName("");
    }

    if (!TextUtils.isEmpty(remarkInputEdit.getText())) {
      request.setRemark(remarkInputEdit.getText().toString());
    } else {
      request.setRemark("");
    }

    if (!TextUtils.isEmpty(phoneInputEdit.getText())) {
      request.setMobile(phoneInputEdit.getText().toString());
    } else {
      request.setMobile("");
    }

    if (!TextUtils.isEmpty(scoreInputEdit.getText())) {
      request.setScore(Integer.parseInt(scoreInputEdit.getText().toString()));
    } else {
      request.setScore(0);
    }

    return request;
  }

  /**
   * 检查手机号码是否正确 只要是数字且不少于7位就可以了
   */
  private Boolean checkMobile() {
    char ch;
    String mobile = phoneInputEdit.getText().toString().trim();
    for (int i = 0; i < mobile.length(); i++) {
      ch = mobile.charAt(i);
      if (ch < '0' || ch > '9') {
        return false;
      }
    }
    if (mobile.length() < 7) {
      return false;
    }
    return true;
  }

  /**
   * 修改客户信息后刷新面板
   */
  public void refreshCustomerInfo(boolean rspResult) {

    CustomerAO customerAO = new CustomerAO(ProviderFactory.getConn());
    customer =
        customerAO.getAllCustomerByCustomerIdAndCorpId(customer.getCustomerId(),
            customer.getCorpId());

    editInfoTextView.setEnabled(true);
    setInputEditEnable(false);

    if (TextUtils.isEmpty(customer.getMobile()) || TextUtils.equals(customer.getMobile(), "0")) {
      final String telColor = "#8f8f8f";
      telTextAwesome.setEnabled(false);
      telTextAwesome.setTextColor(Color.parseColor(telColor));
    } else {
      final String telColor = "#3194FE";
      telTextAwesome.setEnabled(true);
      telTextAwesome.setTextColor(Color.parseColor(telColor));
    }
  }

  /**
   * Callbacks that carry out the panel's actions: sending a chosen reply, saving edited info and
   * dialing a number.
   */
  public interface CustomerOperateListener {
    public void quickReply(CorpQuicklyReply reply);

    public void saveCustomerInfo(ModifyCustomerInfoRequest modifyCustomerInfoRequest);

    public void dialTel(String mobile);
  }

  /**
   * Replaces the listener given to initInfo.
   */
  public void setCustomerOperateListener(CustomerOperateListener listener) {
    operateListener = listener;
  }

  //电话号码文本更改监听
  private TextWatcher mobileTextWatcher = new TextWatcher() {
    private int editStart;
    private int editEnd;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
      // The caret is captured before any deletion and is used both for the delete range and for
      // restoring the caret afterwards.
      editStart = phoneInputEdit.getSelectionStart();
      editEnd = phoneInputEdit.getSelectionEnd();
      if (s.toString().trim().length() > 11) {
        if (warnToast != null) {
          warnToast.setText("手机号码不能超过11位");
          warnToast.show();
        } else {
          Toast toast = Toast.makeText(curContext, "手机号码不能超过11位", Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
          warnToast = toast;
        }
        // With a collapsed caret, the range [editStart - 1, editEnd) covers just the character
        // that was typed.
        s.delete(editStart - 1, editEnd);
        int tempSelection = editStart;
        phoneInputEdit.setText(s);
        // setText resets the caret, so the saved position is put back here.
        phoneInputEdit.setSelection(tempSelection);
      }
    }
  };

  //姓名文本更改监听
  private TextWatcher nameTextWatcher = new TextWatcher() {
    private int editStart;
    private int editEnd;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
      editStart = nameInputEdit.getSelectionStart();
      editEnd = nameInputEdit.getSelectionEnd();
      if (s.toString().trim().length() > 20) {
        if (warnToast != null) {
          warnToast.setText("姓名不能超过20位");
          warnToast.show();
        } else {
          Toast toast = Toast.makeText(curContext, "姓名不能超过20位", Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
          warnToast = toast;
        }
        s.delete(editStart - 1, editEnd);
        int tempSelection = editStart;
        nameInputEdit.setText(s);
        nameInputEdit.setSelection(tempSelection);
      }
    }
  };

  //积分文本更改监听
  private TextWatcher scoreTextWatcher = new TextWatcher() {
    private int editStart;
    private int editEnd;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
      editStart = scoreInputEdit.getSelectionStart();
      editEnd = scoreInputEdit.getSelectionEnd();
      if (s.toString().trim().length() > 10) {
        if (warnToast != null) {
          warnToast.setText("积分不能超过10位");
          warnToast.show();
        } else {
          Toast toast = Toast.makeText(curContext, "积分不能超过10位", Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
          warnToast = toast;
        }
        s.delete(editStart - 1, editEnd);
        int tempSelection = editStart;
        scoreInputEdit.setText(s);
        scoreInputEdit.setSelection(tempSelection);
      }
    }
  };

  //备注文本更改监听
  private TextWatcher remarkTextWatcher = new TextWatcher() {
    private int editStart;
    private int editEnd;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
      editStart = remarkInputEdit.getSelectionStart();
      editEnd = remarkInputEdit.getSelectionEnd();
      if (s.toString().trim().length() > 1000) {
        if (warnToast != null) {
          warnToast.setText("备注不能超过1000个字符");
          warnToast.show();
        } else {
          Toast toast = Toast.makeText(curContext, "备注不能超过1000个字符", Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
          warnToast = toast;
        }
        s.delete(editStart - 1, editEnd);
        int tempSelection = editStart;
        remarkInputEdit.setText(s);
        remarkInputEdit.setSelection(tempSelection);
      }
    }
  };

  /**
   * Shared by all four watchers: it is created and centered on the first overflow, then reused
   * with new text, so only one warning toast instance exists.
   */
  private Toast warnToast;
}
