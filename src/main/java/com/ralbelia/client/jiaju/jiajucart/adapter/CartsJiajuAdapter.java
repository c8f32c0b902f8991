/*
 * Feeds the cart list straight from the CartJiaju singleton's item list, so every count, item and
 * row reflects the current cart rather than a copy. Each row shows name, count and price, with
 * plus and minus buttons. A press looks up the row's pid in JiajuIns's product list, puts a
 * CartItem carrying 1 or -1 into the cart, reports the pid to the listener and redraws. JiajuIns
 * must already hold the products for either button to act.
 */
package com.ralbelia.client.jiaju.jiajucart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbelia.client.R;
import com.ralbelia.client.base.adapter.SanmiAdapter;
import com.ralbelia.client.base.cart.CartItem;
import com.ralbelia.client.base.util.CommonUtil;
import com.ralbelia.client.base.util.ToastUtil;
import com.ralbelia.client.jiaju.jiajuactivity.bean.jiajuproduct.NetJiajuProduct;
import com.ralbelia.client.jiaju.jiajucart.CartJiaju;
import com.ralbelia.client.jiaju.jiajufragment.bean.JiajuIns;

/**
 *购物车产品的选择适配器
 */
public class CartsJiajuAdapter extends SanmiAdapter {
    private LayoutInflater inflater;
    /**
     * Set to the row being drawn on each getView call; the click handlers capture position
     * instead, so they do not depend on this field.
     */
    private CartItem item;
    private CartItemClickLisenter mCartChangeListener;

    public CartsJiajuAdapter(Context mContext, CartItemClickLisenter cartChangeListener) {
        super(mContext);
        inflater = LayoutInflater.from(this.mContext);
        this.mCartChangeListener = cartChangeListener;
    }

    /**
     * Counts as empty only when the cart list exists and has no items; a missing list is treated
     * as not empty.
     */
    @Override
    public boolean isEmpty() {
        return CartJiaju.getInstance().get() != null && CartJiaju.getInstance().get().isEmpty();
    }

    @Override
    public int getCount() {
        return CartJiaju.getInstance().get() != null ? CartJiaju.getInstance()
                .get().size() : VIEWTYPE_EMPTY;
    }

    @Override
    public Object getItem(int position) {
        return CartJiaju.getInstance().get() != null ? CartJiaju.getInstance()
                .get().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // An empty cart returns the base adapter's empty view instead of a product row.
        if (isEmpty()) {
            return getEmptyView(parent);
        }

        item = CartJiaju.getInstance().get().get(position);
        // 实现数据的缓存
        View v = null;
        ViewHolder vh = null;
        // A recycled view is reused only if it carries a ViewHolder under the VIEWTYPE_NORMAL tag
        // key, so an empty-view row passed back as convertView is never treated as a product row.
        if (convertView != null
                && convertView.getTag(R.id.VIEWTYPE_NORMAL) != null) {
            v = convertView;
            vh = (ViewHolder) v.getTag(R.id.VIEWTYPE_NORMAL);
        } else {
            v = inflater.inflate(R.layout.item_carts_productde_list, null);
            vh = new ViewHolder();
            vh.tv_name = (TextView) v.findViewById(R.id.tv_name);
            vh.tv_num = (TextView) v.findViewById(R.id.tv_num);
            vh.tv_price = (TextView) v.findViewById(R.id.tv_price);
            vh.tv_del = (TextView) v.findViewById(R.id.tv_del);
            vh.tv_add = (TextView) v.findViewById(R.id.tv_add);
            v.setTag(R.id.VIEWTYPE_NORMAL, vh);
        }
        vh.tv_name.setText(item.name);
        vh.tv_num.setText(item.num + "");
        // Shows price minus pricedelta; items built in add and del have a delta of 0, so a price
        // of 1999 is formatted by CommonUtil.getMoney as 1999.
        vh.tv_price.setText(CommonUtil.getMoney(item.price - item.pricedelta));
        // Listeners are set again on every bind because a reused row must act on its new position.
        vh.tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add(position);
                notifyDataSetChanged();
            }
        });
        vh.tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                del(position);
                notifyDataSetChanged();
            }
        });
        // This comes after setOnClickListener because setting a listener makes a view clickable
        // again, so setClickable(false) must run last to take effect. With inventory 1 the plus
        // button gets the btn_add_pre look and accepts taps; any other value gets btn_add and
        // ignores them.
        if(item.inventory != 1){
            vh.tv_add.setBackgroundResource(R.drawable.btn_add);
            vh.tv_add.setClickable(false);
        }else{
            vh.tv_add.setBackgroundResource(R.drawable.btn_add_pre);
            vh.tv_add.setClickable(true);
        }
        return v;
    }

    /**
     * 购物车里面加加号
     * @param position
     */
    private void add(int position) {
        // Linear search by pid; when no product matches, nothing is added and the listener is not
        // called.
        NetJiajuProduct tmpProduct=null;
        String pid = CartJiaju.getInstance().get().get(position).pid;
        for (NetJiajuProduct product : JiajuIns.getInstance().getAllProduct()){
            if (pid.equals(product.getPid())){
                tmpProduct = product;
                break;
            }
        }
        if (tmpProduct != null) {
            // Only products with is_bookable 1 are added; any other value shows a toast and leaves
            // the cart unchanged.
            if (tmpProduct.getIs_bookable()==1) {
                CartItem cartItem = new CartItem(tmpProduct.getPid(), "", tmpProduct.getName(),
                        tmpProduct.getPrice(), tmpProduct.getPrice_delta(), 1,tmpProduct.getIs_bookable());
                // 添加一个产品
                CartJiaju.getInstance().put(cartItem, mContext);
                if(mCartChangeListener!=null){
                    mCartChangeListener.addClick(tmpProduct.getPid());
                }
            }else{
                ToastUtil.showToast(mContext, "产品已被抢购一空且不可预订,请选择其他商品继续抢购");
            }
        }
    }

    /**
     * 购物车里面减号
     * @param position
     */
    private void del(int position) {
        // The row's pid must still be found in the cart; if that lookup returns null, nothing
        // changes and the listener is not called.
        CartItem oldItem = CartJiaju.getInstance().get(CartJiaju.getInstance().get().get(position).pid);
        NetJiajuProduct tmpProduct=null;
        String pid = CartJiaju.getInstance().get().get(position).pid;
        for (NetJiajuProduct product : JiajuIns.getInstance().getAllProduct()){
            if (pid.equals(product.getPid())){
                tmpProduct = product;
                break;
            }
        }
        // The same put call as in add, but with -1 where add passes 1, so it lowers the count;
        // what happens when the count reaches zero is left to CartJiaju.
        if (tmpProduct != null&&oldItem!=null) {
            CartItem cartItem = new CartItem(tmpProduct.getPid(), "", tmpProduct.getName()
                    ,tmpProduct.getPrice(), tmpProduct.getPrice_delta(), -1,tmpProduct.getIs_bookable());
            // 减少一个产品
            CartJiaju.getInstance().put(cartItem, mContext);
            if(mCartChangeListener!=null){
                mCartChangeListener.delClick(tmpProduct.getPid());
            }
        }
    }

    /**
     * 刷新并通知清空购物车
     */
    public void clear() {
        // Calls the listener directly, so it needs the listener given to the constructor to be
        // non-null.
        notifyDataSetChanged();
        mCartChangeListener.clear();
    }

    /**
     * 给予接口进行汇报
     */
    public interface CartItemClickLisenter {
        /**
         * Receives the pid of the row whose plus or minus button changed the cart; clear is a bare
         * call made after the cart is emptied.
         */
        void addClick(String pid);
        void delClick(String pid);
        void clear();
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_num;
        TextView tv_price;
        TextView tv_del;
        TextView tv_add;
    }
}
