/*
 * Splits a flat list into pages of rows × columns items and shows them as a horizontally swiped
 * strip in which each page is itself a grid. setPage must come before setDate. transform slices
 * the list into pages, PageAdapter builds one GridRecyclerView per page, and each grid copies its
 * slice into its own ItemAdapter. Cell layout and binding are delegated to the AdapterProxy given
 * by the caller, and cell taps go to the PageItemClickWatcher. The nested grid and adapter are
 * inner classes that read the outer displayMetrics, columnCount and adapterProxy directly.
 */
package cn.teltaren.xxt.ui.vp;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.teltaren.ssp.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PageRecyclerView extends RecyclerView implements AdapterProxy {

    /**
     * Supplies the cell layout and the binding for every grid cell; ItemAdapter checks it for null
     * and falls back to a blank view.
     */
    private AdapterProxy adapterProxy;

    public PageRecyclerView(Context context) {
        this(context, null);
    }

    public PageRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Screen metrics are captured once in initView; grid and cell widths are both derived from
     * widthPixels.
     */
    private DisplayMetrics displayMetrics;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Holds one entry per page, each a subList view onto the list passed to setDate rather than a
     * copy.
     */
    private List<List<?>> dataList = new ArrayList<>();
    private PageItemClickWatcher pageItemClickWatcher;
    private PageAdapter pageAdapter;
    private int totalCount = 0;
    private int rowCount = 0;
    private int columnCount = 0;
    private int pageSize = 0;
    /**
     * Number of pages, which is also the item count that PageAdapter reports.
     */
    private int pagetCount = 0;
    /**
     * Set only when scrolling stops; because the snap helper settles on whole pages, the first
     * visible position is the page index.
     */
    private int currentPage = 0;

    private void initView(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();

        setNestedScrollingEnabled(false);
        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(linearLayoutManager);

        // Snaps every fling to a single child, so exactly one page fills the view at rest.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if(newState == SCROLL_STATE_IDLE){
                    currentPage = linearLayoutManager.findFirstVisibleItemPosition();
                }
            }
        });
        pageAdapter = new PageAdapter();
        setAdapter(pageAdapter);
    }

    // 按 行数 × 列数 把数据切分成若干页
    private void transform(@NonNull List<?> list){
        totalCount = list.size();
        pageSize = rowCount * columnCount;
        // An empty list, or a grid size of zero, returns here before pagetCount or dataList are
        // touched.
        if(totalCount == 0 || pageSize == 0){
            return;
        }
        // This is ceiling division: 23 items with 2 rows × 4 columns give pageSize 8, wholeNum 2
        // and remainder 7, so pagetCount is 3 and the pages cover [0,8), [8,16) and [16,23).
        int wholeNum = totalCount / pageSize;
        pagetCount = (totalCount % pageSize == 0 ? wholeNum : wholeNum + 1);
        dataList.clear();
        for(int i=0; i<pagetCount ; i++){
            List<?> listPage = null;
            // Only a partial last page has index wholeNum; with 24 items and pageSize 8,
            // pagetCount equals wholeNum, so this branch is never reached and every page is full.
            if(i == wholeNum){
                listPage = list.subList(pageSize * i, list.size());
            }else {
                listPage = list.subList(pageSize * i, pageSize * (i + 1));
            }
            dataList.add(listPage);
        }
    }

    public void addPageItemClickWatcher(PageItemClickWatcher pageItemClickWatcher){
        this.pageItemClickWatcher = pageItemClickWatcher;
    }

    /**
     * Both AdapterProxy methods forward to adapterProxy, so setAdapterProxy must have been called
     * before they run.
     */
    @Override
    public int getItemRes() {
        return adapterProxy.getItemRes();
    }

    @Override
    public void onBandViewData(ItemAdapter adapter, BaseViewHolder holder, int position) {
        adapterProxy.onBandViewData(adapter, holder, position);
    }

    public void setAdapterProxy(AdapterProxy adapterProxy){
        this.adapterProxy = adapterProxy;
    }

    /**
     * Null is ignored; otherwise the list is re-paged and every page rebound. Pages are read from
     * the list again whenever a page is rebound, so adding to or removing from it afterwards
     * invalidates them.
     */
    public void setDate(List<?> list){
        if(list == null){
            return;
        }
        transform(list);
        pageAdapter.notifyDataSetChanged();
    }

    /**
     * Only stores the sizes; they take effect on the next setDate, and columnCount is also read
     * when each page grid is constructed.
     */
    public void setPage(int rows, int columns){
        rowCount = rows;
        columnCount = columns;
    }

    class PageAdapter extends RecyclerView.Adapter<BaseViewHolder>{

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Every page gets its own grid with its own ItemAdapter, and the holder wraps that
            // grid directly.
            return BaseViewHolder.fromView(new GridRecyclerView(viewGroup.getContext()));
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            ((GridRecyclerView)holder.itemView).setData(dataList.get(position), position);
        }

        @Override
        public int getItemCount() {
            return pagetCount;
        }
    }

    /**
     * One page: a grid with columnCount columns whose adapter holds that page's items.
     */
    public class GridRecyclerView extends RecyclerView {

        private int page;
        private ItemAdapter itemAdapter;

        public GridRecyclerView(Context context) {
            this(context, null);
        }

        public GridRecyclerView(Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public GridRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initView(context);
        }

        private void initView(Context context){
            // A freshly constructed view normally has no layout params yet, so the first branch is
            // the usual one and the grid fills its parent's width.
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if(layoutParams == null){
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }else {
                layoutParams.width = displayMetrics.widthPixels;
            }
            setLayoutParams(layoutParams);
            // columnCount is read here, at construction, so a later setPage does not reshape grids
            // that already exist.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, columnCount);
            itemAdapter = new ItemAdapter();
            setAdapter(itemAdapter);
            setLayoutManager(gridLayoutManager);
        }

        /**
         * Replaces the grid's items through refresh, which copies the slice into the adapter.
         */
        public void setData(List<?> data, int page){
            this.page = page;
            itemAdapter.refresh(data);
        }

    }

    /**
     * Holds one page's items, inflates each cell from adapterProxy.getItemRes, and acts as the
     * click listener for every cell it creates.
     */
    public class ItemAdapter extends RecyclerView.Adapter<BaseViewHolder> implements View.OnClickListener {

        private List datas = new ArrayList();

        /**
         * Appends without clearing; a null or empty list only triggers a redraw.
         */
        public void add(List<?> data){
            if(data != null && data.size() > 0) {
                datas.addAll(data);
            }
            notifyDataSetChanged();
        }

        public void delete(int position){
            datas.remove(position);
            notifyDataSetChanged();
        }

        @SuppressWarnings("unchecked")
        public <D> D getData(int position){
            return (D) datas.get(position);
        }


        @Override
        public int getItemCount() {
            return datas.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids are simply the positions within this page.
            return position;
        }

        @Override
        public void onClick(View v) {
            int position = getChildLayoutPosition(v);
            pageItemClickWatcher.onItemClick(this, v, position);
        }

        /**
         * Clears and then copies, so a null or empty list leaves the grid empty, and later changes
         * to the source do not reach datas.
         */
        public void refresh(List<?> data){
            datas.clear();
            if(data != null && data.size() > 0){
                datas.addAll(data);
            }
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            if(adapterProxy == null){
                return;
            }
            // position is the index within this page, so the proxy reads the item with
            // adapter.getData(position).
            adapterProxy.onBandViewData(this, holder, position);
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if(adapterProxy == null){
                return BaseViewHolder.fromView(new View(parent.getContext()));
            }
            View itemView = LayoutInflater.from(parent.getContext()).inflate(adapterProxy.getItemRes(), parent, false);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            if(layoutParams == null){
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }else {
                // Each cell gets an equal share of the screen width, for example 1080 px across 4
                // columns gives 270 px. Inflating with parent as root but without attaching
                // normally supplies these params, so this branch is the usual one.
                layoutParams.width = displayMetrics.widthPixels / columnCount;
            }
            itemView.setLayoutParams(layoutParams);
            itemView.setOnClickListener(this);
            return BaseViewHolder.fromView(itemView);

        }
    }
}
