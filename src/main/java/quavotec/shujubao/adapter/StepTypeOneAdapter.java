/*
 * RecyclerView adapter showing the name of each bill type and reporting taps through an optional
 * listener. The list is kept by reference, so callers that change it must notify the adapter
 * themselves.
 */
package quavotec.shujubao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import quavotec.shujubao.R;
import quavotec.shujubao.entry.BillTypeResponse;

public class StepTypeOneAdapter extends RecyclerView.Adapter<StepTypeOneAdapter.TypeViewHolder> {
    private Context mContext;
    private List<BillTypeResponse.DataBean> mList;
    private OnItemClickLitener mOnItemClickLitener;

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.mOnItemClickLitener = onItemClickLitener;
    }

    public StepTypeOneAdapter(Context context, List<BillTypeResponse.DataBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_step_type, parent, false);
        return new TypeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final TypeViewHolder holder, int position) {
        holder.name.setText(mList.get(position).getName());
        // A new click listener is set on every bind; it reads mOnItemClickLitener at tap time, so
        // a listener registered after binding still receives clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickLitener != null) {
                    // getAdapterPosition gives the item's current position rather than the one
                    // bound, which can be stale after inserts or removals; it may be NO_POSITION
                    // while an update is pending.
                    mOnItemClickLitener.onItemClick(holder.itemView, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class TypeViewHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public TypeViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.txt_type_name);
        }
    }
}
