package com.zendavel.qsyncpro.Interface;

/**
 * This interface helps for fragment call activity's method.
 */
public interface ISetCallback {
    /**
     * The argument is untyped, so the receiver must know and cast the concrete type.
     */
    public void onInsert(Object object);
}
