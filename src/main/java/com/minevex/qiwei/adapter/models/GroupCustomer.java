/*
 * Holds a customer group, a customer and an int type in public fields, with no behaviour of its
 * own.
 */
package com.minevex.qiwei.adapter.models;

import com.minevex.qiwei.database.customer.Customer;
import com.minevex.qiwei.database.customer.CustomerGroup;

/**
 * 这个 model 用来区分分组列表和客户列表
 */

public class GroupCustomer {

    public CustomerGroup group;
    public Customer customer;
    public int type;

}
