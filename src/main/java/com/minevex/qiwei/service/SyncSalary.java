/*
 * Saves received salary entries and refreshes the salary session with sid "-10000000003" and
 * session type 5. An empty list does nothing. Entries with a blank title or an empty corp id are
 * skipped. The newest saved entry supplies the session's last content and timestamp.
 */
package com.minevex.qiwei.service;

import android.util.Log;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.MessageAO;
import com.minevex.qiwei.database.SalaryAO;
import com.minevex.qiwei.database.message.Session;
import com.minevex.qiwei.database.salary.Salary;

import java.util.List;

public class SyncSalary {
    public void saveSalary(List<Salary> dataSalary, long lastReqTimestamp) {
        SalaryAO salaryAO = new SalaryAO(ProviderFactory.getConn());
        if (dataSalary.size() > 0) {
            long laterTimestamp = 0;
            String latestContent = "";
            int addNewMsgCount = 0;
            for (Salary entity : dataSalary) {
                if (entity.getTitle().trim().length() == 0 || entity.getCorpId().length() == 0) {
                    continue;
                }
                long saryId = salaryAO.saveSalary(entity);
                Log.d("saray", "saryId " + saryId);
                // 如果列表时间戳大于临时标志值，则更新
                if (entity.getCreatetime() > laterTimestamp) {
                    laterTimestamp = entity.getCreatetime();
                    latestContent = entity.getTitle();
                }
                // For example, with lastReqTimestamp 100 and createtimes 50, 150 and 200,
                // addNewMsgCount ends at 2.
                if (entity.getCreatetime() > lastReqTimestamp) {
                    addNewMsgCount++;
                }
            }
            // set session
            MessageAO messageAO = new MessageAO(ProviderFactory.getConn());
            Session oldSesssion = messageAO.getSessionBySidAndSessionType("-10000000003", 5);
            // If every entry was skipped, the new session still gets timestamp 0 and empty
            // content.
            if (oldSesssion == null) {
                Session newSession = new Session();
                newSession.setSid("-10000000003");
                newSession.setLastContent(latestContent);
                newSession.setLastMsgType(1);
                newSession.setLastTimestamp(laterTimestamp);
                newSession.setNewMsgCount(addNewMsgCount);
                newSession.setSessionType(5);
                newSession.setTitle("工资条");
                newSession.setUsers("");
                messageAO.saveSession(newSession);
            } else {
                int oldNewmessage = oldSesssion.getNewMsgCount();
                long oldTimestamp = oldSesssion.getLastTimestamp();
                if (laterTimestamp >= oldTimestamp) {

                    // Passes the old count here; the call below then stores old plus new as the
                    // count, whatever the timestamp check decided.
                    messageAO.updateSession("-10000000003", oldSesssion.getNewMsgCount(),
                            1, latestContent, "",
                            laterTimestamp, 0, -1, "");
                }
                // 更新new count
                messageAO.updateSessionNewMessageCountBySidAndSessionType("-10000000003", oldNewmessage + addNewMsgCount, 5);
                messageAO.updateSessionStatus(0, "-10000000003");

            }
        }
    }
}
