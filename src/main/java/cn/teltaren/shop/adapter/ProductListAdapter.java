/*
 * Binds products of a category list with title, description, parent count, price and picture, plus
 * either an add-to-cart button or an added label. Tapping a row opens ProductDetailsActivityNew
 * with the product id, and tapping the button hands the row position to the listener.
 * refreshAddCartButton starts a partial rebind through the payload overload, which updates only
 * the button.
 */
package cn.teltaren.shop.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.teltaren.shop.ProductDetailsActivityNew;
import cn.teltaren.shop.listener.OnProductActionListener;
import cn.teltaren.shop.model.Product;
import cn.teltaren.ssp.base.BaseViewHolder;
import cn.teltaren.ssp.base.ItemClickAdapter;

import cn.teltaren.xxt.R;

import java.util.List;

public class ProductListAdapter extends ItemClickAdapter {

    private Context context;
    private List<Product> products;
    private OnProductActionListener listener;

    public ProductListAdapter(Context context, OnProductActionListener listener) {
        this.context = context;
        this.listener= listener;
    }

    @Override
    public int getItemCount() {
        return products==null?0:products.size();
    }

    /**
     * Keeps the caller's list; null leaves the list empty.
     */
    public void refreshAll(List<Product> products) {
        this.products=products;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(R.layout.item_category_detail,parent);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.setText(R.id.product_name,products.get(position).getCpTitle());
        holder.setText(R.id.product_desc,products.get(position).getCpContent());
        // Appends the fixed "位家长订购" label to the user count, so 12 becomes "12位家长订购".
        holder.setText(R.id.product_used,products.get(position).getUsersNumber()+"位家长订购");
        holder.setText(R.id.product_price,"￥"+products.get(position).getCpPrice());
        holder.setImageView(R.id.product_icon,products.get(position).getCpImageUrl());

        ImageButton addCart = (ImageButton) holder.getView(R.id.add_cart);
        TextView addCartText = (TextView)holder.getView(R.id.add_cart_tv);
        //防止重复点击
        if(products.get(position).getIsAddCart()==1){
            addCart.setClickable(false);
            addCart.setVisibility(View.GONE);
            addCartText.setVisibility(View.VISIBLE);
        }else{
            addCartText.setVisibility(View.GONE);
            addCart.setVisibility(View.VISIBLE);
            addCart.setClickable(true);
            setButtonTint(addCart,R.color.gray_item_bg);
            addCart.setOnClickListener(v->{
                // Passes the position this row had when it was bound; with no listener the tap
                // does nothing.
                if(listener!=null)
                    listener.removeItem(position);
            });

        }


        holder.itemView.setOnClickListener(v->{
            Intent intent = new Intent(holder.itemView.getContext(),ProductDetailsActivityNew.class);
            // The detail screen receives the id under the extra key productId.
            intent.putExtra("productId", products.get(position).getCpId());
            context.startActivity(intent);
        });
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        // An empty payload list means a full rebind; any payload, such as the one from
        // refreshAddCartButton, updates only the button's clickability and tint.
        if(payloads.isEmpty()){
            onBindViewHolder(holder,position);
        }else {
            ImageButton addCart = (ImageButton) holder.getView(R.id.add_cart);
            // Button and label visibility are not changed on this path, so only a full bind
            // switches between them.
            if(products.get(position).getIsAddCart()==1){
                addCart.setClickable(false);
            }else{
                addCart.setClickable(true);
                setButtonTint(addCart,R.color.gray_item_bg);
            }
        }

    }

    public void refreshAddCartButton(int  position){
        // The payload value itself is never read; only its presence selects the partial bind.
        notifyItemChanged(position,"update button");
    }

    /**
     * 改变按钮颜色
     */
    @SuppressLint("ResourceAsColor")
    private void setButtonTint(ImageButton button, int color) {
        // From API 21 the tint lists apply directly to the button's image and background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0版本之后可以通过ColorStateList为button着色
            button.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(color)));
            button.setBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
            button.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(color)));
        } else {
            //5.0版本之前可以通过Mutate Drawable为Button着色
            Drawable imageDrawable = ContextCompat.getDrawable(context, R.drawable.cart);
            DrawableCompat.setTint(DrawableCompat.wrap(imageDrawable).mutate(), context.getResources().getColor(color));
            button.setImageDrawable(imageDrawable);

            Drawable background = ContextCompat.getDrawable(context, R.drawable.shape_round_gray);
            DrawableCompat.setTintList(DrawableCompat.wrap(background).mutate(), ColorStateList.valueOf(context.getResources().getColor(color)));
            button.setBackground(background);
        }
    }



}
