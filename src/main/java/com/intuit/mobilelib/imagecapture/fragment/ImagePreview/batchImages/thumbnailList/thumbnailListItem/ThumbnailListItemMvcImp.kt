/*
 * Builds one thumbnail row from the batch_thumbnail_item layout and loads the bound item's
 * thumbnail file with its rotation through ImageLoader. On a click, the root view passes the most
 * recently bound PictureItem to every registered listener, so recycled rows report their current
 * item. Selection is shown only as a root background colour.
 */
package com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages.thumbnailList.thumbnailListItem

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import com.intuit.mobilelib.imagecapture.R
import com.intuit.mobilelib.imagecapture.batch.PictureItem
import com.intuit.mobilelib.imagecapture.common.ImageLoader
import com.intuit.mobilelib.imagecapture.common.Utils
import com.intuit.mobilelib.imagecapture.common.views.BaseObservableViewMvc

class ThumbnailListItemMvcImp(
    val inflater: LayoutInflater,
    parent: ViewGroup?,
    val imageLoader: ImageLoader,
    val utils: Utils
) : BaseObservableViewMvc<ThumbnailListItemMvc.Listener>(), ThumbnailListItemMvc {

    val imageView: ImageView
    /**
     * A click before bindThumbnail throws, because this is still uninitialized.
     */
    lateinit var pictureItem: PictureItem

    init {
        this.rootView = inflater.inflate(R.layout.batch_thumbnail_item, parent, false)
        imageView = rootView.findViewById(R.id.item_image_view)
        // Caps the image at half the screen width, so a 1080 px screen gives a maximum of 540.
        imageView.maxWidth = (utils.getScreenWidth() * 0.5).toInt()

        rootView.setOnClickListener {
            // Reads pictureItem when the click happens, not when the listener is set, so rebinding
            // changes what is reported.
            listeners.forEach {
                it.onThumbnailClicked(pictureItem)
            }
        }
    }

    override fun bindThumbnail(pictureItem: PictureItem) {
        this.pictureItem = pictureItem
        imageLoader.loadImageFromFile(imageView, pictureItem.thumbnailFile, pictureItem.rotation)
    }

    override fun setSelectedColor() {
        rootView.setBackgroundResource(R.color.sc_imagecapture_batch_item_border_color)
    }

    override fun setNotSelectedColor() {
        rootView.setBackgroundResource(R.color.black)
    }
}
