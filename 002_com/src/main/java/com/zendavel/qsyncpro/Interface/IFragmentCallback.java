package com.zendavel.qsyncpro.Interface;

/**
 * This interface helps for fragment call activity's method.
 */
public interface IFragmentCallback {
    /**
     * Asks the host activity to show or hide its floating action button.
     */
    public void onShowFab(boolean isShow);
}
