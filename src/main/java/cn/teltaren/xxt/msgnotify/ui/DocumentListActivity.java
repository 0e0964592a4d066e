/*
 * Lets the user pick up to three document files from external storage and returns their absolute
 * paths to the caller. Each onResume checks the storage permissions; once they are held, a
 * CustomTask walks the storage tree off the main thread with recursionFile, sorts the hits newest
 * first and swaps them into mDataList before refreshing the adapter. The current selection lives
 * in mutableLiveData. The launching Intent seeds it, each row's checkbox listener changes it, and
 * an observer updates the confirm button's count and enabled state from it. Tapping confirm
 * returns that list under SELECTED_DOCUMENT and closes the screen.
 */
package cn.teltaren.xxt.msgnotify.ui;

import android.Manifest;
import android.arch.lifecycle.MutableLiveData;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import app.core.base.common.file.FileCopyUtil;
import app.text.time.TimeUtils;

import cn.teltaren.xxt.baseadapter.BaseListActivity;
import cn.teltaren.xxt.baseadapter.BasePullViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.teltaren.xxt.R;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 文档选择界面
 */
public class DocumentListActivity extends BaseListActivity<File> implements EasyPermissions.PermissionCallbacks {
    private static final String TAG = "DocumentListActivity";
    public static final int RC_STORAGE = 200;
    /**
     * Paths passed in by the caller under "selectedFile"; null when that extra is absent.
     */
    private  ArrayList<String> selected;
    private TextView tv_confirm;
    /**
     * Holds the current selection. The checkbox listeners change the held ArrayList in place and
     * then call setValue, so the observer in initListener runs after every change.
     */
    private MutableLiveData<ArrayList<String>> mutableLiveData=new MutableLiveData<>();

    private void querySystemFile() {
        new CustomTask().execute();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_document_list;
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        selected= getIntent().getStringArrayListExtra("selectedFile");
        // A missing extra puts null here. The observer skips null, so the confirm button keeps its
        // layout state until the first checkbox change.
        mutableLiveData.setValue(selected);
    }

    @Override
    protected void findWidgets() {
        super.findWidgets();
        tv_confirm=findViewById(R.id.tv_confirm);
    }

    @Override
    protected void initListener() {

        tv_confirm.setOnClickListener(view -> {
            setResult(RESULT_OK,new Intent().putStringArrayListExtra("SELECTED_DOCUMENT",mutableLiveData.getValue()));
            finish();
        });

        // Bound to this activity's lifecycle, so values set while it is stopped are delivered when
        // it starts again. Example: two selected paths show confirm_count with 2 and enable the
        // button; an empty list shows 0 and disables it.
        mutableLiveData.observe(this, list -> {
            if (list!=null){
                tv_confirm.setText(getString(R.string.confirm_count,list.size()));
                if (list.size() > 0) {
                    tv_confirm.setEnabled(true);
                } else {
                    tv_confirm.setEnabled(false);
                }
            }

        });
    }

    @Override
    protected void initComponent() {
        super.initComponent();
    }


    @Override
    public RecyclerView getRecycler() {
        return findViewById(R.id.rv_document);
    }

    @Override
    protected BasePullViewHolder getViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.recycler_item_document, parent, false);
        return new DocumentViewHolder(view);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial opens the app settings dialog. An ordinary denial does nothing
        // here, and the next onResume asks again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).setRationale(String.format(getString(R.string.refused_tip),"存储")).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions call the callbacks above and, when all permissions are
        // granted, run requestAlbum again through its AfterPermissionGranted tag.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Needs both read and write storage. With them the scan starts at once; without them a request
     * is made with RC_STORAGE, and a grant brings EasyPermissions back into this method.
     */
    @AfterPermissionGranted(RC_STORAGE)
    private void requestAlbum() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(mContext, perms)) {
            querySystemFile();
        } else {
            EasyPermissions.requestPermissions(this, String.format(getString(R.string.refused_tip),"存储"), RC_STORAGE, perms);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the document list is scanned again each time the screen returns
        // to the foreground.
        requestAlbum();
    }

    private class DocumentViewHolder extends BasePullViewHolder {
        /**
         * Checkbox states kept by this holder and keyed by adapter position. Only true is ever
         * stored, and an unchecked row deletes its key, so an absent key reads as the default
         * passed to get.
         */
        private SparseBooleanArray mCheckStates;

        public DocumentViewHolder(View itemView) {
            super(itemView);
            mCheckStates = new SparseBooleanArray();
        }

        @Override
        public void onBindViewHolder(BasePullViewHolder holder, int position) {
            File file = mDataList.get(position);
            String fileName = file.getName();
            setText(R.id.tv_document_name, fileName);
            setText(R.id.tv_document_size, FileCopyUtil.formatFileSize(file.length()));
            setText(R.id.tv_document_date, TimeUtils.formatMillis(file.lastModified(), "yyyy-MM-dd HH:mm"));
            CheckBox checkBox = (CheckBox) getView(R.id.cb_document);
            // The tag carries the position into the listener below. The old listener is removed
            // before setChecked, so restoring a recycled row's state does not add or remove a
            // path.
            checkBox.setTag(position);

            String filePath=file.getAbsolutePath();

            // A null value, as when no paths were passed in, counts as an empty selection.
            checkBox.setOnCheckedChangeListener(null);
            ArrayList<String> current=mutableLiveData.getValue();
            int listsize=current==null?0:current.size();
            // With an empty selection, the row shows this holder's saved state and defaults to
            // unchecked. Otherwise the row starts unchecked and is checked when its absolute path
            // equals an entry in the selection.
            if (listsize==0){
                checkBox.setChecked(mCheckStates.get(position, false));
            }else {
                checkBox.setChecked(false);
            for (int i = 0; i < current.size(); i++) {
                String nativeUrl = current.get(i);
                if (nativeUrl.equals(filePath)) {
                    checkBox.setChecked(mCheckStates.get(position, true));
                }
            }
            }

            // 设置CheckBox选中状态
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // The selection is read fresh on each change, so edits made from other rows are
                // kept. A null value starts a new list.
                ArrayList<String> fileMap = mutableLiveData.getValue();
                int pos = (int) buttonView.getTag();
                if (fileMap == null) {
                    fileMap =new ArrayList<>();
                }
                if (checkBox.isChecked()) {// 如果是选中状态
                    // With three paths already held, a fourth is refused and the box is unchecked
                    // again. That setChecked(false) runs this listener again on the uncheck
                    // branch, which removes a path that is not in the list and publishes the
                    // unchanged list.
                    if (fileMap.size() >=3) {
                        ToastUtil.showToast(mContext, "一次只能上传3个文件");
                        checkBox.setChecked(false);
                        return;
                    }
                    // The limit is 10*1024*1024 = 10,485,760 bytes. A file of exactly that size is
                    // accepted, and one of 10,485,761 bytes is refused. The count check runs
                    // first.
                    if (file.length() > 10*1024*1024) {
                        ToastUtil.showToast(mContext, "单个文件大小不能超过10M,请重新选择");
                        checkBox.setChecked(false);
                        return;
                    }
                    fileMap.add(filePath);
                    mCheckStates.put(pos, true);// 就设置相应位置的值为true，保存CheckBox的选中状态
                } else {// 否则
                    // Removes the first entry equal to this path string; if no entry matches, the
                    // list is unchanged.
                    fileMap.remove(filePath);
                    mCheckStates.delete(pos);// 移除相应位置保存的CheckBox选中状态
                }
                // Setting the same list instance again still notifies the observer, which
                // refreshes the count on the button.
                mutableLiveData.setValue(fileMap);

            });
            String extension = FileCopyUtil.getFileExtension(fileName);
            ImageView iv_document = (ImageView) getView(R.id.iv_document);

            // Only these five extensions set an icon. Any other extension leaves whatever image
            // the inflated or recycled view already shows.
            switch (extension) {
                case "docx":
                    iv_document.setImageResource(R.drawable.word);
                    break;
                case "xlsx":
                    iv_document.setImageResource(R.drawable.excel);
                    break;
                case "ppt":
                    iv_document.setImageResource(R.drawable.ppt);
                    break;
                case "pptx":
                    iv_document.setImageResource(R.drawable.ppt);
                    break;
                case "pdf":
                    iv_document.setImageResource(R.drawable.pdf);
                    break;
            }

        }

        @Override
        public void onItemClick(View holder, int pos) {

        }

    }

    // 递归查询外部存储中的文档
    private class CustomTask extends AsyncTask<Void, Integer, Void> {
        private final List<File> mFound = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog stays up for the whole scan and is dismissed in onPostExecute.
            ProgressDialogHelper.showProgress(DocumentListActivity.this, "正在查询...");
        }

        /**
         * Scans from the external storage root, then sorts by lastModified in descending order.
         * For example, files stamped 2000 ms and 1000 ms come out in that order.
         */
        @Override
        protected Void doInBackground(Void... params) {
            //选出文档格式
            File rootDir = Environment.getExternalStorageDirectory();
            // Runs on the background thread and fills a task-local list. mDataList and the adapter
            // are updated only in onPostExecute.
            recursionFile(rootDir, mFound);
            //按照最后修改日期排序
            Collections.sort(mFound, (file1, file2) -> Long.compare(file2.lastModified(), file1.lastModified()));

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            ProgressDialogHelper.dismissProgress();
            // Replaces the list instead of appending to it, so a rescan on resume does not
            // duplicate entries. With twelve hits the title reads 选择文档(12).
            mDataList.clear();
            mDataList.addAll(mFound);
            normalTitleBar("选择文档(" + mDataList.size() + ")");
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Depth-first walk that appends each file whose name ends with one of the five suffixes. The
     * match is case-sensitive, so report.PDF is skipped. When listFiles returns null for a
     * directory it cannot read, only that branch ends.
     */
    public void recursionFile(File directory, List<File> fileBeans) {
        File[] files = directory.listFiles();// 获取目录下的所有文件或文件夹
        if (files == null) { // 无法读取目录时直接退出
            return;
        }
        // 遍历，目录下的所有文件
        for (File file : files) {
            if (file.isDirectory()) {// 如果是文件夹，继续往下遍历
                recursionFile(file, fileBeans);
            } else {
                String s = file.getName();
                if (s.endsWith(".docx") || s.endsWith(".xlsx") || s.endsWith(".ppt") || s.endsWith(".pptx") || s.endsWith(".pdf")) {
                    fileBeans.add(file);
                }
            }
        }
    }
}
