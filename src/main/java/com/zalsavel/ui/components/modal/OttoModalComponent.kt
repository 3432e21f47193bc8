/*
 * Base dialog fragment that puts subclass content into a shared modal shell with a toolbar, a
 * content container and two footer buttons. On small screens a lockable BottomSheetBehavior drives
 * the modal: it starts hidden, opens when the dialog is shown, and any dismiss for the bottom
 * sheet type first hides the sheet, with the real dismiss running from the STATE_HIDDEN callback
 * once the slide ends. onViewCreated must run before the setters, the callback property and the
 * show listener, because they all use the views and the behavior that it looks up and builds.
 * Callbacks registered by subclasses are kept in a list and fanned out by one delegate that is
 * attached to the behavior.
 */
package com.zalsavel.ui.components.modal

import android.animation.AnimatorInflater
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.annotation.DimenRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zalsavel.ui.AutoSizeDialogFragment
import com.zalsavel.ui.extentions.setVisibilityVisibleOrGone
import com.torlatro.android.sdk.core.R

abstract class OttoModalComponent : AutoSizeDialogFragment() {

    companion object {
        /**
         * Bounds used by setModalHalfExpandedRatio and adjustModalHeight; the default is set on
         * the behavior once, in initBottomSheetBehavior.
         */
        private const val MIN_HALF_EXPANDED_RATIO = 0.0
        private const val MAX_HALF_EXPANDED_RATIO = 0.7
        private const val DEFAULT_HALF_EXPANDED_RATIO = 0.5F
    }

    private lateinit var viewGroup: View
    /**
     * Stored so that initModal can apply the choice a subclass made before the dialog was shown.
     */
    private var enableBottomSheetBehavior = true
    lateinit var footerContainer: View
        private set
    lateinit var footerPrimaryActionBtn: Button
        private set
    lateinit var footerSecondaryActionBtn: Button
        private set
    lateinit var bottomSheetBehaviorIndicator: View
        private set
    lateinit var toolbarLayout: AppBarLayout
        private set
    lateinit var toolbar: Toolbar
        private set
    private lateinit var contentViewGroup: CoordinatorLayout
    private lateinit var mcContainer: RelativeLayout
    lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
        private set
    /**
     * Set only by setFooterSecondaryActionBtn, and read by the root view's click listener to
     * decide whether a tap outside the content closes the modal.
     */
    private var canceledOnTouchOutside = false
    /**
     * Picks which super dismiss variant dismissAfterAnimation calls once the sheet has finished
     * hiding.
     */
    private var waitingForDismissAllowingStateLoss = false
    private var bottomSheetBehaviorCallBacks = mutableListOf<BottomSheetBehavior.BottomSheetCallback>()
    /**
     * Attached to the behavior once, and forwards every state change and slide to the callbacks in
     * the list, so adding or removing one never touches the behavior itself.
     */
    private val delegateBottomSheetBehaviourCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            bottomSheetBehaviorCallBacks.forEach {
                it.onStateChanged(bottomSheet, newState)
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            bottomSheetBehaviorCallBacks.forEach {
                it.onSlide(bottomSheet, slideOffset)
            }
        }
    }
    /**
     * The default callback finishes a dismiss when the sheet reaches STATE_HIDDEN, but only while
     * the fragment is still added. Assigning a new value swaps it on the behavior, so this needs
     * onViewCreated to have run first, and a replacement drops the hide-to-dismiss step.
     */
    var bottomSheetBehaviorCallback: BottomSheetBehavior.BottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
        }

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN && isAdded) {
                dismissAfterAnimation()
            }
        }
    }
        set(value) {
            bottomSheetBehavior.removeBottomSheetCallback(field)
            bottomSheetBehavior.addBottomSheetCallback(value)
            field = value
        }

    /**
     * Each back press or toolbar navigation tap pops one child back stack entry; the modal itself
     * closes only when no entries are left.
     */
    private fun clearBackStackBeforeDismiss() {
        if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
        } else {
            dismissDialog()
        }
    }

    /**
     * Calls the super methods directly, because the overridden dismiss would only try to hide the
     * sheet again.
     */
    private fun dismissAfterAnimation() {
        bottomSheetBehaviorCallBacks.forEach {
            bottomSheetBehavior.removeBottomSheetCallback(it)
        }
        if (waitingForDismissAllowingStateLoss) {
            super.dismissAllowingStateLoss()
        } else {
            super.dismiss()
        }
    }

    /**
     * Bottom sheets on small screens slide out; all other cases go through the dialog's own back
     * handling.
     */
    private fun dismissDialog() {
        if (!isLargeScreen() && getModalType() == ModalTypes.MODAL_BOTTOM_SHEET) {
            dismissWithAnimation(bottomSheetBehavior)
        } else {
            dialog?.onBackPressed()
        }
    }

    /**
     * If the sheet is already hidden, no state change will fire, so the dismiss is run here
     * directly instead of waiting for the callback.
     */
    private fun dismissWithAnimation(defaultBehavior: BottomSheetBehavior<*>) {
        if (defaultBehavior.state == BottomSheetBehavior.STATE_HIDDEN) {
            dismissAfterAnimation()
        } else {
            defaultBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    /**
     * The match_parent and wrap_content dimen ids act as markers for the layout constants; any
     * other id is read as a pixel offset.
     */
    private fun getModalDimensionSize(modalHeightDimenRes: Int): Int {
        return when (modalHeightDimenRes) {
            R.dimen.match_parent -> FrameLayout.LayoutParams.MATCH_PARENT
            R.dimen.wrap_content -> FrameLayout.LayoutParams.WRAP_CONTENT
            else -> resources.getDimensionPixelOffset(modalHeightDimenRes)
        }
    }

    private fun initBottomSheetBehavior() {
        // lockBottomSheet casts the result, so mc_container's behavior in the layout must be a
        // LockableBottomSheetBehavior.
        bottomSheetBehavior = BottomSheetBehavior.from(mcContainer)
        lockBottomSheet(true)
        bottomSheetBehavior.skipCollapsed = true
        bottomSheetBehavior.isFitToContents = true
        bottomSheetBehavior.halfExpandedRatio = DEFAULT_HALF_EXPANDED_RATIO
        bottomSheetBehavior.isHideable = true
        // Starting hidden lets initModal slide the sheet in when the dialog is shown.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        bottomSheetBehavior.addBottomSheetCallback(bottomSheetBehaviorCallback)
        bottomSheetBehavior.addBottomSheetCallback(delegateBottomSheetBehaviourCallback)
    }

    private fun initModal() {
        // Runs from the show listener. All types except MODAL_DIALOG open half expanded on small
        // screens and then get their lock state; large screens and dialogs open fully expanded.
        if (!isLargeScreen() && (getModalType() != ModalTypes.MODAL_DIALOG)) {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
            enableBottomSheetBehavior(enableBottomSheetBehavior)
        } else {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private fun lockBottomSheet(isLocked: Boolean) {
        (bottomSheetBehavior as LockableBottomSheetBehavior<View>).setLocked(isLocked)
    }

    /**
     * Records the state-loss choice before hiding, and returns false when no animated path applies
     * so the caller falls back to the plain super dismiss.
     */
    private fun tryDismissWithAnimation(allowingStateLoss: Boolean): Boolean {
        waitingForDismissAllowingStateLoss = allowingStateLoss
        return if (!isLargeScreen() && getModalType() == ModalTypes.MODAL_BOTTOM_SHEET) {
            dismissWithAnimation(bottomSheetBehavior)
            true
        } else {
            false
        }
    }

    abstract fun getModalType(): ModalTypes

    /**
     * Adds a callback to the delegate's list; a duplicate is ignored.
     */
    fun addBottomSheetBehaviorCallback(callback: BottomSheetBehavior.BottomSheetCallback) {
        if (!bottomSheetBehaviorCallBacks.contains(callback)) {
            bottomSheetBehaviorCallBacks.add(callback)
        }
    }

    /**
     * Does nothing on large screens. Example: a 100 px toolbar and 500 px of content in a 1200 px
     * view gives 0.5, which is within 0.7, so the sheet opens half expanded at 0.5; with 800 px of
     * content the ratio is 0.75, so the sheet expands fully.
     */
    fun adjustModalHeight(view: View, viewContent: View) {
        if (!isLargeScreen()) {
            val vto = view.viewTreeObserver
            if (vto.isAlive) {
                // The listener removes itself, so this runs only on the first layout pass of the view.
                vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        val toolbarHeight = view.findViewById<AppBarLayout>(R.id.mc_toolbar_container).measuredHeight
                        val contentHeight = viewContent.measuredHeight
                        val modalHalfHeightSizeRatio: Float = (toolbarHeight + contentHeight).toFloat() / view.measuredHeight.toFloat()
                        if (modalHalfHeightSizeRatio <= MAX_HALF_EXPANDED_RATIO) {
                            // Toggle the state so the new half expanded ratio takes effect.
                            setModalHalfExpandedRatio(modalHalfHeightSizeRatio)
                            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                        } else {
                            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                        }
                    }
                })
            }
        }
    }

    /**
     * Both dismiss overrides animate for bottom sheets on small screens and otherwise dismiss at
     * once.
     */
    override fun dismiss() {
        if (!tryDismissWithAnimation(false)) {
            super.dismiss()
        }
    }

    override fun dismissAllowingStateLoss() {
        if (!tryDismissWithAnimation(true)) {
            super.dismissAllowingStateLoss()
        }
    }

    /**
     * The indicator is shown, and the sheet unlocked, only when the behavior is enabled on a small
     * screen. If the toolbar is not visible, the app bar gets the unelevated animator. Needs the
     * views from onViewCreated.
     */
    fun enableBottomSheetBehavior(enableBottomSheetBehavior: Boolean) {
        this.enableBottomSheetBehavior = enableBottomSheetBehavior
        bottomSheetBehaviorIndicator.setVisibilityVisibleOrGone(enableBottomSheetBehavior && !isLargeScreen())
        if (toolbar.visibility != View.VISIBLE) {
            toolbarLayout.stateListAnimator = AnimatorInflater.loadStateListAnimator(requireContext(), R.animator.appbar_state_unelevated_animator)
        }
        // Lock the BottomSheet unless the behavior is enabled on a small screen.
        lockBottomSheet(!(enableBottomSheetBehavior && !isLargeScreen()))
    }

    fun getContentContainerLayout(): View = viewGroup.findViewById(R.id.mc_content_container)

    fun getContentContainerLayoutId(): Int = R.id.mc_content_container

    /**
     * The shell layout that the base class is asked to use; its ids are the ones looked up in
     * onViewCreated.
     */
    override fun getMergeLayoutRes(): Int = R.layout.component_modal

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Only the bottom sheet type gets the fade window animation; every type draws its own
        // system bar backgrounds with a transparent status bar.
        if(getModalType() == ModalTypes.MODAL_BOTTOM_SHEET) {
            (dialog?.window?.attributes)?.windowAnimations = R.style.DialogComponent_Otto_Fade_Animation
        }
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        dialog?.window?.statusBarColor = ResourcesCompat.getColor(resources, android.R.color.transparent, null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // initModal waits for the show event, so the behavior built in onViewCreated already
        // exists and the change from hidden can animate.
        dialog?.setOnShowListener {
            initModal()
        }
        // Back is handled on the up action only, and is consumed only when the modal is
        // cancelable. A non-cancelable up action and any other key fall through to false, so the
        // dialog handles them by default.
        dialog?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                when (event.action) {
                    MotionEvent.ACTION_UP -> {
                        if (isCancelable) {
                            clearBackStackBeforeDismiss()
                            return@setOnKeyListener true
                        }
                    }
                    else -> {
                        return@setOnKeyListener false
                    }
                }
            }
            false
        }
        return view
    }

    override fun onDestroyView() {
        // Once the view is gone, any dismiss that a later hide triggers uses the state-loss
        // variant.
        waitingForDismissAllowingStateLoss = true
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewGroup = view
        contentViewGroup = view.findViewById(R.id.contentViewGroup)
        mcContainer = view.findViewById(R.id.mc_container)
        toolbar = view.findViewById(R.id.mc_toolbar)
        toolbarLayout = view.findViewById(R.id.mc_toolbar_container)
        bottomSheetBehaviorIndicator = view.findViewById(R.id.mc_bottom_sheet_behavior_indicator)
        footerContainer = view.findViewById(R.id.mc_footer_container)
        footerPrimaryActionBtn = view.findViewById(R.id.mc_footer_primary_btn)
        footerSecondaryActionBtn = view.findViewById(R.id.mc_footer_secondary_btn)
        // On large screens the content uses fixed dimensions from resources; setModalHeight and
        // setModalWidth can change them later.
        if (isLargeScreen()) {
            contentViewGroup.layoutParams.width = resources.getDimensionPixelSize(R.dimen.modal_auto_size_width)
            contentViewGroup.layoutParams.height = resources.getDimensionPixelSize(R.dimen.modal_auto_size_height)
        }
        toolbar.setNavigationOnClickListener {
            clearBackStackBeforeDismiss()
        }
        // Default secondary action closes the modal; a listener passed to
        // setFooterSecondaryActionBtn replaces it.
        footerSecondaryActionBtn.setOnClickListener { dismissDialog() }
        // Clicks that reach the root view are treated as taps outside the content.
        view.setOnClickListener {
            if (canceledOnTouchOutside) {
                dismissDialog()
            }
        }
        // Init ModalComponent's BottomSheetBehavior
        initBottomSheetBehavior()
    }

    /**
     * Removes a callback from the delegate's list only; an unknown callback is ignored.
     */
    fun removeBottomSheetBehaviorCallback(callback: BottomSheetBehavior.BottomSheetCallback) {
        if (bottomSheetBehaviorCallBacks.contains(callback)) {
            bottomSheetBehaviorCallBacks.remove(callback)
        }
    }

    /**
     * The button is shown only for non-empty text. A null listener keeps the current one instead
     * of clearing it.
     */
    fun setFooterPrimaryActionBtn(primaryText: String? = null, contentDescription: String? = null, onClickListener: View.OnClickListener? = null) {
        footerPrimaryActionBtn.text = primaryText
        footerPrimaryActionBtn.contentDescription = contentDescription
        footerPrimaryActionBtn.setVisibilityVisibleOrGone(!primaryText.isNullOrEmpty())
        onClickListener?.apply {
            footerPrimaryActionBtn.setOnClickListener(this)
        }
    }

    /**
     * The string and resource overloads all end up in the three-argument String version; resource
     * ids are resolved with getString, and null stays null.
     */
    fun setFooterPrimaryActionBtn(primaryText: String? = null, onClickListener: View.OnClickListener? = null) = setFooterPrimaryActionBtn(primaryText, null, onClickListener)

    fun setFooterPrimaryActionBtn(@StringRes primaryTextIdRes: Int? = null, contentDescriptionIdRes: Int? = null, onClickListener: View.OnClickListener? = null) = setFooterPrimaryActionBtn(
        primaryTextIdRes?.let { getString(it) },
        contentDescriptionIdRes?.let { getString(it) },
        onClickListener
    )

    fun setFooterPrimaryActionBtn(@StringRes primaryTextIdRes: Int? = null, onClickListener: View.OnClickListener? = null) = setFooterPrimaryActionBtn(primaryTextIdRes, null, onClickListener)

    /**
     * Tap-outside dismissal is turned on only when the secondary button is hidden on a bottom
     * sheet, for example empty text on MODAL_BOTTOM_SHEET. Any other call turns it off.
     */
    fun setFooterSecondaryActionBtn(secondaryText: String? = null, contentDescription: String? = null, onClickListener: View.OnClickListener? = null) {
        footerSecondaryActionBtn.text = secondaryText
        val isValidText = !secondaryText.isNullOrEmpty()
        footerSecondaryActionBtn.contentDescription = contentDescription
        footerSecondaryActionBtn.setVisibilityVisibleOrGone(isValidText)
        canceledOnTouchOutside = !isValidText && (getModalType() == ModalTypes.MODAL_BOTTOM_SHEET)
        onClickListener?.apply {
            footerSecondaryActionBtn.setOnClickListener(this)
        }
    }

    fun setFooterSecondaryActionBtn(secondaryText: String? = null, onClickListener: View.OnClickListener? = null) = setFooterSecondaryActionBtn(secondaryText, null, onClickListener)

    fun setFooterSecondaryActionBtn(@StringRes secondaryTextIdRes: Int? = null, contentDescriptionIdRes: Int? = null, onClickListener: View.OnClickListener? = null) = setFooterSecondaryActionBtn(
        secondaryTextIdRes?.let { getString(it) },
        contentDescriptionIdRes?.let { getString(it) },
        onClickListener
    )

    fun setFooterSecondaryActionBtn(@StringRes secondaryTextIdRes: Int? = null, onClickListener: View.OnClickListener? = null) = setFooterSecondaryActionBtn(secondaryTextIdRes, null, onClickListener)

    fun setModalHalfExpandedRatio(ratio: Float) {
        // The upper bound is applied, so 0.9 becomes 0.7. Non-positive values are ignored and
        // the current ratio is kept.
        if (ratio <= MIN_HALF_EXPANDED_RATIO) return
        bottomSheetBehavior.halfExpandedRatio = if (ratio >= MAX_HALF_EXPANDED_RATIO) MAX_HALF_EXPANDED_RATIO.toFloat() else ratio
    }

    /**
     * Ignored on small screens, where the sheet sets its own height. The value goes through
     * getModalDimensionSize, so the match_parent and wrap_content ids are accepted.
     */
    fun setModalHeight(@DimenRes modalHeightDimenRes: Int) {
        if (isLargeScreen()) {
            if (contentViewGroup.layoutParams != null) {
                contentViewGroup.layoutParams.height = getModalDimensionSize(modalHeightDimenRes)
            }
            contentViewGroup.requestLayout()
        }
    }

    fun setModalWidth(@DimenRes modalWidthDimenRes: Int) {
        if (isLargeScreen()) {
            if (contentViewGroup.layoutParams != null) {
                contentViewGroup.layoutParams.width = getModalDimensionSize(modalWidthDimenRes)
            }
            contentViewGroup.requestLayout()
        }
    }

    /**
     * Inflates with attachToRoot set to true, so the new views are added under
     * mc_content_container; this needs onViewCreated to have set viewGroup.
     */
    fun setMergeContentLayout(@LayoutRes layoutId: Int) {
        val inflater = requireActivity().layoutInflater
        val container = viewGroup.findViewById<ViewGroup>(R.id.mc_content_container)
        inflater.inflate(layoutId, container, true)
    }

    /**
     * Appends to any content already in the container rather than replacing it.
     */
    fun setMergeContentLayout(view: View) {
        viewGroup.findViewById<FrameLayout>(R.id.mc_content_container).addView(view)
    }
}
