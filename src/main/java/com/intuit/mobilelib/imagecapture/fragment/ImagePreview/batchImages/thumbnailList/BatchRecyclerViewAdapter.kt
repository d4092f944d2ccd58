/*
 * Adapts a mutable copy of picture items into a RecyclerView of thumbnail views, newest first,
 * highlighting the selected item. Each row view is created by the factory with the adapter
 * registered as its listener, so a thumbnail click travels from the row to this adapter and then
 * to the outer Listener. bindPictureItemList must be called before any other use, because the list
 * is lateinit.
 */
package com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages.thumbnailList

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.intuit.mobilelib.imagecapture.batch.PictureItem
import com.intuit.mobilelib.imagecapture.common.ViewMvcFactory
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages.thumbnailList.thumbnailListItem.ThumbnailListItemMvc

class BatchRecyclerViewAdapter(val listener: Listener, val viewMvcFactory: ViewMvcFactory):
    RecyclerView.Adapter<BatchRecyclerViewAdapter.ViewHolder>()
    ,ThumbnailListItemMvc.Listener {

    /**
     * Reading this before bindPictureItemList, even through getItemCount, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var pictureItemList: MutableList<PictureItem>

    fun bindPictureItemList(itemList:List<PictureItem>){
        // Copies into a new mutable list, so inserts and removals here do not change the caller's
        // list, though the PictureItem objects are shared.
        pictureItemList = itemList.toMutableList()
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return pictureItemList.size
    }

    inner class ViewHolder(val viewMvc: ThumbnailListItemMvc): RecyclerView.ViewHolder(viewMvc.rootView)

    /**
     * Adds at the head and rebinds every row; with 3 items the list grows to 4 and
     * notifyItemRangeChanged(0, 4) runs.
     */
    fun insertItem(pictureItem: PictureItem){
       pictureItemList.add(0, pictureItem)
       notifyItemInserted(0)
       notifyItemRangeChanged(0, itemCount)
    }

    interface Listener{
        fun onThumbnailClicked(pictureItem: PictureItem)
    }

    override fun onThumbnailClicked(pictureItem: PictureItem) {
        listener.onThumbnailClicked(pictureItem)
    }

    /**
     * removeAt throws on an out-of-range position; otherwise the rows after it shift up, for
     * example removing position 2 of 5 leaves 4 items and rebinds range (2, 2).
     */
    fun removeItem(position: Int){
        pictureItemList.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, itemCount - position)
    }

    /**
     * getOrNull skips positions outside the list, so a fromPos of -1 (no previous selection) just
     * selects toPos.
     */
    fun selectItem(fromPos: Int, toPos:Int){
        pictureItemList.getOrNull(fromPos)?.apply {
            this.isSelected = false
            this@BatchRecyclerViewAdapter.notifyItemChanged(fromPos)
        }
        pictureItemList.getOrNull(toPos)?.apply {
            this.isSelected = true
            this@BatchRecyclerViewAdapter.notifyItemChanged(toPos)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val pictureItem = pictureItemList[position]
        holder.viewMvc.bindThumbnail(pictureItem)

        // Both branches set a colour because recycled holders keep the colour of their previous
        // item.
        if(pictureItem.isSelected){
            holder.viewMvc.setSelectedColor()
        }else{
            holder.viewMvc.setNotSelectedColor()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewMvc = viewMvcFactory.getThumbnailListItemMvc(parent)
        viewMvc.registerListener(this)
        return ViewHolder(viewMvc)
    }

}
