package com.minevex.qiwei.http.models;

import com.minevex.qiwei.http.requests.StaffOldMessageRequest;

/**
 * Asks for the older messages of a customer chat; the history handler saves them as it does a staff
 * chat's.
 */
public class CustomerMessageRequest extends StaffOldMessageRequest {
}
