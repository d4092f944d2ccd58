/*
 * Contract for one thumbnail row: binds a picture item, switches its selected or unselected
 * colour, and reports clicks to listeners.
 */
package com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages.thumbnailList.thumbnailListItem

import com.intuit.mobilelib.imagecapture.batch.PictureItem
import com.intuit.mobilelib.imagecapture.common.views.ObservableViewMvc

interface ThumbnailListItemMvc : ObservableViewMvc<ThumbnailListItemMvc.Listener> {

    interface Listener{
        fun onThumbnailClicked(pictureItem: PictureItem)
    }

    fun bindThumbnail(pictureItem: PictureItem)
    fun setSelectedColor()
    fun setNotSelectedColor()

}
