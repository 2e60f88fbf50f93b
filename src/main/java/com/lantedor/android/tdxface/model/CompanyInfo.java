/*
 * Carries a company's name, introduction, slogan and logo as plain strings. None has a default, so
 * each stays null until its setter runs, and no setter checks its input. The class does not
 * implement Serializable.
 */
package com.lantedor.android.tdxface.model;

/**
 * 公司信息
 */
public class CompanyInfo {

    private String companyName;
    private String companyIntro;
    private String companySlogan;
    private String companyLogo;

    public String getCompanyIntro() {
        return companyIntro;
    }

    public String getCompanyLogo() {
        return companyLogo;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanySlogan() {
        return companySlogan;
    }

    public void setCompanyIntro(String companyIntro) {
        this.companyIntro = companyIntro;
    }

    public void setCompanyLogo(String companyLogo) {
        this.companyLogo = companyLogo;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setCompanySlogan(String companySlogan) {
        this.companySlogan = companySlogan;
    }

    @Override
    public String toString() {
        // Each value is printed inside single quotes, and a missing one prints as null; for
        // example, a name of X alone gives companyName='X' and null for the other three.
        return "CompanyInfo{" +
                "companyName='" + companyName + '\'' +
                ", companyIntro='" + companyIntro + '\'' +
                ", companySlogan='" + companySlogan + '\'' +
                ", companyLogo='" + companyLogo + '\'' +
                '}';
    }
}
