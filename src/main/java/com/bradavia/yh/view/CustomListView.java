/*
 * Builds a vertical stack of cart sections, one for each index up to the shorter of the
 * goods-group list and the CarPay list. Each section is inflated from car_rection_item and given
 * its own Car_Adapter list. Selection state lives in the static Constant.checkgoods, a sparse map
 * from section index to a sparse map of item index to Goods; the constructor clears it and then
 * marks every item selected. Clicks on a section's phone, collect and pay areas, and on its
 * select-all box, become Handler messages whose Bundle travels in msg.obj. Before a pay message is
 * sent, isStand compares the shown total with a minimum taken from the CarPay or from
 * Constant.supllyMinDeliveryMomey.
 */
package com.bradavia.yh.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bradavia.yh.R;
import com.bradavia.yh.adapter.Car_Adapter;
import com.bradavia.yh.entity.CarPay;
import com.bradavia.yh.entity.Goods;
import com.bradavia.yh.utils.Constant;
import com.bradavia.yh.utils.Tools;

import java.util.List;

public class CustomListView extends LinearLayout{

    public static final String PHONE="phone";
    private LayoutInflater inflater;
    private String TAG="CustomListView";
    private Context context;
    private Handler handler;
    private List<CarPay> carPays;
    private List<List<Goods>> rectionGoods;
    private MyClickListener myClickListener;
    public static final String STATE="state";
    public static final String PLATFORM="platform";
    public static final String ALLMONERY="allmonery";
    public static final String MONERY="monery";
    public static final String COUNT="count";
    public static final String POSITION="position";
    public static final String STAND="stand";
    /**
     * isStand returns NO_STAND (true) when the total reaches the minimum and OFF_STAND (false)
     * when it falls short.
     */
    public static final boolean NO_STAND=true;
    public static final boolean OFF_STAND=false;
    /**
     * Result of the latest pay click's isStand check; it starts at OFF_STAND.
     */
    private boolean stand=OFF_STAND;
    /**
     * Total parsed from a section's amount text by the last isStand call.
     */
    private double monery=0;
    public CustomListView(Context context, Handler handler, List<List<Goods>> rectionGoods, List<CarPay> carPays) {
        super(context);
        this.context=context;
        this.handler=handler;
        this.rectionGoods=rectionGoods;
        this.carPays=carPays;
        inflater = LayoutInflater.from(context);
        // Clearing the shared selection map first drops entries left by any earlier cart view, so
        // initView rebuilds it from index 0 with fresh defaults.
        Constant.checkgoods.clear();
        setOrientation(VERTICAL);
        initView();
    }


    /**
     * One instance is made per section and holds that section's text views and index. onClick
     * picks its message by the clicked view's id, so one instance serves all three clickable views
     * of a row.
     */
    class MyClickListener implements View.OnClickListener{
        private TextView stateMonery;
        private TextView stateCount;
        private TextView phone;
        private TextView platform;
        private int position;
        public MyClickListener(TextView stateMonery, TextView stateCount,TextView phone,TextView platform,int position) {
            this.stateMonery=stateMonery;
            this.stateCount=stateCount;
            this.position=position;
            this.phone=phone;
            this.platform=platform;
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.tv_rection_phone:
                    Message pmsg=new Message();
                    Bundle pbundle=new Bundle();
                    pbundle.putString(PHONE,phone.getText().toString().trim());
                    pbundle.putString(PLATFORM,platform.getText().toString().trim());
                    pmsg.obj=pbundle;
                    pmsg.what=104;
                    // dispatchMessage runs the handler's handleMessage at once on this thread
                    // instead of queueing the message. The Bundle is carried in obj rather than
                    // setData, so the receiver must read obj. Message 104 carries the trimmed
                    // phone and platform texts.
                    handler.dispatchMessage(pmsg);
                    break;
                case R.id.tv_rection_collect:
                    Message cmsg=new Message();
                    Bundle cbundle=new Bundle();
                    // Message 105 carries the section's CarPay state together with the platform
                    // text.
                    cbundle.putInt(STATE,carPays.get(position).getState());
                    cbundle.putString(PLATFORM,platform.getText().toString().trim());
                    cmsg.obj=cbundle;
                    cmsg.what=105;
                    handler.dispatchMessage(cmsg);
                    break;
                case R.id.ll_rectionPay:
                    // Only the yen sign is stripped, so the amount keeps any spaces. The count
                    // text must hold a plain integer, or Integer.valueOf throws
                    // NumberFormatException.
                    String newmonery=stateMonery.getText().toString().replace("¥","");
                    int count=Integer.valueOf(stateCount.getText().toString().trim());
                    Tools.i(TAG," 金额="+newmonery+"  数量="+count);

                    stand=isStand(stateMonery,position);
                    Message msg=new Message();
                    Bundle bundle=new Bundle();
                    bundle.putBoolean(STAND,stand);
                    bundle.putString(MONERY,newmonery);
                    bundle.putInt(COUNT,count);
                    bundle.putInt(POSITION,position);
                    msg.obj=bundle;
                    // The message's what is the CarPay state itself (for example 101), so the
                    // handler tells sections apart by state and reads the amount, count, index and
                    // isStand result from the Bundle.
                    msg.what=carPays.get(position).getState();
                    handler.dispatchMessage(msg);
                    break;
            }

        }
    }
    /**
     * Caches the views of one inflated section so the listeners created for it can still reach
     * them after the loop moves on.
     */
    class Holder{
        TextView rection_platform;
        TextView rection_phone;
        TextView rection_minmonery;
        TextView rection_monery;
        TextView rection_count;
        TextView rection_collect;
        ListView rection_item;
        LinearLayout ll_rectionPay;
        CheckBox rectionPay_all;
        ImageView state_name;
        View v_rection;
    }
    private void initView(){


        // Sections are built only for indexes that both lists have; with 3 goods groups and 2
        // CarPay entries, 2 sections are built and the extra group is ignored.
        int count=Math.min(rectionGoods.size(),carPays.size());
        Log.i("JJY","数量count=="+count);
        for(int i=0; i<count; i++){
            final Holder holder = new Holder();
            View view=inflater.inflate(R.layout.car_rection_item,null);
            holder.rection_platform=(TextView)view.findViewById(R.id.tv_rection_platform);
            holder.rection_phone=(TextView)view.findViewById(R.id.tv_rection_phone);
            holder.rection_minmonery=(TextView)view.findViewById(R.id.tv_rection_minmonery);
            holder.rection_monery=(TextView)view.findViewById(R.id.tv_rection_monery);
            holder.rection_count=(TextView)view.findViewById(R.id.tv_rection_count);
            holder.rection_collect=(TextView)view.findViewById(R.id.tv_rection_collect);
            holder.rection_item=(ListView)view.findViewById(R.id.lv_rection_item);
            holder.ll_rectionPay=(LinearLayout)view.findViewById(R.id.ll_rectionPay);
            holder.rectionPay_all=(CheckBox)view.findViewById(R.id.cb_rectionPay_all);
            holder.v_rection=view.findViewById(R.id.v_rection);
            holder.state_name=(ImageView)view.findViewById(R.id.iv_state_name);
            // Makes sure the section's selection map exists before setGoodsischek fills it.
            if(Constant.checkgoods.get(i)==null) {
                SparseArray<Goods> checkmap = new SparseArray<>();
                Constant.checkgoods.put(i, checkmap);
            }
            // Every item of the section starts selected, and this is done before the section's
            // totals and adapter are built.
            setGoodsischek(i,true);

            // The same index i keys this section in Constant.checkgoods and is passed to both
            // countPriceSpare and Car_Adapter.
            Tools.countPriceSpare(holder.rection_monery,holder.rection_count,i);
            final Car_Adapter apdater=new Car_Adapter(context,holder.rection_monery,holder.rection_count,
                    holder.rectionPay_all,i,handler);
            holder.rection_item.setAdapter(apdater);
            Tools.setListViewHeight(holder.rection_item);
            setHolderData(holder,i,apdater);
            addView(view);
        }
    }
    /**
     * Fills a section's header from its CarPay and wires its listeners; position must be a valid
     * index in both carPays and rectionGoods.
     */
    private void setHolderData(final Holder holder, final int position , final Car_Adapter apdater){
        if(carPays.get(position)!=null){
            StateTpye(carPays.get(position).getState(),holder.state_name,holder.v_rection);
        }
        // The phone view is hidden when the CarPay's phone equals the literal PHONE constant, and
        // shows the number otherwise.
        if(!PHONE.equals(carPays.get(position).getPhone())){
            holder.rection_phone.setText(carPays.get(position).getPhone());
            holder.rection_phone.setVisibility(VISIBLE);
        }else{
            holder.rection_phone.setVisibility(GONE);
        }
        holder.rection_platform.setText(carPays.get(position).getPlatform());

        // For states 101 and 102 the minimum comes from the CarPay and is shown as ¥ 0 when empty.
        if(carPays.get(position).getState()==101||carPays.get(position).getState()==102){
            Tools.i("JJY","carPays==="+carPays.get(position).getMinmonery());
            if(TextUtils.isEmpty(carPays.get(position).getMinmonery())){
                holder.rection_minmonery.setText("¥ 0");
            }else {
                holder.rection_minmonery.setText("¥ " + carPays.get(position).getMinmonery());
            }
        }else {
            // Other states look up a per-supplier minimum by the supplier number of the section's
            // first goods item, so the group must not be empty; a stored 50.0 is shown as ¥ 50.0.
            Double min = Constant.supllyMinDeliveryMomey.get(rectionGoods.get(position).get(0).getSupcustNo());
            String str = min == null ? "" : String.valueOf(min);
            Tools.i("JJY","str==="+str);
            Tools.i("JJY","str==="+carPays.get(position).getMinmonery());
            if(TextUtils.isEmpty(str)) {
                if(TextUtils.isDigitsOnly(carPays.get(position).getMinmonery())) {
                    holder.rection_minmonery.setText("¥ 0");
                }else{
                    holder.rection_minmonery.setText("¥ " + carPays.get(position).getMinmonery());
                }
            }else {
                holder.rection_minmonery.setText("¥ " + String.valueOf(Constant.supllyMinDeliveryMomey.get(rectionGoods.get(position).get(0).getSupcustNo())));
            }
        }
        // The field keeps only the last section's listener, while each section's views hold their
        // own instance built with that section's views and index.
        myClickListener=new MyClickListener(holder.rection_monery,holder.rection_count,
                holder.rection_phone,holder.rection_platform,position);
        // Pauses image loading in the shared ImageLoader while the inner list scrolls or flings.
        holder.rection_item.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        holder.ll_rectionPay.setOnClickListener(myClickListener);
        holder.rection_phone.setOnClickListener(myClickListener);
        holder.rection_collect.setOnClickListener(myClickListener);
        holder.rectionPay_all.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches set every item of the section to the box's new state, post -4,
                // recompute the section total and redraw the list; only the flag passed to
                // setGoodsischek differs.
                if(((CheckBox)v).isChecked()){
                    setGoodsischek(position,true);
                    handler.sendEmptyMessage(-4);
                    Tools.countPriceSpare(holder.rection_monery,holder.rection_count,position);
                    apdater.notifyDataSetChanged();
                }else{
                    setGoodsischek(position,false);
                    handler.sendEmptyMessage(-4);
                    Tools.countPriceSpare(holder.rection_monery,holder.rection_count,position);
                    apdater.notifyDataSetChanged();
                }
            }
        });
    }
    /**
     * Colours a section by CarPay state: 101, 102 and 103 each set a badge drawable and a line
     * colour, and any other state leaves both views as inflated.
     */
    public void StateTpye(int state,ImageView state_name,View v_rection){
        Resources resource = context.getResources();
        switch (state) {
            case 101:
                state_name.setBackgroundResource(R.drawable.normal);
                v_rection.setBackgroundColor(resource.getColor(R.color.cff6600));//设置线条颜色
                break;
            case 102:
                state_name.setBackgroundResource(R.drawable.refrigeration);
                v_rection.setBackgroundColor(resource.getColor(R.color.blue_text));//设置线条颜色
                break;
            case 103:
                state_name.setBackgroundResource(R.drawable.rection);
                v_rection.setBackgroundColor(resource.getColor(R.color.c3CC472));//设置线条颜色
                break;
            default:
                break;
        }
    }

    /**
     * Returns NO_STAND when the amount shown in tv_monery is at least the section minimum, and
     * OFF_STAND otherwise. States 101 and 102 take the minimum from the CarPay; other states use
     * the supplier map entry and fall back to the CarPay value, with an empty value counting as 0.
     * For example, a minimum of 30 and the text ¥25.00 give 25.0 < 30.0, so the result is
     * OFF_STAND.
     */
    public boolean isStand( TextView tv_monery,int position) {
        Tools.i("JJY", "位置=="+position+"  催销价格=="+carPays.get(position).getMinmonery());
        double minmonery;
        if(carPays.get(position).getState()==101||carPays.get(position).getState()==102){
            if(TextUtils.isEmpty(carPays.get(position).getMinmonery())){
                minmonery=0.00;
            }else{
                // Double.valueOf throws NumberFormatException if the stored minimum is not a
                // number.
                minmonery=Double.valueOf(carPays.get(position).getMinmonery());
            }
        }else{
            Double min=Constant.supllyMinDeliveryMomey.get(rectionGoods.get(position).get(0).getSupcustNo());
            String str=min==null?"":String.valueOf(min);
            if(TextUtils.isEmpty(str)){
                if(TextUtils.isEmpty(carPays.get(position).getMinmonery())){
                    minmonery=0.00;
                }else{
                    minmonery=Double.valueOf(carPays.get(position).getMinmonery());
                }
            }else {
                minmonery = Double.valueOf(str);
            }

        }
        // Also stores the parsed total in the monery field; Double.valueOf trims surrounding
        // spaces, so the text ¥ 25.0 parses as 25.0.
        monery=Double.valueOf(tv_monery.getText().toString().replace("¥",""));
        if(monery<minmonery){
            return OFF_STAND;
        }else {
            return NO_STAND;
        }
    }

    /**
     * Creates the section's map if it is absent, copies any missing item from rectionGoods at the
     * same index, and then sets every item's flag: 0 for checked and 1 for unchecked. Items
     * already in the map are kept rather than replaced, and an empty group changes nothing.
     */
    private void setGoodsischek(int position,boolean checked){
        if(Constant.checkgoods.get(position)==null){
            SparseArray<Goods> checkmap = new SparseArray<>();
            Constant.checkgoods.put(position, checkmap);
        }
        for(int i=0;i<rectionGoods.get(position).size();i++){
            if(Constant.checkgoods.get(position).get(i)==null){
                Constant.checkgoods.get(position).put(i,rectionGoods.get(position).get(i));
            }
            if(checked) {
                Constant.checkgoods.get(position).get(i).setIscheck(0);
            }else {
                Constant.checkgoods.get(position).get(i).setIscheck(1);
            }
        }
    }
}
