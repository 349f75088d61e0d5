/*
 * Adapter for a RecyclerView of audited bills, where each row shows a bill's shop name, add time,
 * account, amount, category, bill number and fee from an AlreadyAuditResponse.MsgBean. Rows start
 * collapsed: the details control toggles an extra section, and the image control opens
 * ShowImageActivity for that bill. The list is held by reference, so the owner changes it and then
 * notifies the adapter.
 */
package quavotec.shujubao.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import quavotec.shujubao.R;
import quavotec.shujubao.activity.ShowImageActivity;
import quavotec.shujubao.entry.AlreadyAuditResponse;

public class AlreadyAdapter extends RecyclerView.Adapter<AlreadyAdapter.AlreadyViewHolder>{

    private Context mContext;
    /**
     * The list is not copied; getItemCount and every bind read the caller's list directly.
     */
    private List<AlreadyAuditResponse.MsgBean> mList;


    public AlreadyAdapter(Context context, List<AlreadyAuditResponse.MsgBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public AlreadyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_already_bill, parent, false);
        return new AlreadyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final AlreadyViewHolder holder, final int position) {
        holder.company.setText(mList.get(position).getShopname());
        holder.addTime.setText(mList.get(position).getAddtime());
        holder.account.setText(mList.get(position).getAccount());
        holder.money.setText(mList.get(position).getMoney());
        holder.type.setText(mList.get(position).getCatename());
        holder.code.setText(mList.get(position).getBill_sn());
        holder.fee.setText(mList.get(position).getFee());
        holder.lookDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than VISIBLE (INVISIBLE or GONE) expands the section; a visible
                // section collapses.
                if(holder.linearMore.getVisibility() != View.VISIBLE){
                    holder.linearMore.setVisibility(View.VISIBLE);
                }else{
                    holder.linearMore.setVisibility(View.GONE);
                }
            }
        });
        // Reset on every bind because holders are recycled; without this, a row scrolled into view
        // could show the expanded section left over from another bill.
        holder.linearMore.setVisibility(View.GONE);
        holder.lookImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mContext must be able to start an activity without extra Intent flags, such as
                // the hosting Activity.
                Intent intent = new Intent(mContext,ShowImageActivity.class);
                intent.putExtra("id",mList.get(position).getId());
                // ShowImageActivity receives the bill's id and the fixed type string "pj".
                intent.putExtra("type","pj");
                mContext.startActivity(intent);

            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class AlreadyViewHolder extends RecyclerView.ViewHolder{
        /**
         * Holds the row's views, looked up once per inflated row, so binding does not repeat
         * findViewById; these must match the ids in item_already_bill.
         */
        public TextView company,addTime,sure,type,code,money,account,fee;
        public RelativeLayout lookDetails,lookImage;
        public LinearLayout linearMore;

        public AlreadyViewHolder(View itemView) {
            super(itemView);
            company = (TextView) itemView.findViewById(R.id.txt_shopName);
            addTime = (TextView) itemView.findViewById(R.id.txt_addTime);
            money = (TextView) itemView.findViewById(R.id.txt_money);
            account = (TextView) itemView.findViewById(R.id.txt_account);
            type = (TextView) itemView.findViewById(R.id.txt_type);
            code = (TextView) itemView.findViewById(R.id.txt_billCode);
            fee = (TextView) itemView.findViewById(R.id.txt_feiyong);
            lookDetails = (RelativeLayout) itemView.findViewById(R.id.relative_lookdetails);
            lookImage = (RelativeLayout) itemView.findViewById(R.id.relative_lookImage);
            linearMore = (LinearLayout) itemView.findViewById(R.id.linear_bill_details);
        }
    }
}
