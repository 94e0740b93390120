/*
 * Settings screen that shows the combined size of three image cache directories, offers to clear
 * them and starts a version check. The size is computed once when the screen opens and kept in
 * allsize, which decides whether tapping the cache row shows a nothing-to-clear notice or a
 * confirmation. Confirming deletes files on a background thread and clears Glide's disk cache
 * there, then resets allsize and the label on the UI thread.
 */
package com.ralnotia.uhome.me;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renrelin.frame.utils.FileUtils;
import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.CommonActivity;
import com.ralnotia.uhome.components.CustomAlertView;
import com.ralnotia.uhome.util.BitmapUtil;
import com.ralnotia.uhome.util.MyFileUtils;
import com.ralnotia.uhome.util.Tool;
import com.ralnotia.uhome.util.UhomeCheckVersion;

import java.io.File;
import java.text.DecimalFormat;

public class SettingsActivity extends CommonActivity {

    private TextView tv_catch;
    private RelativeLayout tv_platform;
    /**
     * Total bytes found by getCacheSize; zero makes the cache row report that there is nothing to
     * clear.
     */
    private long allsize=0;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findtop("设置");
        initViews();
        initEvents();
    }

    private void initEvents() {
        tv_catch.setOnClickListener(onclick);
        tv_platform.setOnClickListener(onclick);
    }

    private void initViews() {
        dialog= Tool.createLoadingDialog(this);
        tv_catch=(TextView)findViewById(R.id.tv_catch);
        tv_platform=(RelativeLayout)findViewById(R.id.tv_platform);

        String papercacheroot= MyFileUtils.getCachePath(mcontext)+"/glide";
        String filedir= FileUtils.getAppImageFilePath(this);
        String imgdir=BitmapUtil.getImageCachePath(this);
        // Measured once here; the label changes again only after a clear, which sets it to 0B.
        String string=getCacheSize(new File(papercacheroot),new File(filedir),new File(imgdir));
        tv_catch.setText(string);
    }

    @Override
    public void onMyClick(View v) {
        super.onMyClick(v);
        switch (v.getId()){
            case R.id.tv_catch:
                if(allsize==0){
                    CustomAlertView.showAlertView(this, "温馨提示", "无图片缓存.", "确定", new CustomAlertView.OnAlertViewClickListener() {
                        @Override
                        public void OnAlertViewClick() {

                        }
                    }, null, null, true);
                }else{
                    CustomAlertView.showAlertView(this, "温馨提示", "是否清除图片缓存？", "确定", new CustomAlertView.OnAlertViewClickListener() {
                        @Override
                        public void OnAlertViewClick() {


                            // The row is disabled while the background deletion runs so it cannot
                            // start a second one, and it is re-enabled from the UI thread
                            // afterwards.
                            tv_catch.setEnabled(false);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    deleteFilesByDirectory(new File(FileUtils.getAppImageFilePath(mcontext)));
                                    deleteFilesByDirectory(new File(BitmapUtil.getImageCachePath(mcontext)));

                                    // Glide requires its disk cache to be cleared off the main
                                    // thread, and this worker thread provides that.
                                    Glide.get(mcontext).clearDiskCache();
                                    // The views and allsize are reset on the UI thread once file
                                    // deletion and the Glide clear have finished.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            allsize=0;
                                            tv_catch.setText("0B");
                                            tv_catch.setEnabled(true);
                                        }
                                    });

                                }
                            }).start();

                        }
                    }, new String[]{"取消"}, null, true);
                }

                break;
            case R.id.tv_platform:
                UhomeCheckVersion.checkVersion(true,"是否更新新版本？", SettingsActivity.this, dialog);
                break;
        }
    }

    /**
     * Picks the unit from the base-1024 logarithm. For 1536, log1024 is about 1.06, which
     * truncates to 1, so 1536/1024 = 1.5 prints as 1.5KB. Sizes of zero or less return 0B before
     * any logarithm is taken.
     */
    public String getStringsize(double size) {
        if (size <= 0) {
            return "0B";
        }
        final String[] allSizeName = {"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math
                .pow(1024, digitGroups)) + allSizeName[digitGroups];
    }

    /**
     * Sums all the given directories into allsize and returns the formatted total. If anything
     * throws, allsize keeps its old value and an empty string is returned.
     */
    public String getCacheSize(File... file) {
        try {

            long totalsize=0;
            for(File f:file){
                long foldersize = getFolderSize(f);
                totalsize+=foldersize;
            }
            allsize=totalsize;
            return getStringsize(totalsize);
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Adds file lengths recursively. For a path that is not a directory, listFiles returns null,
     * the loop throws, and the catch returns the size collected so far, which is 0 in that case.
     */
    public long getFolderSize(File file) throws Exception {
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 递归删除目录下的文件
     */
    private void deleteFilesByDirectory(File file) {
        // Only files are deleted: subdirectories are emptied but kept, and a null or non-directory
        // argument does nothing.
        if (file != null && file.isDirectory() ) {
            for (File item : file.listFiles()) {
                if(item.isDirectory()){
                    deleteFilesByDirectory(item);
                }else{
                    item.delete();
                }
            }
        }
    }

    public void cleanInternalCache(Context context) {
        deleteFilesByDirectory(context.getCacheDir());
    }



}
