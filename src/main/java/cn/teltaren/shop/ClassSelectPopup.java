/*
 * Shows a full-screen popup that slides in from the bottom, lists classes, and reports the id of
 * the one the user taps. The constructor inflates the layout and sets up the window once. Each
 * show call builds a fresh ClassListAdapter for the given list and displays the popup. The inner
 * adapter reads and writes the popup's selectedPosition, so the tick mark follows the last tapped
 * row, and that index is kept across later show calls.
 */
package cn.teltaren.shop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.teltaren.shop.model.ClassInfoBean;
import cn.teltaren.ssp.base.BaseViewHolder;
import cn.teltaren.ssp.base.ItemClickAdapter;

import cn.teltaren.xxt.R;

import java.util.List;

public class ClassSelectPopup extends PopupWindow {

    private View contentView;
    private Context context;
    private RecyclerView recyclerView;
    private OnClassSelectedListener listener;
    /**
     * Index of the last tapped row, or -1 before any tap; it only decides which row shows the tick
     * image.
     */
    private int selectedPosition = -1;

    public ClassSelectPopup(Context context, OnClassSelectedListener listener) {
        super(context);
        this.contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.activity_select_class, null);
        this.context = context;
        this.listener = listener;
        recyclerView = contentView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));


        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable lets the popup take key input such as back, instead of passing it to the
        // window below.
        setFocusable(true);
        setAnimationStyle(cn.teltaren.xxt.R.style.AnimBottom);
        // Translucent black fills the area around the list, since the window covers the whole
        // screen.
        setBackgroundDrawable(new ColorDrawable(0xB0000000));
    }

    public void show(View anchor, List<ClassInfoBean> list) {
        ClassListAdapter classListAdapter = new ClassListAdapter(context, list);
        recyclerView.setAdapter(classListAdapter);
        // Offsets of 0 with BOTTOM and CENTER_HORIZONTAL place the popup at the bottom middle of
        // the anchor's window; the anchor supplies only the window, not the position.
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public interface OnClassSelectedListener {
        void onClassSelected(long classId);
    }

    public class ClassListAdapter extends ItemClickAdapter {

        protected Context context;
        private List<ClassInfoBean> classes;

        public ClassListAdapter(Context context, List<ClassInfoBean> classes) {
            this.context = context;
            this.classes=classes;
        }

        @Override
        public int getItemCount() {
            // A null list yields an empty popup rather than an exception.
            return classes==null?0:classes.size();
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // Both branches set visibility so a recycled row never keeps the tick of the row it
            // showed earlier.
            if (selectedPosition==position){
                holder.setVisibility(R.id.grade_item_imageView,View.VISIBLE);
            }else {
                holder.setVisibility(R.id.grade_item_imageView,View.GONE);
            }

            ClassInfoBean classInfoBean = classes.get(position);
            String className = classInfoBean.getClassName();
            holder.setText(R.id.grade_item_textView,className);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped position is stored before the listener runs, and the full refresh
                    // then moves the tick from the old row to this one; the popup is not dismissed
                    // here.
                    selectedPosition=position;
                    if(listener!=null){
                        listener.onClassSelected(classInfoBean.getId());
                    }
                    notifyDataSetChanged();
                }
            });
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new BaseViewHolder(R.layout.selec_class_item_layout,parent);
        }
    }
}
