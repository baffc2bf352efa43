/*
 * Hosts a navigation-based list of recommended apps and refreshes its view model whenever the
 * install manager reports an app being installed or removed. In onCreate the activity publishes
 * itself through the companion, registers with the application's activity tracker and adds itself
 * as an app-store listener. onDestroy undoes each of these steps, so the static instance is null
 * before creation and after destruction.
 */
package com.vivo.childrenmode.ui.activity

import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.manager.AppInstallManager
import com.vivo.childrenmode.model.AppRecViewModel

class RecAppStoreActivity : AppCompatActivity(), AppInstallManager.AppStoreListener {
    private var viewModel: AppRecViewModel? = null
    lateinit var from: String

    override fun onCreate(savedInstanceState: Bundle?) {
        instance = this
        // The non-null assertion throws if the launching intent has no "e_from" extra.
        from = intent.getStringExtra("e_from")!!
        if (TextUtils.equals(from, "0")) {
            // Only when launched with "0" is the tracker prepared, and this happens before the
            // activity registers with it.
            ChildrenModeAppLication.getInstance().activityTracker?.prepare()
        }
        ChildrenModeAppLication.getInstance().activityTracker?.register(this)
        super.onCreate(savedInstanceState)
        DeviceUtils.setupActivity(this)
        setContentView(R.layout.rec_app_store_layout)
        AppInstallManager.Companion.getInstance().addAppStoreListener(this)
        // NewInstanceFactory builds AppRecViewModel with its no-argument constructor, and the view
        // model is kept across configuration changes.
        viewModel = ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())
            .get(AppRecViewModel::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
        AppInstallManager.Companion.getInstance().removeAppStoreListener(this)
        ChildrenModeAppLication.getInstance().activityTracker?.unregister(this)
        instance = null
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation goes through the nav host's controller, so it pops that graph's back
        // stack.
        return Navigation.findNavController(this, R.id.mAppStoreNavHost).navigateUp()
    }

    /**
     * Install and uninstall callbacks both refresh the same view model, whichever package is
     * named.
     */
    override fun onAppInstalled(pkgName: String?) {
        viewModel?.refresh()
    }

    override fun onAppUninstalled(pkgName: String?) {
        viewModel?.refresh()
    }

    companion object {
        private var instance: RecAppStoreActivity? = null

        fun getInstance(): RecAppStoreActivity? {
            return instance
        }
    }
}
