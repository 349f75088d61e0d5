/*
 * Binds a list of completed bill records to rows of item_success_bill, setting six text fields for
 * each row. Each row gets a details block that toggles open and closed, plus a button that opens
 * ShowImageActivity for the record's id with type "pj". Unlike the in-process list, it has no
 * status panels and no callbacks to the host.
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
import quavotec.shujubao.entry.SuccessBillResponse;

public class SuccessAdapter extends RecyclerView.Adapter<SuccessAdapter.SuccessViewHolder> {
    private Context mContext;
    private List<SuccessBillResponse.MsgBean> mList;
    /**
     * Keeps the caller's list by reference; the row count and each binding read it live.
     */
    public SuccessAdapter(Context mContext,List<SuccessBillResponse.MsgBean> mList) {
        this.mContext=mContext;
        this.mList = mList;
    }

    @Override
    public SuccessViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed for layout params only; RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_success_bill, parent, false);
        return new SuccessViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SuccessViewHolder holder, final int position) {
        holder.company.setText(mList.get(position).getShopname());
        holder.addTime.setText(mList.get(position).getAddtime());
        holder.money.setText(mList.get(position).getMoney());
        holder.type.setText(mList.get(position).getCatename());
        holder.code.setText(mList.get(position).getBill_sn());
        holder.fee.setText(mList.get(position).getFee());
        holder.lookDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any state other than VISIBLE counts as collapsed, so the first tap opens the
                // details.
                if(holder.linearMore.getVisibility() != View.VISIBLE) {
                    holder.linearMore.setVisibility(View.VISIBLE);
                }else {
                    holder.linearMore.setVisibility(View.GONE);
                }
            }
        });
        // Collapsed again on each bind, so a recycled holder starts closed whatever the earlier
        // row showed.
        holder.linearMore.setVisibility(View.GONE);
        holder.lookImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext, ShowImageActivity.class);
                // Uses the position captured at bind time, reading that list entry's id when the
                // button is tapped.
                intent.putExtra("id",mList.get(position).getId());
                intent.putExtra("type","pj");
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    /**
     * Caches the child views found in each inflated row so binding skips repeated lookups.
     */
    public class SuccessViewHolder extends RecyclerView.ViewHolder {
        public TextView company, addTime, money, type, code, fee,sure;
        public RelativeLayout lookDetails,lookImage;
        public LinearLayout linearMore;

        public SuccessViewHolder(View itemView) {
            super(itemView);
            company = (TextView) itemView.findViewById(R.id.txt_shopName);
            addTime = (TextView) itemView.findViewById(R.id.txt_addTime);
            money = (TextView) itemView.findViewById(R.id.txt_money);
            type = (TextView) itemView.findViewById(R.id.txt_type);
            code = (TextView) itemView.findViewById(R.id.txt_billCode);
            fee = (TextView) itemView.findViewById(R.id.txt_feiyong);
            lookDetails = (RelativeLayout) itemView.findViewById(R.id.relative_lookdetails);
            lookImage = (RelativeLayout) itemView.findViewById(R.id.relative_lookImage);
            linearMore= (LinearLayout) itemView.findViewById(R.id.linear_bill_details);
        }
    }
}
