package com.vivo.childrenmode.presenter

import android.content.Context
import android.content.Intent
import android.provider.Settings
import com.vivo.childrenmode.bean.OnlineStudyAppBean
import com.vivo.childrenmode.contract.OnLineClassRoomContract
import com.vivo.childrenmode.manager.ProviderContract
import com.vivo.childrenmode.model.MainModel
import com.vivo.childrenmode.model.OnLineClassRoomModel
import com.vivo.childrenmode.ui.activity.VerifyLockScreenPwdActivity
import com.vivo.childrenmode.util.ThreadUtils

/**
 * Reads the classroom's apps from the provider's study_app_list (written when the parent picks
 * them) and sends the parent's entries through the parent check.
 */
class OnLineClassRoomPresenter(private val context: Context, private val view: OnLineClassRoomContract.View2) :
        OnLineClassRoomContract.Presenter {
    private val model: OnLineClassRoomContract.Model = OnLineClassRoomModel(context)

    /** Hands the loaded app list to the screen; none after a failed load. */
    override fun onAppListReady() {
        if (MainModel.getInstance().appList != null) {
            view.onAppListLoaded(model.getAppLists())
        }
    }

    override fun loadOnlineStudyApps() {
        ThreadUtils.execute(Runnable {
            val apps = ArrayList<OnlineStudyAppBean>()
            context.contentResolver.query(ProviderContract.StudyAppTable.getUri(), arrayOf("pkg_name", "deeplink"),
                    null, null, null)?.use {
                while (it.moveToNext()) {
                    apps.add(OnlineStudyAppBean(it.getString(0), it.getString(1)))
                }
            }
            view.onGetData(apps)
        })
    }

    override fun removeOnlineStudyApp(pkgName: String) {
        context.contentResolver.delete(ProviderContract.StudyAppTable.getUri(), "pkg_name=?", arrayOf(pkgName))
    }

    /** The parent check's request code 7 opens the choice of the classroom's apps. */
    override fun openManageApps() {
        context.startActivity(Intent(context, VerifyLockScreenPwdActivity::class.java).putExtra("requestCode", 7))
    }

    override fun startCast() {
        context.startActivity(Intent(Settings.ACTION_CAST_SETTINGS))
    }
}
