/*
 * Binds the shopping-cart list where each row is one group: the CarPay at a position supplies the
 * header (state icon, phone, platform, minimum amount), and the Goods list at the same position
 * fills a nested ListView through a new Car_Adapter. The two lists are parallel, and getCount
 * shows rows only when they are the same non-empty size. Clicks on a row's pay area, phone and
 * collect views become Message objects carrying a Bundle, which go to the caller's Handler through
 * dispatchMessage; that call runs handleMessage at once on the calling thread rather than queueing
 * the message. The minimum amount is resolved the same way in getView and isStand, from the row
 * state, a supplier lookup in Constant and the CarPay value.
 */
package com.bradavia.yh.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bradavia.yh.R;
import com.bradavia.yh.entity.CarPay;
import com.bradavia.yh.entity.Goods;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.Tools;

import java.util.List;

/**
 * 购物车中每一条售货项适配器
 */
public class Car_Rection_Adapter extends BaseAdapter {
    private String TAG = "Car_Rection_Adapter";
    /**
     * Bundle keys for the messages sent to the handler; MyClickListener writes with STAND, MONERY,
     * COUNT, POSITION, STATE, PHONE and PLATFORM, and the handler must read with the same keys.
     */
    public static final String STAND = "stand";
    public static final String MONERY = "monery";
    public static final String COUNT = "count";
    public static final String POSITION = "position";
    public static final String STATE = "state";
    public static final String PHONE = "phone";
    public static final String PLATFORM = "platform";
    public static final String ALLMONERY = "allmonery";
    /**
     * Result of the last isStand check made on a pay click; it is overwritten before each pay
     * message and sent under STAND.
     */
    private boolean stand = false;
    /**
     * Amount last parsed by isStand from a row's amount text.
     */
    private double monery = 0;
    /**
     * Parallel to carPays: index i of both lists describes the same row, with one Goods list per
     * group.
     */
    private List<List<Goods>> rectionGoods;
    private List<CarPay> carPays;
    private Context context;
    private Handler handler;
    /**
     * Reassigned on every getView, so this field only refers to the listener made for the most
     * recently bound row; each row's views keep their own instance.
     */
    private MyClickListener myClickListener;//条目中对象的点击事件
    // 标记达配条件(true:不达标;false:达标)
    public static final boolean NO_STAND = true;
    public static final boolean OFF_STAND = false;
    /**
     * Total-amount view from the caller; in this class it is only read, for the log line in
     * MyTextWatcher.
     */
    private TextView tv_allmoney;

    /**
     * 当前售后订单构造函数
     */
    public Car_Rection_Adapter(Context context, Handler handler, List<List<Goods>> rectionGoods, List<CarPay> carPays, TextView tv_allmoney) {
        this.context = context;
        this.handler = handler;
        this.rectionGoods = rectionGoods;
        this.carPays = carPays;
        this.tv_allmoney = tv_allmoney;
        // Clears the shared static selection list in Constant whenever an adapter is built, so
        // entries left by an earlier adapter are dropped.
        Constant.checkgoods.clear();
    }

    /*
     * 得到itemview个数
     */
    @Override
    public int getCount() {
        // Returns zero rows if the lists differ in size. For example, 3 goods groups with 2 CarPay
        // entries show nothing, so getView never reads an index that exists in only one list.
        if (rectionGoods.size() == carPays.size() && carPays.size() > 0) {
            return carPays.size();
        } else {
            return 0;
        }
    }

    /*
     * 得到指定position的selects
     */
    @Override
    public Object getItem(int position) {
        // Returns the group's Goods list, not its CarPay.
        return rectionGoods.get(position);
    }

    /*
     * 得到指定position的id
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /*
     * 得到itemview
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // 提高加载性能
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.car_rection_item, null);
            holder = new ViewHolder();
            holder.rection_platform = (TextView) convertView.findViewById(R.id.tv_rection_platform);
            holder.rection_phone = (TextView) convertView.findViewById(R.id.tv_rection_phone);

            holder.rection_minmonery = (TextView) convertView.findViewById(R.id.tv_rection_minmonery); // 最小送货金额

            holder.rection_monery = (TextView) convertView.findViewById(R.id.tv_rection_monery); // 退货金额
            holder.rection_count = (TextView) convertView.findViewById(R.id.tv_rection_count);
            holder.rection_collect = (TextView) convertView.findViewById(R.id.tv_rection_collect);
            holder.rection_item = (android.widget.ListView) convertView.findViewById(R.id.lv_rection_item);
            holder.ll_rectionPay = (LinearLayout) convertView.findViewById(R.id.ll_rectionPay);
            holder.rectionPay_all = (CheckBox) convertView.findViewById(R.id.cb_rectionPay_all);
            holder.v_rection = (View) convertView.findViewById(R.id.v_rection);
            holder.state_name = (ImageView) convertView.findViewById(R.id.iv_state_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null CarPay skips the state icon and color bar.
        if (carPays.get(position) != null) {
            StateTpye(carPays.get(position).getState(), holder.state_name, holder.v_rection);
        }

        if (rectionGoods.get(position) == null) {
            Tools.showNewToast(context, "数据发生混淆！");
        } else {
            // A fresh nested adapter is built on every bind and is handed this row's amount, count
            // and select-all views, its position and the handler.
            final Car_Adapter apdater = new Car_Adapter(context, holder.rection_monery, holder.rection_count, holder.rectionPay_all, position, handler);

            // The listener captures this row's views and position, so its clicks report the right
            // group.
            myClickListener = new MyClickListener(holder.rection_monery, holder.rection_count, holder.rection_phone, holder.rection_platform, position);

            holder.rection_item.setAdapter(apdater); // 条目中ListView

            Tools.setListViewHeight(holder.rection_item);

            // Universal Image Loader pauses image loading while the nested list scrolls and while
            // it flings.
            holder.rection_item.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
            holder.ll_rectionPay.setOnClickListener(myClickListener);
            holder.rection_phone.setOnClickListener(myClickListener);
            holder.rection_collect.setOnClickListener(myClickListener);
            // Either state of the select-all box only asks the nested adapter to redraw its rows.
            holder.rectionPay_all.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    CheckBox rectionPay_all = (CheckBox) v;

                    if (rectionPay_all.isChecked()) {
                        apdater.notifyDataSetChanged();
                    } else {
                        apdater.notifyDataSetChanged();
                    }
                }
            });

            // A new watcher is attached to the amount view on each bind; it only logs the total
            // when the text changes.
            MyTextWatcher watcher = new MyTextWatcher();
            holder.rection_monery.addTextChangedListener(watcher);

            if (carPays.get(position).getPhone() != Car_Rection_Adapter.PHONE) {
                holder.rection_phone.setText(carPays.get(position).getPhone());
                holder.rection_phone.setVisibility(View.VISIBLE);
            } else {
                holder.rection_phone.setVisibility(View.GONE);
            }
            holder.rection_platform.setText(carPays.get(position).getPlatform());

            // States 101 and 102 always show the CarPay's own minimum, and show "¥ 0" when it is
            // empty.
            if (carPays.get(position).getState() == 101 || carPays.get(position).getState() == 102) {
                if (TextUtils.isEmpty(carPays.get(position).getMinmonery())) {
                    holder.rection_minmonery.setText("¥ 0");
                } else {
                    holder.rection_minmonery.setText("¥ " + carPays.get(position).getMinmonery()); // 要得到最小送货金额
                }
            } else {
                // Other states first look up the supplier minimum keyed by the supplier number of
                // the group's first Goods, so the group must hold at least one item or get(0)
                // throws. Example: a map value of 50.0 is shown as "¥ 50.0"; no entry gives an
                // empty string, which falls back to the CarPay minimum and then to "¥ 0".
                Double supplyMin = Constant.supllyMinDeliveryMomey.get(rectionGoods.get(position).get(0).getSupcustNo());
                String suggestminMonery = supplyMin == null ? "" : String.valueOf(supplyMin);
                if (TextUtils.isEmpty(suggestminMonery)) {
                    if (TextUtils.isEmpty(carPays.get(position).getMinmonery())) {
                        holder.rection_minmonery.setText("¥ 0");
                    } else {
                        holder.rection_minmonery.setText("¥ " + carPays.get(position).getMinmonery()); // 退货最小送货金额不变

                    }
                } else {
                    holder.rection_minmonery.setText("¥ " + suggestminMonery); // 要得到最小送货金额
                }
            }
        }

        return convertView;
    }

    /**
     * Row views cached on the convertView tag.
     */
    class ViewHolder {
        TextView        rection_platform;        // 每个订单所属的平台的名称
        TextView        rection_phone;           // 该订单请求取货
        TextView        rection_monery;          // 该订单总的售后金额
        TextView        rection_minmonery;       // 售后的最小起送金额
        TextView        rection_count;           // 该订单总的售后数量
        TextView        rection_collect;         // 申请收货
        /**
         * Nested list that shows the group's goods.
         */
        ListView        rection_item;
        LinearLayout    ll_rectionPay;
        CheckBox        rectionPay_all;
        View            v_rection;
        ImageView       state_name;
    }

    /**
     * Returns the same list object the adapter reads, not a copy.
     */
    public List<CarPay> getCarPays() {
        return carPays;
    }

    /**
     * 该用户是否修改取货金额小于最小起送金额
     * 
     * @param tv_monery
     *            用户修改后的取货金额
     * @param position
     *            carPay索引
     * 
     * @return <code>True</code> 用户点击的取款金额超出最小起送金额 <code>False</code> 小于 最小起送金额
     */
    public boolean isStand(TextView tv_monery, int position) {
        // Resolves the minimum with the same rules getView uses for the label, so the check
        // matches what the row displays.
        double minmonery = 0;
        if (carPays.get(position).getState() == 101 || carPays.get(position).getState() == 102) {
            if (TextUtils.isEmpty(carPays.get(position).getMinmonery())) {
                minmonery = 0;
            } else {
                minmonery = Double.valueOf(carPays.get(position).getMinmonery());
            }
        } else {
            Double supplyMin = Constant.supllyMinDeliveryMomey.get(rectionGoods.get(position).get(0).getSupcustNo());
            String suggestminMonery = supplyMin == null ? "" : String.valueOf(supplyMin);
            if (TextUtils.isEmpty(suggestminMonery)) {
                if (TextUtils.isEmpty(carPays.get(position).getMinmonery())) {
                    minmonery = 0;
                } else {
                    minmonery = Double.valueOf(carPays.get(position).getMinmonery());
                }
            } else {
                minmonery = Double.valueOf(suggestminMonery);
            }
        }

        // Strips "¥" and parses the rest; Double.valueOf ignores surrounding spaces, so "¥ 120.5"
        // gives 120.5. Text that is not a number after stripping throws NumberFormatException.
        monery = Double.valueOf(tv_monery.getText().toString().replace("¥", ""));

        // Equal counts as reaching the minimum: with a minimum of "30", "¥ 30" returns true and "¥
        // 25" returns false.
        if (monery >= minmonery) {
            return true;
        }
        return false;
    }

    /**
     * Handles the three clickable parts of one row, bound to that row's views and position at bind
     * time.
     */
    class MyClickListener implements View.OnClickListener {

        private TextView stateMonery;
        private TextView stateCount;
        private TextView phone;
        private TextView platform;
        private int      position;

        /**
         * 构造函数
         * 
         * @param stateMonery
         *            每条售后中售后的总金额
         * @param stateCount
         *            每条售后中售后的总数量
         * @param position
         *            当前售后的父索引
         */
        public MyClickListener(TextView stateMonery, TextView stateCount, TextView phone, TextView platform, int position) {
            this.stateMonery = stateMonery;
            this.stateCount = stateCount;
            this.position = position;
            this.phone = phone;
            this.platform = platform;
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.ll_rectionPay:
                    String newmonery = stateMonery.getText().toString().replace("¥", ""); // 用户输入的新的金额
                    // The count view must hold a plain integer; anything else makes
                    // Integer.valueOf throw.
                    int count = Integer.valueOf(stateCount.getText().toString().trim());
                    Tools.i(TAG, " 金额=" + newmonery + "  数量=" + count);

                    // Reads the same amount view again to compare it with the row's minimum.
                    stand = isStand(stateMonery, position);

                    Message msg = new Message();
                    Bundle bundle = new Bundle(); // 把金额和数量传递给handler处理
                    bundle.putBoolean(STAND, stand);
                    bundle.putString(MONERY, newmonery);
                    bundle.putInt(COUNT, count);
                    bundle.putInt(POSITION, position);
                    msg.obj = bundle;

                    // The message code is the row's state, while collect clicks and phone clicks
                    // use the fixed codes 105 and 104.
                    msg.what = carPays.get(position).getState();
                    // dispatchMessage calls the handler right away on the clicking thread instead
                    // of posting to its queue.
                    handler.dispatchMessage(msg);

                    break;
                case R.id.tv_rection_collect: //申请收货
                    Message cmsg = new Message();
                    Bundle cbundle = new Bundle(); 

                    // Collect sends only the row state and the platform text.
                    cbundle.putInt(Car_Rection_Adapter.STATE, carPays.get(position).getState());
                    cbundle.putString(Car_Rection_Adapter.PLATFORM, platform.getText().toString().trim());
                    
                    cmsg.obj = cbundle;
                    cmsg.what = 105;
                    handler.dispatchMessage(cmsg);
                    break;
                case R.id.tv_rection_phone:
                    Message pmsg = new Message();
                    Bundle pbundle = new Bundle(); 
                    pbundle.putString(PHONE, phone.getText().toString().trim());
                    pbundle.putString(PLATFORM, platform.getText().toString().trim());
                    pmsg.obj = pbundle;
                    pmsg.what = 104;
                    handler.dispatchMessage(pmsg);
                    break;

            }

        }
    }

    /**
     * Watches a row's amount text: beforeTextChanged keeps the old text, onTextChanged compares it
     * with the new text, and afterTextChanged does nothing.
     */
    public class MyTextWatcher implements TextWatcher {

        private String startmonery = "";
        private String endmonery   = "";

        public MyTextWatcher() {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            startmonery = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 发生改变后

            endmonery = s.toString();

            // Only a change in content logs the current total.
            if (!startmonery.equals(endmonery)) {

                Tools.i("JJY", "总金额=" + tv_allmoney.getText().toString().trim());
            }
        }
    }

    /**
     * 状态信息显示
     * 
     * @param state
     *            状态
     * @param state_name
     *            状态文字显示
     * @param v_rection
     *            状态文字下面的颜色显示条
     */
    @SuppressWarnings("deprecation")
    public void StateTpye(int state, ImageView state_name, View v_rection) {

        // States 101, 102 and 103 each set their own icon and bar color; any other state leaves
        // both views as they were.
        Resources resource = context.getResources();
        switch (state) {
            case 101: // 常温
                state_name.setBackgroundResource(R.drawable.normal);
                // Resources.getColor(int) is deprecated from API 23, which the suppression
                // annotation covers.
                v_rection.setBackgroundColor(resource.getColor(R.color.cff6600));
                break;
            case 102: // 冷藏
                state_name.setBackgroundResource(R.drawable.refrigeration);
                v_rection.setBackgroundColor(resource.getColor(R.color.blue_text));
                break;
            case 103: // 售后单
                state_name.setBackgroundResource(R.drawable.rection);
                v_rection.setBackgroundColor(resource.getColor(R.color.c3CC472));
                break;

        }
    }
}
