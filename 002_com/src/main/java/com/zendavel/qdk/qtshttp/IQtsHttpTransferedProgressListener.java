package com.zendavel.qdk.qtshttp;

/** Told how many bytes of a download or upload have gone through so far. */
public interface IQtsHttpTransferedProgressListener {
    void onProgress(long transferred);
}
