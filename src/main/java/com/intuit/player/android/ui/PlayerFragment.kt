/*
 * Base fragment that shows the view model's player in a scrolling canvas; subclasses supply the
 * view model and the flow JSON. On each view creation it subscribes the new canvas to player
 * updates, then either starts the flow or re-renders the current view.
 */
package com.intuit.player.android.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import com.intuit.player.android.databinding.FragmentPlayerBinding
import com.intuit.player.android.extensions.into
import com.intuit.player.android.lifecycle.PlayerViewModel

/** Shows the flow of getFlow, run by the view model's player, in a scrolling canvas. */
abstract class PlayerFragment : Fragment() {

    abstract fun getPlayerViewModel(): PlayerViewModel

    abstract fun getFlow(): String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ScrollView {
        val binding = FragmentPlayerBinding.inflate(inflater, container, false)
        val player = getPlayerViewModel().getPlayer(requireContext())
        // into detaches the rendered view from any earlier canvas before adding it to this one.
        player.onUpdate { view -> view.into(binding.playerCanvas) }
        // A null state means the flow has not been started yet. After the view is recreated, the
        // kept player renders its last asset again into the new canvas.
        if (player.state == null) player.start(getFlow()) else player.rerender()
        return binding.root
    }
}
