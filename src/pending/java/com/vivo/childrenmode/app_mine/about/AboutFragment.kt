/*
 * Shows the about screen: the fragment inflates its layout in onCreateView, then fills in the
 * toolbar, version line and icon in onActivityCreated, once the root view exists. Views are
 * fetched through findCachedView. Its id-to-view map lasts only as long as the view hierarchy and
 * is emptied in onDestroyView. onCreate fixes the screen orientation and reacts to launch
 * arguments. Taps lead back, to the license activity, or through navigation to the license
 * destination.
 */
package com.vivo.childrenmode.app_mine.about

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation

import com.torviria.widget.toolbar.VToolbar
import com.vivo.childrenmode.app_baselib.ui.view.AnimRelativeLayout
import com.vivo.childrenmode.app_baselib.ui.widget.Text60sView
import com.vivo.childrenmode.util.LogUtil2 as AppLogger
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.app_baselib.util.KidsModeUtils
import com.vivo.childrenmode.app_baselib.util.ToolbarUtils
import com.vivo.childrenmode.app_baselib.util.VersionUtils
import com.vivo.childrenmode.app_mine.R
import com.vivo.childrenmode.app_mine.minerepository.SettingsViewModel

import appcontext.AppContextHolder

class AboutFragment : Fragment(), View.OnClickListener {

    companion object

    /**
     * Keyed by view id. It holds only views found in the current root view, so it must be cleared
     * whenever that view is destroyed.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    private lateinit var settingsViewModel: SettingsViewModel

    /**
     * Must run after onCreateView. The casts are non-null, so a missing view throws rather than
     * being skipped. The version line joins the version string, " V" and the version name, so
     * "Version" and "2.1.0" give "Version V2.1.0".
     */
    private fun setupViews() {
        val mBbkTitleInAboutKidsMode = findCachedView(R.id.mBbkTitleInAboutKidsMode) as VToolbar
        mBbkTitleInAboutKidsMode.title = mBbkTitleInAboutKidsMode.resources.getString(R.string.about)

        mBbkTitleInAboutKidsMode.setNavigationIcon(3859)
        mBbkTitleInAboutKidsMode.setNavigationOnClickListener {
            handleBackClick(it)
        }
        mBbkTitleInAboutKidsMode.setNavigationContentDescription(mBbkTitleInAboutKidsMode.resources.getString(R.string.go_back))

        // updateToolbar runs again in onConfigurationChanged, so the toolbar follows rotation and
        // size changes.
        VersionUtils.updateToolbar(requireActivity(), findCachedView(R.id.mBbkTitleInAboutKidsMode) as VToolbar)

        ToolbarUtils.applyToolbarStyle((findCachedView(R.id.mBbkTitleInAboutKidsMode) as VToolbar), false)

        (findCachedView(R.id.mCurrentVersion) as Text60sView).text =
            resources.getString(R.string.version) + " V" + VersionUtils.getVersionName(requireContext())

        KidsModeUtils.loadImage(activity, findCachedView(R.id.mKidsModeIcon) as ImageView, R.drawable.ic_kidsmode_icon)

    }

    private fun handleBackClick(view: View) {
        activity?.onBackPressed()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupViews()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        settingsViewModel = ViewModelProvider(this)[SettingsViewModel::class.java]
        val view = inflater.inflate(
            R.layout.activity_about_kids_mode,
            container,
            false
        )
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogger.log("CM.BaseActivity", "onCreate  DeviceUtils.isPad() = " + DeviceUtils.isPad())
        // Phones are locked to portrait and pads to landscape before the view is built.
        requireActivity().requestedOrientation = if (!DeviceUtils.isPad()) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        o0.a_2.b(requireContext()).d(Intent("com.vivo.childrenmode.music_pause"))
        // getInt gives 0 for a missing key and this yields null when there are no arguments. Only
        // the value 1 shows the toast.
        val openLicenseNotification = arguments?.getInt("license_dot_show")
        if (openLicenseNotification == 1) {
            Toast.makeText(AppContextHolder.getAppContext(), R.string.license_has_updated, Toast.LENGTH_SHORT).show()
        }
        val mSDKInventory = findCachedView(R.id.mSDKInventory) as AnimRelativeLayout?
        mSDKInventory?.setOnClickListener {
            openSdkLicense()
        }
    }
    private fun openSdkLicense() {
        // The about_kids_type extra tells the license activity which license to show, here
        // Sdk_type.
        val intent = Intent(requireActivity(), CMLicenseActivity::class.java)
        intent.putExtra("about_kids_type", "Sdk_type")
        startActivity(intent)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        VersionUtils.updateToolbar(
            requireActivity(),
            findCachedView(R.id.mBbkTitleInAboutKidsMode) as VToolbar
        )
    }

    override fun onClick(v: View?) {
        // Only the terms-of-service view reacts. Any other id, or a null view, is ignored.
        if (v?.id == R.id.mTermOfService) {
            Navigation.findNavController(
                activity as Activity,
                R.id.mSettingFragmentHost
            ).navigate(R.id.action_about_to_license)
        }
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    // Looks the view up in the fragment's root view and caches the result
    fun findCachedView(viewId: Int): View? {
        // A cache hit skips the tree search. A miss that finds nothing, for example while view is
        // null, returns null and caches nothing, so a later call searches again.
        return viewCache[viewId]
            ?: view?.findViewById<View>(viewId)?.also {
                viewCache[viewId] = it
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the destroyed views so that a recreated hierarchy is searched afresh instead of
        // returning stale views.
        clearViewCache()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
