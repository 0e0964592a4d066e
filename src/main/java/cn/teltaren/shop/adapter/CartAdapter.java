/*
 * Binds cart products to rows with a check mark, title, content, picture, price and delete button.
 * Check toggles and deletions change the Product objects or the list in place and then report to
 * the OnProductActionListener. That listener must be set through setCartListener before any click.
 * refreshAll replaces the data, and replaceProduct swaps one entry.
 */
package cn.teltaren.shop.adapter;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.teltaren.shop.listener.OnProductActionListener;
import cn.teltaren.shop.model.Product;
import cn.teltaren.ssp.base.BaseViewHolder;
import cn.teltaren.ssp.base.ItemClickAdapter;

import cn.teltaren.xxt.R;

import java.util.ArrayList;
import java.util.List;

public class CartAdapter extends ItemClickAdapter {

    private List<Product> products = new ArrayList<>();
    public OnProductActionListener cartListener;

    /**
     * position must lie inside the current list or set throws; only that row is redrawn.
     */
    public void replaceProduct(int position, Product detail) {
        products.set(position, detail);
        notifyItemChanged(position);
    }

    public Product getData(int position) {
        return products.get(position);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * A null argument empties the current list; otherwise the adapter holds the caller's list
     * itself, so later deletions here also change that list.
     */
    public void refreshAll(List<Product> products) {
        if (products == null)
            this.products.clear();
        else
            this.products = products;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {

        final Product product = getData(position);

        final ImageView checkBox = (ImageView) holder.getView(R.id.cb_cart);
        checkBox.setVisibility(View.VISIBLE);
        // isChecked 1 means selected; any other value draws the unselected box.
        if (product.getIsChecked() == 1) {
            checkBox.setImageResource(R.drawable.checkbox_checked_blue);
        } else {
            checkBox.setImageResource(R.drawable.checkbox_unselected);
        }
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag on the shared Product before telling the listener, so the
                // listener sees the new state.
                if (product.getIsChecked()==1){
                    product.setIsChecked(0);
                }else {
                    product.setIsChecked(1);
                }
             cartListener.addToCart(product);

                // Redraws all rows so the checkbox image matches the new flag.
                notifyDataSetChanged();
            }
        });

        holder.setText(R.id.title, product.getCpTitle());
        holder.setText(R.id.content, product.getCpContent());
        holder.setImageView(R.id.picture, product.getCpImageUrl());

        ImageButton deleteCart = (ImageButton) holder.getView(R.id.delete_cart);
        deleteCart.setOnClickListener(v->{
            // The row index is read at click time, and the full refresh below rebinds every
            // remaining row with its new index.
            int pos = holder.getAdapterPosition();
            // getAdapterPosition returns -1 when the holder is no longer bound, for example during
            // a removal; such a click is ignored.
            if (pos < 0) return;
            products.remove(pos);
            notifyItemChanged(pos);
            notifyDataSetChanged();
            // The removed product goes to the listener's buy callback after the list has already
            // changed.
            cartListener.buy(product);
        });

        // Both branches set the same price text and hide the expiry label, so cpExpire does not
        // change what is shown.
        if(product.getCpExpire()==0) {
            holder.setText(R.id.tv_cp_price, holder.itemView.getContext().getString(R.string.cp_price,product.getCpPrice()));
            holder.setVisibility(R.id.tv_expire,View.GONE);
        }else{
            holder.setText(R.id.tv_cp_price, holder.itemView.getContext().getString(R.string.cp_price,product.getCpPrice()));
            holder.setVisibility(R.id.tv_expire,View.GONE);
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(R.layout.item_cart, parent);
    }


    public void setCartListener(OnProductActionListener cartListener) {
        this.cartListener = cartListener;
    }
}
