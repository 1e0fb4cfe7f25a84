package com.minevex.qiwei.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.Toast;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.QiWei;
import com.minevex.qiwei.RegProvider;
import com.minevex.qiwei.activity.ColumnListActivity;
import com.minevex.qiwei.activity.CreateWorkLogActivity;
import com.minevex.qiwei.activity.DynamicPanelActivity;
import com.minevex.qiwei.activity.PanelDataListActivity;
import com.minevex.qiwei.activity.PublishItemDetailActivity;
import com.minevex.qiwei.activity.QrLoginActivity;
import com.minevex.qiwei.activity.StaffDetailActivity;
import com.minevex.qiwei.activity.StaffSearchActivity;
import com.minevex.qiwei.activity.WorkFlowDetailActivity;
import com.minevex.qiwei.database.AppColumnAO;
import com.minevex.qiwei.database.DynamicPanelsAO;
import com.minevex.qiwei.database.dynamicpanels.WorkLogModule;
import com.minevex.qiwei.database.message.AppColumn;
import com.minevex.qiwei.http.models.WebAttachmentRequest;
import com.minevex.qiwei.http.requests.GetWebAttachmentHttpRequest;
import com.minevex.qiwei.notification.SchemaResultEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

public class QivSchemaUtils {
	/**
	 * Result codes stored in QivSchemaResult.resultState and compared with ==, so they are
	 * distinct values, not combined flags: 0 the link was consumed here (activity started, request
	 * sent, toast shown or activity finished), 1 fall back to a web page, 2 date picker pending, 3
	 * caller keeps loading a URL itself, 4 caller loads a BaseAppUiUrl-prefixed page.
	 */
	public static final int QIV_SCHEMA_STATE_NORNAL = 0x00;
	public static final int QIV_SCHEMA_STATE_OPEN_URL = 0x01;
	public static final int QIV_SCHEMA_STATE_FIRST_PAGE = 0x02;
	public static final int QIV_SCHEMA_DIRECT_LOAD_URL = 0x04;
	public static final int QIV_SCHEMA_CONTINUE_LOAD_URL = 0x03;
	
	/**
	 * Appended to by isDirectLoadUrl, by parse's fallback and by openDefaultUrl; nothing in this
	 * class removes entries, and the fallback path into openDefaultUrl adds the same URL twice.
	 */
	public static ArrayList<String> DirectLoadAppUiUrls = new ArrayList<String>();
	
	public static final int RC_CREATE_PANEL_DATA = 10001;
	
	/**
	 * Prefixes recognised as in-app links; isAcceptedUrlSchema matches them anywhere in the
	 * string, while parse tests startsWith against its own literals.
	 */
	public static ArrayList<String> AcceptQivUrlSchemas = new ArrayList<String>();
	static {
		AcceptQivUrlSchemas.add("qiv://timestamp");
		AcceptQivUrlSchemas.add("qiv://staffSentHis/");
		AcceptQivUrlSchemas.add("qiv://dynamicImage/");
		AcceptQivUrlSchemas.add("qiv://notsubmitworklog");
		AcceptQivUrlSchemas.add("qiv://browser/");
		AcceptQivUrlSchemas.add("qiv://dp/stafflist");
		AcceptQivUrlSchemas.add("qiv://dp/create/");
		AcceptQivUrlSchemas.add("qiv://dp/list");
		AcceptQivUrlSchemas.add("qiv://staff/");
		AcceptQivUrlSchemas.add("qiv://welcome");
		AcceptQivUrlSchemas.add("qiv://client/login/");
		AcceptQivUrlSchemas.add("qiv://appcache/");
		AcceptQivUrlSchemas.add("qiv://staffs");
        AcceptQivUrlSchemas.add("qiv://wf");
        AcceptQivUrlSchemas.add("qiv://client/print/");
	}

	public String[] parseQivSchema(String schemaUrl) {
		String[] qivSchema = null;
		String qivStr = "qiv://";
		if (!TextUtils.isEmpty(schemaUrl) && schemaUrl.startsWith(qivStr)) {
			int index = schemaUrl.lastIndexOf(qivStr);
			if (index >= 0) {
				qivSchema = schemaUrl.substring(index + qivStr.length()).split("/");
			}
		}
		
		return qivSchema;
	}
	
	public static String getURlQivUrl(String url) {
		if (url.startsWith(QiWei.BetaBaseWebUrl) || url.startsWith(QiWei.NormalBaseWebUrl)) {
    		int index = url.indexOf("/appui/");
    		if (index > 0) {
    			index = url.indexOf("qiv://");
    			if (index > 0) {
    				return url.substring(index);
    			}
    		}
    	}
		return url;
	}
	
	/**
	 * Returns true only for http/https URLs, which are recorded as they are; a non-http string
	 * matching none of the accepted prefixes is recorded with BaseAppUiUrl prepended but still
	 * returns false.
	 */
	public static boolean isDirectLoadUrl(String qivUrl) {
		if (qivUrl.startsWith("http") || qivUrl.startsWith("https")) {
			DirectLoadAppUiUrls.add(qivUrl);
			return true;
		}
		
		if (!isAcceptedUrlSchema(qivUrl)) {
			DirectLoadAppUiUrls.add(QiWei.BaseAppUiUrl + qivUrl);
		}
		return false;
	}
	
	public static boolean isAcceptedUrlSchema(String qivUrl) {
		for(String urlSchema : AcceptQivUrlSchemas) {
			if (qivUrl.contains(urlSchema)) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Dispatches on the first matching prefix in the chain below; each branch sets resultState and
	 * either starts an activity or leaves data in result.objects for the caller. The field result
	 * is replaced on every call, and the date listener writes into whatever it holds when the date
	 * is picked.
	 */
	public QivSchemaResult parse(Activity activity, String qivUrl, String... params) {
        result = new QivSchemaResult();
        result.resultState = QivSchemaUtils.QIV_SCHEMA_STATE_OPEN_URL;
        String[] schemParams = parseQivSchema(qivUrl);
        
        // Non-qiv input is kept whole as the single segment, so result.qivSchema is never null.
        if (schemParams == null) {
        	schemParams = new String[1];
        	schemParams[0] = qivUrl;
        }
        
        result.qivSchema = schemParams;
        
        String schemaUrl = null;
        // The caller continues loading the text after the prefix, which objects carries as its
        // only element.
        if (qivUrl.startsWith("qiv://browser/")) {
        	result.resultState = QivSchemaUtils.QIV_SCHEMA_CONTINUE_LOAD_URL;
            result.objects = new ArrayList<Object>();
            result.objects.add(qivUrl.substring("qiv://browser/".length()));
        } 
		else if (qivUrl.startsWith("qiv://dp/create/")) {
			result.resultState = QIV_SCHEMA_STATE_NORNAL;

			long userId = -1;
			if (params != null && params.length > 1)
				userId = Long.parseLong(params[1]);

			long moduleId = -1;
			if (schemParams.length == 3) {
				moduleId = Long.parseLong(schemParams[2]);
			}

			if (schemParams.length == 5) {
				userId = Long.parseLong(schemParams[3]);
				moduleId = Long.parseLong(schemParams[4]);
			}

			DynamicPanelsAO dynamicPanelsAO = new DynamicPanelsAO(
					ProviderFactory.getConn());
			WorkLogModule module = dynamicPanelsAO.getWorkLogModuleById(moduleId);

			// A module id that is absent from the link or not found locally falls back to opening
			// the link as a web page.
			if (moduleId != -1 && module != null) {
				Intent intent = new Intent(activity,
						CreateWorkLogActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("WORK_LOG_MODULE_ID_EXTRA",
						moduleId);
				bundle.putLong("WORK_LOG_PANEL_ID_EXTRA", userId);
				intent.putExtras(bundle);
				activity.startActivityForResult(intent, RC_CREATE_PANEL_DATA);
			} else {
				result.resultState = QIV_SCHEMA_STATE_OPEN_URL;
			}

		} else if (qivUrl.startsWith("qiv://dp/list")) {
            result.resultState = QivSchemaUtils.QIV_SCHEMA_STATE_NORNAL;
			String _columnIdStr = qivUrl.substring("qiv://dp/list".length());
			AppColumnAO appColumnAO = new AppColumnAO(
					ProviderFactory.getConn());
			AppColumn appColumn = appColumnAO
					.getAppColumnByColumnId(_columnIdStr);
			Long columnId = null;
			try {
				columnId = Long.valueOf(_columnIdStr);
			} catch (NumberFormatException e) {
				columnId = null;
			}

			if (appColumn != null && columnId != null) {
				Bundle bundle = new Bundle();
				bundle.putString("column_corp_id", appColumn.getCorpId());
				bundle.putLong("column_id", columnId);
				bundle.putString("column_title",
						appColumn.getTitle());
				bundle.putInt("session_type", 6);
				Intent intent = new Intent();
				intent.setClass(activity, ColumnListActivity.class);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			} else {
				result.resultState = QIV_SCHEMA_STATE_OPEN_URL;
			}
		} else if (qivUrl.startsWith("qiv://staffs")) {
			result.resultState = QIV_SCHEMA_STATE_NORNAL;
			Intent intent = new Intent();
			intent.setClass(activity, StaffSearchActivity.class);
			Bundle bundle = new Bundle();
			String[] array = schemParams[0].split("[?]");
			if (array != null && array.length >= 2) {
				result.resultState = QIV_SCHEMA_STATE_NORNAL;
				HashMap<String, String> conditionHashMap = new HashMap<String, String>();
				String[] condSplit = array[1].split("[&]");
				for (int i = 0; i < condSplit.length; ++i) {
					String[] condValue = condSplit[i].split("[=]");
					if (condValue != null && condValue.length == 2) {
						if (!TextUtils.isEmpty(condValue[1]))
							conditionHashMap.put(condValue[0], condValue[1]);

						if (TextUtils.equals("corpId", condValue[0]))
							bundle.putString(
									"condition_corp_ids_extra",
									condValue[1]);
						if (TextUtils.equals("groupId", condValue[0]))
							bundle.putString(
									"condition_group_ids_extra",
									condValue[1]);
						if (TextUtils.equals("role", condValue[0]))
							bundle.putInt(
									"condition_role_extra",
									Integer.valueOf(condValue[1]));
						if (TextUtils.equals("phone", condValue[0]))
							bundle.putString(
									"condition_phones_extra",
									condValue[1]);
						if (TextUtils.equals("id", condValue[0]))
							bundle.putString(
									"condition_user_ids_extra",
									condValue[1]);
					}
				}
			}

			// The search activity is started whether or not any condition was given.
			bundle.putInt("search_type",
					-14);
			intent.putExtras(bundle);
			activity.startActivityForResult(intent,
					10013);
		} else if (qivUrl.startsWith("qiv://dynamicImage/")) {
			result.resultState = QIV_SCHEMA_STATE_NORNAL;
			String infos = schemParams[1];
			String[] temp = infos.split("&");

			if (temp.length == 2) {
				String panelDataId = temp[0];
				String workattachId = temp[1];

				if ((!TextUtils.isEmpty(panelDataId))
						&& !TextUtils.isEmpty(workattachId)) {
					RegProvider regProvider = ProviderFactory.getRegProvider();
					// objects is the list created with this call's result, so the attachment id is
					// its first element.
					result.objects.add(workattachId);
					String token = regProvider.getString("token");
					WebAttachmentRequest request = new WebAttachmentRequest();
					request.setToken(token);
					request.setPanelDataId(panelDataId);
					GetWebAttachmentHttpRequest httpRequest = new GetWebAttachmentHttpRequest(
							null, activity);
					httpRequest.startGetWebAttachment(request);
				} else {
					Toast.makeText(activity, "获取数据失败!", Toast.LENGTH_LONG).show();
				}
			} else {
				result.resultState = QivSchemaUtils.QIV_SCHEMA_STATE_OPEN_URL;
			}
		} else if (qivUrl.startsWith("qiv://notsubmitworklog")) {
			result.resultState = QIV_SCHEMA_STATE_NORNAL;
			Intent intent = new Intent(activity, PanelDataListActivity.class);
			Bundle bundle = new Bundle();
			if (params.length == 4) {
				bundle.putString("CURRENT_CORP_ID_EXTRA",
						params[0]);
				bundle.putLong("CURRENT_PANEL_ID_EXTRA",
						Long.parseLong(params[1]));
				bundle.putLong("QUERY_START_TIMESTAMP_EXTRA",
						Long.parseLong(params[2]));
				bundle.putLong("QUERY_END_TIMESTAMPEXTRA",
						Long.parseLong(params[3]));
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
	
			else if (schemParams.length == 5) {
				bundle.putString("CURRENT_CORP_ID_EXTRA",
						schemParams[1]);
				bundle.putLong("CURRENT_PANEL_ID_EXTRA",
						Long.parseLong(schemParams[2]));
				bundle.putLong("QUERY_START_TIMESTAMP_EXTRA",
						Long.parseLong(schemParams[3]));
				bundle.putLong("QUERY_END_TIMESTAMPEXTRA",
						Long.parseLong(schemParams[4]));
				intent.putExtras(bundle);
				activity.startActivity(intent);
			} else {
				result.resultState = QivSchemaUtils.QIV_SCHEMA_STATE_OPEN_URL;
			}
		} else if (qivUrl.startsWith("qiv://staff/")) {
			result.resultState = QIV_SCHEMA_STATE_NORNAL;
			if (schemParams.length == 2) {
				String staffId = schemParams[1];
				Bundle bundle = new Bundle();
				bundle.putString("staffId_extra", staffId);

				Intent intent = new Intent();
				intent.setClass(activity, StaffDetailActivity.class);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			} else {
				result.resultState = QivSchemaUtils.QIV_SCHEMA_STATE_OPEN_URL;
			}
		} else if (qivUrl.startsWith("qiv://timestamp")) {
			// State 2 is returned before any date exists; the chosen range arrives later through
			// dateSetListener as a SchemaResultEvent.
			result.resultState = QivSchemaUtils.QIV_SCHEMA_STATE_FIRST_PAGE;
			showDatePickDialog(activity);
		} else if (qivUrl.startsWith("qiv://welcome")) {
			result.resultState = QIV_SCHEMA_STATE_NORNAL;
			activity.finish();
		} else if (qivUrl.startsWith("qiv://client/login/")) {
			result.resultState = QIV_SCHEMA_STATE_NORNAL;
			Intent intent = new Intent();
			intent.setClass(activity, QrLoginActivity.class);
			
			Bundle bundle = new Bundle();
			bundle.putInt("login_action_type", 1);
			bundle.putInt("qr_code_validate_ok", 1);
			bundle.putString("qr_code_extra", schemParams[2]);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		} else if (qivUrl.startsWith("qiv://client/print/")) {
			result.resultState = QIV_SCHEMA_STATE_NORNAL;
			Intent intent = new Intent();
			intent.setClass(activity, QrLoginActivity.class);

			String workflowId = params[0];
			Bundle bundle = new Bundle();
			bundle.putInt("login_action_type", 2);
			bundle.putInt("qr_code_validate_ok", 1);
			bundle.putString("qr_code_extra", schemParams[2]);
			bundle.putLong("need_print_workflow_id", Long.valueOf(workflowId));
			intent.putExtras(bundle);
			activity.startActivity(intent);
		} else if (qivUrl.startsWith("qiv://wf")) {
            if (schemParams.length > 1) {
                result.resultState = QivSchemaUtils.QIV_SCHEMA_STATE_NORNAL;
                String workFlowId = schemParams[1];
                long[] workFlowIds = new long[]{Long.parseLong(workFlowId)};
                Intent intent = new Intent();
                intent.setClass(activity, WorkFlowDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLongArray("workflowids_extra", workFlowIds);
                bundle.putInt("workflow_index", 0);
                bundle.putBoolean("create_preview", false);
                bundle.putString("comein_activity", "ChatActivityByDiscuss");
                intent.putExtras(bundle);
                activity.startActivity(intent);
            } else {
                result.resultState = QivSchemaUtils.QIV_SCHEMA_STATE_OPEN_URL;
            }
        } else {
            result.resultState = QivSchemaUtils.QIV_SCHEMA_STATE_OPEN_URL;
        }

        // 未处理的 schema: 在网页容器中继续加载, 否则打开默认页面
        if (result.resultState == QivSchemaUtils.QIV_SCHEMA_STATE_OPEN_URL) {
            // http(s) URLs are used as they are; anything else is treated as a path under
            // BaseAppUiUrl.
            schemaUrl = qivUrl;
            if (!qivUrl.startsWith("http") && !qivUrl.startsWith("https")) {
                schemaUrl = QiWei.BaseAppUiUrl + qivUrl;
            }

            DirectLoadAppUiUrls.add(schemaUrl);

            // Activities that host web content load the page themselves: state 3 when no prefix
            // was added, 4 when it was, with the original link in objects. Any other activity gets
            // a new PublishItemDetailActivity.
            if (activity instanceof PublishItemDetailActivity || activity instanceof DynamicPanelActivity) {
                result.resultState = schemaUrl.equals(qivUrl) ? QivSchemaUtils.QIV_SCHEMA_CONTINUE_LOAD_URL : QivSchemaUtils.QIV_SCHEMA_DIRECT_LOAD_URL;
                result.objects = new ArrayList<Object>();
                result.objects.add(qivUrl);
            } else {
                openDefaultUrl(activity, schemaUrl);
            }
        }
		return result;
	}

    /**
     * Records the URL again and opens it in PublishItemDetailActivity, passing it as the object
     * URL extra with the object type extra set to true.
     */
    public void openDefaultUrl(Activity activity, String schemaUrl) {
        DirectLoadAppUiUrls.add(schemaUrl);

        Bundle bundle = new Bundle();
        bundle.putBoolean(PublishItemDetailActivity.ACTION_EXTRA_OBJECT_TYPE, true);
        bundle.putString(PublishItemDetailActivity.ACTION_EXTRA_OBJECT_URL, schemaUrl);
        Intent intent = new Intent();

        intent.setClass(activity, PublishItemDetailActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
	
	/**
	 * Outcome of parse: the link's segments, one of the state codes, and a per-branch payload in
	 * objects (a URL, an attachment id, or the start and end timestamps once a date is picked).
	 */
	public static class QivSchemaResult {
		public String[] qivSchema;
		public int resultState;
		public ArrayList<Object> objects = new ArrayList<Object>();
	}
	
	/**
	 * Turns the chosen date into a whole-day range in GMT+08, appends it to the current result and
	 * posts that result on the default EventBus.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+08"));
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH,monthOfYear);
			c.set(Calendar.DAY_OF_MONTH,dayOfMonth);			
			// Clearing the time fields makes the start midnight of the chosen day; without it the
			// current time of day would carry over from getInstance.
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);

			long startTimestamp = c.getTimeInMillis();
			// The end is the last millisecond of that day: start + 86,400,000 − 1, a product that
			// fits in an int.
			long endTimestamp = startTimestamp + 24 * 60 * 60 * 1000 - 1;
			result.objects.add(startTimestamp);
			result.objects.add(endTimestamp);

			SchemaResultEvent resultEvent = new SchemaResultEvent(result);
			EventBus.getDefault().post(resultEvent);
		}

	};

	private QivSchemaResult result = new QivSchemaResult();
	
	private void showDatePickDialog(Activity activity) {
		// The picker opens on today's date as seen in GMT+08, the same zone the listener uses.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+08"));
		DatePickerDialog dpd = new DatePickerDialog(activity, dateSetListener,
				c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dpd.show();
	}
}
