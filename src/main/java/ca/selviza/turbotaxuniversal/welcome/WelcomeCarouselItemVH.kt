/*
 * Renders one carousel page: a Lottie animation, a title and a description, filled from a
 * WelcomeCarouselItem through bind.
 */
package ca.selviza.turbotaxuniversal.welcome

import android.os.Build
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ca.selviza.turbotax.mobile.databinding.VhLaunchCarouselItemBinding
import ca.selviza.turbotaxuniversal.models.WelcomeCarouselItem
import com.airbnb.lottie.RenderMode

class WelcomeCarouselItemVH(root: View) : RecyclerView.ViewHolder(root), WelcomeContract.CarouselItemView {

    private val binding = VhLaunchCarouselItemBinding.bind(root)

    init {
        // Applies only when SDK_INT equals Android N exactly. Lottie then draws in software on
        // that release alone.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            binding.lottieAnimation.renderMode = RenderMode.SOFTWARE
        }
    }

    /**
     * Each bind replaces the animation and restarts it, so a recycled holder never shows a
     * previous page's animation.
     */
    override fun bind(data: WelcomeCarouselItem) {
        binding.lottieAnimation.setAnimation(data.animId)
        binding.lottieAnimation.playAnimation()
        binding.title.setText(data.titleId)
        binding.desc.setText(data.descId)
    }
}
