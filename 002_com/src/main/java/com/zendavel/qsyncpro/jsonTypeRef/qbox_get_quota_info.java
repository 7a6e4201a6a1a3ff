/*
 * Binds a quota response to a list of QuotaItem entries, one per volume id, with used and
 * available sizes kept as the strings received. Jackson fills the private fields directly.
 */
package com.zendavel.qsyncpro.jsonTypeRef;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.List;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
final public class qbox_get_quota_info {
    private List<QuotaItem> quota;

    public List<QuotaItem> getQuota() {
        return quota;
    }

    public void setQuota(List<QuotaItem> quota) {
        this.quota = quota;
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    final public static class QuotaItem {
        private int vol_id;
        private String used_quota_size;
        /**
         * The field name, spelled as it is here, is the JSON key it binds to, and its getter and
         * setter use the same spelling.
         */
        private String avaiable_quota_size;

        public int getVol_id() {
            return vol_id;
        }

        public void setVol_id(int vol_id_) {
            vol_id = vol_id_;
        }

        public String getUsed_quota_size() {
            return used_quota_size;
        }

        public void setUsed_quota_size(String used_quota_size_) {
            used_quota_size = used_quota_size_;
        }

        public String getAvaiable_quota_size() {
            return avaiable_quota_size;
        }

        public void setAvaiable_quota_size(String avaiable_quota_size_) {
            avaiable_quota_size = avaiable_quota_size_;
        }
    }
}
