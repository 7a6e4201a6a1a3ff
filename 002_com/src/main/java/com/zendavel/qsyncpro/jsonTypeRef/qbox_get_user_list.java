package com.zendavel.qsyncpro.jsonTypeRef;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of NAS users that a folder can be shared with. total counts every user that matches,
 * not only this page.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public final class qbox_get_user_list
{
    private List<ShareUserInfo> user = new ArrayList<>();
    private int total;

    public List<ShareUserInfo> getUser() {
        return user;
    }

    public int getTotal() {
        return total;
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public final static class ShareUserInfo
    {
        private String name;
        private String description;

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }
    }
}
