/*
 * A form view that inflates its own layout and offers setters for the avatar, the sex checkboxes,
 * the birthday, the nickname and two buttons, plus one click listener shared by the clickable
 * children. Every child is reached through findCachedView, which fills a lazily created id-to-view
 * map. The nickname field shows a clear icon as its end compound drawable. Focus and text changes
 * decide whether the icon is shown, and a touch inside the icon strip clears the text, which then
 * hides the icon through the text watcher.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.RoleBean
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.vivowidget.AnimButton

/**
 * 用于编辑角色信息，添加新的角色和修改角色名等
 */
class RoleEditCommonView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * One drawable reused each time the icon is shown; setClearIconVisible resets its bounds
     * before attaching it.
     */
    private val clearIcon: Drawable = resources.getDrawable(R.drawable.ic_clear_text, null)
    /**
     * Stays null until the first findCachedView call creates the map.
     */
    private var viewCache: HashMap<Int, View?>? = null

    init {
        // Attributes are read by styleable index and must all be taken before recycle; a text
        // attribute left undefined comes back null.
        val arr = context!!.obtainStyledAttributes(attrs, R.styleable.RoleEditCommonView)
        val showPositiveBtn = arr.getBoolean(3, false)
        val showNegativeBtn = arr.getBoolean(1, false)
        val positiveStr = arr.getString(4)
        val negativeStr = arr.getString(2)
        val showDesc = arr.getBoolean(0, true)
        arr.recycle()
        // The children exist only after this inflate into the view itself, so every findCachedView
        // call below depends on it.
        LayoutInflater.from(context).inflate(R.layout.role_edit_common_layout, this)

        // Hidden buttons use INVISIBLE and keep their layout space, while the description below
        // uses GONE and collapses.
        findCachedView(R.id.mPositiveBtnTv)!!.visibility = if (showPositiveBtn) View.VISIBLE else View.INVISIBLE
        findCachedView(R.id.mNegativeBtnTv)!!.visibility = if (showNegativeBtn) View.VISIBLE else View.INVISIBLE
        (findCachedView(R.id.mPositiveBtnTv) as AnimButton).text = positiveStr
        (findCachedView(R.id.mNegativeBtnTv) as AnimButton).text = negativeStr

        findCachedView(R.id.mRoleEditDescTv)!!.visibility = if (showDesc) View.VISIBLE else View.GONE
        DeviceUtils.adjustButton(findCachedView(R.id.mNegativeBtnTv) as AnimButton?)
        initListeners()
    }

    private fun initListeners() {
        if (DeviceUtils.isRtl()) {
            (findCachedView(R.id.mEditNickNameEt) as EditText).textDirection = View.TEXT_DIRECTION_RTL
        }

        // Losing focus hides the keyboard and the clear icon; gaining focus shows the icon only if
        // the field already has text.
        findCachedView(R.id.mEditNickNameEt)?.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                this@RoleEditCommonView.setClearIconVisible(false)
            } else {
                val editText = findCachedView(R.id.mEditNickNameEt) as EditText
                this@RoleEditCommonView.setClearIconVisible(!TextUtils.isEmpty(editText.text))
            }
        }
        // Captured by the touch listener and kept across its calls, so a clear happens only when
        // both ACTION_DOWN and the following ACTION_UP land in the icon strip; a DOWN or UP
        // outside the strip resets it.
        var isClearClick = false
        findCachedView(R.id.mEditNickNameEt)?.setOnTouchListener(object : OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Index 2 of the relative drawables is the end drawable; it is null while the icon
                // is hidden, so touches then pass to the EditText's normal handling.
                val rightRect = (findCachedView(R.id.mEditNickNameEt) as EditText).compoundDrawablesRelative[2]
                rightRect?.let {
                    // 如果点击位置在清除图标上面，则进行清除操作
                    if (event.action == MotionEvent.ACTION_DOWN
                        || event.action == MotionEvent.ACTION_UP) {
                        // The hit zone is a strip as wide as the icon's drawn width, ending at
                        // the right padding. For example, width 600, paddingRight 20 and
                        // an icon width of 48 give 532 < x < 580.
                        if (event.x > (findCachedView(R.id.mEditNickNameEt) as EditText).width - it.bounds.width() - (findCachedView(R.id.mEditNickNameEt) as EditText).paddingRight && event.x < (findCachedView(R.id.mEditNickNameEt) as EditText).width - (findCachedView(R.id.mEditNickNameEt) as EditText).paddingRight) {
                            if (event.action == MotionEvent.ACTION_DOWN) {
                                isClearClick = true
                            }
                            if (event.action == MotionEvent.ACTION_UP && isClearClick) {
                                (findCachedView(R.id.mEditNickNameEt) as EditText).setText("")
                                isClearClick = false
                            }
                            // DOWN and UP inside the strip are consumed, so they never reach the
                            // EditText's own touch handling.
                            return true
                        }
                        isClearClick = false
                    }
                }
                return false
            }
        })

        (findCachedView(R.id.mEditNickNameEt) as EditText?)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Also runs after the touch listener sets empty text, which hides the icon again.
                setClearIconVisible(s.toString().length > 0)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

    }

    /**
     * Does not call super, so the root itself gets no listener; the one listener goes to six
     * children, and callers tell them apart by view id.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        findCachedView(R.id.mAvatarIv)?.setOnClickListener(l)
        findCachedView(R.id.mLtPrinceCb)?.setOnClickListener(l)
        findCachedView(R.id.mLtPrincessCb)?.setOnClickListener(l)
        findCachedView(R.id.mEditBirthdayTv)?.setOnClickListener(l)
        findCachedView(R.id.mPositiveBtnTv)?.setOnClickListener(l)
        findCachedView(R.id.mNegativeBtnTv)?.setOnClickListener(l)
    }

    fun addNickNameWatcher(listener: TextWatcher) {
        (findCachedView(R.id.mEditNickNameEt) as EditText?)?.addTextChangedListener(listener)
    }

    fun setAvatar(bitmap: Bitmap?) {
        findCachedView(R.id.mAvatarIv)?.let {
            (it as RoundImageView).setImageBitmap(bitmap)
        }
    }

    /**
     * Only 1 checks the princess box and uses the hint for 1; every other value falls to the
     * prince box and the hint for 0.
     */
    fun setSex(sex: Int) {
        if (sex == 1) {
            (findCachedView(R.id.mLtPrinceCb) as CheckBox).isChecked = false
            (findCachedView(R.id.mLtPrincessCb) as CheckBox).isChecked = true
            (findCachedView(R.id.mEditNickNameEt) as EditText).setHint(RoleBean.getDefaultNameBySex(1))
        } else {
            (findCachedView(R.id.mLtPrinceCb) as CheckBox).isChecked = true
            (findCachedView(R.id.mLtPrincessCb) as CheckBox).isChecked = false
            (findCachedView(R.id.mEditNickNameEt) as EditText).setHint(RoleBean.getDefaultNameBySex(0))
        }
    }

    /**
     * A null date changes nothing; an empty string clears the text and disables the positive
     * button, and any other text enables it.
     */
    fun setBirthday(date: String?) {
        date?: return
        (findCachedView(R.id.mEditBirthdayTv) as TextView).text = date
        (findCachedView(R.id.mPositiveBtnTv) as AnimButton).isEnabled = !TextUtils.isEmpty(date)
    }

    fun setNickName(name: String?) {
        findCachedView(R.id.mEditNickNameEt)?.let {
            (it as EditText).setText(name)
        }
    }

    fun setPositiveBtnVisibility(visibility: Boolean) {
        findCachedView(R.id.mPositiveBtnTv)?.let {
            (it as AnimButton).visibility = if (visibility) View.VISIBLE else View.INVISIBLE
        }
    }

    fun clearNickNameFocus() {
        findCachedView(R.id.mEditNickNameEt)?.let {
            (it as EditText).clearFocus()
        }
    }

    /**
     * Changes only alpha, between 1.0 and 0.4, and not isEnabled, so a dimmed button still
     * delivers clicks; setBirthday is the setter that toggles isEnabled.
     */
    fun setPositiveBtnEnable(enable: Boolean) {
        findCachedView(R.id.mPositiveBtnTv)?.let {
            if (enable) it.alpha = 1.0f else it.alpha = 0.4f
        }
    }

    fun setShowAvatarBorder(showAvatarBorder: Boolean) {
        findCachedView(R.id.mAvatarIv)?.let {
            (it as RoundImageView).setShowBorder(showAvatarBorder)
        }
    }

    /**
     * The icon becomes a square of the field's current height, for example 48x48 for a 48 px
     * field, so before layout it has zero size. The start, top and bottom compound drawables are
     * set to null on every call.
     */
    private fun setClearIconVisible(visibility: Boolean) {
        clearIcon.setBounds(0, 0,
            (findCachedView(R.id.mEditNickNameEt) as EditText).height, (findCachedView(R.id.mEditNickNameEt) as EditText).height)
        (findCachedView(R.id.mEditNickNameEt) as EditText).setCompoundDrawablesRelative(null, null,
            if (visibility) clearIcon else null, null)
    }

    /**
     * Each id is looked up once and then cached. A null result is stored but still counts as a
     * miss, so ids absent from the layout are searched again on every call.
     */
    fun findCachedView(id: Int): View? {
        val map = this.viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var view = map[id]
        if (view == null) {
            view = findViewById<View>(id)
            map[id] = view
        }
        return view
    }
}
