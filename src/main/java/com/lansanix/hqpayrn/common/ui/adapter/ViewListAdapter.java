/*
 * Builds item views by hand inside any ViewGroup instead of an AdapterView. A subclass supplies
 * bindViewHolder, callers change the data with add or setItems, and nothing on screen changes
 * until refresh is called. refresh moves every current child into a reuse pool, then walks the
 * items in order, taking pooled views first and creating new ones only when the pool is empty.
 * When there are no items, a prebuilt empty-data view with a fixed message is shown instead,
 * unless setShowEmpty(false) was called.
 */
package com.lansanix.hqpayrn.common.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansanix.hqpayrn.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 非ListView实现的adapter
 *
 * 应用场景：数据列表，希望手动布局，无需AdapterView实现
 */
public abstract class ViewListAdapter<T> {
	private List<T> items = new ArrayList<>();
	private ViewGroup container;
	protected Context context;

	/**
	 * 被回收的view的列表
	 */
	private List<View> recycledViews = new ArrayList<>();
	private int layoutRes;
	private LayoutInflater inflater;
	private View emptyView;
	private boolean showEmpty = true;

	public ViewListAdapter(Context context, ViewGroup container, int layoutRes) {
		this(context, container, null, layoutRes);
	}


	public ViewListAdapter(final Context context, final ViewGroup container, List<T> data, int layoutRes) {
		this.context = context;
		this.container = container;
		if (data != null)
			this.items.addAll(data);
		this.layoutRes = layoutRes;
		this.inflater = LayoutInflater.from(context);
		// The empty view is inflated once with no parent and kept for the adapter's whole life.
		// recycleChildViews leaves it out of the pool, so it is never bound as an item.
		emptyView = this.inflater.inflate(R.layout.adapter_empty_data,null);
		((TextView) emptyView.findViewById(R.id.tv_msg)).setText("暂无相关数据");
	}

	private void addItemViews() {
		if (container == null) return;
		if (items == null || items.isEmpty()) {
			if (showEmpty) container.addView(emptyView);
			return;
		}
		int position = 0;
		View child = null;
		ViewHolder<T> holder = null;
		if (!items.isEmpty()) {
			for (T item : items) {
				// A pooled view still carries its ViewHolder in its tag, so onViewHolderCreated
				// runs only for newly created views, and listeners set there stay attached when
				// the view is reused for another item. If the item count shrinks, the extra views
				// stay in the pool for later refreshes.
				if (!recycledViews.isEmpty()) {//优先使用被回收的view
					child = recycledViews.remove(0);
					holder = (ViewHolder<T>) child.getTag();
				} else {
					// When layoutRes is 0 or less, a subclass must override createItemView,
					// because the default returns null.
					if (this.layoutRes > 0) {
						child = this.inflater.inflate(layoutRes, container, false);
						holder = new ViewHolder<T>(child);
					} else {
						child = createItemView(position, container);
						holder = new ViewHolder<T>(child);
					}
					child.setTag(holder);
					onViewHolderCreated(position, holder);
				}
				holder.setData(item);
				bindViewHolder(position, item, holder);
				// A non-null result from getItemLayoutParams replaces the child's own params when
				// the child is added; null keeps the params the child got from inflation.
				ViewGroup.LayoutParams lp = getItemLayoutParams(position, child, child.getLayoutParams());
				if (lp != null) {
					container.addView(child, lp);
				} else {
					container.addView(child);
				}
				position++;
			}
		}
	}

	private void recycleChildViews() {
		if (container != null) {
			int count = container.getChildCount();
			for (int i = 0; i < count; i++) {
				View v = container.getChildAt(i);
				if (v!=emptyView)
					recycledViews.add(v);
			}
			container.removeAllViews();
		}
	}

	public void add(T item) {
		if (item!=null)
			this.items.add(item);
	}

	public void setItems(List<T> items) {
		this.items.clear();
		if (items!=null)
			this.items.addAll(items);
	}


	/**
	 * 自定义布局参数
	 *
	 * @param position 当前位置索引，从0开始
	 * @param view     当前分配的view对象
	 * @param params   当前布局参数，设置之前最初的实例对象
	 */
	protected ViewGroup.LayoutParams getItemLayoutParams(int position, View view, ViewGroup.LayoutParams params) {
		return null;
	}

	/**
	 * 创建item的视图对象
	 *
	 * @param position item的索引
	 * @return item的视图对象
	 */
	protected View createItemView(int position, ViewGroup parent) {
		return null;
	}

	/**
	 * 可以针对viewholder设置view的绑定事件等操作,比如 {@link ViewHolder#setData(Object)}
	 */
	protected void onViewHolderCreated(int position, ViewHolder<T> holder) {

	}

	protected abstract void bindViewHolder(int position, T t, ViewHolder<T> holder);

	public void refresh() {
		this.recycleChildViews();
		this.addItemViews();
	}

	public void setShowEmpty(boolean showEmpty) {
		this.showEmpty = showEmpty;
	}

	public static class ViewHolder<T> {
		private View itemView;
		private SparseArray<View> views = new SparseArray<>();
		private T data;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}

		public View getItemView() {
			return itemView;
		}

		public T getData() {
			return data;
		}

		public TextView getTextView(int id) {
			return findView(id, TextView.class);
		}

		/**
		 * Found views are cached per id in the SparseArray, so repeated binds skip findViewById. A
		 * missing id returns null and is searched again on the next call, and cls.cast throws
		 * ClassCastException if the view is of another type.
		 */
		public <T> T findView(int id, Class<T> cls) {
			View v = views.get(id);
			if (v == null) {
				v = itemView.findViewById(id);
				views.append(id, v);
			}
			return v == null ? null : cls.cast(v);
		}

		public void setData(T data) {
			this.data = data;
		}
	}
}
