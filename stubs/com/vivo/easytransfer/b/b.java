package com.vivo.easytransfer.b;

/**
 * Stand-in for the transfer SDK's progress callback (com.vivo.easytransfer.b.b): start, bytes done
 * of all, end.
 */
public interface b {
    void a(int code);

    void a(long done, long total);

    void b(int code);
}
