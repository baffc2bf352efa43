package com.vivo.easytransfer.b;

import android.content.Context;

/**
 * Stand-in for the phone-to-phone transfer SDK's data handler (com.vivo.easytransfer.b.a), which
 * can't be had. The transfer app drives it: a(context, mode) opens a session (4 back up, 5 receive,
 * 3 restore, 2 info), a(buffer) reads the data out, a(buffer, off, len) writes received data in,
 * b/c report the end of reading and writing, a(callback)/b(callback) run the backup and restore
 * with progress, a() closes. Here a test or a run calls them in that order.
 */
public abstract class a {

    public abstract boolean a(Context context, int mode);

    public String a(int type) {
        return "";
    }

    public boolean a(int type, String select) {
        return true;
    }

    /** Reads up to buffer.length bytes of the data; -1 at the end. */
    public abstract int a(byte[] buffer);

    public abstract void a(byte[] buffer, int off, int len);

    /** Reading ended. */
    public void b(int code) {
    }

    /** Writing ended. */
    public void c(int code) {
    }

    public abstract boolean a(b progressCallBack);

    public abstract boolean b(b progressCallBack);

    /** The session is over. */
    public void a() {
    }
}
