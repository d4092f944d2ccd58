package ca.selviza.turbotaxuniversal.welcome

import android.os.Build
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ca.selviza.turbotaxuniversal.models.WelcomeCarouselItem
import com.airbnb.lottie.RenderMode
import kotlinx.android.synthetic.main.vh_launch_carousel_item.view.*

class WelcomeCarouselItemVH(root: View) : RecyclerView.ViewHolder(root), WelcomeContract.CarouselItemView {

    init {
        // Only API level N, exactly, gets software rendering; other levels keep the default mode.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            itemView.lottie_animation?.renderMode = RenderMode.SOFTWARE
        }
    }

    override fun bind(data: WelcomeCarouselItem) {
        // Rebinding a recycled holder swaps the animation and restarts playback from the start.
        itemView.lottie_animation?.setAnimation(data.animId)
        itemView.lottie_animation?.playAnimation()
        itemView.title?.setText(data.titleId)
        itemView.desc?.setText(data.descId)
    }
}
