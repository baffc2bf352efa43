/*
 * Fills an inflated introduction layout from a SeriesDetailBean, switches between that content and
 * two network-error views, and records how far down the user has seen. setIntroductionDetail binds
 * the teacher, description, expiration and question sections, then posts updateExoProcess. Every
 * scroll change of this view also runs updateExoProcess, which raises exoProcess to the deepest
 * section that is fully visible. setNetworkAvailable stores the network state that
 * setNetErrorShown later reads to choose which error view to show.
 */
package com.vivo.childrenmode.ui.view

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.SeriesDetailBean
import com.vivo.childrenmode.ui.adapter.QuestionAdapter
import com.vivo.childrenmode.util.ImageLoader as ImageLoader2

class IntroductionView @JvmOverloads constructor(context : Context,
                                                 attrs : AttributeSet? = null, defStyle : Int = 0) : FrameLayout(context, attrs, defStyle) {
    /**
     * Deepest exposure level reached so far, from 0 to 4. updateExoProcess only ever raises it, so
     * callers reading it get the maximum since this view was built.
     */
    var exoProcess = Integer.parseInt("0")
    val mContext: Context = context

    private val transitionOptions = DrawableTransitionOptions().crossFade()
    /**
     * Created in init and kept for the view's lifetime, so every call to setIntroductionDetail
     * attaches the same adapter to the question list.
     */
    private var questionAdapter: QuestionAdapter
    /**
     * Scratch rect shared by both getGlobalVisibleRect calls in isViewFullyVisible, so its
     * contents are only meaningful right after each call.
     */
    private val visibleRect = Rect()
    /**
     * Starts true and is changed only by setNetworkAvailable; setNetErrorShown reads it to choose
     * between the two error views.
     */
    private var netAvailable = true

    init {
        questionAdapter = QuestionAdapter(context)
        LayoutInflater.from(context).inflate(R.layout.introduction_layout,this)
    }

    /**
     * Fires when this view's own scroll offset changes, and each change re-evaluates exposure.
     */
    override fun onScrollChanged(l : Int, t : Int, oldl : Int, oldt : Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        updateExoProcess()
    }

    /**
     * Sections are checked top to bottom, and each later one that is fully visible overwrites the
     * level. Example: the teacher text and the expiration date are fully visible but the question
     * list is not, so the level ends at 3. An earlier section need not be visible for a later one
     * to count.
     */
    private fun updateExoProcess() {
        var exposureProcess = Integer.parseInt("0")
        if (isViewFullyVisible(findViewById<ExpandableTextView>(R.id.mExpandTextView))) {
            exposureProcess = Integer.parseInt("1")
        }

        if (isViewFullyVisible(findViewById<TextView>(R.id.mContentIntroduction))) {
            exposureProcess = Integer.parseInt("2")
        } else if (findViewById<RoundImageView>(R.id.mContentIntroductionPic).visibility == View.VISIBLE) {
            if (isViewFullyVisible(findViewById<RoundImageView>(R.id.mContentIntroductionPic))) {
                exposureProcess = Integer.parseInt("2")
            }
        }

        if (isViewFullyVisible(findViewById<TextView>(R.id.mExpirationDateContent))) {
            exposureProcess = Integer.parseInt("3")
        }

        if (isViewFullyVisible(findViewById<RecyclerView>(R.id.mCommonQuestionRecycleView))) {
            exposureProcess = Integer.parseInt("4")
        }
        // Keeps the maximum, so scrolling back up never lowers exoProcess.
        if (exposureProcess >= exoProcess) {
            exoProcess = exposureProcess
        }
    }

    /**
     * Casts mContext to Activity, so this view must be created with an Activity context. The
     * result gates every image load in setIntroductionDetail.
     */
    private fun isActivityAlive(): Boolean {
        return if ((mContext as Activity).isFinishing || (mContext as Activity).isDestroyed) {
            false
        } else {
            true
        }
    }

    /**
     * 是否完全可见；条件有三：
     * 1. 当前view的垂直可显示高度等于该view真实高度
     * 2. 当前view的最终可显示底边小于父控件的底边(避免可完全显示当前控件而且当前控件底边为整个父控件底边的情况，例如只有一个textview的时候)
     * 3. 当前子控件是可见的
     */
    private fun isViewFullyVisible(view: View): Boolean {
        getGlobalVisibleRect(visibleRect)//这个是父控件的可见区域Rect信息
        // Saved before the rect is reused for the child, which overwrites it.
        val parentBottom: Int = visibleRect.bottom
        // The child's visible height must cover its full height and its bottom must sit strictly
        // above the parent's visible bottom. Example: parent bottom 1000, child top 900 and height
        // 100 gives a visible bottom of 1000, which fails the strict check.
        return view.getGlobalVisibleRect(visibleRect) && visibleRect.bottom - visibleRect.top >= view.height && visibleRect.bottom < parentBottom
    }

    /**
     * Only reacts to losing the network while the bottom-occupying error view is up, swapping it
     * for the plain one. Regaining the network changes nothing on screen until setNetErrorShown is
     * called again.
     */
    fun setNetworkAvailable(networkAvailable : Boolean) {
        netAvailable = networkAvailable
        if(!networkAvailable && findViewById<NetErrorView>(R.id.mNetErrorViewHasOccupyBottom).visibility == View.VISIBLE){
            findViewById<NetErrorView>(R.id.mNetErrorView)?.visibility = View.VISIBLE
            findViewById<NetErrorView>(R.id.mNetErrorViewHasOccupyBottom)?.visibility = View.GONE
        }
    }

    /**
     * When shown, hides the content and displays exactly one error view: the bottom-occupying one
     * if the last known state was online, otherwise the plain one. When hidden, restores the
     * content and hides both error views.
     */
    fun setNetErrorShown(shown : Boolean) {
        if (shown) {
            findViewById<LinearLayout>(R.id.mIntroductionView)?.visibility = View.GONE
            if(netAvailable){
                findViewById<NetErrorView>(R.id.mNetErrorView)?.visibility = View.GONE
                findViewById<NetErrorView>(R.id.mNetErrorViewHasOccupyBottom)?.visibility = View.VISIBLE
            }else{
                findViewById<NetErrorView>(R.id.mNetErrorView)?.visibility = View.VISIBLE
                findViewById<NetErrorView>(R.id.mNetErrorViewHasOccupyBottom)?.visibility = View.GONE
            }
        } else {
            findViewById<LinearLayout>(R.id.mIntroductionView)?.visibility = View.VISIBLE
            findViewById<NetErrorView>(R.id.mNetErrorView)?.visibility = View.GONE
            findViewById<NetErrorView>(R.id.mNetErrorViewHasOccupyBottom)?.visibility = View.GONE
        }
    }

    /**
     * The same listener goes on both error views, so retry works whichever one setNetErrorShown
     * displayed.
     */
    fun setRetryButtonClickListener(listener : OnClickListener) {
        findViewById<NetErrorView>(R.id.mNetErrorView).setOnClickListener(listener)
        if(null != findViewById<NetErrorView>(R.id.mNetErrorViewHasOccupyBottom)){
            findViewById<NetErrorView>(R.id.mNetErrorViewHasOccupyBottom)
                    .setOnClickListener(listener)
        }
    }

    @SuppressWarnings("SetTextI18n")
    fun setIntroductionDetail(detail : SeriesDetailBean) {
        val seriesDetail = detail.seriesDetail!!
        seriesDetail.run {
            if (teacher != null) {
                findViewById<TextView>(R.id.mTeacherTitle).text = teacher.showTitle
                // A teacher with no picture hides the name and brief block and loads teacherBrief
                // as an image into the standalone picture view. Otherwise the brief is shown as
                // text beside the teacher's picture.
                if (null == teacher.teacherPic || teacher.teacherPic.isEmpty()) {
                    findViewById<RelativeLayout>(R.id.mTeacherDetail).visibility = View.GONE
                    findViewById<ExpandableTextView>(R.id.mExpandTextView).visibility = View.GONE
                    findViewById<RoundImageView>(R.id.mTeacherIntroductionPic).visibility = View.VISIBLE
                    if (isActivityAlive()) {
                        ImageLoader2.with(mContext).load(teacher.teacherBrief)
                                .placeholder(R.drawable.shape_occupancy_pic).error(R.drawable.shape_occupancy_pic)
                                .override(Int.MIN_VALUE)
                                .transition(transitionOptions).into(findViewById<RoundImageView>(R.id.mTeacherIntroductionPic))
                    }
                } else {
                    findViewById<RoundImageView>(R.id.mTeacherIntroductionPic).visibility = View.GONE
                    findViewById<TextView>(R.id.mTeacherName).text = teacher.teacherName
                    findViewById<ExpandableTextView>(R.id.mExpandTextView).setText(teacher.teacherBrief)
                    if (isActivityAlive()) {
                        ImageLoader2.with(mContext).load(teacher.teacherPic)
                                .placeholder(R.drawable.shape_occupancy_pic).error(R.drawable.shape_occupancy_pic)
                                .transition(transitionOptions).into(findViewById<RoundImageView>(R.id.mTeacherPic))
                    }
                }
            } else {
                findViewById<TextView>(R.id.mTeacherTitle).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.mTeacherDetail).visibility = View.GONE
                findViewById<ExpandableTextView>(R.id.mExpandTextView).visibility = View.GONE
            }

            // Text is preferred over the picture. If both contentText and contentPic are null,
            // only the title is set and neither body view is touched.
            if (seriesDesc != null) {
                findViewById<TextView>(R.id.mContentTitle).text = seriesDesc.showTitle
                if (seriesDesc.contentText != null) {
                    findViewById<TextView>(R.id.mContentIntroduction).text = seriesDesc.contentText
                    findViewById<RoundImageView>(R.id.mContentIntroductionPic).visibility = View.GONE
                } else if (seriesDesc.contentPic != null) {
                    findViewById<RoundImageView>(R.id.mContentIntroductionPic).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.mContentIntroduction).visibility = View.GONE
                    if (isActivityAlive()) {
                        ImageLoader2.with(mContext).load(seriesDesc.contentPic)
                                .placeholder(R.drawable.shape_occupancy_pic).error(R.drawable.shape_occupancy_pic)
                                .override(Int.MIN_VALUE)
                                .transition(transitionOptions).into(findViewById<RoundImageView>(R.id.mContentIntroductionPic))
                    }
                }
            } else {
                findViewById<TextView>(R.id.mContentTitle).visibility = View.GONE
                findViewById<TextView>(R.id.mContentIntroduction).visibility = View.GONE
            }
        }
        // effectiveMonth is formatted through the expire_month string resource, and both the label
        // and the value are shown or hidden together.
        if (detail.effectiveMonth != null) {
            findViewById<TextView>(R.id.mExpirationDate).visibility = View.VISIBLE
            findViewById<TextView>(R.id.mExpirationDateContent).visibility = View.VISIBLE
            findViewById<TextView>(R.id.mExpirationDateContent).text = resources.getString(R.string.expire_month, detail.effectiveMonth)
        } else {
            findViewById<TextView>(R.id.mExpirationDate).visibility = View.GONE
            findViewById<TextView>(R.id.mExpirationDateContent).visibility = View.GONE
        }
        seriesDetail.run {
            if (questions != null) {
                findViewById<TextView>(R.id.mCommonQuestionTitle).text = questions.showTitle
                // The adapter, an item decoration and a new LinearLayoutManager are all set on
                // every call, and only then is the list data handed to the adapter.
                findViewById<RecyclerView>(R.id.mCommonQuestionRecycleView).adapter = questionAdapter
                findViewById<RecyclerView>(R.id.mCommonQuestionRecycleView).addItemDecoration(PlayHistoryDividerDecoration(mContext,
                        1,
                        R.drawable.introduction_question_divier,
                        R.drawable.introduction_question_first_divider,
                        0))
                val layoutManager = LinearLayoutManager(mContext)
                findViewById<RecyclerView>(R.id.mCommonQuestionRecycleView).layoutManager = layoutManager
                questionAdapter.setData(questions.content)
            } else {
                findViewById<TextView>(R.id.mCommonQuestionTitle).visibility = View.GONE
                findViewById<RecyclerView>(R.id.mCommonQuestionRecycleView).visibility = View.GONE
            }
        }
        // The bottom spacer is shown only when a promotion price exists.
        if (detail.promotionPrice != null) {
            findViewById<View>(R.id.mOccupyBottom).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.mOccupyBottom).visibility = View.GONE
        }
        // Deferred until after the next layout pass, so the heights and visible rects reflect the
        // newly bound content rather than the old layout.
        post { updateExoProcess() }
    }
}
