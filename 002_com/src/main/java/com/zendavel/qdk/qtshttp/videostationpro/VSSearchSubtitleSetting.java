package com.zendavel.qdk.qtshttp.videostationpro;

public class VSSearchSubtitleSetting {
    private boolean searchEnable = false;
    private boolean loginAccount = false;

    public boolean getSearchEnable() {
        return searchEnable;
    }

    public void setSearchEnable(boolean searchEnable) {
        this.searchEnable = searchEnable;
    }

    public boolean getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(boolean loginAccount) {
        this.loginAccount = loginAccount;
    }
}
