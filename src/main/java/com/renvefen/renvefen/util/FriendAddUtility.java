/*
 * Launches the screens for adding contacts as friends and, for bulk adds, reads the device address
 * book on a background thread before it opens the probable-parents screen. A caller builds the
 * helper around a Context (an Activity for most calls) and an optional QuanInfo. Then either group
 * selection or keyword or full selection starts an AsyncTask. Each task shows a progress dialog,
 * collects people with at least one usable phone number, packs them into a Bundle through
 * afterGetProbableParents, and hands it to goParentsResult. goParentsResult either shows a
 * read-failure alert or starts ProbableParentsActivity2.
 */
package com.renvefen.renvefen.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.renvefen.renvefen.FriendAddActivity;
import com.renvefen.renvefen.FriendAddTypeActivity;
import com.renvefen.renvefen.KwwApp;
import com.renvefen.renvefen.ProbableParentsActivity2;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.SysContactsFilterActivity;
import com.renvefen.renvefen.SysContactsGroupActivity;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.obj.contact.QuanInfo;

import java.util.ArrayList;

/**
 * Holds the launching context, the target group and the running background tasks, so one owner can
 * cancel every task it started through clearTasks.
 */
public class FriendAddUtility {

    private Context mContext;
    /**
     * Forwarded as the "quaninfo" extra to FriendAddTypeActivity, FriendAddActivity and
     * ProbableParentsActivity2; it may be null.
     */
    private QuanInfo mQuanInfo = null;
    /**
     * Collects every task started by this helper; cancelled tasks are not removed from the list.
     */
    private ArrayList<AsyncTask> mTasks = new ArrayList<AsyncTask>();

    /**
     * Uses getAddFriendToQuanDefault, which returns null, so this constructor leaves mQuanInfo
     * null.
     */
    public FriendAddUtility(Context context){
        mContext = context;
        mQuanInfo = getAddFriendToQuanDefault();
    }

    public FriendAddUtility(Context context, QuanInfo quaninfo){
        mContext = context;
        mQuanInfo = quaninfo;
    }

    public void setQuanInfo(QuanInfo quaninfo){
        mQuanInfo = quaninfo;
    }

    private void addTask(AsyncTask task){
        mTasks.add(task);
    }

    /**
     * Cancels with interruption allowed. A running task stops at its next isCancelled check, and
     * onCancelled runs instead of onPostExecute, which dismisses its progress dialog.
     */
    public void clearTasks(){
        for(int i=0; i<mTasks.size(); i++){
            if(mTasks.get(i) != null)
                mTasks.get(i).cancel(true);
        }
    }
    /**
     * Without a group the bundle stays empty, so FriendAddTypeActivity receives no "quaninfo"
     * extra.
     */
    public void showHowToAddFriendDialog(){
        Bundle bundle = new Bundle();
        if(mQuanInfo != null){
            bundle.putParcelable("quaninfo", mQuanInfo); //group quaninfo
        }
        Intent intent = new Intent(mContext, FriendAddTypeActivity.class);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * Selects the mode of getProbableParentsTask: true means read every contact and let the user
     * pick, with nothing checked by default; false means search by keywords, with the first entry
     * checked automatically.
     */
    private Boolean m_is_sel_from_all = false;
    /**
     * Keywords matched against display names; null means no selection clause, so every contact is
     * read.
     */
    private String[] m_filter_pp;
    /**
     * Both fields must be set before the task starts, because the task reads them from this object
     * in onPreExecute, doInBackground and onPostExecute.
     */
    public void showAllSysContacts(){
        Bundle bundle = new Bundle();
        m_is_sel_from_all = true;
        m_filter_pp = null;
        task_getppp2 = new getProbableParentsTask();
        addTask(task_getppp2);

        // executeOnExecutor exists only from Honeycomb on, where plain execute runs tasks one at a
        // time; the thread pool lets this task run alongside other AsyncTasks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            task_getppp2.execute(bundle);
        } else {
            task_getppp2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
        }
    }

    /**
     * mContext must be an Activity here and in the other launchers below, since each one casts it
     * to set the slide-in transition.
     */
    public void showGroupAddActivity(){
        Intent intent = new Intent();
        intent.setClass(mContext, SysContactsGroupActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        mContext.startActivity(intent);
        ((Activity)mContext).overridePendingTransition(R.anim.right_in, R.anim.left_out);

    }
    /**
     * The "cust" action is the only input SysContactsFilterActivity receives from this call.
     */
    public void showCustomAddActivity(){
        Bundle bundle = new Bundle();
        bundle.putString("action", "cust");

        Intent intent = new Intent();
        intent.setClass(mContext, SysContactsFilterActivity.class);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
        ((Activity)mContext).overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Unlike showHowToAddFriendDialog, this puts the "quaninfo" extra even when mQuanInfo is null.
     */
    public void showOneAddActivity(){
        Bundle bundle = new Bundle();
        bundle.putParcelable("quaninfo", mQuanInfo); //group quaninfo
        Intent intent = new Intent();
        intent.setClass(mContext, FriendAddActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
        ((Activity)mContext).overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    private getGroupContactsTask task_getgpp;
    /**
     * Takes the row id of a system contact group and loads its members in the background; the
     * result opens the probable-parents screen with the first entry checked.
     */
    public void backFromSysContactsGroup(int group_id){
        task_getgpp = new getGroupContactsTask();
        addTask(task_getgpp);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            task_getgpp.execute(group_id);
        } else {
            task_getgpp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, group_id);
        }
    }
    private getProbableParentsTask task_getppp, task_getppp2;
    /**
     * A null keyword array starts nothing. Any exception from creating or starting the task is
     * printed and swallowed, so the caller gets no signal.
     */
    public void backFromSysContactsFilter(String[] keyword_ary){
        Bundle bundle = new Bundle();
        if(keyword_ary !=null){
            try {
                m_is_sel_from_all = false;
                m_filter_pp = keyword_ary;
                task_getppp = new getProbableParentsTask();
                addTask(task_getppp);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    task_getppp.execute(bundle);
                } else {
                    task_getppp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
                }
            }catch(Exception e){
               e.printStackTrace();
            }
        }
    }

    /**
     * Flattens the list of people into the Bundle format the probable-parents screen reads:
     * "total_person" holds the count N and "person_0" to "person_(N-1)" each hold one list of a
     * name followed by number and label pairs.
     */
    private Bundle afterGetProbableParents(ArrayList<ArrayList<String>> persons){
        Bundle bundle = null;
        // An empty list returns null, so goParentsResult shows the read-failure alert instead of
        // opening an empty screen.
        if(persons.size() == 0){
            bundle = null;
        }else{
            bundle = new Bundle();
            bundle.putInt("total_person", persons.size());
            long startTime=System.currentTimeMillis();	//获取初始时间
            for(int i=0; i<persons.size(); i++){
                KwwLog.i("friends", "person_"+Integer.toString(i)+" count: " + Integer.toString(persons.get(i).size()));
                bundle.putStringArrayList("person_"+Integer.toString(i), persons.get(i));
            }
            long endTime=System.currentTimeMillis(); //获取结束时间
            KwwLog.i("abc", "time used for put persons to bundle: "+String.valueOf(endTime-startTime)+"ms");
        }
        return bundle;
    }

    /**
     * A null bundle comes from an empty result or a failed contacts query, and in both cases the
     * user only gets a one-button alert.
     */
    private void goParentsResult(Bundle bundle, Boolean autocheckfirst){
        if(bundle==null){
            KwwDialog.Alert1Button.newInstance(mContext, null, KwwApp.getContext().getResources().getString(R.string.msg_contact_readfailed),
                    KwwApp.getContext().getResources().getString(R.string.ok),  new KwwDialog.Alert1Button.Callback() {
                        @Override
                        public void oncreate(KwwDialog.Alert1Button instance) {

                        }
                        @Override
                        public void positive(KwwDialog.Alert1Button instance) {
                            instance.dismiss();
                        }
                    }

            ).show();
        }else{
            // autocheckfirst is true for group and keyword searches and false when all contacts
            // are listed for manual picking.
            bundle.putBoolean("autocheckfirst", autocheckfirst);
            bundle.putString("title", mContext.getResources().getString(R.string.title_probableparents_all));
            bundle.putParcelable("quaninfo", mQuanInfo);

            Intent intent = new Intent();
            intent.setClass(mContext, ProbableParentsActivity2.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
            ((Activity)mContext).overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    /**
     * Always returns null, so only the two-argument constructor or setQuanInfo gives the helper a
     * group.
     */
    private QuanInfo getAddFriendToQuanDefault(){
        return null;
    }

    /**
     * Reads the members of one contact group. Progress and dialog handling match
     * getProbableParentsTask.
     */
    private class getGroupContactsTask extends AsyncTask<Integer, Integer, Bundle> {
        private KwwDialog.Progress pd;
        @Override
        protected Bundle doInBackground(Integer... param) {
            int group_id = param[0];
            SysContacts sct = new SysContacts(mContext);
            ArrayList<ArrayList<String>> persons = new ArrayList<ArrayList<String>>();

            publishProgress(0);
            // Reads the data rows, not the contacts table, because group membership is stored as a
            // data row whose DATA1 column holds the group row id.
            String[] RAW_PROJECTION = new String[]{
                    ContactsContract.Data.RAW_CONTACT_ID,
                    ContactsContract.Data.DISPLAY_NAME,
                    ContactsContract.Data.CONTACT_ID,
            };
            String RAW_CONTACTS_WHERE =  ContactsContract.Data.DATA1+"=? and "+ContactsContract.Data.MIMETYPE +"='vnd.android.cursor.item/group_membership'" ;
            if (Constant.DEBUG_STATUS) Log.i("mydev", "[ContactsContract.Data.CONTENT_URI: ]" + ContactsContract.Data.CONTENT_URI);
            if (Constant.DEBUG_STATUS) Log.i("mydev", "[RAW_CONTACTS_WHERE: ]" + RAW_CONTACTS_WHERE);

            Cursor cursor = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    RAW_PROJECTION, RAW_CONTACTS_WHERE, new String[] {group_id +""}, ContactsContract.Data.DATA1 + " asc");


            int cur_person_index = 0;
            // cur_person_count + 1 is used as the progress maximum, so the last row reaches max -
            // 1 and only the final publish after packing fills the bar.
            int cur_person_count = cursor.getCount();

            if (cursor.moveToFirst()) {
                int colidx_rawid = cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID);
                int colidx_id = cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
                int colidx_displayname = cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);

                do {
                    if(isCancelled()) break;
                    // Sends two values so onProgressUpdate can set the maximum; the initial
                    // publishProgress(0) sends one, which only resets the bar.
                    publishProgress(cur_person_index+1, cur_person_count+1);
                    int raw_contact_id = cursor.getInt(colidx_rawid);
                    int contact_id = cursor.getInt(colidx_id);
                    String display_name = cursor.getString(colidx_displayname);
                    KwwLog.i("mydev", "raw_contact_id: " + Integer.toString(raw_contact_id) + "contact_id: "+ Integer.toString(contact_id) + ", display_name: " + display_name);

                    // The lookup uses the aggregate contact id, so every phone number of the
                    // merged contact is read, not only those of the raw contact in the group.
                    ArrayList<String[]> pns = sct.getPersonPhoneNumbersWithLabel_arraylist(Integer.toString(contact_id));
                    if (pns.size() > 0) {
                        ArrayList<String> person = new ArrayList<String>();
                        person.add(display_name);

                        for (int i = 0; i < pns.size(); i++) {
                            String phone_number = pns.get(i)[0];
                            String phone_label = pns.get(i)[1];
                            phone_number = sct.formatPhoneNumber_all(phone_number);
                            if(phone_number!=null){
                                person.add(phone_number);
                                person.add(phone_label);
                            }
                        }
                        // A person is kept only if at least one number survived
                        // formatPhoneNumber_all; entries whose formatted number is null are
                        // skipped together with their label.
                        if(person.size()>1){
                            persons.add(person);
                        }
                    }
                    cur_person_index++;
                } while (cursor.moveToNext());

            }
            cursor.close();

            Bundle bundle = null;
            // Returns null on cancellation; AsyncTask then calls onCancelled, not onPostExecute.
            if(isCancelled()) {
                pd.dismiss();
                bundle = null;
            }else{
                bundle = afterGetProbableParents(persons);
                publishProgress(cur_person_count+1, cur_person_count+1);
            }
            return bundle;
        }
        /**
         * With more than 300 rows the message follows the percentage. For example, 399 contacts
         * give max 400, and index 200 gives 200 * 100 / 400 = 50, which falls in the 30 to 70 band
         * and gets the middle message. At 300 rows or fewer the opening message stays.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            int index = progress[0];
            int max = 0;
            if(progress.length==2){
                max = progress[1];
            }

            if(max>0) {
                if(max>300) {
                    // The integer division already truncates, so Math.floor only receives a whole
                    // number.
                    int cur_percent = (int) Math.floor(index*100/max);
                    if(cur_percent>30 && cur_percent<=70)
                        this.pd.setMessage("亲这么多联系人，好羡慕哦...");
                    if(cur_percent>70 && cur_percent<=95)
                        this.pd.setMessage("读取分组联系人...");
                    if(cur_percent>95)
                        this.pd.setMessage("即将完成...");
                }
                if (max > 0) {
                    this.pd.setMax(max);
                }
            }
            this.pd.setProgress(index);
        }
        /**
         * Runs on the UI thread before doInBackground, so pd exists before any progress update
         * arrives.
         */
        @Override
        protected void onPreExecute() {
            String msg = "读取分组联系人...";
            this.pd = KwwDialog.Progress.newInstance(mContext, 1, null, msg, 0, null);
            this.pd.show();
        }
        @Override
        protected void onCancelled(){
            this.pd.dismiss();
        }
        /**
         * Groups always pass true, so the first person found is pre-checked.
         */
        @Override
        protected void onPostExecute(Bundle result) {
            this.pd.dismiss();
            if(!isCancelled()){
                goParentsResult(result, true);
            }
        }
    }

	/**
	 * Reads contacts from the contacts table, either all of them or those whose display name
	 * contains any keyword. It builds the same person lists as the group task and opens the
	 * probable-parents screen.
	 */
	public class getProbableParentsTask extends AsyncTask<Bundle, Integer, Bundle> {
		
		private String msg = "";
		private KwwDialog.Progress pd = null;
		
	    @Override
	    protected Bundle doInBackground(Bundle... param) {
            SysContacts sct = new SysContacts(mContext);
            publishProgress(0);

            Bundle bundle = null;
            // The Bundle argument to the task is not consulted; the filters come from the outer
            // field set just before the task started.
            String[] filters = m_filter_pp;
            String[] selectCol = null;
            ArrayList<ArrayList<String>> persons = new ArrayList<ArrayList<String>>();

            selectCol = new String[]{ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER,
                    ContactsContract.Contacts._ID};

            // one "like" clause per keyword, joined with "or"
            String selection = "";
            ArrayList<String> selectionArgs = new ArrayList<String>();
            if(filters != null){
                for(int i=0; i<filters.length; i++){
                    // For keywords {"Li", "Wang"} this builds "display_name like ? or display_name
                    // like ?" with arguments "%Li%" and "%Wang%", so a name that matches either
                    // keyword is returned once.
                    selection = selection + (selection.equals("") ? "" : " or ");
                    selection =  selection + ContactsContract.Contacts.DISPLAY_NAME + " like ?";
                    selectionArgs.add("%"+filters[i]+"%");
                }
            }

            long startTime=System.currentTimeMillis();	//获取初始时间
            // An empty selection and argument list are replaced by null, which queries every
            // contact; results are sorted by display name in locale order.
            Cursor cur = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    selectCol,
                    TextUtils.isEmpty(selection) ? null : selection,
                    selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[0]),
                    ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

            // A null cursor gives a null bundle, which onPostExecute turns into the read-failure
            // alert.
            if(cur == null){
                bundle = null;
            }else{
                int cur_person_index = 0;
                int cur_person_count = cur.getCount();

                if (cur.moveToFirst()){
                    int colidx_haspn = cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
                    int colidx_id = cur.getColumnIndex(ContactsContract.Contacts._ID);
                    int colidx_displayname = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    while(true){
                        if(isCancelled()) break;

                        publishProgress(cur_person_index+1, cur_person_count+1);
                        String contactId = cur.getString(colidx_id);
                        String displayName = cur.getString(colidx_displayname);
                        // HAS_PHONE_NUMBER acts as a flag; contacts without a number are skipped
                        // before the per-contact phone lookup.
                        int phoneCount = cur.getInt(colidx_haspn);

                        if(Constant.DEBUG_STATUS) Log.i("mydev", "displayName: " + displayName);
                        if(phoneCount>0){
                            ArrayList<String> person = new ArrayList<String>();
                            person.add(displayName);

                            ArrayList<String[]> pns = sct.getPersonPhoneNumbersWithLabel_arraylist(contactId);

                            for (int i = 0; i < pns.size(); i++) {
                                String phone_number = pns.get(i)[0];
                                String phone_label = pns.get(i)[1];
                                phone_number = sct.formatPhoneNumber_all(phone_number);
                                if(phone_number!=null){
                                    person.add(phone_number);
                                    person.add(phone_label);
                                }
                            }
                            // As in the group task, a name with no surviving formatted number is
                            // left out, so size 1 means the person is dropped.
                            if(person.size()>1){
                                persons.add(person);
                            }
                        }
                        cur_person_index++;

                        if( !cur.moveToNext() ) {
                            break;
                        }

                    }
                    cur.close();
                }


                long endTime=System.currentTimeMillis(); //获取结束时间
                KwwLog.i("abc", "time used for read " + String.valueOf(persons.size()) + " contacts from db: "+String.valueOf(endTime-startTime)+"ms");

                // The dialog is dismissed here and again in onCancelled, which AsyncTask calls
                // instead of onPostExecute after cancellation.
                if(isCancelled()){
                    pd.dismiss();
                    bundle = null;
                }else{
                    bundle = afterGetProbableParents(persons);
                    // When nothing matched, the bar is not filled before the failure alert
                    // appears.
                    if(persons.size()>0)
                        publishProgress(cur_person_count+1, cur_person_count+1);
                }
            }
	        return bundle;
	    }

	    /**
	     * The 70 to 95 band shows the message chosen in onPreExecute, so the text reflects whether
	     * the user searched or asked for all contacts.
	     */
	    @Override
	    protected void onProgressUpdate(Integer... progress) {
            int index = progress[0];
            int max = 0;
            if(progress.length==2){
                max = progress[1];
            }

            if(max>0) {
                if(max>300) {
                    int cur_percent = (int) Math.floor(index*100/max);
                    if(cur_percent>30 && cur_percent<=70)
                        this.pd.setMessage("亲这么多联系人，好羡慕哦...");
                    if(cur_percent>70 && cur_percent<=95)
                        this.pd.setMessage(msg);
                    if(cur_percent>95)
                        this.pd.setMessage("即将完成...");
                }
                if (max > 0) {
                    this.pd.setMax(max);
                }
            }
            this.pd.setProgress(index);
	    }

	    /**
	     * The starting message depends on m_is_sel_from_all, which showAllSysContacts or
	     * backFromSysContactsFilter set before starting the task.
	     */
	    @Override
	    protected void onPreExecute() {
            if(m_is_sel_from_all){
                msg = "读取联系人后由你点选...";
            }else{
                msg = "检索联系人...";
            }

	        this.pd = KwwDialog.Progress.newInstance(mContext, 1, null, msg, 0, null);
	        this.pd.show();
	    }
        @Override
        protected void onCancelled(){
            this.pd.dismiss();
        }

	    /**
	     * Pre-checks the first person only for keyword searches; when all contacts are listed, the
	     * user starts with nothing checked.
	     */
	    @Override
	    protected void onPostExecute(Bundle result) {
	        this.pd.dismiss();

            if(!isCancelled()){
                goParentsResult(result, !m_is_sel_from_all);
            }
	    }
	}
}
