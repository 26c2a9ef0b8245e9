/*
 * Flattens a list of day groups into one row list for a ListView, where each group is followed by
 * its own item rows. setData rebuilds the flat row list and the header positions, then refreshes
 * the list. getItemViewType decides header or item by looking the position up among the stored
 * header positions, and getView casts the row object to match that type. Header rows show a count
 * and a total, and item rows show a name, validity date, time and signed amount. The adapter has
 * no rows until setData is called, because the constructor only stores the groups.
 */
package com.lansanix.hqpayrn.person.ui.wedgit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansanix.hqpayrn.common.util.DateFormatter;
import com.lansanix.hqpayrn.person.R;
import com.lansanix.hqpayrn.person.bean.PersonRedBean;
import com.lansanix.hqpayrn.person.bean.PersonReditemBean;

import java.util.ArrayList;
import java.util.HashSet;

public class RedPacketAdapter extends BaseRedAdapter {

    /**
     * Holds PersonRedBean header objects and PersonReditemBean item objects interleaved in display
     * order; getView casts by view type, so the order must match titlePositions.
     */
    private ArrayList<Object> items = new ArrayList<>();// 数据集合

    private ArrayList<Integer> titlePositions = new ArrayList<>();// 存放item中title的位置

    private ArrayList<PersonRedBean> redBeans = null;

    private Context context = null;
    private String mode;

    public RedPacketAdapter(Context context, ArrayList<PersonRedBean> redBeans, String mode) {
        super();
        this.context = context;
        this.redBeans = redBeans;
        this.mode = mode;
    }

    //找到对应的数据是哪一段的
    private int findSectionIndex(int position) {
        int index = 0;
        int count = 0;
        for (int i = 0; i < redBeans.size(); i++) {
            count += redBeans.get(i).getDayItems().size();
            if (position < count) {
                return i;
            }
        }
        return index;
    }


    @Override
    public boolean isTitle(int position) {
        return getItemViewType(position) == 0;
    }

    @Override
    public String getItem(int position) {
        return null;
    }

    /**
     * Rebuilds both lists from scratch, so calling it twice with the same data does not duplicate
     * rows.
     */
    public void setData(ArrayList<PersonRedBean> redBeans) {
        this.redBeans = redBeans;
        items.clear();
        titlePositions.clear();
        // The first group's header is always at row 0, which also holds when the list is empty,
        // since getCount is then 0.
        titlePositions.add(0);
        int count = 0;
        // Each later header sits one row past the previous group's items plus its header. With
        // group sizes [2,3], rows are G0,a,b,G1,c,d,e and the header positions are 0 and 3. The
        // last group adds no position because no header follows it.
        for (int i = 0; i < this.redBeans.size(); i++) {
            if (this.redBeans.size() - 1 != i) {
                count += this.redBeans.get(i).getDayItems().size() + 1;
                titlePositions.add(count);
            }
            items.add(this.redBeans.get(i));
            for (int j = 0; j < this.redBeans.get(i).getDayItems().size(); j++) {
                items.add(this.redBeans.get(i).getDayItems().get(j));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null == items ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Must stay 2 so the ListView only recycles a view into a row of the same type, which the
     * getTag casts in getView depend on.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks a header row and type 1 an item row; the set is rebuilt from titlePositions
        // on every call.
        return new HashSet<Integer>(titlePositions).contains(position) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == 0) {
            TitleViewHolder titleViewHolder = null;
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_adapter_title, parent, false);
                titleViewHolder = new TitleViewHolder(convertView);
                convertView.setTag(titleViewHolder);
            } else {
                titleViewHolder = (TitleViewHolder) convertView.getTag();
            }
            findSectionIndex(position);
            PersonRedBean personRedBean = ((PersonRedBean) items.get(position));
            // Amounts are divided by 100.0 for display, so a sum of 1250 shows as 12.5.
            titleViewHolder.sumText.setText("共" + personRedBean.getNum() + "笔 ¥" + personRedBean.getSum() / 100.0);
            titleViewHolder.dateText.setText(personRedBean.getDay());

        } else if (type == 1) {
            RedItemViewHolder redItemViewHolder = null;
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_red_recive, parent, false);
                redItemViewHolder = new RedItemViewHolder(convertView);
                convertView.setTag(redItemViewHolder);
            } else {
                redItemViewHolder = (RedItemViewHolder) convertView.getTag();
            }
            PersonReditemBean reditemBean = ((PersonReditemBean) items.get(position));

            redItemViewHolder.statusText.setText(reditemBean.getName() + "(有效期:" + DateFormatter.formatDate(reditemBean.getValidityDate()) + ")");
            redItemViewHolder.timeText.setText(DateFormatter.formatTime(reditemBean.getGrantDate()));
            // A mode of "0" prefixes "-¥" and any other mode prefixes "+¥"; mode must be non-null
            // here.
            redItemViewHolder.moneyText.setText((mode.equals("0") ? "-¥" : "+¥") + reditemBean.getTotalAmount() / 100.0);
        }
        return convertView;
    }

    private class TitleViewHolder {
        private TextView sumText;
        private TextView dateText;

        TitleViewHolder(View v) {
            sumText = v.findViewById(R.id.red_money_sum);
            dateText = (TextView) v.findViewById(R.id.date);

        }
    }

    private class RedItemViewHolder {
        private TextView statusText;
        private TextView timeText;
        private TextView moneyText;

        RedItemViewHolder(View v) {
            statusText = (TextView) v.findViewById(R.id.item_red_status);
            timeText = (TextView) v.findViewById(R.id.item_red_time);
            moneyText = (TextView) v.findViewById(R.id.item_red_money);
        }
    }

}
