/*
 * Shows downloaded documents in a RecyclerView with one row per DownloadItem, each row displaying
 * its title. Each row's delete button is visible only in edit mode, and tapping the row passes its
 * item to the listener. The edit flag is read from the listener's editStatus() when edit() is
 * called and whenever a view holder is created. A delete removes the file through Download.delete,
 * takes the item out of the backing list and redraws every row.
 */
package com.ixdalio.rx.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.qx.R
import com.ixdalio.qx.download.Download
import com.ixdalio.qx.download.entity.DownloadItem
import com.ixdalio.rx.fragment.DownloadFragment

/**
 * [RecyclerView.Adapter] that displays downloaded documents and reports clicks to the
 * specified [DownloadFragment.OnListFragmentInteractionListener].
 */
class DocumentDownloadAdapter(
   private var downloadItems: MutableList<DownloadItem>,
   private var mListener: DownloadFragment.OnListFragmentInteractionListener?
) : RecyclerView.Adapter<DocumentDownloadAdapter.ViewHolder>() {

    /**
     * Local copy of the listener's edit state, read in onBindViewHolder; it stays false when there
     * is no listener.
     */
    private var edit: Boolean = false

    /**
     * Call this after the listener's edit state changes; the full refresh rebinds every row so
     * delete buttons appear or hide.
     */
    fun edit() {
        if (mListener != null) {
            edit = mListener?.editStatus() ?: false
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_document_download, parent, false)
        // Re-reads the edit state here too, so newly created rows match the listener's current
        // state.
        if (mListener != null) {
            edit = mListener?.editStatus() ?: false
        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Holders are reused, so the click handlers read the item from the holder, which always
        // holds the item bound most recently.
        holder.downloadItem = downloadItems[position]
        holder.itemView.run {
            findViewById<TextView>(R.id.document_name).text = holder.downloadItem?.title

          findViewById<ImageButton>(R.id.downloaded_delete).visibility = if (edit) View.VISIBLE else View.GONE
            // Removing an item shifts the positions of the rows after it, so the whole list is
            // refreshed rather than a single row.
            findViewById<ImageButton>(R.id.downloaded_delete).setOnClickListener {
                Download.delete(holder?.downloadItem)
                downloadItems.remove(holder?.downloadItem!!)
                this@DocumentDownloadAdapter.notifyDataSetChanged()
            }
            this.setOnClickListener {
                mListener?.run {
                    this.onListFragmentInteraction(holder?.downloadItem)
                }
            }
        }
    }

    /**
     * Follows the backing list, so the count drops after each delete.
     */
    override fun getItemCount(): Int = downloadItems.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var downloadItem: DownloadItem? = null
    }
}
