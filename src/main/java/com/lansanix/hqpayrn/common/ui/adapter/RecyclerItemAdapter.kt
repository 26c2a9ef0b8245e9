/*
 * Base RecyclerView adapter that keeps one flat list of items of type T and inflates every row
 * from a single layout resource. Callers fill the list through addAllData or addData, and either
 * call can trigger a full refresh. RecyclerView then calls getItemCount, onCreateViewHolder and
 * onBindViewHolder. Each bind first stores the item on the ViewHolder and then passes holder,
 * position and item to the subclass's bindItem. The ViewHolder caches child views by id, so
 * repeated binds of a recycled row skip the search through its view tree.
 */
package com.lansanix.hqpayrn.common.ui.adapter

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Base 单类作为数据源适配器
 *
 * @param <T> 数据源类型
 */
abstract class RecyclerItemAdapter<T>(private val context: Context, @LayoutRes private val layoutRes: Int) : RecyclerView.Adapter<RecyclerItemAdapter.ViewHolder<T>>() {

    /**
     * Built once from the constructor context and reused to inflate every row.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    private val items: MutableList<T> = ArrayList<T>()

    /**
     * @param data        数据源
     * @param clean       是否清除之前的数据
     * @param notifyEvent 是否马上更新界面
     */
    open fun addAllData(data: Collection<T>, clean: Boolean = true, notifyEvent: Boolean = true) {
        // With clean false the new data is appended after the existing items, in the collection's
        // iteration order.
        if (clean) {
            items.clear()
        }
        items.addAll(data)
        if (notifyEvent) {
            notifyDataSetChanged()
        }
    }

    /**
     * @param data        数据源
     * @param notifyEvent 是否马上更新界面
     */
    fun addData(data: T, notifyEvent: Boolean = false) {
        // notifyEvent defaults to false here, so a caller adding items one at a time must refresh
        // the list itself or pass true on the last call.
        items.add(data)
        if (notifyEvent) {
            notifyDataSetChanged()
        }
    }

    /**
     * @param holder   缓存的一个itemView
     * @param position 当前View对应的位置
     * @param data     当前View对应的数据源
     */
    abstract fun bindItem(holder: ViewHolder<T>, position: Int, data: T)

    override fun onBindViewHolder(holder: ViewHolder<T>, position: Int) {
        // The item is stored before bindItem runs, so the subclass and any listeners it sets can
        // read the row's item through getData.
        holder.setData(items[position])
        bindItem(holder, position, items[position])
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<T> {
        val holder = ViewHolder<T>(inflateItemView(parent, viewType))
        // Runs once per created holder rather than on every bind, so it suits one-time setup such
        // as click listeners; the default does nothing.
        onViewHolderCreated(holder, viewType)
        return holder
    }

    /**
     * Inflates with attachToRoot false so RecyclerView can attach the row itself; viewType is
     * ignored here but is passed on for overriders.
     */
    open fun inflateItemView(parent: ViewGroup, viewType: Int): View {
        @Suppress("LiftReturnOrAssignment")
        return inflater.inflate(layoutRes, parent, false)
    }

    open fun onViewHolderCreated(holder: ViewHolder<T>, viewType: Int) {

    }

    override fun getItemCount(): Int {
        return items.size
    }

    class ViewHolder<T> constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val viewCache: SparseArray<View> = SparseArray()
        private var data: T? = null

        fun findViewCached(id: Int): View? {
            // A cached null counts as a miss, so an id that is not in the row is searched again on
            // every call.
            var view = viewCache.get(id)
            if (view == null) {
                view = itemView.findViewById(id)
                viewCache.put(id, view)
            }
            return view
        }

        fun getItemView(): View? {
            return itemView
        }

        fun setData(t: T) {
            this.data = t
        }

        fun getData(): T? {
            return this.data
        }


        fun getTextView(id: Int): TextView {
            // The id must exist in the row and be a TextView, otherwise the cast throws;
            // getImageView has the same rule for ImageView.
            return findViewCached(id) as TextView
        }

        fun getImageView(id: Int): ImageView {
            return findViewCached(id) as ImageView
        }

    }

    fun getContext(): Context {
        return context
    }
}
