/*
 * A Runnable whose run method does nothing when called.
 */
package com.selvatia.changeapk.test;

public class CommandRunnable implements Runnable{
    @Override
    public void run() {
    }
}
