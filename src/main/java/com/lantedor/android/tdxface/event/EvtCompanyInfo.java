package com.lantedor.android.tdxface.event;

import com.lantedor.android.tdxface.model.CompanyInfo;

/**
 * Wraps one CompanyInfo reference that is fixed at construction; toString embeds that object's own
 * toString.
 */
public class EvtCompanyInfo {

    private CompanyInfo companyInfo;

    public EvtCompanyInfo(CompanyInfo companyInfo) {
        this.companyInfo = companyInfo;
    }

    public CompanyInfo getCompanyInfo() {
        return companyInfo;
    }

    @Override
    public String toString() {
		return "EvtComanyInfo{" +
                "companyInfo=" + companyInfo +
                '}';
    }
}
