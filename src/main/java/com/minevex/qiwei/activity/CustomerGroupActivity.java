/*
 * Shows one corp's customers as a two-level list. The root level lists customer groups, plus
 * synthetic groups "-1" (unaudited customers) and "-2" (customers without a category) when those
 * are non-empty, and tapping a group lists its customers. Click and back handlers set the
 * navigation fields (currentGroupId, currentGroup, goSubGroups, positions, positionTop) and then
 * call loadGroupContacts. That runs a GroupContactLoader which queries CustomerAO off the main
 * thread, and its onPostExecute feeds the adapter, updates the breadcrumb and restores the root
 * scroll position. Audit buttons send a CustomerAuditHttpRequest; a successful type-37 reply or a
 * received-message event reloads the current level.
 */
package com.minevex.qiwei.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.R;
import com.minevex.qiwei.adapter.GroupCustomerAdapter;
import com.minevex.qiwei.adapter.models.GroupCustomer;
import com.minevex.qiwei.database.CustomerAO;
import com.minevex.qiwei.database.contact.Corp;
import com.minevex.qiwei.database.customer.Customer;
import com.minevex.qiwei.database.customer.CustomerGroup;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.http.models.CustomerAuditRequest;
import com.minevex.qiwei.http.models.HttpResponse;
import com.minevex.qiwei.http.requests.CustomerAuditHttpRequest;
import com.minevex.qiwei.notification.HttpEvent;
import com.minevex.qiwei.notification.ReceiveMessageEvent;
import com.minevex.qiwei.service.SyncService;
import com.minevex.qiwei.utils.Dialogs;
import com.minevex.qiwei.widget.CustomerOperationLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CustomerGroupActivity extends BaseActivity implements GroupCustomerAdapter.CustomerButtonClickListener, GroupCustomerAdapter.CustomerAuditClickListener, CustomerOperationLayout.CustomerTelListener {

	/**
	 * Checked in onActivityResult, where a RESULT_OK result with this code reloads the current
	 * level.
	 */
	public static final int RC_MODIFY_CUSTOMER = 10007;

	private GroupCustomerAdapter groupCustomersAdapter;

    private TextView currentTextView;

    /**
     * "0" means the root level, "-1" and "-2" select the synthetic groups built by the loader, and
     * any other value is a real group id passed to getAllCustomerByGroupId.
     */
    private String currentGroupId;

    /**
     * True after entering a group and false after returning to the root; onPostExecute restores
     * the saved scroll only when it is false.
     */
    private boolean goSubGroups;
    private CustomerGroup currentGroup;

    private ListView listView;
    
    private Corp currentCorp;
    
    private ImageView parentImageView;
    
    private GroupContactLoader groupContactLoader;
    
    /**
     * First visible positions pushed when a group is entered and popped when the root is reloaded;
     * positionTop holds the matching pixel offset of the first visible row.
     */
    private Stack<Integer> positions;
    
    private int positionTop = 0;

	private Dialog dialog;

	/**
	 * Set by every audit click and consumed by reGetCustomer, so leaving a group after auditing
	 * triggers one sync.
	 */
	private boolean hasAuditCustomer = false;
	private TextView titleTextView;
	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    keepEventBusType = KEEP_EVENT_BUS_TYPE_ALWAYS;
		setContentView(R.layout.group_customer);

		// Must run before the title is set below, because it assigns titleTextView.
		initToolbar();

		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		positions = new Stack<Integer>();

		// The launching intent must carry a Corp under this key; if the intent has no extras, data
		// is null and this line throws.
		currentCorp = data.getParcelable("current_corp_extra");
		titleTextView.setText(currentCorp.getShortName());
		parentImageView = (ImageView)findViewById(R.id.groupFirstLevelBtn);
		currentTextView = (TextView) findViewById(R.id.currentGroupTextView);
		currentGroupId = "0";
		listView = (ListView) findViewById(R.id.groupContactListview);
		View emptyView = findViewById(android.R.id.empty);
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// View type 0 is a group row and any other type a customer row, matching the
				// GroupCustomer.type values the loader assigns.
				int type = groupCustomersAdapter.getItemViewType(position);
				if (type == 0) {

					// Saves the root scroll state before it is replaced, so onPostExecute can
					// restore it on return.
					positions.push(listView.getFirstVisiblePosition());

					// The tapped row is itself visible, so the list has at least one child here.
					positionTop = listView.getChildAt(0).getTop();
					GroupCustomerAdapter.CustomerGroupViewHolder viewHolder =
							(GroupCustomerAdapter.CustomerGroupViewHolder) view.getTag();
					currentGroupId = viewHolder.group.getCustomerGroupId();
					currentGroup = viewHolder.group;
					goSubGroups = true;
					// goSubGroups is true, so the group's list is not scrolled to the saved root
					// position.
					loadGroupContacts();
				} else {
					GroupCustomerAdapter.GroupCustomerViewHolder viewHolder =
							(GroupCustomerAdapter.GroupCustomerViewHolder) view.getTag();
					showCustomerInfo(viewHolder.customer);
				}
			}
		});
		loadGroupContacts();
	}

	private void initToolbar() {
		toolbar = (Toolbar)findViewById(R.id.toolbar);
		titleTextView = (TextView)toolbar.findViewById(R.id.chatTitleTextView);
		View latestUseTimeTextView =
				toolbar.findViewById(R.id.chatLatestUseTime);
		latestUseTimeTextView.setVisibility(View.GONE);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}

	private void showCustomerInfo(Customer customer) {
		if (customer != null) {
				// state bit 1: certified, bit 2: VIP
				if ((customer.getState() & 1) == 1 ||
						(customer.getState() & 2) == 2) {
					// A customer with either state bit set opens a chat session keyed by the
					// customer id and the current corp, titled with the customer's name.
					Bundle data = new Bundle();
					Session session = new Session();
					session.setSid(customer.getCustomerId());
					session.setSessionType(7);
					session.setCorpId(currentCorp.getCorpId());
					session.setTitle(customer.getCustomerName());
					data.putParcelable("session_extra", session);
					Intent intent = new Intent();
					intent.setClass(CustomerGroupActivity.this, ChatActivity.class);
					intent.putExtras(data);
					startActivity(intent);
				}  else {
					// Without either bit, a missing, blank or "0" phone shows the invalid-phone
					// warning, and any other phone shows the not-activated message.
					if (customer.getPhone() == null || customer.getPhone().trim().length() == 0 || customer.getPhone().equals("0")) {
						Dialogs.textAlert(CustomerGroupActivity.this, getResources().getString(R.string.customer_phone_invalid_warn), null).show();
					} else {
						Dialogs.textAlert(CustomerGroupActivity.this, getResources().getString(R.string.msg_chat_with_nonactivated_customer), null).show();
					}
				}
		}
	}

    private void loadGroupContacts() {
       // Cancelling the older task means its onPostExecute is not called, so a slower earlier
       // query cannot overwrite the list for the new level.
       if (groupContactLoader != null) {
           groupContactLoader.cancel(true);
           groupContactLoader = null;
       }
       groupContactLoader = new GroupContactLoader();
       // doInBackground reads only params[0], the group id captured at this moment.
       groupContactLoader.execute(currentGroupId, this);
    }

	public void onShowSearchViewClicked() {
		Intent intent = new Intent();
		intent.setClass(this, StaffSearchActivity.class);
		Bundle data = new Bundle();
		Corp modified = new Corp();
		// The search gets a Corp copy whose id ends in "_customer"; onAuditButtonClicked strips
		// the same suffix before sending.
		modified.setCorpId(currentCorp.getCorpId() + "_customer");
		modified.setCorpName(currentCorp.getCorpName());
		data.putParcelable("corp_extra", modified);
		data.putInt("search_type", -2);
		intent.putExtras(data);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem searchItem = menu.add("search");
		searchItem.setIcon(R.drawable.ic_search);
		searchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				onShowSearchViewClicked();
				// Returning false leaves the item to normal menu handling after the search screen
				// is started.
				return false;
			}
		});
		MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}


    public void updateNavTextView() {
        // At the root, the parent icon and group name are hidden. Inside a group they show
        // currentGroup's name, which the item click handler always sets together with a non-root
        // id.
        if (currentGroupId.equals("0")) {
            parentImageView.setVisibility(View.GONE);
            currentTextView.setVisibility(View.GONE);
        } else {
            parentImageView.setVisibility(View.VISIBLE);
           currentTextView.setVisibility(View.VISIBLE);
           currentTextView.setText(currentGroup.getCustomerGroupName());
        }
    }

	@Override
	public void onButtonClicked(int buttonType, Customer customer) {
		// Both buttons need a non-empty phone; with an empty phone a click does nothing.
		if (!TextUtils.isEmpty(customer.getPhone())) {
			// 1: chat
			if (buttonType == 1){

				if ((customer.getState() & 1) == 1 ||
						(customer.getState() & 2) == 2) {
					Bundle data = new Bundle();
					Session session = new Session();
					session.setSid(customer.getCustomerId());
					session.setSessionType(7);
					session.setCorpId(currentCorp.getCorpId());
					session.setTitle(customer.getCustomerName());
					data.putParcelable("session_extra", session);
					Intent intent = new Intent();
					intent.setClass(this, ChatActivity.class);
					intent.putExtras(data);
					startActivity(intent);
				} else {
					if (customer.getPhone() == null || customer.getPhone().trim().length() == 0 || customer.getPhone().equals("0")) {
						Dialogs.textAlert(CustomerGroupActivity.this, getResources().getString(R.string.customer_phone_invalid_warn), null).show();
					} else {
						Dialogs.textAlert(CustomerGroupActivity.this, getResources().getString(R.string.msg_chat_with_nonactivated_customer), null).show();
					}
				}
			}
			// 2: call
			if (buttonType == 2) {
				// ACTION_CALL places the call at once and needs the CALL_PHONE permission, unlike
				// the ACTION_DIAL used in onTelCustomer, which only opens the dialer.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+customer.getPhone()));
				startActivity(intent);
			}
		}
	}

	public void onCustomerClicked(View view) {
		// Returns to the root level exactly as onBackPressed does from inside a group.
		currentGroup = null;
		currentGroupId = "0";
		goSubGroups = false;
        loadGroupContacts();
        reGetCustomer();
	}

	@Override
	public void onBackPressed() {
		// At the root, back closes the screen; inside a group it goes up to the root instead of
		// closing.
		if (currentGroupId.equals("0")) {
			finish();
		} else {
			currentGroup = null;
			currentGroupId = "0";
			goSubGroups = false;
			loadGroupContacts();
            reGetCustomer();
		}
	}

    /**
     * 审核后重新获取客户
     */
    private void reGetCustomer(){
        // The flag is cleared before the service starts, so repeated returns do not start repeated
        // syncs.
        if(hasAuditCustomer) {
            hasAuditCustomer = false;
            Intent intent = new Intent();
            intent.setAction(SyncService.SYNC_MESSAGE_NOW);
            intent.setClass(this, SyncService.class);
            startService(intent);
        }
    }

	@Override
	public void onAuditButtonClicked(int opType, final Customer customer) {
		// The flag is set before the request is sent, whatever its outcome.
		hasAuditCustomer = true;
		CustomerAuditRequest request = new CustomerAuditRequest();
		String token = ProviderFactory.getRegProvider().getString("token");
		request.setToken(token);
		LinkedList<String> subsIds = new LinkedList<String>();
		subsIds.add(customer.getCustomerId());
		request.setSubsIds(subsIds);
		request.setAudit(opType);
		request.setNames(customer.getCustomerName());
		// Removes the "_customer" suffix, so the plain corp id is sent whether or not the current
		// corp carries it.
		request.setCorpId(currentCorp.getCorpId().replace("_customer", ""));
		// The reply comes back as an HttpEvent of type 37, which processHttpSuccess handles.
		CustomerAuditHttpRequest httpRequest = new CustomerAuditHttpRequest(null, this, request);
		httpRequest.startCustomerAudit(request);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onTelCustomer(String tel) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+tel));
		startActivity(intent);
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RC_MODIFY_CUSTOMER && resultCode == RESULT_OK) {
			loadGroupContacts();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ReceiveMessageEvent event) {
		// Only the "received_message" action reloads; other actions and empty actions are ignored.
		if (!TextUtils.isEmpty(event.action) && event.action.equals("received_message")) {
			loadGroupContacts();
		}
	}

	@Override
	public void initNeedProcessedHttpTypes() {
		super.initNeedProcessedHttpTypes();
		// 37: customer audit request
		needProcessedHttpTypes.add(Integer.valueOf(37));
	}

	@Override
	public void processHttpSuccess(HttpEvent event) {
		HttpResponse httpResponse = (HttpResponse) event.object;
		// Only audit replies are acted on, and a code of 0 reloads the current level so the list
		// reflects the audit.
		if (event.httpEventType == 37){
			if (httpResponse.getCode() == 0L) {
					loadGroupContacts();
			}
		}
	}

	/**
	 * Builds the row list for one level off the main thread and applies it on the main thread; it
	 * reads currentCorp but takes the group id as a parameter.
	 */
	private class GroupContactLoader extends AsyncTask<Object, Object, List<GroupCustomer>> {

	    @Override
	    protected List<GroupCustomer> doInBackground(Object... params) {
		    List<GroupCustomer> groupCustomers = new ArrayList<GroupCustomer>();
		    // This local shadows the field, so later navigation does not change which level a
		    // running query loads.
		    String currentGroupId = (String)params[0];
	        CustomerAO customerAO = new CustomerAO(ProviderFactory.getConn());
	        List<CustomerGroup> groups = null;
	        List<Customer> customers = null;
	        // Each synthetic group is inserted at index 0, so "-2" lands before "-1". For example,
	        // real groups [A, B] become [-1, A, B] and then [-2, -1, A, B].
	        if (currentGroupId.equals("0")) {
	            groups = customerAO.getAllCustomerGroupByCorpId(currentCorp.getCorpId());
	            List<Customer> unAuditedCustomers = customerAO.getUnAuditedCustomers(currentCorp.getCorpId());
	            if (unAuditedCustomers != null && unAuditedCustomers.size() > 0) {
	                CustomerGroup group = new CustomerGroup();
	                group.setCorpId(currentCorp.getCorpId());

	                group.setCustomerGroupId("-1");
	                group.setCustomerGroupName("需审核");
	                groups.add(0, group);
	            }
				List<Customer> unCategoryCustomers = customerAO.getUnCategoryCustomers(currentCorp.getCorpId());
				if (unCategoryCustomers != null && unCategoryCustomers.size() > 0) {
					CustomerGroup group = new CustomerGroup();
					group.setCorpId(currentCorp.getCorpId());

					group.setCustomerGroupId("-2");
					group.setCustomerGroupName("未分类");
					groups.add(0, group);
				}
	        } else if (currentGroupId.equals("-1")) {
	           // The synthetic ids reuse the same queries that decided whether those groups were
	           // shown at the root.
	           customers = customerAO.getUnAuditedCustomers(currentCorp.getCorpId());
	        } else if (currentGroupId.equals("-2")) {
				customers = customerAO.getUnCategoryCustomers(currentCorp.getCorpId());
			} else {
	           customers = customerAO.getAllCustomerByGroupId(""+currentGroupId);
	        }

	        // Group rows (type 0) come first, then customer rows (type 1). At the root customers
	        // stays null and inside a group groups stays null, so each level holds one kind of
	        // row.
	        if (groups != null && groups.size() > 0) {
	            for (CustomerGroup group : groups) {
	                GroupCustomer groupCustomer = new GroupCustomer();
	                groupCustomer.group = group;
	                groupCustomer.type = 0;
	                groupCustomers.add(groupCustomer);
	            }

	        }
	        if (customers != null && customers.size() > 0) {
	            for (Customer customer : customers) {
	                GroupCustomer groupCustomer = new GroupCustomer();
	                groupCustomer.customer = customer;
	                groupCustomer.type = 1;
	                groupCustomers.add(groupCustomer);
	            }
	        }
		    return groupCustomers;
	    }

	    @Override
	    protected void onPostExecute(List<GroupCustomer> result) {
	    	// The first result creates the adapter with this activity as both the button and the
	    	// audit listener; later results only replace its data.
	    	if (groupCustomersAdapter == null) {
				groupCustomersAdapter = new GroupCustomerAdapter(CustomerGroupActivity.this, R.layout.customer_item, result, CustomerGroupActivity.this, CustomerGroupActivity.this, currentCorp);
                listView.setAdapter(groupCustomersAdapter);
			} else {
				groupCustomersAdapter.updateGroupContacts(result);
			}
            updateNavTextView();
            // Saved scroll is restored only when a reload returns to the root, and each saved
            // entry is used once. For example, position 12 with offset -30 saved on entering a
            // group gives setSelectionFromTop(12, -30) after going back.
            if (!goSubGroups) {
                if (!positions.isEmpty()) {
                    int position = positions.pop();
                    listView.setSelectionFromTop(position, positionTop);
                }
            }
	    	super.onPostExecute(result);
	    }

	}

}
