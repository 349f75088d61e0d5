/*
 * Adapter for a RecyclerView of CirculationIntegerDetaResponse.MsgBean entries, showing each
 * entry's time, amount and remark, with row backgrounds that alternate by position. The list is
 * used by reference and is not copied.
 */
package quavotec.shujubao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import quavotec.shujubao.R;
import quavotec.shujubao.entry.CirculationIntegerDetaResponse;

public class CircuIntegerAdapter extends RecyclerView.Adapter<CircuIntegerAdapter.CircuIntegerViewHolder>{

    private Context mContext;
    private List<CirculationIntegerDetaResponse.MsgBean> mList;


    public CircuIntegerAdapter(Context context, List<CirculationIntegerDetaResponse.MsgBean> list) {
        this.mContext = context;
        this.mList = list;
    }


    @Override
    public CircuIntegerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_circilation_integer, parent, false);
        return new CircuIntegerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CircuIntegerViewHolder holder, int position) {
        holder.time.setText(mList.get(position).getAddtime());
        holder.money.setText(mList.get(position).getMoney());
        holder.remark.setText(mList.get(position).getRemark());
        // The parity of the adapter position picks the colour: positions 0, 2 and 4 get opaque
        // white, and 1, 3 and 5 get 0xfff1f1f1. Both branches set a colour, so a recycled row
        // never keeps the previous row's background.
        if(position % 2 == 0){
            holder.linear.setBackgroundColor(0xffffffff);
        }else{
            holder.linear.setBackgroundColor(0xfff1f1f1);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class CircuIntegerViewHolder extends RecyclerView.ViewHolder{

        /**
         * The fields are private, but onBindViewHolder can still reach them because this holder is
         * an inner class of the adapter.
         */
        private TextView time,money,remark;
        private LinearLayout linear;

        public CircuIntegerViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.time);
            money = (TextView) itemView.findViewById(R.id.money);
            remark = (TextView) itemView.findViewById(R.id.remark);
            linear = (LinearLayout) itemView.findViewById(R.id.linear);
        }
    }
}
