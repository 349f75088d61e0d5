/*
 * Binds a list of bill records to rows of item_process_bill, filling the text fields and then
 * choosing which status panel to show from pay_status, status and out_trade_type. Each row's click
 * handlers act on the record at the position captured during binding. They open ShowImageActivity
 * or UpLoadPagerActivity, or hand the record's data to the delete and re-pay listeners that the
 * host sets on this adapter. The expandable details and pay-choice panels are collapsed again on
 * every bind, so a recycled row starts closed.
 */
package quavotec.shujubao.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import quavotec.shujubao.R;
import quavotec.shujubao.activity.ShowImageActivity;
import quavotec.shujubao.activity.UpLoadPagerActivity;
import quavotec.shujubao.entry.ProcessBillResponse;
import quavotec.shujubao.utils.ACache;

public class ProcessAdapter extends RecyclerView.Adapter<ProcessAdapter.ProcessViewHolder> {
    private Context mContext;
    /**
     * Held by reference, not copied, so list changes made by the owner appear here after it
     * notifies the adapter; every binding and click indexes into it by position.
     */
    private List<ProcessBillResponse.MsgBean> mList;
    private String payType = "pay";

    /**
     * Called by the two pay buttons with the record's order sn and "0" for the WeChat button or
     * "1" for the Alipay button.
     */
    public interface OnRePayListener {
        void rePay(String sn, String type);

    }

    /**
     * Called by the delete button with the record's id, its adapter position at bind time and its
     * pay status.
     */
    public interface onDeleteBillListener {
        void deleteBill(String id, int position, String payStatus);
    }

    /**
     * Must be set before a delete button is tapped, because the click handler calls it directly.
     */
    public onDeleteBillListener deleteBillListener;

    public onDeleteBillListener getDeleteBillListener() {
        return deleteBillListener;
    }

    public void setDeleteBillListener(onDeleteBillListener deleteBillListener) {
        this.deleteBillListener = deleteBillListener;
    }


    /**
     * 付款接口
     */
    public OnRePayListener mRePayListener;

    public OnRePayListener getmRePayListener() {
        return mRePayListener;
    }

    public void setmRePayListener(OnRePayListener mRePayListener) {
        this.mRePayListener = mRePayListener;
    }


    /**
     * Stores the list as given; getItemCount reads its size on each call.
     */
    public ProcessAdapter(Context mContext, List<ProcessBillResponse.MsgBean> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public ProcessViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing false lets the inflated row take the parent's layout params while leaving the
        // attach step to RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_process_bill, parent, false);
        return new ProcessViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ProcessViewHolder holder, final int position) {
        //判断是否可以微信支付
        if (!TextUtils.isEmpty(ACache.get(mContext).getAsString("wxpay"))) {
            // Only a cached value of exactly "0" hides the WeChat pay option; a missing or empty
            // value leaves the layout's own visibility. Nothing in this method shows it again.
            if (ACache.get(mContext).getAsString("wxpay").equals("0")) {
                holder.relativeWXpay.setVisibility(View.GONE);
            }
        }

        holder.company.setText(mList.get(position).getShopname());
        holder.addTime.setText(mList.get(position).getAddtime());
        holder.money.setText(mList.get(position).getMoney());
        holder.type.setText(mList.get(position).getCatename());
        holder.code.setText(mList.get(position).getBill_sn());
        holder.fee.setText(mList.get(position).getFee());
        //待付款
        if (mList.get(position).getPay_status().equals("0")) {
            //代理上传的状态是失败的
            if (mList.get(position).getOut_trade_type().equals("2")) {
                holder.txtAgency.setText(mList.get(position).getStatus_remark());
                holder.noPay.setVisibility(View.GONE);
                holder.linearPass.setVisibility(View.GONE);
                holder.noPass.setVisibility(View.GONE);
                holder.linearPZ.setVisibility(View.GONE);
                holder.agencyNoPass.setVisibility(View.VISIBLE);
            } else {
                holder.noPay.setVisibility(View.VISIBLE);//默认显示没付款的状态
                holder.linearPass.setVisibility(View.GONE);
                holder.noPass.setVisibility(View.GONE);
                holder.linearPZ.setVisibility(View.GONE);
                holder.agencyNoPass.setVisibility(View.GONE);
            }
        }
        //待审核
        if (mList.get(position).getPay_status().equals("2") && mList.get(position).getStatus().equals("0")) {
            holder.linearPass.setVisibility(View.VISIBLE);
            holder.noPay.setVisibility(View.GONE);
            holder.noPass.setVisibility(View.GONE);
            holder.agencyNoPass.setVisibility(View.GONE);

            holder.pass.setText("待审核");
            // A voucher shorter than 2 characters counts as none. For example, "" or "x" offers
            // the upload button, while any longer string shows the voucher link and the
            // already-uploaded label.
            if (mList.get(position).getVoucher().length() < 2) {
                holder.linearPZ.setVisibility(View.GONE);
                holder.reLoad.setClickable(true);
                holder.reLoad.setText("补传汇款凭证");
                holder.reLoad.setBackground(mContext.getResources().getDrawable(R.drawable.input_bg_color));
            } else {
                // The click listener set further down makes the view clickable again, so the label
                // check in the reLoad handler is what keeps this row from reopening the upload
                // screen.
                holder.reLoad.setClickable(false);
                holder.linearPZ.setVisibility(View.VISIBLE);
                holder.reLoad.setText("已上传汇款凭证");
            }
        }
        //未通过
        if (mList.get(position).getPay_status().equals("2") && mList.get(position).getStatus().equals("4")) {
            holder.linearPass.setVisibility(View.GONE);
            holder.noPay.setVisibility(View.GONE);
            holder.noPass.setVisibility(View.VISIBLE);
            holder.agencyNoPass.setVisibility(View.GONE);
            holder.txt2.setText(mList.get(position).getStatus_remark());
            if (mList.get(position).getVoucher().length() < 2) {
                holder.linearPZ.setVisibility(View.GONE);
                holder.txt1.setClickable(true);
                holder.txt1.setText("补传汇款凭证");
                holder.txt1.setBackground(mContext.getResources().getDrawable(R.drawable.input_bg_color));
            } else {
                holder.linearPZ.setVisibility(View.VISIBLE);
                holder.txt1.setClickable(false);
                holder.txt1.setText("已上传汇款凭证");
            }
        }

        // Toggles the details block; any state other than VISIBLE counts as hidden.
        holder.lookDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.linearMore.getVisibility() != View.VISIBLE) {
                    holder.linearMore.setVisibility(View.VISIBLE);
                } else {
                    holder.linearMore.setVisibility(View.GONE);
                }

            }
        });
        // Collapsed on every bind, so a recycled holder never shows the previous record's details
        // expanded.
        holder.linearMore.setVisibility(View.GONE);
        holder.lookImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ShowImageActivity.class);
                // The position is fixed at bind time; the click reads the list entry at that index
                // when tapped. This row uses type "pj", while the voucher link below uses "pz"
                // with the same id.
                intent.putExtra("id", mList.get(position).getId());
                intent.putExtra("type", "pj");
                mContext.startActivity(intent);
            }
        });

        holder.linearPZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ShowImageActivity.class);
                intent.putExtra("id", mList.get(position).getId());
                intent.putExtra("type", "pz");
                mContext.startActivity(intent);
            }
        });


        holder.deleteBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands off the id, the bound position and the pay status. What to do with them is
                // left to the listener.
                deleteBillListener.deleteBill(mList.get(position).getId(), position, mList.get(position).getPay_status());

            }
        });
        /**
         * 重新上传
         */
        holder.reUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, UpLoadPagerActivity.class);
                Bundle bundle = new Bundle();
                // The whole record is put in the bundle as a Serializable, so UpLoadPagerActivity
                // receives every field of the bill.
                bundle.putSerializable("bill", mList.get(position));
                intent.putExtras(bundle);
                mContext.startActivity(intent);

            }
        });
        //补传凭证
        holder.reLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the upload screen only while the label is the upload prompt set during
                // binding; the already-uploaded label makes the tap do nothing.
                if (holder.reLoad.getText().
                        toString().contains("补传")) {
                    Intent intent = new Intent(mContext, UpLoadPagerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bill", mList.get(position));
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }


            }
        });
        //补传凭证
        holder.txt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same label guard as reLoad, for the rejected-state button.
                if (holder.txt1.getText().toString().contains("补传")) {
                    Intent intent = new Intent(mContext, UpLoadPagerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bill", mList.get(position));
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }

            }
        });

        holder.state2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the pay-method chooser, treating any non-VISIBLE state as closed.
                if (holder.linear_pay.getVisibility() != View.VISIBLE) {
                    holder.linear_pay.setVisibility(View.VISIBLE);
                } else {
                    holder.linear_pay.setVisibility(View.GONE);
                }


            }
        });

        // The chooser is closed on every bind, like the details block.
        holder.linear_pay.setVisibility(View.GONE);
        holder.wxPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks WeChat as chosen and Alipay as not, then asks the listener to pay with
                // type "0". mRePayListener must already be set. The chooser closes afterwards.
                holder.imgWX.setBackgroundResource(R.mipmap.icon_cricle_select);
                holder.imgAlipay.setBackgroundResource(R.mipmap.icon_cricle_nirmal);
                mRePayListener.rePay(mList.get(position).getOrder_sn(),
                        "0");
                holder.linear_pay.setVisibility(View.GONE);
            }
        });
        holder.alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the WeChat handler: Alipay icon selected and type "1".
                holder.imgAlipay.setBackgroundResource(R.mipmap.icon_cricle_select);
                holder.imgWX.setBackgroundResource(R.mipmap.icon_cricle_nirmal);
                mRePayListener.rePay(mList.get(position).getOrder_sn(),
                        "1");
                holder.linear_pay.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count follows the current size of the shared list.
        return mList.size();
    }

    /**
     * Looks up each child view once per inflated row. Several field names differ from their ids:
     * linearPass is needReLoad, noPay is linear_no_pay, agencyNoPass is linear_no_agency, wxPay is
     * linear_wx_pay and alipay is linear_zhb_pay.
     */
    public class ProcessViewHolder extends RecyclerView.ViewHolder {
        public TextView company, addTime, money, type, code, fee, state, state2, pass, reLoad, txt1, txt2, txtAgency;
        public RelativeLayout lookDetails, lookImage, deleteBill, reUpload, relativeWXpay, relativeZHBpay;
        public LinearLayout linearMore, linearPZ, linearPass, noPass, noPay, agencyNoPass, linear_pay, wxPay, alipay;
        public ImageView imgLine, imgWX, imgAlipay;

        public ProcessViewHolder(View itemView) {
            super(itemView);
            company = (TextView) itemView.findViewById(R.id.txt_shopName);
            addTime = (TextView) itemView.findViewById(R.id.txt_addTime);
            money = (TextView) itemView.findViewById(R.id.txt_money);
            type = (TextView) itemView.findViewById(R.id.txt_type);
            code = (TextView) itemView.findViewById(R.id.txt_billCode);
            fee = (TextView) itemView.findViewById(R.id.txt_feiyong);
            state = (TextView) itemView.findViewById(R.id.state);
            imgLine = (ImageView) itemView.findViewById(R.id.imgShow);
            state2 = (TextView) itemView.findViewById(R.id.state2);
            pass = (TextView) itemView.findViewById(R.id.pass);
            reLoad = (TextView) itemView.findViewById(R.id.reload);
            txt1 = (TextView) itemView.findViewById(R.id.txt1);
            txt2 = (TextView) itemView.findViewById(R.id.txt2);
            txtAgency = (TextView) itemView.findViewById(R.id.txt_agency);
            lookDetails = (RelativeLayout) itemView.findViewById(R.id.relative_lookdetails);
            lookImage = (RelativeLayout) itemView.findViewById(R.id.relative_lookImage);
            deleteBill = (RelativeLayout) itemView.findViewById(R.id.relative_delete);
            reUpload = (RelativeLayout) itemView.findViewById(R.id.relative_reload);
            wxPay = (LinearLayout) itemView.findViewById(R.id.linear_wx_pay);
            relativeWXpay = (RelativeLayout) itemView.findViewById(R.id.relative_wx_pay);
            relativeZHBpay = (RelativeLayout) itemView.findViewById(R.id.relative_zhb_pay);
            alipay = (LinearLayout) itemView.findViewById(R.id.linear_zhb_pay);
            linearMore = (LinearLayout) itemView.findViewById(R.id.linear_bill_details);
            linearPZ = (LinearLayout) itemView.findViewById(R.id.linear_pz);
            linear_pay = (LinearLayout) itemView.findViewById(R.id.linear_pay);
            linearPass = (LinearLayout) itemView.findViewById(R.id.needReLoad);
            noPass = (LinearLayout) itemView.findViewById(R.id.noPass);
            noPay = (LinearLayout) itemView.findViewById(R.id.linear_no_pay);
            agencyNoPass = (LinearLayout) itemView.findViewById(R.id.linear_no_agency);
            imgWX = (ImageView) itemView.findViewById(R.id.imgWxPay);
            imgAlipay = (ImageView) itemView.findViewById(R.id.imgZhbPay);

        }
    }
}
