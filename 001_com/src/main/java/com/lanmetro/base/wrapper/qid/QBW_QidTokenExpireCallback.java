package com.lanmetro.base.wrapper.qid;

/**
 * Told by QBW_QidHelper.refreshCloudDevice when a signed-in cloud account needs the user: its
 * sign-in expired (sign in again), or it was removed.
 */
public interface QBW_QidTokenExpireCallback {
    void onQidSignIn(String qid);

    void onRemoveQid();
}
