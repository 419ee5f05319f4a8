/*
 * Feedback screen with contact entries that share one click listener. Back finishes with a slide
 * animation, and the blog entry opens a URL string resource with ACTION_VIEW. The two group
 * entries and the email entry copy a string resource to the clipboard through setClipboard, which
 * then shows a matching description dialog.
 */
package com.renvefen.renvefen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvefen.renvefen.activity.BaseActivity;

public class FeedBackActivity extends BaseActivity {
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.feedback);
    
    Button btnBack = (Button) findViewById(R.id.btn_back);
    btnBack.setOnClickListener(listener);
    
    TextView teacher_group = (TextView) findViewById(R.id.teacher_group);
    teacher_group.setOnClickListener(listener);
    
    TextView parent_group = (TextView) findViewById(R.id.parent_group);
    parent_group.setOnClickListener(listener);
    
    TextView sina_blog = (TextView) findViewById(R.id.sina_blog);
    sina_blog.setOnClickListener(listener);
    
    TextView kww_email = (TextView) findViewById(R.id.kww_email);
    kww_email.setOnClickListener(listener);
    
  }
  
  View.OnClickListener listener = new View.OnClickListener() {
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
              FeedBackActivity.this.finish();
              FeedBackActivity.this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
              break;
            case R.id.teacher_group:
              // Both group entries show the same group_alert_des text; only the copied number
              // differs.
              String teacher_group_num = FeedBackActivity.this.getResources().getString(R.string.teacher_group_num);
              String teacher_group_alert = FeedBackActivity.this.getResources().getString(R.string.group_alert_des);
              setClipboard(teacher_group_num,teacher_group_alert);
              break;
            case R.id.parent_group:
              String parent_group_num = FeedBackActivity.this.getResources().getString(R.string.parent_group_num);
              String parent_group_alert = FeedBackActivity.this.getResources().getString(R.string.group_alert_des);
              setClipboard(parent_group_num,parent_group_alert);
              break;
            case R.id.sina_blog:
              String sina_log_url = FeedBackActivity.this.getResources().getString(R.string.sina_blog_email);
              Uri uri = Uri.parse(sina_log_url);
              // startActivity throws ActivityNotFoundException if no installed app handles the
              // URI.
              startActivity(new Intent(Intent.ACTION_VIEW, uri));
              break;
            case R.id.kww_email:
              String kww_email_num = FeedBackActivity.this.getResources().getString(R.string.kww_email);
              String kww_email_alert = FeedBackActivity.this.getResources().getString(R.string.kww_email_alert_des);
              setClipboard(kww_email_num,kww_email_alert);
              break;
            default:
                break;
        }
    }
  };
  
  /**
   * Uses the older android.text.ClipboardManager, hence the suppression. The clipboard service's
   * android.content.ClipboardManager extends it, so the cast holds.
   */
  @SuppressWarnings("deprecation")
  public void setClipboard(String content,String desc){
    ClipboardManager clipboard = (ClipboardManager) this.getSystemService(this.CLIPBOARD_SERVICE); 
    clipboard.setText(content);
    showDialog(desc,"",Gravity.CENTER);
  }
}
