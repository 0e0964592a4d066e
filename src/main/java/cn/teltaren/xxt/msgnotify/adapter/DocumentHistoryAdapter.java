/*
 * Shows a history of ComebackPlan messages in a list, one row per item. Each row shows a title,
 * the content text, a grid of image thumbnails, a grid of attached documents, and a date header
 * that appears only when the day changes from the previous row. It then shows either a no-reply
 * summary (type 2) or a confirm button. Confirming calls the notice request API and then updates
 * that row and its item in place. Document taps go through an EasyPermissions storage check before
 * opening a cached copy or starting a download service. Image taps open a pager over all the
 * original image URLs.
 */
package cn.teltaren.xxt.msgnotify.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.http.ResultCallback;
import app.text.time.DateFormatUtil;
import core.app.base.util.image.ImageOptions;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;
import app.navigation.IntentHelper;

import cn.teltaren.xxt.adapter.XXTWrapBaseAdapter;
import cn.teltaren.xxt.bean.ComebackPlan;
import cn.teltaren.xxt.bean.FileAddress;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.http.notice.MsgNotifyRequestApi;
import cn.teltaren.xxt.service.DownloadFileService;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.teltaren.xxt.R;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 各种公告消息历史
 */
public class DocumentHistoryAdapter extends BaseAdapter implements
        EasyPermissions.PermissionCallbacks {
    /**
     * The hosting activity is used to inflate layouts and resolve resources, and also to show
     * dialogs, send the confirm request and start activities and services.
     */
    Activity activity;
    View view;
    private List<ComebackPlan> list = new ArrayList<ComebackPlan>();
    private LayoutInflater inflater;
    /**
     * This is read once, when the adapter is built. isDownloadFile keeps using that answer even if
     * the storage state changes later.
     */
    private boolean hasSDCard = Environment.getExternalStorageState().equals(
            Environment.MEDIA_MOUNTED);
    /**
     * 2 shows the unanswered-count summary; any other value shows the per-item confirm button.
     */
    private int type;

    public DocumentHistoryAdapter(Activity activity, List<ComebackPlan> list,
                            int type) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        // A null list is replaced with an empty one, so getCount and getItem never have to deal
        // with a missing list. A non-null list is kept by reference.
        if (list == null) {
            this.list = new ArrayList<ComebackPlan>();
        } else {
            this.list = list;
        }
        this.type = type;
    }

    @Override
    public int getCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public ComebackPlan getItem(int position) {
        // An empty list yields null rather than an exception. On a non-empty list, an out-of-range
        // position still throws from list.get.
        if (list != null && list.size() > 0) {
            return list.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        // msg is captured by the confirm callback below, so the request and the flag update act on
        // the item bound here.
        final ComebackPlan msg = getItem(position);
        ViewHolder holder;
        // Standard holder reuse: the views are looked up only when a row is first inflated, and
        // recycled rows read their holder from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.history_document_item, null);
            holder = new ViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.msgnotify_dt);
            holder.from = (TextView) convertView
                    .findViewById(R.id.msgnotify_from_name);
            holder.level = (ImageView) convertView
                    .findViewById(R.id.msgnotify_level);
            holder.report = (TextView) convertView
                    .findViewById(R.id.msgnotify_report);
            holder.content = (TextView) convertView
                    .findViewById(R.id.msgnotify_formal_content);

            holder.summaryLayout = (LinearLayout) convertView
                    .findViewById(R.id.msgnotify_ll_summary);
            holder.summary = (TextView) convertView
                    .findViewById(R.id.msgnotify_summary);
            holder.imageView = (GridView) convertView.findViewById(R.id.image_gridview);
            holder.fileView = (GridView) convertView.findViewById(R.id.document_gridview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.from.setText(msg.getTitle());
        holder.level.setVisibility(View.VISIBLE);
        // setFormalContent builds fresh grid adapters on every bind, so a recycled row never shows
        // the previous item's images or files.
        setFormalContent(holder, msg);
        // The header comparison uses the previous list item, so it depends on the list already
        // being in date order.
        setDateTime(position, holder, msg);
        // 设置消息回执（统计信息）
        if (type == 2) {
            // The unanswered count is turned into a string, so getNoReplyCountString can
            // special-case "0".
            holder.summary.setText(getNoReplyCountString(String.valueOf(msg
                    .getNotResponsed())));
            holder.summaryLayout.setVisibility(View.VISIBLE);
            holder.report.setVisibility(View.GONE);
        } else {
            // INVISIBLE keeps the summary's space in the layout while the confirm button is shown.
            holder.summary.setVisibility(View.INVISIBLE);
            holder.summaryLayout.setVisibility(View.VISIBLE);
            holder.report.setVisibility(View.VISIBLE);
            // 确认消息
            if (msg.getIsResponsed() == 1) {
                // The listener is cleared because a recycled row may still carry the click handler
                // from an unconfirmed item.
                holder.report.setOnClickListener(null);
                holder.report.setText("已确认");
                holder.report.setBackgroundResource(R.drawable.theme_color_public_stroke_corner);
                holder.report.setTextColor(ContextCompat.getColor(activity, R.color.app_theme_color1));
            } else {
                holder.report.setText("确认");
                holder.report.setBackgroundResource(R.drawable.theme_color_public_btn_corner);
                holder.report.setTextColor(ContextCompat.getColor(activity, R.color.white));
                final ViewHolder finalHolder = holder;
                // Each tap shows a progress dialog and sends the confirmation with the item's
                // message id and time. The callback restyles the captured holder's button rather
                // than waiting for a full rebind.
                holder.report.setOnClickListener(v -> {
                    ProgressDialogHelper.showProgress(activity, "正在操作...");
                    MsgNotifyRequestApi.getInstance().ConfirmPlanList(activity, (int) msg.getMsgId(), msg.getDt(),
                            new ResultCallback() {
                                @Override
                                public void onGetResult(String s, String s1, JSONObject jsonObject, int i) throws JSONException {
                                    ProgressDialogHelper.dismissProgress();
                                    ToastUtil.showToast(activity, R.string.msg_notify_confirm_sucess);
                                    finalHolder.report.setText("已确认");
                                    finalHolder.report.setClickable(false);
                                    finalHolder.report.setBackgroundResource(R.drawable.theme_color_public_stroke_corner);
                                    finalHolder.report.setTextColor(ContextCompat.getColor(activity, R.color.app_theme_color1));
                                    // Marking the model as responded means later binds of this
                                    // item take the confirmed branch above.
                                    msg.setIsResponsed(1);
                                    // The list's pull header is its first row, so the row's list
                                    // position is one past the adapter position.
                                    notifyDataSetChanged((ListView) parent, position + 1);
                                }
                            });
                });
            }
        }
        return convertView;
    }

    /**
     * The caller's list is stored by reference rather than copied, so changes made to it later
     * show up on the next refresh. Null becomes an empty list, and the whole list is redrawn.
     */
    public void setList(List<ComebackPlan> list) {
        this.list = null;
        if (list == null) {
            this.list = new ArrayList<ComebackPlan>();
        } else {
            this.list = list;
            for (int i = 0; i < this.list.size(); i++) {
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 设置时间
     */
    private void setDateTime(int position, ViewHolder holder, ComebackPlan msg) {
        // The header hides when this item's formatted day equals the previous item's. Example:
        // rows 0 and 1 on the same day show a header on row 0 only. Position 0 always takes the
        // else path, and shows the time if the formatter returns non-empty text.
        boolean b = false;
        if (position > 0) {
            ComebackPlan pre = getItem(position - 1);
            String nowDate = DateFormatUtil.formatDate(msg.getDt());
            String preDate = DateFormatUtil.formatDate(pre.getDt());
            b = nowDate.equals(preDate);
        }
        if (b) {
            holder.time.setVisibility(View.GONE);
        } else {
            String time = DateFormatUtil.formatDisplayTime(msg.getDt());
            if (TextUtils.isEmpty(time)) {
                holder.time.setVisibility(View.GONE);
            } else {
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText(time);
            }
        }
    }

    /**
     * 设置正文信息
     */
    private void setFormalContent(ViewHolder holder, ComebackPlan msg) {
        // Each grid is hidden when its list is null or empty. Otherwise it gets a new adapter
        // loaded with this item's entries.
        List<Image> imageList = msg.getImages();
        List<FileAddress> documents = msg.getDocuments();
        if (imageList == null || msg.getImages().size() <= 0) {
            holder.imageView.setVisibility(View.GONE);
        } else {
            ImageAdapter adapter = new ImageAdapter(activity);
            adapter.appendToList(imageList);
            holder.imageView.setAdapter(adapter);
            holder.imageView.setVisibility(View.VISIBLE);
        }
        if (documents == null || documents.size() <= 0) {
            holder.fileView.setVisibility(View.GONE);
        } else {
            DocumentAdapter adapter = new DocumentAdapter(activity);
            adapter.appendToList(documents);
            holder.fileView.setAdapter(adapter);
            holder.fileView.setVisibility(View.VISIBLE);
        }
        holder.content.setText(msg.getContent());
    }

    /**
     * Rebinds one row in place instead of redrawing the whole list. position is a ListView
     * position, one past the adapter position because of the header row.
     */
    public void notifyDataSetChanged(ListView listView, int position) {
        view = listView;
        // 得到第一个可显示控件的位置，
        int visiblePosition = listView.getFirstVisiblePosition();
        // 只有当要更新的view在可见的位置时才更新，不可见时，跳过不更新
        if (position >= visiblePosition && position <= listView.getLastVisiblePosition()) {
            // 得到要更新的item的view
            View view = listView.getChildAt(position - visiblePosition);
            // 调用adapter更新界面
            getView(position - 1, view, listView);
        }
    }

    public static class ViewHolder {
        TextView time;
        TextView from;
        ImageView level;
        TextView report;
        TextView content;
        LinearLayout summaryLayout;
        TextView summary;
        GridView imageView;
        GridView fileView;
    }

    /**
     * Exactly "0" gives the all-replied text. Any other count is substituted into the string
     * resource's format.
     */
    private String getNoReplyCountString(String count) {

        if ("0".equals(count)) {
            return "全部已回复";
        } else {
            String str = activity.getResources().getString(R.string.notict_no_reply_account_string);
            return String.format(str, count);
        }

    }

    // 判断文件是否是已经下载
    @SuppressWarnings("deprecation")
    private File isDownloadFile(String path) {
        // Looks for a cached copy by file name: in the fileCache folder on external storage when a
        // card was mounted at construction, otherwise among the app's private files. It returns
        // the file only if it exists, and returns null on a missing file or on any exception.
        File file = null;
        try {
            if (hasSDCard) {
                String bg_path = Environment.getExternalStorageDirectory()
                        .getPath() + File.separator + "jiangxi/fileCache/" +
                        path;
                file = new File(bg_path);
                if (file.exists()) {
                    return file;
                } else {
                    return null;
                }
            } else {
                file = activity.getFileStreamPath(path);
                if (file.exists()) {
                    return file;
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial leads to the settings dialog. Request code 200 names storage in
        // the message, and any other code leaves that name empty.
        boolean neverAskAgain = EasyPermissions.somePermissionPermanentlyDenied(activity, perms);
        if (neverAskAgain) {
            String operate = "";
            if (requestCode == 200) {
                operate = "存储";
            }
            new AppSettingsDialog.Builder(activity)
                    .setRationale(String.format("您还尚未开启%s权限，所以不能正常使用该功能，请开启权限。", operate))
                    .build().show();
        }
    }

    /**
     * Hands the system's permission result to EasyPermissions, which reports back through this
     * object's granted and denied callbacks.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * With both storage permissions, a file with a non-empty original URL either opens from its
     * cached copy or is handed to DownloadFileService along with its URL and name. Without the
     * permissions, they are requested with code 200, which is the code onPermissionsDenied checks.
     */
    @AfterPermissionGranted(200)
    private void requestAlbum(FileAddress fileAddress) {
        String name = fileAddress.getOriginalFileName();
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(activity, perms)) {
            if (!TextUtils.isEmpty(fileAddress.getOriginal())) {
                if (isDownloadFile(name) != null) {
                    activity.startActivity(IntentHelper.createFileOpenIntent(activity,isDownloadFile(name).getAbsolutePath()));
                } else {
                    Intent it = new Intent(activity, DownloadFileService.class);
                    it.putExtra("url", fileAddress.getOriginal());
                    it.putExtra("name", name);
                    activity.startService(it);
                }
            }
        } else {
            EasyPermissions.requestPermissions(activity, "此功能需要您授权访问存储空间权限", 200, perms);
        }
    }


    /**
     * Inner document adapter for FileAddress entries. It picks icons from the ending of the
     * original file name and always hides the delete mark. A tap goes through the outer
     * requestAlbum, which is why this is a non-static inner class.
     */
    public class DocumentAdapter extends XXTWrapBaseAdapter<FileAddress> {
        private Activity context;
        private LayoutInflater inflater;

        public DocumentAdapter(Activity context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HomeworkHolder holder = null;
            if (null == convertView) {
                //通过LayoutInflater实例化布局和获取控件
                convertView = inflater.inflate(R.layout.dymic_document_adapter, null);
                holder = new HomeworkHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.dymic_document);
                holder.deleteMark = (ImageView) convertView.findViewById(R.id.delete_markView);
                convertView.setTag(holder);
            } else {
                holder = (HomeworkHolder) convertView.getTag();
            }
            // The tag holds the original file URL for this row.
            holder.textView.setTag(getItem(position).getOriginal());

            holder.deleteMark.setVisibility(View.GONE);
            String fileAddress = getItem(position).getOriginalFileName();

            // Only a non-null original file name sets the icon and label.
            if (fileAddress != null) {
                int iconId = R.drawable.word;
                // Checks run in order against the name's ending. "report.pptx" fails the "ppt"
                // test and then matches "pptx". Both map to the ppt icon.
                if (fileAddress.endsWith("docx")) {
                    iconId = R.drawable.word;
                } else if (fileAddress.endsWith("xlsx")) {
                    iconId = R.drawable.excel;
                } else if (fileAddress.endsWith("ppt") ||
                        fileAddress.endsWith("pptx")) {
                    iconId = R.drawable.ppt;
                } else if (fileAddress.endsWith("pdf")) {
                    iconId = R.drawable.pdf;
                }
                Drawable drawable1 = ContextCompat.getDrawable(context,iconId);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                holder.textView.setCompoundDrawables(null, drawable1, null, null);


                holder.textView.setText(fileAddress);
            }

            // The lambda captures this bind's position, so the tap requests the file currently
            // shown in the row.
            holder.textView.setOnClickListener(view -> requestAlbum(getItem(position)));
            return convertView;
        }

        class HomeworkHolder {
            TextView textView;
            ImageView deleteMark;
        }
    }

    /**
     * Inner adapter that shows image thumbnails through Universal Image Loader, using the app's
     * default display options. Tapping a thumbnail opens the image pager with every original URL
     * and the index of the tapped image.
     */
    public class ImageAdapter extends XXTWrapBaseAdapter<Image> {
        private Activity context;
        private LayoutInflater inflater;
        private ImageLoader imageLoader = ImageLoader.getInstance();
        private DisplayImageOptions options;

        public ImageAdapter(Activity context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            options = ImageOptions.getDefaultOptions();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HomeworkHolder holder = null;
            if (null == convertView) {
                //通过LayoutInflater实例化布局和获取控件
                convertView = inflater.inflate(cn.teltaren.xxt.R.layout.dymic_image_adapter, null);
                holder = new HomeworkHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.dymic_image);
                convertView.setTag(holder);
            } else {
                holder = (HomeworkHolder) convertView.getTag();
            }

            String url = getItem(position).getThumb();
            holder.imageView.setTag(url);
            imageLoader.displayImage(url, holder.imageView, options);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The original URLs are filled in list order, so array index i matches item i.
                    // This lets position select the tapped image in the pager.
                    String[] urls = new String[getCount()];
                    int i = 0;
                    for (Image image : getList()) {
                        urls[i] = image.getOriginal();
                        i++;
                    }
                    ActivityNavigator.startActivityWithExtrasAndFlags(context, ActivityNames.
                            imagePagerActivity, "image_index", position, "image_urls", urls);
                }
            });
            return convertView;
        }

        class HomeworkHolder {
            ImageView imageView;
        }
    }
}
