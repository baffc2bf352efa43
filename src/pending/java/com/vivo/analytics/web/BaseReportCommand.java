/*
 * Parses a JSON parameter string for a command, hands the object to the subclass's doParser, then
 * posts an ExecuteRunnable that wraps this command to the main thread's Handler. Subclasses supply
 * the parsing and the doExcute step. The callback given at construction lets commands report
 * errors back to the page bridge.
 */
package com.vivo.analytics.web;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.vivo.analytics.NoPorGuard;

import org.json.JSONException;
import org.json.JSONObject;

import com.vivo.childrenmode.util.LogUtil2;

@NoPorGuard
public abstract class BaseReportCommand {

    protected Context mContext;
    private final Handler mHandler;

    private static final String TAG = "BaseReportCommand";

    private final boolean mNotCompatibility;

    final OnCommandExcuteCallback mOnCommandExcuteCallback;

    BaseReportCommand(Context context,OnCommandExcuteCallback callback) {
        this(context,callback,false);
    }

    BaseReportCommand(Context context,OnCommandExcuteCallback callback,boolean notCompatibility) {
        mContext = context;
        mNotCompatibility = notCompatibility;
        // The handler is bound to the main looper, so the posted work runs on the UI thread
        // whichever thread called parse.
        mHandler = new Handler(context.getMainLooper());
        mOnCommandExcuteCallback = callback;
    }

    /**
     * 解析命令
     * @param parameters  参数
     */
    public void parse(String parameters) throws JSONException {
        // Null or empty input skips doParser, but the command is still posted, so doExcute must
        // cope with fields that were never parsed.
        if (TextUtils.isEmpty(parameters)){
            excute();

            LogUtil2.log(TAG,"doParse, parameters is null");
            return;
        }


        // Malformed JSON throws here, before doParser or excute, so nothing is posted and the
        // caller receives the JSONException.
        JSONObject obj = new JSONObject(parameters);
        doParser(obj);
        excute();
    }

    /**
     * 执行命令
     */
    private void excute() {
        mHandler.post(new ExecuteRunnable(this));
    }

    /**
     * 具体执行逻辑
     */
    protected abstract void doExcute();


    /**
     * 解析命令
     * @param obj  参数
     */
    protected abstract void doParser(JSONObject obj);

    /**
     * Error hooks a command can call: one for a local failure, one to run a named page function,
     * and one to show a message.
     */
    @NoPorGuard
    public interface OnCommandExcuteCallback{
        void catchErrorByLocal();
        void catchErrorByWeb(String funName);
        void showWebErrorMsg(String reportCommand);
    }
}
