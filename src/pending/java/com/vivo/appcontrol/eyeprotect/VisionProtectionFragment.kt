/*
 * Binds three switches to EyeProtectViewModel in both directions: a user toggle calls the matching
 * setter, and LiveData observers write stored values back onto the switches. onCreateView obtains
 * the ViewModel and inflates the layout. onActivityCreated then wires the switch listeners before
 * it registers the observers. The gesture row is hidden on devices where gesture reminders are
 * unsupported, but it stays wired.
 */
package com.vivo.appcontrol.eyeprotect

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BbkMoveBoolButton
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.vivo.childrenmode.app_baselib.ui.widget.CmMoveBoolButtonPad
import com.vivo.childrenmode.app_baselib.util.SwitchUtils
import com.vivo.childrenmode.common.util.SystemUtils
import com.vivo.childrenmode.app_control.R

/**
 * ARouter can build this fragment from this path string, so the path must match whatever callers
 * use.
 */
@Route(path = "/app_control/VisionProtectionFragment")
class VisionProtectionFragment : Fragment() {

    /**
     * Set in onCreateView, so any use before that throws UninitializedPropertyAccessException.
     */
    private lateinit var mViewModel: EyeProtectViewModel
    private lateinit var mRootView: View

    companion object


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoped to this fragment, so the same ViewModel is returned after a configuration change.
        mViewModel = ViewModelProvider(this).get(EyeProtectViewModel::class.java)
        val rootView = inflater.inflate(R.layout.fragment_vision_protection, container, false)
        return rootView
    }

    /**
     * Runs after onCreateView has returned, so both mViewModel and the fragment's view exist for
     * the two setup steps.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupSwitches()
        // setupSwitches must run first because it initialises mRootView, which the observers read.
        observeViewModel()
    }

    private fun setupSwitches() {
        // requireView works here because onCreateView has already returned a non-null view.
        mRootView = this.requireView()
        // Each switch is looked up by id on every use rather than cached. If the layout lacks one
        // of these ids, the call on the result throws.
        mRootView.findViewById<CmMoveBoolButtonPad>(R.id.protectModeSwitch)
            .setOnBBKCheckedChangeListener(object : BbkMoveBoolButton.OnCheckedChangeListener {
                // Only user toggles reach the ViewModel through here. The observers below carry
                // changes in the opposite direction.
                override fun onCheckedChanged(button: BbkMoveBoolButton, checked: Boolean) {
                    mViewModel.setProtectMode(checked)
                }
            })
        // initSwitch runs after the listener is attached, on the same view found again by id.
        SwitchUtils.initSwitch(mRootView.findViewById<CmMoveBoolButtonPad>(R.id.protectModeSwitch))
        mRootView.findViewById<CmMoveBoolButtonPad>(R.id.lightRemindSwitch).setOnBBKCheckedChangeListener(object :
            BbkMoveBoolButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: BbkMoveBoolButton, checked: Boolean) {
                    mViewModel.setLightRemind(checked)
                }
            }
        )
        SwitchUtils.initSwitch(mRootView.findViewById<CmMoveBoolButtonPad>(R.id.lightRemindSwitch))
        mRootView.findViewById<CmMoveBoolButtonPad>(R.id.gestureRemindSwitch).setOnBBKCheckedChangeListener(object :
            BbkMoveBoolButton.OnCheckedChangeListener{
            override fun onCheckedChanged(button: BbkMoveBoolButton, checked: Boolean) {
                mViewModel.setGestureRemind(checked)
            }
        })
        // The group collects the gesture row's views, so one visibility call shows or hides them
        // together.
        val gesturgGroup = mRootView.findViewById<Group>(R.id.gestureGroup)
        // Only the group's visibility changes. The gesture switch keeps its listener and observer
        // even when hidden.
        gesturgGroup.setVisibility(if (SystemUtils.isGestureRemindUnsupported()) View.GONE else View.VISIBLE)

        SwitchUtils.initSwitch(mRootView.findViewById<CmMoveBoolButtonPad>(R.id.gestureRemindSwitch))
    }

    private fun observeViewModel() {
        // viewLifecycleOwner removes these observers in onDestroyView, so a recreated view does
        // not stack duplicate observers.
        mViewModel.getProtectModeLiveData().observe(viewLifecycleOwner, Observer { checked ->
            mRootView.findViewById<CmMoveBoolButtonPad>(R.id.protectModeSwitch).setChecked(checked)
        })
        // The light reminder value flows the same way as protect mode. Every emission sets the
        // switch, including the current value delivered on registration.
        mViewModel.getLightRemindLiveData().observe(viewLifecycleOwner, Observer { checked ->
            mRootView.findViewById<CmMoveBoolButtonPad>(R.id.lightRemindSwitch).setChecked(checked)
        })
        // The gesture switch is updated here even while its group is GONE.
        mViewModel.getGestureRemindLiveData().observe(viewLifecycleOwner, Observer { checked ->
            mRootView.findViewById<CmMoveBoolButtonPad>(R.id.gestureRemindSwitch).setChecked(checked)
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
