/*
 * Displays a grid of picked image paths, with a trailing add cell while fewer than maxCount paths
 * are present. Cell size comes from the screen width once, in the constructor. A long press on an
 * image reveals its delete mark. Tapping the mark removes that path from the caller's list and
 * redraws. Taps on any cell forward the adapter position, so an index equal to the list size means
 * the add cell.
 */
package cn.teltaren.shop.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.image.ImageLoader2;

import app.core.lib.common.screen.AppVersionUtil;

import cn.teltaren.ssp.base.ItemClickAdapter;
import cn.teltaren.ssp.base.BaseViewHolder;
import cn.teltaren.xxt.view.RatioImageView;

import cn.teltaren.xxt.R;

import java.util.List;

public class PicGridAdapter extends ItemClickAdapter {

    private List<String> imagePaths;
    private Context context;
    /**
     * Cap on images. At this size the add cell is dropped from the count.
     */
    private int maxCount = 9;


    private  int itemHeight;
    private int itemWidth;

    public PicGridAdapter(Context context, List<String> imagePaths) {
        this.imagePaths = imagePaths;
        this.context = context;

        // Available width is the screen minus 15dp and 4dp on each side. At 1080px wide and
        // density 3 that is 1080 - 90 - 24 = 966px.
        int screenWidth = AppVersionUtil.getScreenWidth(context) - AppVersionUtil.dp2px(this.context, 15.0F)*2 - AppVersionUtil.dp2px(this.context, 4.0F)*2;

        // Integer math from the 966px example: height = 966/3*2/3 = 214. Width = 214*100/77 = 277,
        // a 100:77 aspect.
        itemHeight = screenWidth/3 *2/3;
        itemWidth = itemHeight *100/77;

    }


    @Override
    public int getItemCount() {
        if (imagePaths.size() ==maxCount){
            return  imagePaths.size();
        }
        // One extra slot for the add cell. With an empty list the count is 1, so only the add cell
        // shows.
        return imagePaths.size() +1;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, final int position) {

         // Captured once and shared by every listener below, so they all act on the index at bind
         // time.
         final int adapterPosition = holder.getAdapterPosition();
        final RatioImageView ratioImageView = (RatioImageView) holder.getView(R.id.ratio_imageview);
        final FrameLayout frameLayout = (FrameLayout) holder.getView(R.id.framelayout);
        final ImageView deleteMarkView = (ImageView) holder.getView(R.id.delete_markView);
        // Each bind forces the frame to the precomputed size, whatever the layout declares.
        ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;
        frameLayout.setLayoutParams(layoutParams);
        frameLayout.layout(0, 0, itemWidth, itemHeight);

        // The add cell is the slot just past the last path. It cannot be clicked, long-clicked or
        // deleted.
        if (imagePaths.size() == 0 || adapterPosition == imagePaths.size()) {
            ratioImageView.setLongClickable(false);
            ratioImageView.setClickable(false);
            deleteMarkView.setEnabled(false);
            deleteMarkView.setVisibility(View.GONE);
            ratioImageView.setImageResource(R.drawable.add_pic_icon);

            if(imagePaths.size()<maxCount){
                ratioImageView.setVisibility(View.VISIBLE);
            }else{
                ratioImageView.setVisibility(View.INVISIBLE);
            }

           ratioImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        } else {
            ratioImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Paths containing "http" go through the album loader. Anything else is loaded as a
            // local file.
            String path = imagePaths.get(adapterPosition);
            ratioImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (path.contains("http")) {
                ImageLoader2.loadAlbumImage(context, path, ratioImageView);
            } else {


               ImageLoader2.loadLocalFile(context, path, ratioImageView);
            }


            deleteMarkView.setEnabled(true);
            deleteMarkView.setTag(adapterPosition + "");
            deleteMarkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Removes from the list passed to the constructor, so the caller sees the
                    // removal. A full redraw follows because every later cell's index shifts and
                    // the add cell may need to return.
                    imagePaths.remove(adapterPosition);
                    PicGridAdapter.this.notifyDataSetChanged();
                }
            });


            // The mark is hidden on every bind. Only a long press brings it back.
            deleteMarkView.setVisibility(View.GONE);
        }


        ratioImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This fires for both image cells and the add cell, with the same captured index.
                mOnItemClickListener.onItemClick(adapterPosition);
            }
        });

        ratioImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The mark is revealed only on image cells. Returning true consumes the long
                // press, so no click follows it.
                if (imagePaths.size() == 0 || adapterPosition == imagePaths.size()) {
                    deleteMarkView.setVisibility(View.GONE);
                }else{
                    deleteMarkView.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View viewRoot = LayoutInflater.from(context).inflate(R.layout.item_pic_grid_layout, parent, false);
       BaseViewHolder viewHolder = new BaseViewHolder(viewRoot);
        return viewHolder;
    }
}
