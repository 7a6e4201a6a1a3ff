/*
 * Holds a used and a limit quota as ints, with no unit stated and nothing checking used against
 * limit.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

public class VSUserQuota {
    private int quotaUsed = 0;
    /**
     * The limit defaults to 0, so quotaUsed / quotaLimit throws ArithmeticException until
     * setQuotaLimit stores a nonzero value.
     */
    private int quotaLimit = 0;

    public int getQuotaUsed() {
        return quotaUsed;
    }

    public void setQuotaUsed(int quotaUsed) {
        this.quotaUsed = quotaUsed;
    }

    public int getQuotaLimit() {
        return quotaLimit;
    }

    public void setQuotaLimit(int quotaLimit) {
        this.quotaLimit = quotaLimit;
    }
}
