package com.vivo.game.os.manger;

import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewGroup;

/**
 * @description 离屏容器对外公开的接口协议，主要包括与挂载容器View App的通信协议
 */
public class OffscreenContract {

    /**
     * 常量定义
     */
    public interface ActionType {

        /**
         * Error and status codes. 301 and 111 are positive, the rest negative, so the sign alone
         * does not mark an error.
         */
        int GAME_ERROR_PACKAGE_UNAVAILABLE = 301;

        int GAME_ERROR_UNKOWN = -101;
        int GAME_SERVICE_DIFF_ID = -1002;
        int GAME_IS_ALIVE = -1001;
        int PACKAGE_INCOMPATIBLE = 111;


        /**
         * Codes sent to the client run from 1 to 4 and continue at 179 with 5 and 6. The host
         * action codes below reuse 1 to 14, so a number means something only together with the
         * direction it travels. For example, 6 is both TO_CLIENT_SNAPSHOT_CB and
         * CLIENT_ACTION_KILL_GAME_TYPE.
         */
        int TO_CLIENT_RUNTIME_CREATED_TYPE = 1;//运行环境创建成功。
        int TO_CLIENT_PACKAGE_INSTALLED_TYPE = 2;//游戏包安装成功。
        int TO_CLIENT_PACKAGE_INSTALLED_FAILED = 3;//游戏包安装失败。
        int TO_CLIENT_RUNTIME_EXCEPTION = 4;//运行环境不可以了。

        /**
         * Actions from the host to the game, numbered 1 to 14 without gaps. Values must stay
         * unique within this group only.
         */
        int CLIENT_ACTION_START_TYPE = 1;//start
        int CLIENT_ACTION_RESUME_TYPE = 2;//resume
        int CLIENT_ACTION_PAUSE_TYPE = 3;//pause
        int CLIENT_ACTION_STOP_TYPE = 4;//stop
        int CLIENT_ACTION_DESTROY_TYPE = 5;//destory
        int CLIENT_ACTION_KILL_GAME_TYPE = 6;// kill game
        int CLIENT_ACTION_TOUCH_EVENT = 7;//事件数据
        int CLIENT_ACTION_SURFACE_CREATED = 8;
        int CLIENT_ACTION_SURFACE_CHANGED = 9;
        int CLIENT_ACTION_SURFACE_DESTROYED = 10;
        int CLIENT_ACTION_INIT_TYPE = 11;
        int CLIENT_ACTION_HAS_WINDOW_FOCUS = 12;
        int CLIENT_ACTION_GAME_START_TYPE = 13;
        int CLIENT_ACTION_EXTENSIBLE_INTERFACE = 14;

        /**
         * Listed out of order: preview info is 5 and the snapshot callback is 6. These follow
         * TO_CLIENT_RUNTIME_EXCEPTION at 4.
         */
        int TO_CLIENT_SNAPSHOT_CB = 6;
        int TO_CLIENT_PREVIEW_INFO = 5;

        /**
         * Extra keys read and written by both sides. Renaming a constant is harmless, but changing
         * its string changes the key the other side must use.
         */
        String ACTION_EXTRA_CHANNEL_INFO = "extra_channel_info";
        String ACTION_EXTRA_APP_ID = "extra_app_id";
        String ACTION_EXTRA_SOURCE_APP_ID = "extra_source_app_id";
        String ACTION_EXTRA_APPLICATION_ID = "extra_application_id";
        String ACTION_EXTRA_SOURCE_PACKAGE = "extra_source_package";
        String ACTION_EXTRA_WIDTH = "extra_width";
        String ACTION_EXTRA_HEIGHT = "extra_height";
        String ACTION_EXTRA_SOURCE_TYPE = "extra_source_type";
        String ACTION_EXTRA_TOUCH_EVENT = "extra_event";
        String ACTION_EXTRA_SURFACE = "extra_surface";
        /**
         * Unlike most keys here, this one and ACTION_EXTRA_EXTENSIBLE_INFO carry no "extra_"
         * prefix, so the keys cannot be derived from the constant names.
         */
        String ACTION_EXTRA_HAS_WINDOW_FOCUS = "hasWindowFocus";
        String ACTION_EXTRA_KEEP_LIVE = "extra_keep_live";
        String ACTION_EXTRA_ISOPEN_MENU = "extra_isopen_menu";
        String ACTION_EXTRA_HOST_WIDTH = "extra_host_width";
        String ACTION_EXTRA_HOST_HEIGHT = "extra_host_height";
        String ACTION_EXTRA_EXTENSIBLE_INFO = "extensibleInfo";
    }

    /**
     * String values, so they share no numbering with the int codes in ActionType.
     */
    public interface ExtensibleInfoType {
        String PRE_LOAD_DATA_BURIED = "pre_load_data_buried";
        String UNION_EXT_INFO = "union_ext_info";
    }


    /**
     * 监听快照的回调
     */
    public interface LocalCallback {

        /**
         * 快照数据回调
         */
        void onSnapshotCb();
    }

    /**
     * 远程游戏容器事件回调
     */
    public interface RemoteCallback {

        /**
         * 游戏运行环境创建完成
         */
        void onGameCreated();

        /**
         * 安装包安装完成
         */
        void onGameInstalled(String packageName, String versionName, String iconUrl, String apkPkg);

        /**
         * 安装包失败
         */
        void onGameInstalledFailed(int code, int retry);

        /**
         * 游戏环境失败
         */
        void onGameRuntimeException(Exception e);

        /**
         * 游戏OffScreen预览信息推送
         */
        void onPreviewInfo(String packageName, String preloadId, String packageSign, String apkFile);


        /**
         * 游戏容器已经初始化完成
         */
        void onGameInited();

        /**
         * 游戏容器已经销毁
         */
        void onGameDestroy();
    }

    /**
     * 远程游戏容器控制接口
     */
    public interface RemotePresenter {

        /**
         * 设置消息监听
         *
         * @param callback 事件回调
         */
        void setCallback(RemoteCallback callback);

        /**
         * remotePresenter 开始渲染化
         *
         * @param container     父容器
         * @param packageName   包名
         * @param sourceType    来源。
         * @param entryActivity 入口
         * @param updateNow     更新为最新的game
         */
        void initGame(ViewGroup container, String packageName, String sourceType,
                             String entryActivity, boolean updateNow);

        /**
         * remotePresenter 开始渲染
         *
         * @param container     父容器
         * @param packageName   包名
         * @param sourceType    来源。
         * @param entryActivity 入口
         * @param updateNow     更新为最新的game
         * @param skipAction    是否跳过start回调
         */
        void initGame(ViewGroup container, String packageName, String sourceType,
                      String entryActivity, boolean updateNow, boolean skipAction);

        /**
         * 根据传递的参数进行安装
         */
        void installGame();

        /**
         * 开始渲染画布
         *
         * @param surface 渲染画布
         * @param width   宽
         * @param height  高
         */
        void startGame(Surface surface, int width, int height);

        /**
         * @descript: 触摸事件响应
         */
        void onTouchEvent(MotionEvent event);

        /**
         * 向宿主容器game发送特性接口
         * @param cmd 统一类型
         * @param value
         */
        void sendExtensibleInfo(String cmd, String value);

        /**
         * 当窗口获取到焦点或者失去焦点时
         *
         * @param hasFocus 指示窗口当前是否有焦点
         */
        void onWindowFocusChanged(boolean hasFocus);

        /**
         * @description vivo Game 宿主容器失活
         */
        void onActivityPause();

        /**
         * @description vivo Game 宿主容器唤醒
         */
        void onActivityResume();

        /**
         * @descript vivo Game 宿主容器启动
         */
        void onActivityStart();

        /**
         * @descript vivo Game 宿主容器停止
         */
        void onActivityStop();

        /**
         * @descript: vivo Game 宿主容器销毁
         */
        void onActivityDestroy();

        /**
         * @descript: 彻底结束游戏进程
         */
        void killGame();

        /**
         * @descript: 游戏已经退出，应该销毁container和相关资源了
         */
        void destroyGame();

        /**
         * 获取是否是保活模式
         *
         * @return 是否是保活模式
         */
        boolean isRealKeepLiveMode();

        /**
         * @descript 设置拉起标记
         * @param type
         */
        void setLaunchMode(int type);
    }

}
