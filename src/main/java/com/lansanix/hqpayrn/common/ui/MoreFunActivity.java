/*
 * Abstract screen that shows the items a subclass returns from createItems as a four-column grid
 * of icon and name cells, and passes a tapped item back to the subclass through onItemClick.
 * initData wires the back button to finish, fills the inner adapter and attaches it with the grid
 * layout manager. The adapter binds each cell and sets one click listener per view holder.
 */
package com.lansanix.hqpayrn.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansanix.hqpayrn.common.R;
import com.lansanix.hqpayrn.common.ui.adapter.RecyclerItemAdapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("unused")
public abstract class MoreFunActivity extends TitleBarActivity {
    private HashMap _$_findViewCache;

    public abstract ArrayList<MoreFunItem> createItems();

    @Override
    public void initData(Bundle savedInstanceState) {
        // The title bar back action closes this screen.
        this.setBackClickListener(new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                MoreFunActivity.this.finish();
                return Unit.INSTANCE;
            }
        });
        // Each cell is inflated from item_mor_fun, and the adapter is filled from createItems
        // once, here.
        MoreFunAdapter adapter = new MoreFunAdapter(this, R.layout.item_mor_fun);
        adapter.addAllData(this.createItems(), true, true);
        ((RecyclerView) this._$_findCachedViewById(R.id.more_ry)).setAdapter(adapter);
        ((RecyclerView) this._$_findCachedViewById(R.id.more_ry)).setLayoutManager(new GridLayoutManager(this, 4));
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_more_fun;
    }

    /**
     * Same per-id view cache as in MainTabActivity: a null lookup is stored as null and repeated
     * next time.
     */
    public View _$_findCachedViewById(int id) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view = (View) _$_findViewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            _$_findViewCache.put(id, view);
        }
        return view;
    }

    public abstract void onItemClick(MoreFunItem item);

    /**
     * Immutable value for one grid cell; the adapter shows only icon and name, and the whole item,
     * id included, is handed to onItemClick.
     */
    public static final class MoreFunItem {
        private final int id;
        private final String name;
        private final Drawable icon;

        public MoreFunItem(int id, String name, Drawable icon) {
            this.id = id;
            this.name = name;
            this.icon = icon;
        }

        public final Drawable getIcon() {
            return this.icon;
        }

        public final int getId() {
            return this.id;
        }

        public final String getName() {
            return this.name;
        }
    }


    private final class MoreFunAdapter extends RecyclerItemAdapter<MoreFunItem> {
        public MoreFunAdapter(Context context, int layout) {
            super(context, layout);
        }

        @Override
        public void onViewHolderCreated(final RecyclerItemAdapter.ViewHolder<MoreFunItem> holder, int indexes) {
            super.onViewHolderCreated(holder, indexes);
            // Set once when the holder is created. The item is read from the holder at click time,
            // so a recycled holder reports the item it shows now, and a holder with no data yet
            // ignores the tap.
            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    MoreFunItem item = holder.getData();
                    if (null != item) {
                        MoreFunActivity.this.onItemClick(item);
                    }
                }
            });
        }

        @Override
        public void bindItem(RecyclerItemAdapter.ViewHolder<MoreFunItem> holder, int index, MoreFunItem o) {
            // Called on each bind with the item for that position; fills the cell's icon and name
            // views.
            holder.getImageView(R.id.item_more_icon).setImageDrawable(o.getIcon());
            holder.getTextView(R.id.item_more_name).setText(o.getName());
        }
    }
}
