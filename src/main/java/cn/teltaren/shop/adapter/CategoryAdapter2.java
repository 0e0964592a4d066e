/*
 * Shows categories as a list of tabs and highlights the selected one. The category list is set
 * through refresh, and the selection is kept in selectedIndex. Each bind styles its row from that
 * index. A tap stores the tapped position, redraws every row so both the old and the new highlight
 * update, and then reports the new index to the OnCountChangeListener.
 */
package cn.teltaren.shop.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.teltaren.shop.listener.OnCountChangeListener;
import cn.teltaren.shop.model.Category;
import cn.teltaren.ssp.base.ItemClickAdapter;
import cn.teltaren.ssp.base.BaseViewHolder;

import cn.teltaren.xxt.R;

import java.util.List;

public class CategoryAdapter2 extends ItemClickAdapter{
    private List<Category> categories;
    /**
     * Starts at 0, so the first row is highlighted until a tap or setSelectedIndex changes it.
     */
    private int selectedIndex;

    private OnCountChangeListener listener;


    public CategoryAdapter2(OnCountChangeListener listener) {

        this.listener = listener;
    }



    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before refresh supplies
        // data.
        return categories == null ? 0 : categories.size();
    }

    public void refresh(List<Category> mList){
        this.categories = mList;
        notifyDataSetChanged();
    }


        /**
         * Every bind sets both the indicator and the text color, so a recycled row never keeps
         * another row's highlight.
         */
        @SuppressLint("ResourceAsColor")
        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, @SuppressLint("RecyclerView") final int position) {

            if(selectedIndex == position){
                holder.setVisibility(R.id.tab_indicator, View.VISIBLE);
                holder.setTextColor(R.id.category_name, ContextCompat.getColor(holder.itemView.getContext(), R.color.color_4d35ed));

            }else{
                holder.setVisibility(R.id.tab_indicator, View.INVISIBLE);
                holder.setTextColor(R.id.category_name, ContextCompat.getColor(holder.itemView.getContext(), R.color.black));

            }
            holder.setText(R.id.category_name, categories.get(position).getCategoryName());
        // The click captures the position this row was bound with. A full notifyDataSetChanged is
        // used because both the previously selected row and the new one must be rebound.
        holder.itemView.setOnClickListener(view -> {
            selectedIndex = position;
            CategoryAdapter2.this.notifyDataSetChanged();
            listener.changeCount(selectedIndex);
        });

    }



    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View viewRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_category, parent, false);
        return  new BaseViewHolder(viewRoot);
    }

    /**
     * Only stores the index without notifying, so rows show it on their next bind.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
