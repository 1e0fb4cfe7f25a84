/*
 * Single-method callback that hands the implementer a staff name string.
 */
package com.minevex.qiwei.adapter;

public interface StaffLogoClickedListener {
    void onStaffLogoClicked(String staffName);
}
