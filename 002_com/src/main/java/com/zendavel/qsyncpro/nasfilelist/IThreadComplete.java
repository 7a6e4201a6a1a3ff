/*
 * One callback that delivers a finished task's result as an untyped Object.
 */
package com.zendavel.qsyncpro.nasfilelist;

public interface IThreadComplete {
    void onCompleted(Object result);
}
