/*
 * Singleton that reads device identifiers (OAID, VAID, AAID and others). It uses the MdidSdkHelper
 * library when its JLibrary class is on the classpath, and IdentifierManager otherwise. init must
 * run first: it stores the context, picks the path and starts a thread. That thread runs the SDK
 * setup on a second thread and waits up to five seconds for it. In the library path, the getters
 * read the IdSupplier delivered by the OnSupport callback and return null or false until it
 * arrives. In the other path, they query IdentifierManager with the stored context.
 */
package com.vivo.identifier;

import android.content.Context;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import com.vivo.childrenmode.util.LogUtil2;

/**
 * @description IdentifierUtil
 */
public class IdentifierUtils {

    private static final String TAG = "IdentifierUtils";

    private Context mContext;
    private boolean mIsInitialized = false;
    /**
     * Defaults to true, so getters called before init take the library path and see a null
     * supplier.
     */
    private boolean mIsExternal = true;

    /**
     * Static with a count of one; it is released only by the first wait that returns in time, and
     * later countDown calls have no effect.
     */
    private static CountDownLatch countDownLatch = new CountDownLatch(1);
    private IdSupplier idSupplier = null;
    /**
     * Class initialisation creates INSTANCE once, on the first call to getInstance.
     */
    private static class Holder {
        private static final IdentifierUtils INSTANCE = new IdentifierUtils();
    }

    public static IdentifierUtils getInstance() {
        return Holder.INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        mIsExternal = isExternal();
        if (mIsExternal) {
            try {
                LogUtil2.d(TAG, "init mas sdk");
                // A failure here is only logged; init still starts the identifier thread.
                JLibrary.InitEntry(mContext);
            } catch (Exception e) {
                LogUtil2.d(TAG, e.toString());
            }
        }
        new IdentifierThread().start();
    }

    private boolean initNewThread(){
        if (mIsExternal) {
            try {
                LogUtil2.d(TAG, "initNewThread mas sdk");
                // The listener may run on the SDK's own thread. It stores the supplier only when
                // the device is supported and the supplier is non-null.
                int ret = MdidSdkHelper.InitSdk(mContext, true, new IIdentifierListener() {
                    public void OnSupport(boolean isSupport, IdSupplier supplier) {
                        LogUtil2.d("IdentifierCallbackImpl", "OnSupport");
                        if (isSupport && supplier != null) {
                            idSupplier = supplier;
                            mIsInitialized = true;
                        }
                    }
                });
                LogUtil2.d(TAG, "initNewThread mas sdk code: " + ret);
                // This return code alone also marks initialisation as done, so the method can
                // return true before OnSupport has delivered a supplier.
                if (ret == 1008615) {
                    mIsInitialized = true;
                }
            } catch (Exception e) {
                LogUtil2.d(TAG, e.toString());
                // An SDK exception still counts as initialised; idSupplier stays null, so the
                // getters return null or false.
                mIsInitialized = true;
            }
        } else {
            LogUtil2.d(TAG, "initNewThread inner sdk");
            mIsInitialized = true;
        }
        return mIsInitialized;
    }

    private class IdentifierThread extends Thread {

        @Override
        public void run() {
            super.run();
            Callable<Boolean> callable  = new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return initNewThread();
                }
            };
            // Running initNewThread on its own thread lets get below bound the wait.
            FutureTask<Boolean> task = new FutureTask<>(callable);
            new Thread(task).start();
            try {
                // After five seconds get throws TimeoutException; the catch then skips countDown
                // and the latch stays closed while the inner thread keeps running.
                boolean value = task.get(5, TimeUnit.SECONDS);
                LogUtil2.i(TAG, "initConfig Identifier: " + value);
                countDownLatch.countDown();
                LogUtil2.i(TAG, "IdentifierThread run complete");
            } catch (Exception e) {
                LogUtil2.e(TAG, "IdentifierThread error: " + e.toString());
            }
        }
    }

    private boolean isExternal() {
        try {
            // Whether the JLibrary class loads decides the path; ClassNotFoundException is logged
            // and yields false.
            Class<?> clazz = Class.forName("com.bun.miitmdid.core.JLibrary");
            if (clazz != null) {
                return true;
            }
        } catch (ClassNotFoundException e) {
            LogUtil2.e(TAG, "JLibrary class not found", e);
        }
        return false;
    }

    public boolean isSupported() {
        // Library path: false until a supplier arrives, then the supplier's own answer.
        if (mIsExternal) {
            if (idSupplier == null) {
                return false;
            }
            return idSupplier.isSupported();
        } else {
            return IdentifierManager.isSupported(mContext);
        }
    }

    public String getOAID() {
        if (mIsExternal) {
            if (idSupplier == null) {
                return null;
            }
            return idSupplier.getOAID();
        } else {
            return IdentifierManager.getOAID(mContext);
        }
    }

    public String getVAID() {
        if (mIsExternal) {
            if (idSupplier == null) {
                return null;
            }
            return idSupplier.getVAID();
        } else {
            return IdentifierManager.getVAID(mContext);
        }
    }

    public String getAAID() {
        if (mIsExternal) {
            if (idSupplier == null) {
                return null;
            }
            return idSupplier.getAAID();
        } else {
            return IdentifierManager.getAAID(mContext);
        }
    }

    public String getUDID() {
        if (mIsExternal) {
            if (idSupplier == null) {
                return null;
            }
            return null;
        } else {
            return IdentifierManager.getUDID(mContext);
        }
    }

    public String getOAIDStatus() {
        if (mIsExternal) {
            if (idSupplier == null) {
                return null;
            }
            return null;
        } else {
            return IdentifierManager.getOAIDStatus(mContext);
        }
    }

}
