/*
 * Binds a list of NetJiajuProduct items to rows showing the name, a "¥"-prefixed price and a
 * thumbnail picture. Tapping a row's picture hands the product at that row's current position to
 * the ProductListener given to the constructor. setData only swaps the list reference, so the
 * caller must notify the adapter afterwards.
 */
package com.ralbelia.client.jiaju.jiajuactivity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelia.client.R;
import com.ralbelia.client.base.util.CommonUtil;
import com.ralbelia.client.base.util.ImageUtility;
import com.ralbelia.client.jiaju.jiajuactivity.bean.jiajuproduct.NetJiajuProduct;

import java.util.ArrayList;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {
    Context mContext;
    ArrayList<NetJiajuProduct> mData;
    ProductListener mListener;

    public ProductAdapter(Context context,ProductListener listener){
        super();
        this.mContext = context;
        mListener = listener;
        mData = new ArrayList<NetJiajuProduct>();
    }

    /**
     * Keeps the given list itself rather than copying it, and turns null into an empty list so
     * getItemCount returns 0 instead of failing.
     */
    public void setData(ArrayList<NetJiajuProduct> dataList){
        if(dataList==null){
            mData = new ArrayList<NetJiajuProduct>();
        }else{
            mData = dataList;
        }
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder{
        TextView tv_name;
        ImageView iv_pic;
        TextView tv_price;

        public ProductViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            iv_pic = (ImageView) itemView.findViewById(R.id.iv_pic);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            // The click handler is set once per holder and reads the position when the tap
            // happens, so a recycled holder reports whichever product it currently shows.
            iv_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemSelected(mData.get(getLayoutPosition()));
                }
            });
        }
    }

    public interface ProductListener{
        void onItemSelected(NetJiajuProduct jiajuProduct);
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_product_jiaju,parent,false));
    }

    /**
     * 绑定名称、价格和图片
     */
    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        NetJiajuProduct item = mData.get(position);
        holder.tv_name.setText(item.getName());
        // For example, a price formatted by CommonUtil.getMoney as "12.50" is shown as "¥12.50".
        holder.tv_price.setText("¥"+CommonUtil.getMoney(item.getPrice()));
        ImageUtility.getInstance(mContext).showImage(item.getAlbum_thumbnail(), holder.iv_pic);
    }

    @Override
    public int getItemCount() {
        // Counts only the data rows, since this adapter has no header or footer rows.
        return mData.size();
    }
}
