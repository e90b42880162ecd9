package cm.hetao.yingyue.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cm.hetao.yingyue.MyApplication;
import cm.hetao.yingyue.R;
import cm.hetao.yingyue.util.FileSizeUtil;
import cm.hetao.yingyue.util.Logger;
import cm.hetao.yingyue.util.PrefsUtil;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 设置: message settings, about, and the cache (its size, and clearing it).
 */
@ContentView(R.layout.activity_set)
public class SetActivity extends BaseActivity {
    @ViewInject(R.id.tv_set_cache) private TextView cacheText;//缓存大小

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setState(stateSearch);
        initCaption("设置");
        showCacheSize();
    }

    @Event({R.id.ll_set_message, R.id.ll_set_about, R.id.ll_set_cache})
    private void onClick(View view) {
        switch (view.getId()) {
            //消息设置
            case R.id.ll_set_message:
                // SetMessageActivity needs the stored state. Order taking starts switched on, so
                // a state never stored counts as 已打开.
                String state = PrefsUtil.getString("order_status");
                Intent intent = new Intent(this, SetMessageActivity.class);
                intent.putExtra("state", state.equals("") ? "已打开" : state);
                startActivityForResult(intent, 1);
                break;
            //关于我们
            case R.id.ll_set_about:
                openActivity(SetAboutActivity.class);
                break;
            //清除缓存
            case R.id.ll_set_cache:
                x.image().clearMemCache();
                x.image().clearCacheFiles();
                clearDirectory(getCacheDir());
                clearDirectory(getExternalCacheDir());
                showCacheSize();
                showToast("缓存已清除");
                break;
        }
    }

    // The cache is the app's cache folders, where the image and request caches live.
    private void showCacheSize() {
        long size = 0;
        try {
            size = FileSizeUtil.getFolderSize(getCacheDir());
            if (getExternalCacheDir() != null) {
                size += FileSizeUtil.getFolderSize(getExternalCacheDir());
            }
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
        cacheText.setText(FileSizeUtil.formatSize(size));
    }

    // Deletes everything inside the folder and keeps the folder itself.
    private void clearDirectory(File dir) {
        if (dir == null || dir.listFiles() == null) {
            return;
        }
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                clearDirectory(file);
            }
            file.delete();
        }
    }
}
