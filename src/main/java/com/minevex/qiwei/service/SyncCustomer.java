/*
 * Applies a batch of customer sync records to the local database, then adjusts chat sessions for
 * the customers touched. Groups, memberships and customers are written in one CustomerAO
 * transaction. saveCorpCustomerData also fills the two id lists. Only after that commit does a
 * MessageAO transaction retitle sessions for saved customers and change the status of sessions for
 * deleted unapproved customers who are neither staff nor customers.
 */
package com.minevex.qiwei.service;

import android.text.TextUtils;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.ContactAO;
import com.minevex.qiwei.database.CustomerAO;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.customer.Customer;
import com.minevex.qiwei.database.customer.CustomerGroup;
import com.minevex.qiwei.database.customer.CustomerGroupRelation;
import com.minevex.qiwei.database.customer.ReceivedSubscriber;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 同步客户信息
 */
public class SyncCustomer {
    /**
     * 需要更新SessionTitle的员工Id
     */
    private List<String> needUpdateSessionTitleStaffs;
    /**
     * 需要设置禁止聊天的用户
     */
    private List<String> needSetForbidChatCustomers;

    public void syncCustomer(LinkedList<ReceivedSubscriber.CorpCustomerData> customerList) {
        // The lists are reset on each call so that ids from an earlier sync are not applied again.
        needUpdateSessionTitleStaffs = new ArrayList<String>();
        needSetForbidChatCustomers = new ArrayList<String>();
        CustomerAO aoCustomer = new CustomerAO(ProviderFactory.getConn());
        aoCustomer.begin();
        for (ReceivedSubscriber.CorpCustomerData customer : customerList) {
            saveCorpCustomerData(customer, aoCustomer);
        }
        aoCustomer.commit();
        aoCustomer.end();
        aoCustomer.cleanup();

        ContactAO aoContact=new ContactAO(ProviderFactory.getConn());
        // Staff names are read after the customer commit. They supply session titles and decide
        // which removed customers still have a staff identity.
        Map<String,String> mapStaffName=aoContact.getStaffNameMap();
        Map<String,Customer> customerMap=aoCustomer.getCustomerMap();
        //更新session
        MessageAO aoMessage=new MessageAO(ProviderFactory.getConn());
        aoMessage.begin();
        try {
            for(String sTemp:needUpdateSessionTitleStaffs){
                // The title is null when the id has no staff entry, and it is passed on as is.
                String title=mapStaffName.get(sTemp);
                aoMessage.updateSessionTitle(title, sTemp);
            }

            for(String sTemp:needSetForbidChatCustomers){
                //查找同事中没有
                if(TextUtils.isEmpty(mapStaffName.get(sTemp))){
                    //查找客户中没有
                    if(customerMap.get(sTemp)==null){
                        // Reached only for ids with neither a staff name nor a customer entry,
                        // such as an unapproved customer deleted in this batch who is not also a
                        // colleague.
                        aoMessage.updateSessionStatus(3, sTemp);
                    }
                }
            }
            aoMessage.commit();
        }catch (Exception e){
            // Any failure skips the commit, and finally still ends and cleans up the message
            // transaction.
            return;
        } finally {
            aoMessage.end();
            aoMessage.cleanup();
        }
    }

    /**
     * 保存员工的客户信息
     * @param customer
     * @param aoCustomer
     */
    private void saveCorpCustomerData(ReceivedSubscriber.CorpCustomerData customer, CustomerAO aoCustomer) {
        //同步客户分组
        LinkedList<CustomerGroup> groups = customer.getCategorys();
        if (groups != null) {
            for (CustomerGroup group : groups) {
                // Each group inherits the record's corp id before it is saved or deleted.
                group.setCorpId(customer.getCorpId());
                // Op code 1 saves and op code 2 deletes. Other codes change nothing, but the
                // group's members below are still processed.
                if (group.getOpCode() == 1) {
                    aoCustomer.saveCustomerGroup(group);
                }
                if (group.getOpCode() == 2) {
                    aoCustomer.deleteCustomerGroupByCustomerGroupId(group.getCustomerGroupId());
                }
                if (group.getSubscribers() != null) {
                    for (CustomerGroupRelation relation : group.getSubscribers()) {
                        // Each membership takes its enclosing group's id before it is saved or
                        // deleted.
                        relation.setCustomerGroupId(group.getCustomerGroupId());
                        if (relation.getOpCode() == 1) {
                            aoCustomer.saveCustomerGroupRelation(relation);
                        }
                        if (relation.getOpCode() == 2) {
                            aoCustomer.deleteCustomerGroupRelation(relation);
                        }
                    }
                }
            }
        }
        LinkedList<Customer> subscribers = customer.getSubscribers();
        if (subscribers != null) {
            for (Customer temp : subscribers) {
                temp.setCorpId(customer.getCorpId());
                if (temp.getOpCode() == 1) {
                    // Approved customers are saved with status 0, and their ids are queued for a
                    // session title update.
                    temp.setStatus(0);
                    aoCustomer.saveCustomer(temp);
                    needUpdateSessionTitleStaffs.add(temp.getCustomerId());
                }
                if (temp.getOpCode() == 2) {
                    aoCustomer.deleteCustomer(temp);
                }
            }
        }
        LinkedList<Customer> auditSubscribers = customer.getUnAuditSubscribers();
        if (auditSubscribers != null) {
            for (Customer temp : auditSubscribers) {
                temp.setCorpId(customer.getCorpId());
                if (temp.getOpCode() == 1) {
                    // Unapproved customers are saved with status -1 and are also queued for a
                    // title update.
                    temp.setStatus(-1);
                    aoCustomer.saveCustomer(temp);
                    needUpdateSessionTitleStaffs.add(temp.getCustomerId());
                }
                if (temp.getOpCode() == 2) {
                    aoCustomer.deleteCustomer(temp);
                    // Only deleted unapproved customers are queued for the session status check.
                    // Deletions from the approved list are not.
                    needSetForbidChatCustomers.add(temp.getCustomerId());
                }
            }
        }
    }
}
