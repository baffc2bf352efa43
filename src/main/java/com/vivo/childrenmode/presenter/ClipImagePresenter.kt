package com.vivo.childrenmode.presenter

import android.content.Context
import com.vivo.childrenmode.contract.BasePresenter
import com.vivo.childrenmode.contract.BaseView

/**
 * The avatar crop screen's presenter: the crop is done by the screen's ClipImageLayout, so this
 * keeps BasePresenter's defaults (no upgrade flow on this screen).
 */
class ClipImagePresenter(view: BaseView<BasePresenter>, context: Context) : BasePresenter
