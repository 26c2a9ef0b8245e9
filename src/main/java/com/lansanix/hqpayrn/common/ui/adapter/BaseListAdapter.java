/*
 * ListView adapter base that keeps its own item list and, once given a ListView, manages an
 * empty-state header and a load-more footer around it. Subclasses fill rows in convert. Data goes
 * in through setItems, appendData or replaceItems, all ending in setItemsInternal; callers then
 * call notifyDataSetChanged, which adds or removes the header and footer before the list redraws.
 * enableLoadMore installs a scroll listener that calls OnLoadMoreListener when the last row shows.
 * isLoading, reachedEnd and footerError gate those calls, and a tap on the footer text retries
 * after showFooterError.
 */
package com.lansanix.hqpayrn.common.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lansanix.hqpayrn.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter for ListView, return the view created by layout res id passed in constructor.
 */
@SuppressWarnings("unused")
public abstract class BaseListAdapter<T> extends BaseAdapter implements View.OnClickListener {
    /**
     * Null until setListView; without it no header, footer or scroll listener is created.
     */
    private ListView listView;
    /**
     * The list that every count, item and view lookup reads; setItemsInternal clears and refills
     * it in place.
     */
    private List<T> items2 = new ArrayList<>();
    protected Context context2;
    private int layoutRes2;
    private LayoutInflater inflater2;
    private OnLoadMoreListener loadMoreListener;
    /**
     * Both holders store a Boolean as data that records whether their view is attached to the
     * list, so add and remove run only on a change.
     */
    private ViewHolder<Boolean> footerHolder;
    private ViewHolder<Boolean> emptyHolder;
    private EmptyMessage emptyMessage;
    private static final EmptyMessage DEFAULT_EMPTY = new EmptyMessage();
    private LoadMessages loadMessages;
    private static final LoadMessages DEFAULT_LOAD_MESSAGES = new LoadMessages();
    /**
     * Starts true, so a fresh adapter has nothing more to load; enableLoadMore resets it.
     */
    private boolean reachedEnd;
    /**
     * Set true when a load-more call starts and cleared by setItemsInternal or setLoading, so the
     * scroll listener fires at most once per load.
     */
    private boolean isLoading;
    private boolean showFooterWhenEmpty;
    private boolean footerError;
    /**
     * loadMoreSupported is set only by enableLoadMore and gates all footer work; loadMoreEnabled
     * decides whether the footer may be attached.
     */
    private boolean loadMoreEnabled;
    private boolean loadMoreSupported;

    public BaseListAdapter(Context context, int layoutRes) {
        this(context, layoutRes, null);
    }

    @SuppressWarnings("WeakerAccess")
    public BaseListAdapter(Context context, int layoutRes, ListView listView) {
        this.loadMessages = DEFAULT_LOAD_MESSAGES;
        this.emptyMessage = DEFAULT_EMPTY;
        this.reachedEnd = true;
        this.isLoading = false;
        this.showFooterWhenEmpty = true;
        this.footerError = false;
        this.loadMoreEnabled = false;
        this.loadMoreSupported = false;
        this.context2 = context;
        this.inflater2 = LayoutInflater.from(context);
        this.layoutRes2 = layoutRes;
        this.setListView(listView);
    }

    /**
     * Override to inflate a different row per position; the default inflates the constructor
     * layout without attaching it to the parent.
     */
    protected View createItemView(int position, ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(layoutRes2, parent, false);
    }

    // empty view
    public void setEmptyText(String emptyText) {
        // A new message object is made so the shared static default stays unchanged for other
        // adapters.
        this.emptyMessage = new EmptyMessage();
        this.emptyMessage.text = emptyText;
    }

    /**
     * The empty view goes in as a non-selectable header, since the adapter has no row to show it.
     * Its text is refreshed on every call, even when the attached state does not change.
     */
    private void updateEmptyView(boolean isEmpty) {
        if (null == listView) {
            return;
        }
        if (null == emptyHolder) {
            emptyHolder = new ViewHolder<>(inflater2.inflate(R.layout.adapter_empty_data, listView, false), "empty");
            emptyHolder.setData(false);
        }
        emptyHolder.getTextView(R.id.tv_msg).setText(emptyMessage.text);
        if (isEmpty != emptyHolder.getData()) {
            emptyHolder.setData(isEmpty);
            if (isEmpty) {
                listView.addHeaderView(emptyHolder.getItemView(), null, false);
            } else {
                listView.removeHeaderView(emptyHolder.getItemView());
            }
        }
    }

    // footer view
    private void updateFooterText() {
        if (null != footerHolder) {
            // Text priority is error first, then end reached, then loading. The spinner shows only
            // while neither end nor error is set, and the whole footer hides only when the end is
            // reached and showFooterWhenEmpty is false.
            footerHolder.findView(R.id.tv_load_msg, TextView.class).setText(footerError ? loadMessages.retryText
                    : reachedEnd ? loadMessages.noMoreText : loadMessages.loadingText);
            footerHolder.getView2(R.id.pb_load).setVisibility(reachedEnd || footerError ? View.GONE : View.VISIBLE);
            footerHolder.itemView.setVisibility(reachedEnd && !showFooterWhenEmpty ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * show is true when the list has items, because notifyDataSetChanged passes !isEmpty, so the
     * footer is detached while the list is empty.
     */
    private void updateFooter(boolean show) {
        if (!loadMoreSupported) {
            return;
        }
        // create footer view
        if (loadMoreEnabled && null != listView && null == footerHolder) {
            // Created lazily, only once load more is enabled and a ListView exists; its text view
            // is the retry target handled in onClick.
            footerHolder = new ViewHolder<>(inflater2.inflate(R.layout.item_footer, listView, false), "footer");
            footerHolder.getTextView(R.id.tv_load_msg).setOnClickListener(this);
            footerHolder.setData(false);
        }
        if (null != footerHolder) {
            // With load more turned off, an attached footer is removed whatever show says.
            if (!loadMoreEnabled) {
                if (footerHolder.getData()) {
                    footerHolder.setData(false);
                    listView.removeFooterView(footerHolder.getItemView());
                }
            } else if (show != footerHolder.getData()) {
                footerHolder.setData(show);
                if (show) {
                    listView.addFooterView(footerHolder.getItemView(), null, false);
                } else {
                    listView.removeFooterView(footerHolder.getItemView());
                }
            }
            updateFooterText();
        }
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * Has no effect unless setListView came first. isLoading starts true, so no scroll-triggered
     * load happens until data arrives through setItemsInternal or setLoading(false).
     */
    public void enableLoadMore(boolean show, OnLoadMoreListener loadMoreListener) {
        if (null == listView) {
            return;
        }
        this.loadMoreListener = loadMoreListener;
        isLoading = true;
        reachedEnd = false;
        loadMoreSupported = true;
        loadMoreEnabled = show;
        updateFooter(show);
        // Replaces any scroll listener already on the ListView.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (footerError) {
                    return;
                }
                // Fires when the last row is on screen, with header and footer included in the
                // count: first 10 plus 5 visible equals a total of 15. isLoading is set before the
                // listener runs so later scroll events do not repeat the request.
                if (firstVisibleItem + visibleItemCount == totalItemCount
                        && loadMoreSupported && !isLoading && !reachedEnd) {
                    isLoading = true;
                    if (null != BaseListAdapter.this.loadMoreListener) {
                        BaseListAdapter.this.loadMoreListener.onLoadMore();
                    }
                }
            }
        });
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        // Enables load more with the footer shown.
        enableLoadMore(true, listener);
    }

    public void appendData(ArrayList<T> data, int size, boolean isReplace) {
        // reachedEnd is set when fewer items came back than requested: size 20 with 15 items marks
        // the end, while 20 items do not. A null list counts as 0 items.
        int inputSize = data == null ? 0 : data.size();
        // A new list is built so the current items can be copied in before items2 is cleared.
        List<T> items = new ArrayList<>();
        if (!isReplace) {
            items.addAll(items2);
        }
        if (null != data) {
            items.addAll(data);
        }
        setItemsInternal(items, inputSize < size);
    }

    @Override
    public int getCount() {
        return items2 == null ? 0 : items2.size();
    }

    @Override
    public Object getItem(int position) {
        return items2 == null ? null : items2.get(position);
    }

    @Override
    public long getItemId(int position) {
        // getStableId defaults to the position; override it to tie ids to items.
        return getStableId(items2.get(position), position);
    }

    protected long getStableId(T item, int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder<T> holder;
        if (convertView == null) {
            // A row is inflated only when there is no view to recycle. Its holder is then created,
            // passed once to onCreateViewHolder and kept in the view tag for reuse.
            convertView = this.createItemView(position, parent, this.inflater2);
            holder = new ViewHolder<>(convertView, "item");
            this.onCreateViewHolder(holder, position);
            convertView.setTag(holder);
        } else {
            //noinspection unchecked
            holder = (ViewHolder<T>) convertView.getTag();
        }
        // The holder's data is updated before convert, so listeners set up in onCreateViewHolder
        // read the row's current item.
        holder.setData(items2.get(position));
        this.convert(items2.get(position), holder, position);
        return convertView;
    }

    public void onCreateViewHolder(ViewHolder<T> holder, int position) {
    }

    public abstract void convert(T item, ViewHolder<T> holder, int position);

    /**
     * Sets the items; unless {@code replace} is true, they are added after the current ones.
     *
     * @param isReachedEnd whether no more items can be loaded
     */
    public void setItems(ArrayList<T> data, boolean isReachedEnd, boolean replace) {
        List<T> items = new ArrayList<>();
        if (!replace) {
            items.addAll(items2);
        }
        if (null != data) {
            items.addAll(data);
        }
        setItemsInternal(items, isReachedEnd);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public List<T> getItems() {
        return items2;
    }

    public boolean isReachedEnd() {
        return reachedEnd;
    }

    // load more view click
    @Override
    public void onClick(View v) {
        // Retry works only after showFooterError; it clears the error, restores the loading text
        // and calls the listener again.
        if (v.getId() == R.id.tv_load_msg && footerError && null != loadMoreListener) {
            footerError = false;
            updateFooterText();
            // retry load more
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * Compares by identity with the footer view; isEmptyView does the same with the empty header
     * view.
     */
    public boolean isFooterView(View v) {
        return null != footerHolder && footerHolder.itemView == v;
    }

    public boolean isEmptyView(View v) {
        return null != emptyHolder && emptyHolder.itemView == v;
    }

    @Override
    public void notifyDataSetChanged() {
        // Header and footer are brought in line with the data before the list is told to redraw.
        boolean isEmpty = items2.isEmpty();
        updateEmptyView(isEmpty);
        updateFooter(!isEmpty);
        super.notifyDataSetChanged();
    }

    /**
     * Lets callers clear isLoading after a failed load, or block scroll-triggered loads.
     */
    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public void showFooterError() {
        // Stops scroll-triggered loads until the footer text is tapped.
        footerError = true;
        updateFooterText();
    }

    public void replaceItems(ArrayList<T> data) {
        // Integer.MAX_VALUE as the requested size makes any real list count as the end.
        appendData(data, Integer.MAX_VALUE, true);
    }

    /**
     * An empty or null list always sets reachedEnd, whatever the flag. It resets footerError and
     * isLoading but refreshes no views, so callers follow with notifyDataSetChanged.
     */
    public void setItemsInternal(List<T> items, boolean isReachedEnd) {
        footerError = false;
        items2.clear();
        if (items == null || items.isEmpty()) {
            this.reachedEnd = true;
        } else {
            items2.addAll(items);
            this.reachedEnd = isReachedEnd;
        }

        this.isLoading = false;
    }


    public static class ViewHolder<T> {
        private SparseArray<View> views = new SparseArray<>();
        private View itemView;
        private T data;

        public ViewHolder(View itemView, String tag) {
            this.itemView = itemView;
        }

        public ImageView getImageView(int id) {
            return this.findView(id, ImageView.class);
        }

        public View getItemView() {
            return this.itemView;
        }

        public T getData() {
            return this.data;
        }

        public android.widget.TextView getTextView(int id) {
            return this.findView(id, TextView.class);
        }

        public View getView2(int id) {
            return this.findView(id, View.class);
        }

        /**
         * Caches each lookup per id in the holder; a missing id is cached as null and looked up
         * again later. The cast throws ClassCastException if the view is not of the given class,
         * and this method's own T hides the holder's T.
         */
        public <T> T findView(int id, Class<T> clz) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.append(id, view);
            }
            return view == null ? null : clz.cast(view);
        }

        public void setData(T data) {
            this.data = data;
        }
    }

    private static class EmptyMessage {
        private String text = "暂无相关数据";
    }

    private static class LoadMessages {
        private String noMoreText = "没有更多了~";
        private String loadingText = "正在加载";
        private String retryText = "点击重新加载";
    }
}
