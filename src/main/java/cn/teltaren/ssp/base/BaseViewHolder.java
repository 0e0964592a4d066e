/*
 * Wraps one inflated item view and offers setters that address its children by id. getView looks
 * each id up with findViewById and caches the result in a SparseArray, so later setters on the
 * same id skip the tree search. Holders come from either constructor or from the static factories,
 * which inflate into the parent without attaching.
 */
package cn.teltaren.ssp.base;

import android.graphics.Bitmap;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.ImageLoader2;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * 已查找过的子 view 缓存，按 id 存放
     */
    private SparseArray<View> views = new SparseArray<>(8);

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public static BaseViewHolder fromView(View view) {
        return new BaseViewHolder(view);
    }

    public BaseViewHolder(@LayoutRes int itemview, ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(itemview, parent, false));
    }

    public void setText(int id, CharSequence text) {
        TextView view = getView(id);
        // Null or empty text clears the view, so a recycled row does not keep its earlier text.
        if (TextUtils.isEmpty(text)) {
            view.setText("");
        } else {
            view.setText(text);
        }
    }

    public void setVisibility(int componentId, int visibility) {
        getView(componentId).setVisibility(visibility);
    }

    public void setBackgroundRes(int componentId, int res) {
        getView(componentId).setBackgroundResource(res);
    }

    public void setImageRes(int componentId, int id) {
        ((ImageView) getView(componentId)).setImageResource(id);
    }

    public void setTextColor(int componentId, int color) {
        ((TextView) getView(componentId)).setTextColor(color);
    }


    public void setImageBitmap(int id, Bitmap bitmap) {
        ImageView imageView = (ImageView) getView(id);
        imageView.setImageBitmap(bitmap);
    }


    public void setImageView(int id, String url) {
        ImageView iv = (ImageView) getView(id);
        // Returns quietly when no child has this id.
        if (iv == null) return;
        ImageLoader2.loadAlbumImage(iv.getContext(), url, iv);
    }
    public void setBackgroundAlpha(int componentId, int alpha) {
        // Alpha runs from 0 (clear) to 255 (opaque), and the view must have a background drawable.
        getView(componentId).getBackground().setAlpha(alpha);
    }

    public <T extends View> T getView(int componentId) {
        View componentView = views.get(componentId);
        // A missing id is cached as null, which reads as a miss, so it is searched again on every
        // call.
        if (null == componentView) {
            componentView = itemView.findViewById(componentId);
            views.put(componentId, componentView);
        }
        // The unchecked cast takes its type from the caller's assignment, so asking for the wrong
        // view type fails with ClassCastException where the result is used.
        return (T) componentView;
    }

    public void setAlpha(View icon, int tarAlpha) {
        icon.getBackground().setAlpha(tarAlpha);
    }

    public static BaseViewHolder inflate(ViewGroup parent, int itemView) {
        // The parent supplies layout params, while attachToRoot is false because RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(itemView, parent, false);
        return new BaseViewHolder(view);
    }
}
