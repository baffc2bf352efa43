/*
 * Lets the user crop an image and returns the result as bytes. The source arrives in the launching
 * intent as "image_res", either a uri (type 1) or a file path (type 2), and is loaded into a
 * ClipImageLayout. On confirm, the cropped bitmap is turned into bytes. The bytes are kept in a
 * companion field rather than in the result intent, so the caller reads them through
 * getClipResult() after this activity returns.
 */
package com.vivo.childrenmode.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import com.vivo.childrenmode.R
import com.vivo.childrenmode.contract.BasePresenter
import com.vivo.childrenmode.presenter.ClipImagePresenter
import com.vivo.childrenmode.ui.view.ClipImageLayout
import com.vivo.childrenmode.ui.view.helper.BitmapDecoder

class ClipImageActivity : BaseActivity<BasePresenter>(), View.OnClickListener {
    private var clipImageLayout: ClipImageLayout? = null

    companion object {
        /**
         * Static, so it is shared by every instance and outlives the finished activity; each
         * confirm overwrites it.
         */
        private var clipResult:ByteArray? =null;

        fun getClipResult():ByteArray?{
            return clipResult
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The presenter is set before super.onCreate, so it already exists when the base class's
        // onCreate runs.
        setPresenter(ClipImagePresenter(this,this))
        super.onCreate(savedInstanceState)
        // Content is laid out behind the status bar, with stable insets.
        this.window.decorView.run { systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE }
    }

    override fun initData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_clipimage)
        setTitle(getString(R.string.edit_head_pic))
        clipImageLayout = findViewById<View>(R.id.clip_image_view) as ClipImageLayout
       intent.let{
           val imgRes = it.getStringExtra("image_res")
           val imgType = it.getIntExtra("image_res_type",-1)
            // A null or empty resource string, or a type other than 1 or 2 (a missing extra gives
            // -1), leaves the layout with no image.
            if(!TextUtils.isEmpty(imgRes)){
                if(imgType == 1){
                    clipImageLayout!!.setImageUri(imgRes)
                }else if(imgType == 2){
                    clipImageLayout!!.setImagePath(imgRes)
                }
            }
        }
        (findViewById<View>(R.id.confirm) as Button).setOnClickListener(this)
        (findViewById<View>(R.id.cancel) as Button).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.confirm ->{
                val bitmap = clipImageLayout!!.getCroppedBitmap()
                clipResult = BitmapDecoder.bitmapToBytes(bitmap)
                val data = Intent()
                // A null or empty result only shows a toast: RESULT_OK is still set and the
                // activity still finishes, so the caller must check the bytes itself.
                if (clipResult == null || clipResult!!.isEmpty()) {
                    showToast(getString(R.string.pic_clip_error))
                }
                setResult(Activity.RESULT_OK,data)
                finish()
            }
            R.id.cancel ->{finish()}
        }
    }

}
