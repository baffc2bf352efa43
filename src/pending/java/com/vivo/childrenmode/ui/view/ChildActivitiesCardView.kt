/*
 * Runs a full-screen card that shows an animal-themed header over a WebView and switches between
 * loading, error and content states, serving as the ChildActivitiesView for the presenter it
 * creates. setExpend picks a theme from a random series and then runs the inflated expand or
 * collapse animator sets. Expanding creates the WebView, and the end of the expand set asks the
 * presenter for data; loadUrl and the two web clients then move the card between the three display
 * states. The card can also be dragged down by its collapsing area, and on release animatePercent
 * snaps its translation to a fraction of cardHeight. Every registered ExpendListener is told of
 * each expand or collapse change.
 */
package com.vivo.childrenmode.ui.view

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.Property
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline

import com.airbnb.lottie.LottieAnimationView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.report.tracker.ExposureTracker
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.contract.card.ChildActivitiesPresenter
import com.vivo.childrenmode.contract.card.ChildActivitiesView
import com.vivo.childrenmode.net.CssInjectWebViewClient
import com.vivo.childrenmode.net.SeriesRepository
import com.vivo.childrenmode.presenter.ChildActivitiesPresenterImpl
import com.vivo.childrenmode.ui.activity.MainActivity
import com.vivo.childrenmode.util.LogUtil2

import kotlin.math.max

class ChildActivitiesCardView @JvmOverloads constructor(context: Context,
                                                        attrs: AttributeSet? = null,
                                                        defStyleAttr: Int = 0,
                                                        defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), ChildActivitiesView {

    /**
     * Created in init and again in setExpend(true) after destroyWebView has set it to null; all
     * other uses are null-safe, so they do nothing while it is absent.
     */
    private var webView: WebView? = null
    /**
     * Fraction of cardHeight by which the card layout is shifted down; 0 means in place and 1
     * means shifted by a full cardHeight.
     */
    private var percent = 1f
    /**
     * Rebuilt on each drag release; it drives percent through a custom Property and not through
     * reflection on a setter.
     */
    private var percentAnimator: ObjectAnimator? = null
    private var percentAnimatorSet: AnimatorSet? = null
    private var currentType = CROCODILES_TYPE
    private val expendListeners = ArrayList<ExpendListener>()
    private val presenter: ChildActivitiesPresenter = ChildActivitiesPresenterImpl(this)

    /**
     * Stays 0 until onAttachedToWindow gets a MainActivity instance, and then holds that screen
     * height in pixels.
     */
    private var cardHeight: Int = 0

    /**
     * Example: with cardHeight 2400 and percent 0.5, the card layout is moved 1200 px down.
     */
    private fun setPercent(percent: Float) {
        this.percent = percent
        findViewById<ConstraintLayout>(R.id.mChildCardLayout).translationY = cardHeight * this.percent
    }

    /**
     * Only the two companion type ids change anything; any other value skips the restyling and is
     * still stored in currentType.
     */
    private fun setCurrentType(type: Int) {
        when (type) {
            CROCODILES_TYPE -> {
                findViewById<View>(R.id.mChildCardBgLayout)
                        .setBackgroundResource(R.drawable.crocodiles_bg)
                findViewById<TextView>(R.id.mChildActivitiesTitle)
                        .setTextColor(resources.getColor(R.color.crocodiles_text_color))
                findViewById<TextView>(R.id.mChildActivitiesDesc)
                        .setTextColor(resources.getColor(R.color.crocodiles_text_color))
                findViewById<View>(R.id.mCardContentBgView)
                        .background = resources.getDrawable(R.drawable.crocodiles_content_bg)
                findViewById<View>(R.id.mCollapsingBtn)
                        .background = resources.getDrawable(R.drawable.crocodiles_collapsing_btn_bg)

                findViewById<LottieAnimationView>(R.id.mAnimalAnimationView)
                        .setAnimation("crocodiles.json")
            }
            GIRAFFE_TYPE -> {
                findViewById<View>(R.id.mChildCardBgLayout)
                        .setBackgroundResource(R.drawable.giraffe_bg)
                findViewById<TextView>(R.id.mChildActivitiesTitle)
                        .setTextColor(resources.getColor(R.color.giraffe_text_color))
                findViewById<TextView>(R.id.mChildActivitiesDesc)
                        .setTextColor(resources.getColor(R.color.giraffe_text_color))
                findViewById<View>(R.id.mCardContentBgView)
                        .background = resources.getDrawable(R.drawable.giraffe_content_bg)
                findViewById<View>(R.id.mCollapsingBtn)
                        .background = resources.getDrawable(R.drawable.giraffe_collapsing_btn_bg)
                findViewById<LottieAnimationView>(R.id.mAnimalAnimationView)
                        .setAnimation("giraffe.json")
            }
        }
        currentType = type
    }

    /**
     * Does nothing while a WebView already exists, so setExpend(true) can call it repeatedly
     * without stacking views; init passes the card's own attrs and style to the new WebView.
     */
    private fun addWebView(context: Context, attrs: AttributeSet? = null,
                           defStyleAttr: Int = 0,
                           defStyleRes: Int = 0) {
        if (webView == null) {
            webView = WebView(context, attrs, defStyleAttr, defStyleRes)
            webView?.apply {
                webViewClient = CssWebViewClient()
                webChromeClient = ProgressChromeClient()
                settings?.javaScriptEnabled = true
                visibility = View.VISIBLE
                isLongClickable = true
                // Consume long clicks so no selection or context menu shows up
                setOnLongClickListener { true }
                overScrollMode = View.OVER_SCROLL_NEVER
            }
            findViewById<FrameLayout>(R.id.mWebViewContainer)
                    .addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        }
    }

    /**
     * Sets the field to null so that the next addWebView builds a fresh WebView with new clients.
     */
    private fun destroyWebView() {
        webView?.destroy()
        findViewById<FrameLayout>(R.id.mWebViewContainer)
                .removeView(webView)
        webView = null
    }

    /**
     * Keeps the last reported progress so that repeated reports of the same value are ignored, and
     * onPageLoaded fires once each time progress changes to 100.
     */
    private inner class ProgressChromeClient : WebChromeClient() {
        private var progress = 0

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            if (progress != newProgress) {
                progress = newProgress
                onProgressComplete()
            }
        }

        fun onProgressComplete() {
            if (progress == 100) {
                presenter.onPageLoaded()
            }
        }

    }

    /**
     * Any resource load error shows the error state; for HTTP errors only status 403 does, and
     * other status codes leave the current state as it is.
     */
    private inner class CssWebViewClient : CssInjectWebViewClient("card_bg.css") {

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            LogUtil2.d("CM.CACPresenter", "onReceivedError")
            super.onReceivedError(view, request, error)
            showError()
        }

        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse) {
            super.onReceivedHttpError(view, request, errorResponse)
            if (errorResponse.statusCode == 403) {
                showError()
            }
        }

        /**
         * Moves the card from loading to visible content.
         */
        override fun onContentReady() {
            showContent()
        }
    }

    /**
     * Example: with cardHeight 2000, a release at 200 px gives 0.1 and animates back to 0, while
     * 400 px gives 0.2 and animates to 1 over 100 ms.
     */
    private fun animatePercent(percent: Float) {
        // Below 15% of the card height the card springs back open, otherwise it collapses
        val collapse = percent < 0.15f
        val target = if (collapse) 0f else 1f
        // Any running snap is cancelled before a new one starts, and the touch handler also
        // ignores events while one runs.
        percentAnimatorSet?.cancel()
        percentAnimatorSet = AnimatorSet()
        percentAnimator = ObjectAnimator.ofFloat(this,
                object : Property<ChildActivitiesCardView, Float>(Float::class.javaObjectType, "percent") {
                    override fun get(view: ChildActivitiesCardView): Float = view.percent
                    override fun set(view: ChildActivitiesCardView, value: Float) = view.setPercent(value)
                }, percent, target).setDuration(100)
                .also {
                    // The teardown steps sit inside the loop over listeners, so they run once per
                    // registered listener and do not run at all when none is registered.
                    it.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {
                            super.onAnimationEnd(animation)
                            expendListeners.forEach {
                                it.onExpendChanged(collapse)
                                if (!collapse) {
                                    findViewById<LottieAnimationView>(R.id.mAnimalAnimationView).d()
                                    presenter.onAnimationStopped()
                                    destroyWebView()
                                }
                            }
                        }
                    })
                }
        percentAnimatorSet?.apply {
            if (collapse) {
                play(percentAnimator)
            } else {
                // Moving to 1 also fades out the card background, using the same fade-out animator
                // that the collapse set uses.
                playTogether(percentAnimator, fadeOutAnimator)
                presenter.onAnimationStopped()
            }
        }?.start()
    }

    /**
     * When SeriesRepository returns null, neither the theme nor the animation state changes.
     */
    fun setExpend(expend: Boolean) {
        val series = SeriesRepository.getRandomSeries()
        if (series != null) {
            // Story series use the giraffe theme with the close area anchored to
            // topHorizontalLineAnimal; all other series use crocodiles anchored to
            // topHorizontalLine.
            val type = if (series.story) {
                val params = findViewById<View>(R.id.mCloseArea).layoutParams as ConstraintLayout.LayoutParams
                params.k = R.id.topHorizontalLineAnimal
                // The changed params are assigned back so that the close area is laid out again
                // with the new anchor.
                findViewById<View>(R.id.mCloseArea).layoutParams = params
                GIRAFFE_TYPE
            } else {
                val params = findViewById<View>(R.id.mCloseArea).layoutParams as ConstraintLayout.LayoutParams
                params.k = R.id.topHorizontalLine
                findViewById<View>(R.id.mCloseArea).layoutParams = params
                CROCODILES_TYPE
            }
            setCurrentType(type)
            if (expend) {
                addWebView(context)
                // An expand that is already running is not restarted, and any collapse in progress
                // is cancelled so the two sets do not fight over the same targets.
                if (!expandSet.isRunning) {
                    expandSet.start()
                }
                collapseSet.cancel()
            } else {
                expandSet.cancel()
                if (!collapseSet.isRunning) {
                    collapseSet.start()
                }
                // Collapsing also stops the animation on the presenter side and drops the WebView
                // at once, without waiting for the collapse set to finish.
                findViewById<LottieAnimationView>(R.id.mAnimalAnimationView).d()
                presenter.onAnimationStopped()
                destroyWebView()
            }
        }
    }

    /**
     * Plays the animal animation.
     */
    fun playLottieAnimation() {
        findViewById<LottieAnimationView>(R.id.mAnimalAnimationView).a()
    }

    /**
     * The four animators and both sets are assigned in init, before any touch, click or setExpend
     * call can reach them.
     */
    private lateinit var expandSet: AnimatorSet

    private lateinit var collapseSet: AnimatorSet

    private lateinit var expandAnimator: ObjectAnimator

    private lateinit var fadeInAnimator: ObjectAnimator

    private lateinit var collapseAnimator: ObjectAnimator

    private lateinit var fadeOutAnimator: ObjectAnimator

    init {
        // Inflation must come first because every findViewById call below depends on the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.children_activities_card_layout,
                this, true)
        findViewById<LottieAnimationView>(R.id.mAnimalAnimationView).also {
            DeviceUtils.IoUtils.initAnimationView(it)
        }

        // The initial theme is giraffe, although the field default of currentType is
        // CROCODILES_TYPE.
        setCurrentType(GIRAFFE_TYPE)

        expandSet = AnimatorSet()
        collapseSet = AnimatorSet()

        expandAnimator = AnimatorInflater.loadAnimator(context,
                R.animator.child_activities_card_expend_animator) as ObjectAnimator
        fadeInAnimator = AnimatorInflater.loadAnimator(context,
                R.animator.child_activities_card_fade_in_animator) as ObjectAnimator
        // Expand and collapse animate this card view itself, while the fades animate only mCardBg.
        expandAnimator.target = this
        fadeInAnimator.target = findViewById(R.id.mCardBg)

        collapseAnimator = AnimatorInflater.loadAnimator(context,
                R.animator.child_activities_card_collapsing_animator) as ObjectAnimator
        fadeOutAnimator = AnimatorInflater.loadAnimator(context,
                R.animator.child_activities_card_fade_out_animator) as ObjectAnimator
        collapseAnimator.target = this
        fadeOutAnimator.target = findViewById(R.id.mCardBg)

        expandSet.playTogether(expandAnimator, fadeInAnimator)
        collapseSet.playTogether(collapseAnimator, fadeOutAnimator)

        // Returning true consumes the whole gesture, so the MOVE and UP events keep arriving here.
        findViewById<View>(R.id.mCollapsingArea).setOnTouchListener(object : OnTouchListener {
            private var downY = 0f

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                percentAnimatorSet?.apply {
                    if (isRunning) return false
                }
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        downY = event.y
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val moveY = event.y - downY
                        val cardLayout = findViewById<ConstraintLayout>(R.id.mChildCardLayout)
                        // Adds the offset from the down point to the current translation and
                        // clamps it at 0, so the card can move only downward from its resting
                        // place.
                        cardLayout.translationY = max(cardLayout.translationY + moveY, 0f)
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        val cardLayout = findViewById<ConstraintLayout>(R.id.mChildCardLayout)
                        // The translation is turned back into a fraction of cardHeight before the
                        // snap decides its target.
                        animatePercent(cardLayout.translationY / cardHeight)
                    }
                }
                return true
            }
        })

        // Starting an expand first shows the loading state, which hides the WebView.
        expandSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                showLoading()
                expendListeners.forEach {
                    it.onExpendChanged(true)
                }
            }

            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                // Data is requested only when the WebView is still hidden at the end; a null
                // WebView or one already showing content skips the request.
                if (webView?.visibility == View.GONE) {
                    presenter.requestData()
                }
            }
        })

        // Listeners hear false only when the collapse set reaches its end.
        collapseSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationCancel(animation)
                expendListeners.forEach {
                    it.onExpendChanged(false)
                }
            }
        })

        findViewById<LottieAnimationView>(R.id.mAnimalAnimationView).setOnTouchListener(object : OnTouchListener {

            private var isStart = false

            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                val guideline = findViewById<Guideline>(R.id.topHorizontalLine)
                // The tap threshold is the guideline's y plus the content top margin; for example,
                // with a guideline at 120 and a margin of 30, a touch at y 100 counts and a touch
                // at y 200 does not.
                val lineY = guideline.y + resources.getDimensionPixelSize(R.dimen.card_content_margin_top)
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        isStart = event.y < lineY
                    }
                    MotionEvent.ACTION_UP -> {
                        // The animal click is reported on every qualifying UP, whether or not
                        // playback was started.
                        if (isStart) {
                            with(v as LottieAnimationView) {
                                if (!c()) {
                                    playLottieAnimation()
                                    presenter.onAnimationStarted()
                                }
                            }
                            ExposureTracker.getInstance().reportAnimalClick()
                        }
                    }
                }
                // Returning false for touches below the line leaves those events unconsumed by
                // this listener.
                return isStart
            }
        })

        // Retrying from the error view goes straight to the presenter without running the expand
        // animation again.
        findViewById<NetErrorView>(R.id.mNetErrorViewInChildCard).setOnClickListener {
            presenter.requestData()
        }

        findViewById<View>(R.id.mCloseArea).setOnClickListener {
            setExpend(false)
        }

        addWebView(context, attrs, defStyleAttr, defStyleRes)

        // The error and refresh panel starts hidden.
        findViewById<LinearLayout>(R.id.mLoadRefresh).visibility = View.GONE
    }

    override fun setDescription(description: String?) {
        findViewById<TextView>(R.id.mChildActivitiesDesc).text = description
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Without a MainActivity instance, cardHeight keeps its previous value, which is 0 on the
        // first attach.
        MainActivity.getInstance()?.also {
            cardHeight =  DeviceUtils.IoUtils.getScreenHeight(it)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching stops the animation on the presenter side and destroys the presenter, but it
        // does not destroy the WebView; release does that.
        presenter.onAnimationStopped()
        presenter.destroy()
    }

    /**
     * A null url goes straight to the error state; otherwise the page load and the animal
     * animation start together.
     */
    override fun loadUrl(url: String?) {
        showLoading()
        if (url != null) {
            webView?.loadUrl(url)
            playLottieAnimation()
            presenter.onAnimationStarted()
        } else {
            showError()
        }
    }

    /**
     * showError, showLoading and showContent each make exactly one of the WebView, the refresh
     * panel and the loading view visible.
     */
    override fun showError() {
        LogUtil2.d("CM.CACView", "showError")
        webView?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.mLoadRefresh).visibility = View.VISIBLE
        findViewById<LoadingView>(R.id.mLoadingView).visibility = View.GONE
    }

    override fun showLoading() {
        webView?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.mLoadRefresh).visibility = View.GONE
        findViewById<LoadingView>( R.id.mLoadingView).visibility = View.VISIBLE
    }

    private fun showContent() {
        webView?.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.mLoadRefresh).visibility = View.GONE
        findViewById<LoadingView>( R.id.mLoadingView).visibility = View.GONE
    }

    /**
     * Adds a listener that is notified when the expended state changes.
     */
    fun addExpendListener(expendListener: ExpendListener) {
        expendListeners.add(expendListener)
    }

    fun cancelAnimations() {
        expandSet.cancel()
        collapseSet.cancel()
    }

    /**
     * Destroys the WebView, cancels both animator sets and forgets every listener, but leaves the
     * presenter alive.
     */
    fun release() {
        destroyWebView()
        cancelAnimations()
        expendListeners.clear()
    }

    interface ExpendListener {

        /**
         * This method will be called when expending status changed.
         */
        fun onExpendChanged(expend: Boolean)
    }

    companion object {
        /**
         * Theme ids passed to setCurrentType; setExpend chooses between them based on the series'
         * story flag.
         */
        const val CROCODILES_TYPE = 1
        const val GIRAFFE_TYPE = 2
    }
}
