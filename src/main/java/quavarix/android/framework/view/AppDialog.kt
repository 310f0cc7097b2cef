/*
 * Slides a content view up over a parent ViewGroup with a fading cover, then slides it back down
 * and detaches itself on hide. show() adds this view as the parent's top child, and the next
 * global layout starts one shared ValueAnimator; hide(), a backdrop tap and the back key all
 * reverse that same animator. The state field tells the end listener which direction finished:
 * after a hide it removes the dialog and calls hideAnimationEnd, after a show it calls
 * displayAnimationEnd. bindSubViewClickEvent and setSubViewTexts only reach views inside
 * contentView, so they must follow setContent.
 */
package quavarix.android.framework.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import kotlinx.android.synthetic.main.layout_app_dialog.view.*
import quavarix.android.framework.R
import quavarix.android.framework.extension.screenHeight
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.logger.logLazy

class AppDialog : FrameLayout {
    /**
     * Used by show(), by removal at hide end and by the centered position math; only the
     * two-argument constructor sets it, so views built from XML must assign it before use.
     */
    lateinit var parentView: ViewGroup
    // -1: not shown yet, 0: shown, 1: hidden
    private var state = -1

    /**
     * Distance above the parent's bottom edge that the container's top reaches at animation value
     * 1; recomputed at every enter animation.
     */
    private var dialogOffset = 0F

    var contentView: View?=null
    /**
     * Consulted only when position is neither 0 nor 1; if it is also null the offset is 0.
     */
    var positionCalculate:AppDialogPositionCalculatePositionInterface?=null
    var position=-1
    var changeSubViewCallback:((View)->Unit)?=null
    var onBackPressCallback:(()->Boolean)?=null
    var hideAnimationEnd:(()->Unit)?=null
    var displayAnimationEnd:(()->Unit)?=null
    /**
     * Returning false cancels a dismissal by backdrop tap or back key; hide() never asks it.
     */
    var hideBySelfCallback:(()->Boolean)?=null
    var hideByClick=true
    var hideByBackPress=true

    constructor(context: Context,view: ViewGroup):super(context){
        this.parentView=view
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView(){
        appInflate(R.layout.layout_app_dialog,true)
        // Parks the container one screen height down, off-screen, until the enter animation moves
        // it.
        containerLayout.y=context.screenHeight().toFloat()
        initAnimator()
        // Fires after every layout pass, but the pendingShow flag limits it to one enter animation
        // per show().
        viewTreeObserver.addOnGlobalLayoutListener{
            if(pendingShow){
                pendingShow=false
                startEnterAnimation()
            }
        }
        rootLayout.onSingleClick {
            if(!hideByClick){
                return@onSingleClick
            }
            val animatorInstance=animator
            // Taps during either animation are ignored, so a dismissal cannot start mid-slide.
            if(animatorInstance!=null&& animatorInstance.isRunning){
                logLazy { "enter state" }
                return@onSingleClick
            }
            hideBySelf()
        }
    }

    private fun calculatePosition(){
        val contentHeight=contentView?.measuredHeight?:0
        // 0: bottom, 1: center, otherwise the custom calculation
        dialogOffset=when (position){
            0->contentHeight*1.0F
            // Puts the container top at (screenHeight - contentHeight)/2: parent 1800, screen 2000
            // and content 400 give offset 1800 - 800 = 1000 and final y 800.
            1->parentView.measuredHeight-(context.screenHeight()-contentHeight)/2.0F
            else -> positionCalculate?.calculateDialogPosition(contentHeight)?:0F
        }
    }

    private var animator:ValueAnimator?=null
    private var pendingShow=true
    private fun initAnimator(){
        // A single-value ValueAnimator runs from 0 to 1; hiding reverses it from 1 back to 0.
        animator=ValueAnimator.ofFloat(1F)
        animator?.addUpdateListener {
            val animatedValue=it.getAnimatedValue() as Float
            // At 0 the container top sits on the parent's bottom edge and the cover is
            // transparent; at 1 it is dialogOffset above that edge and the cover is opaque.
            containerLayout.y=parentView.measuredHeight-dialogOffset*animatedValue
            coverLayout.alpha=animatedValue
        }
        animator?.duration=200
        animator?.addListener(object : Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator?) {

            }

            // With state -1 neither branch runs.
            override fun onAnimationEnd(animation: Animator?) {
                if(state== 1){
                    removeFromParent()
                    hideAnimationEnd?.invoke()
                }
                else if(state== 0) {
                    displayAnimationEnd?.invoke()
                }
            }
            override fun onAnimationCancel(animation: Animator?) {
            }
            override fun onAnimationStart(animation: Animator?) {
            }
        })
    }

    private fun startEnterAnimation(){
        calculatePosition()
        animator?.start()
    }


    fun setCoverColor(color:Int):AppDialog{
        coverLayout.setBackgroundColor(color)
        return this
    }

    fun setContentLayout(layOut:Int):AppDialog{
        setContent(containerLayout.appInflate(layOut,false))
        return this
    }

    fun setContent(view: View?,matchWidth:Boolean=false,matchHeight:Boolean=false):AppDialog{
        if (view != null) {
            containerLayout.removeAllViews()
            contentView=view
            // Keeps the view's own width and height when it already has layout params; the match
            // flags apply only when it has none.
            val layoutParams= RelativeLayout.LayoutParams(
                    view.layoutParams?.width?:if(matchWidth) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT,
                    view.layoutParams?.height?:if(matchHeight) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            view.layoutParams=layoutParams
            // Runs before the view is attached, so the callback sees the new layout params but no
            // parent yet.
            changeSubViewCallback?.invoke(view)
            containerLayout.addView(view)
        }
        return this
    }

    fun bindSubViewClickEvent(eventMap:Map<Int,(AppDialog)->Unit>):AppDialog{
        contentView?.run {
            // Each key is looked up inside contentView; the handler receives this dialog, for
            // example to call hide().
            eventMap.forEach { (k, v) -> this.findViewById<View>(k).onSingleClick { v(this@AppDialog) } }
        }
        return this
    }

    fun setSubViewTexts( contentMap:Map<Int,String>):AppDialog{
        contentView?.run {
            contentMap.forEach { (k, v) ->
                val tv=this.findViewById<View>(k)
                // Ids that are not TextViews are skipped; an empty string hides the view with GONE
                // instead of showing blank text.
                if(tv is TextView){
                    if(v.isEmpty()){
                        tv.visibility=View.GONE
                    }
                    else{
                        tv.visibility=View.VISIBLE
                        tv.text=v
                    }
                }
            }
        }
        return this
    }

    fun removeFromParent(){
        containerLayout.removeAllViews()
        parentView.removeView(this)
    }

    /**
     * Programmatic dismissal: skips hideBySelfCallback and keeps hideAnimationEnd, which runs once
     * the reversed animation removes the dialog.
     */
    fun hide(){
        if(state== 1){
            return
        }
        state= 1
        animator?.reverse()
    }

    private fun hideBySelf(){
        if(state== 1){
            return
        }
        val shouldHide=hideBySelfCallback?.invoke()?:true
        if(!shouldHide){
            return
        }
        state= 1
        // Dismissals by tap or back key drop hideAnimationEnd, so it fires only after hide().
        hideAnimationEnd=null
        animator?.reverse()
    }

    fun show():AppDialog{
        if(state== 0){
            return this
        }
        state= 0
        // Detaching first means a repeated show() never adds this view to the parent twice.
        parentView.removeView(this)
        pendingShow=true
        measure(MeasureSpec.makeMeasureSpec(0,0),MeasureSpec.makeMeasureSpec(0,0))
        val layoutParams=ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
        // Index childCount places the dialog above all existing children.
        parentView.addView(this,parentView.childCount,layoutParams)
        isFocusable=true
        isFocusableInTouchMode=true
        // Focus lets key events, including back, reach dispatchKeyEventPreIme.
        requestFocus()
        return this
    }


    override fun dispatchKeyEventPreIme(event: KeyEvent?): Boolean {
        // Invoked for every key event reaching this view, not only back; returning true leaves the
        // event unconsumed here.
        val result=onBackPressCallback?.invoke()?:false
        if(result){
            return false
        }
        if(!hideByBackPress){
            return false
        }
        // Only the back key's ACTION_DOWN dismisses and is consumed; its ACTION_UP and other keys
        // fall through to default handling.
        if(event!=null&&event.keyCode==KeyEvent.KEYCODE_BACK) {
            if(event.action==KeyEvent.ACTION_DOWN){
                hideBySelf()
                return true
            }
        }
        return super.dispatchKeyEventPreIme(event)
    }

    fun withPositionCalculate(positionCalculate:AppDialogPositionCalculatePositionInterface):AppDialog{
        this.positionCalculate=positionCalculate
        return this
    }

    fun withPosition(position:Int):AppDialog{
        this.position=position
        return this
    }

    fun withChangeSubViewCallback(callback:(View)->Unit):AppDialog{
        changeSubViewCallback=callback
        return this
    }
    fun isShowing():Boolean{
        // False before the first show (-1) and after hide (1), including while the hide animation
        // is still running.
        return state== 0
    }
    companion object {
        fun fromWindow(window:Window):AppDialog{
            val viewGroup=window.findViewById<ViewGroup>(Window.ID_ANDROID_CONTENT)
            return AppDialog(viewGroup.context, viewGroup)
        }
        fun fromViewGroup(dialogGroup: ViewGroup):AppDialog{
            return AppDialog(dialogGroup.context, dialogGroup)
        }
    }


    interface AppDialogPositionCalculatePositionInterface{
        /**
         * Returns the offset in pixels above the parent's bottom edge for the container top, given
         * the content's measured height.
         */
        fun calculateDialogPosition(contentViewHeight:Int):Float
    }
}
