/*
 * Lets the user choose a feeling about taxes by dragging a seek bar that drives a Lottie animation
 * and picks a matching description. Each bar position becomes a fraction progress/max, and the
 * listener plays the animation toward that fraction. It does this by turning the speed forward or
 * backward and then capping the maximum progress or raising the minimum. An animator listener
 * reports idle to a registered IdleListener when the animation ends or is cancelled, and busy when
 * it starts. onNext passes the raw bar position to the presenter.
 */
package ca.selviza.turbotaxuniversal.onboarding.vh

import android.animation.Animator
import android.view.View
import android.widget.SeekBar

import ca.selviza.tto.mobile.R
import ca.selviza.turbotaxuniversal.appshell.analytics.SegmentEvent
import ca.selviza.turbotaxuniversal.appshell.utils.IdleListener
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUSeekBar
import ca.selviza.turbotaxuniversal.appshell.widgets.TTUTextView
import ca.selviza.turbotaxuniversal.onboarding.OnBoardingContract

import com.airbnb.lottie.LottieAnimationView

import kotlin.math.roundToInt

class TurbiViewHolder(root: View, carouselController: OnBoardingContract.CarouselController) :
    OnBoardingVHWithPresenter<OnBoardingContract.TurbiPresenter>(root, carouselController), OnBoardingContract.TurbiView {

    /**
     * Indexed directly by the bar's integer progress, so it needs one entry for each value from 0
     * to the bar's max.
     */
    private val turbiEmotionDescs : Array<String> = root.resources.getStringArray(R.array.onboarding_turbi_desc)
    /**
     * Fraction from 0 to 1 of the previous bar position, starting at the midpoint set in init;
     * each change is compared with it to choose a direction.
     */
    private var lastProgress : Float = 0.5f
    private var idleListener : IdleListener? = null

    init {
        root.findViewById<LottieAnimationView>(ca.selviza.turbotax.mobile.R.id.turbi).setAnimation(R.raw.turbi)

        // use the longest emotion desc as placeholder text
        root.findViewById<TTUTextView>(ca.selviza.turbotax.mobile.R.id.turbi_emotion_desc_placeholder).text =
            turbiEmotionDescs.maxByOrNull { it.length }

        // Set initial progress before attaching the listener
        root.findViewById<TTUSeekBar>(ca.selviza.turbotax.mobile.R.id.turbi_seekbar).progress = (root.findViewById<TTUSeekBar>(ca.selviza.turbotax.mobile.R.id.turbi_seekbar).max * 0.5f).roundToInt()
        // Matches the animation frame to the bar's midpoint. For example, with max 10 the bar sits
        // at 5 and the animation at 0.5.
        root.findViewById<LottieAnimationView>(ca.selviza.turbotax.mobile.R.id.turbi).progress = 0.5f
        root.findViewById<TTUTextView>(ca.selviza.turbotax.mobile.R.id.turbi_emotion_desc).text = turbiEmotionDescs[root.findViewById<TTUSeekBar>(ca.selviza.turbotax.mobile.R.id.turbi_seekbar).progress]
        root.findViewById<TTUSeekBar>(ca.selviza.turbotax.mobile.R.id.turbi_seekbar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // For example, progress 8 of max 10 gives 0.8.
                val newProgress = progress.toFloat()/seekBar.max
                root.findViewById<LottieAnimationView>(ca.selviza.turbotax.mobile.R.id.turbi).apply {
                    // Going from 0.5 to 0.8 plays forward with the max capped at 0.8. A later move
                    // to 0.3 reverses and plays backward with the min raised to 0.3. An equal
                    // value takes the reverse branch.
                    if (newProgress > lastProgress) {
                        // speed should be forward
                        if (speed < 0) {
                            reverseAnimationSpeed()
                        }

                        setMaxProgress(newProgress)
                    } else {
                        // speed should be reverse
                        if (speed > 0) {
                            reverseAnimationSpeed()
                        }

                        setMinProgress(newProgress)
                    }
                    // Resumes from the current frame rather than restarting, so the animation
                    // moves on from where it is toward the new bound.
                    resumeAnimation()
                }
                // Updated only after the bound is set, so the next change is compared with this
                // position.
                lastProgress = newProgress

                // updates the progress desc based on progress
                root.findViewById<TTUTextView>(ca.selviza.turbotax.mobile.R.id.turbi_emotion_desc).text = turbiEmotionDescs[progress]
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {/* Intentionally left blank */}

            override fun onStopTrackingTouch(seekBar: SeekBar) {/* Intentionally left blank */}
        })

        // Add listener for idle
        root.findViewById<LottieAnimationView>(ca.selviza.turbotax.mobile.R.id.turbi).addAnimatorListener(object: Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
                /* Intentionally left blank */
            }

            override fun onAnimationEnd(animation: Animator?) {
                // Before registerIdleListener is called, idleListener is null and these idle and
                // busy signals are dropped.
                idleListener?.setIdle(true)
            }

            override fun onAnimationCancel(animation: Animator?) {
                idleListener?.setIdle(true)
            }

            override fun onAnimationStart(animation: Animator?) {
                idleListener?.setIdle(false)
            }
        })
    }

    override fun onBack() {
        super.onBack()
        SegmentEvent.FEEL_ABOUT_TAXES_BACK_PRESSED.track()
    }

    override fun onShow() {
        super.onShow()
        SegmentEvent.FEEL_ABOUT_TAXES_OPENED.track()
    }

    override fun onNext() {
        super.onNext()
        // Report out emotion
        if (presenter != null) {
            // Sends the integer bar position rather than the fraction; it is the same value used
            // to index the descriptions.
            presenter?.onFeelingSelected(itemView.findViewById<TTUSeekBar>(ca.selviza.turbotax.mobile.R.id.turbi_seekbar).progress)
        }
        SegmentEvent.FEEL_ABOUT_TAXES_NEXT.track()
    }

    /**
     * Registers a listener that is notified when the turbi animation starts or becomes idle
     */
    fun registerIdleListener(listener: IdleListener) {
        // Only one listener is kept, so a later call replaces the earlier one.
        this.idleListener = listener
    }
}
