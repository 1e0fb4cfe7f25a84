package com.minevex.qiwei.service;

import com.minevex.qiwei.ProviderFactory;
import com.minevex.qiwei.database.CompanyAO;
import com.minevex.qiwei.database.company.Company;

import java.util.LinkedList;

/**
 * 同步企业
 */
public class SyncCompany {

    /**
     * 同步企业信息
     * @param companyList
     */
    public void SyncCompany(LinkedList<Company> companyList) {
        CompanyAO aoCompany = new CompanyAO(ProviderFactory.getConn());
        // The whole list is applied in one transaction. Commit runs only after every company is
        // handled, and end and cleanup always run, even if a call throws.
        aoCompany.begin();
        try {
            for(Company company : companyList) {
                dealCompany(company, aoCompany);
            }

            aoCompany.commit();
        } finally {
            aoCompany.end();
            aoCompany.cleanup();
        }
    }

    /**
     * Null entries are skipped. OpCode 1 saves; 2 deletes the company, its report module and its
     * report data; any other code changes nothing.
     */
    public void dealCompany(Company company, CompanyAO aoCompany) {
        if (company != null) {
            if (company.getOpCode() == 1) {
                aoCompany.saveCompany(company);
            } else if (company.getOpCode() == 2) {
                aoCompany.deleteCorpByCompanyId(company.getCorpId(), company.getCompanyId());
                aoCompany.deleteReportModule(company.getCorpId(), company.getCompanyId());
                //删除所有的应用数据
                aoCompany.deleteReportData(company.getCorpId(), company.getCompanyId());
            }
        }
    }
}
