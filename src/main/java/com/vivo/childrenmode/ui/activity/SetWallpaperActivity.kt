/*
 * Shows a fixed grid of seven wallpaper thumbnails and lets the user pick one. WallpaperAdapter
 * builds each cell and recycles views through ViewHolder. Each thumbnail is tagged with its
 * position, loaded from DeviceUtils.getWallpaperRes, and shows a check flag when its position
 * equals the wallpaper index stored in PreferenceModel. A click reads the position tag back and
 * passes it to WallpaperPresenter.selectWallpaper, while onResume refreshes the grid so the flag
 * follows the saved choice; initData must have created the adapter before onResume runs.
 */
package com.vivo.childrenmode.ui.activity

import android.widget.setHoldingModeEnabled
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.contract.WallpaperContract
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.presenter.WallpaperPresenter
import com.vivo.childrenmode.ui.view.RoundImageView
import com.vivo.childrenmode.util.LogUtil2 as LogUtil

/**
 * @Description ChildrenMode壁纸设置界面
 */
class SetWallpaperActivity : BaseActivity<WallpaperContract.Presenter>(), WallpaperContract.View2 {

    private var gridView: GridView? = null
    private var mResources: Resources? = null
    private var adapter: WallpaperAdapter? = null
    private lateinit var context: Context

    /**
     * The grid always has this many cells, so positions 0 to 6 are the only ones passed to
     * getWallpaperRes and the flag check.
     */
    private val thumbCount = 7

    /**
     * A single listener serves every thumbnail; a view without a position tag is logged and the
     * click is ignored.
     */
    private var thumbClickListener = View.OnClickListener { v ->
        val pos = v.getTag(R.id.thumb)
        if (pos == null) {
            LogUtil.d(TAG, "No pos info with the clicked thumb.")
            return@OnClickListener
        }

        selectWallpaper(pos as Int)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Presenter, resources and context are set before super.onCreate so they are available
        // when initData builds the grid.
        setPresenter(WallpaperPresenter(this, this))
        mResources = getResources()
        context = this
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Rebinding every cell moves the check flag to whatever wallpaper index is currently
        // stored.
        adapter!!.notifyDataSetChanged()
    }

    override fun initData(bundle: Bundle?) {
        setTitle(R.string.settings_wallpaper)
        setContentView(R.layout.activity_child_setwallpaper)
        // On OS version 9 or later the root gets the settings item background colour.
        if (DeviceUtils.getOsVersion() >= 9) {
            findViewById<View>(R.id.setwallpaper_root)
                .setBackgroundColor(mResources!!.getColor(R.color.settings_item_bg_color_osnine))
        }
        gridView = findViewById<View>(R.id.gridview) as GridView
        gridView!!.setHoldingModeEnabled(false)
        adapter = WallpaperAdapter(this)
        gridView!!.setAdapter(adapter)
    }

    inner class ViewHolder {
        var thumb: RoundImageView? = null
        var flag: ImageView? = null
    }

     inner class WallpaperAdapter(context: Context) : BaseAdapter() {
        private val inflater: LayoutInflater

        init {
            inflater = LayoutInflater.from(context)
        }

        override fun getCount(): Int {
            return thumbCount
        }

        /**
         * getItem returns the drawable resource id for the position, and getItemId returns 0 for
         * every cell.
         */
        override fun getItem(position: Int): Any {
            return DeviceUtils.getWallpaperRes(position)
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

         override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView =convertView
            val holder: SetWallpaperActivity.ViewHolder
            // A cell is inflated only when no recycled view is given, and its flag drawable and
            // click listener are set once at that point; a recycled view brings its holder back
            // through the view tag.
            if (convertView == null) {
                holder = ViewHolder()
                convertView = inflater.inflate(R.layout.wallpaper_thumb_view, null)
                if (null != convertView) {
                    holder.thumb =
                        convertView.findViewById<View>(R.id.thumb) as RoundImageView
                    holder.flag = convertView.findViewById<View>(
                        R.id.flag) as ImageView
                    holder.flag!!.setImageDrawable(getWallpaperResources()!!.getDrawable(
                        R.drawable.ic_check_for_wallpager_preview))
                    holder.thumb!!.setOnClickListener(initTitleBar())
                    convertView.setTag(holder)
                }
            } else {
                holder = convertView.getTag() as SetWallpaperActivity.ViewHolder
            }
            // The position tag is rewritten on every bind because a recycled thumbnail can move to
            // a new position, and both bindThumb and the click listener read it.
            holder.thumb?.setTag(R.id.thumb, position)
            bindThumb(position, holder)
            bindFlag(position, holder)
            return convertView!!
        }
    }

    /**
     * Returns the shared thumbnail listener, so all cells share one instance.
     */
    fun initTitleBar(): View.OnClickListener {
        return thumbClickListener
    }

    /**
     * Exactly one cell shows the flag, the one whose position equals the stored wallpaper index.
     */
    fun bindFlag(position: Int, holder: ViewHolder) {
        if (position == PreferenceModel.getInstance().getWallpaper24()) {
            holder.flag!!.setVisibility(View.VISIBLE)
        } else {
            holder.flag!!.setVisibility(View.GONE)
        }
    }

    /**
     * The image is loaded only when the thumbnail's tag matches the position, which getView sets
     * just before calling this.
     */
    fun bindThumb(position: Int, holder: ViewHolder) {
        val thumbView = holder.thumb
        if (null != thumbView && null != thumbView.getTag(R.id.thumb)
                && thumbView.getTag(R.id.thumb) == position) {
            thumbView.setImageResource(DeviceUtils.getWallpaperRes(position))
        }
    }

    fun selectWallpaper(position: Int) {
        presenter!!.selectWallpaper(position)
    }

    fun getWallpaperResources(): Resources? {
        return mResources
    }

    companion object {

        private const val TAG = "CM.SetWallpaper"
    }
}
