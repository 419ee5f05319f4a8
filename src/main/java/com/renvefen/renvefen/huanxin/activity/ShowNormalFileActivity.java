/*
 * Downloads the file attached to a chat file message passed in the "msgbody" extra, shows its
 * progress, then opens the file and closes. The download goes through EMChatManager.downloadFile
 * into the message's local path, and the message secret is sent as "share-secret" when it is not
 * empty. Each callback switches to the UI thread with runOnUiThread before touching views or
 * finishing. On error, any partial file is deleted and a toast shows the failure text plus the
 * library message.
 */
package com.renvefen.renvefen.huanxin.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.FileMessageBody;
import com.easemob.util.FileUtils;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.BaseActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载文件
 *
 */
public class ShowNormalFileActivity extends BaseActivity {
    private ProgressBar progressBar;
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_file);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        FileMessageBody messageBody = (FileMessageBody) getIntent().getParcelableExtra("msgbody");
        // Kept so the success path can open the file and the error path can delete it.
        file = new File(messageBody.getLocalUrl());
        Map<String, String> maps = new HashMap<String, String>();
        if(!TextUtils.isEmpty(messageBody.getSecret())){
          maps.put("share-secret", messageBody.getSecret());
        }
        EMChatManager.getInstance().downloadFile(messageBody.getRemoteUrl(), messageBody.getLocalUrl(), maps, new EMCallBack() {

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //下载完成后打开文件
                        FileUtils.openFile(file, ShowNormalFileActivity.this);
                        finish();
                    }
                });
            }

            @Override
            public void onProgress(final int progress, String status) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progress);
                    }
                });

            }

            @Override
            public void onError(final int error, final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Removes a partly written download so no broken file stays at the local
                        // path.
                        if (file != null && file.exists() && file.isFile()) {
                            file.delete();
                        }
                        String noMoreFile = getResources().getString(R.string.Failed_to_download_file);
                        Toast.makeText(ShowNormalFileActivity.this, noMoreFile + msg, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });

            }
        });
    }

}
