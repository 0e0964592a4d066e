/*
 * Binds review rows from a list given at construction and held by reference. Each row gets the
 * reviewer's avatar, name, formatted creation time and text. When the constructor flag is set, it
 * also gets a picture grid.
 */
package cn.teltaren.shop.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.image.ImageLoader2;

import app.text.time.DateFormatUtil;

import cn.teltaren.shop.model.EvaluationBean;
import cn.teltaren.ssp.base.ItemClickAdapter;
import cn.teltaren.ssp.base.BaseViewHolder;
import cn.teltaren.xxt.view.NineGridTestLayout;

import cn.teltaren.xxt.R;

import java.util.List;

public class EvaluationAdapter extends ItemClickAdapter {



    protected Context context;
    private List<EvaluationBean> evaluations;
    /**
     * Fixed by the constructor, and it applies to every row of this adapter.
     */
    private Boolean showPictures = false;

    public EvaluationAdapter(Context context, List<EvaluationBean> evaluations, boolean showPictures) {
        this.context = context;
        this.evaluations = evaluations;
        this.showPictures = showPictures;
    }

    @Override
    public int getItemCount() {
        return evaluations.size();
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        EvaluationBean evaluationBean = evaluations.get(position);
        ImageView imageView = holder.getView(R.id.iv_user_avater);
        ImageLoader2.loadAvatar(context, evaluationBean.getEvaluatorUserPic(), imageView);
        holder.setText(R.id.tv_user_name, evaluationBean.getEvaluatorName());
        holder.setText(R.id.tv_createtime, DateFormatUtil.formatTime(evaluationBean.getCreateTime()));
        holder.setText(R.id.tv_evaluation_content, evaluationBean.getContent());
        // When the flag is false the grid view is not touched here, so its visibility comes from
        // the layout.
        if (showPictures) {
            NineGridTestLayout nineGridTestLayout = holder.getView(R.id.layout_nine_grid);
            nineGridTestLayout.setVisibility(View.VISIBLE);
            nineGridTestLayout.setIsShowAll(true);
            // The grid receives the review's picture URL list as is.
            nineGridTestLayout.setUrlList(evaluationBean.getEvaluationPic());
        }

    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // BaseViewHolder is built from the layout id and the parent.
        return new BaseViewHolder(R.layout.item_evaluation_layout, parent);
    }
}
