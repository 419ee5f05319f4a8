/*
 * Reads the device's phone-number rows through the contacts provider and reshapes them for
 * callers. getData groups the rows by contact id into a list whose first item is the name and
 * whose other items are the numbers. Each public converter calls getData again and flattens that
 * map, one into name/phone string maps and one into MobileContactInfo objects, in HashMap
 * iteration order.
 */
package com.renvefen.renvefen.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;

import com.renvefen.renvefen.obj.contact.MobileContactInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MobileContactUtility {

    /**
     * 读取手机通讯录，按联系人 ID 归集姓名和手机号（列表第一项为姓名）
     */
    public static HashMap<String, ArrayList<String>> getData(Context context) {
        ContentResolver cr = context.getContentResolver();
        HashMap<String, ArrayList<String>> hashMap = new HashMap<String, ArrayList<String>>();
        Cursor phone = cr.query(Phone.CONTENT_URI, new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.DATA1 }, null, null, null);
        // A null cursor gives an empty map rather than an error; every list built below holds a
        // name and at least one number.
        if (phone != null) {
            while (phone.moveToNext()) {
                String contactId = phone.getString(phone.getColumnIndex(Phone.CONTACT_ID));
                String displayName = phone.getString(phone.getColumnIndex(Phone.DISPLAY_NAME));
                String PhoneNumber = phone.getString(phone.getColumnIndex(Phone.DATA1));

                ArrayList<String> ad = hashMap.get(contactId);
                // Only a contact's first row supplies the name; later rows for the same id add
                // just their number, so rows (5,Li,138) and (5,Li,139) give 5 -> [Li,138,139].
                if (ad == null) {
                    ad = new ArrayList<String>();
                    ad.add(displayName);
                    ad.add(PhoneNumber); // 联系人手机号
                    hashMap.put(contactId, ad);
                } else {
                    ad.add(PhoneNumber); // 联系人手机号
                }
            }
            phone.close();
        }
        return hashMap;
    }

    /**
     * 联系人信息列表
     */
    public static List<HashMap<String, String>> getContactsAsHashMap(Context context) {
        HashMap<String, ArrayList<String>> hashMap = getData(context);
        List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
        Iterator<Map.Entry<String, ArrayList<String>>> iter = hashMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, ArrayList<String>> entry = iter.next();
            String key = entry.getKey();
            Object val = entry.getValue();
            ArrayList<String> tmpList = (ArrayList<String>) val;
            String tmpStr = "";
            // Each number is followed by a comma, so [Li,138,139] gives phone "138,139,"; the
            // contact id key is not carried into the result.
            for (int k = 1; k < tmpList.size(); k++) {
                tmpStr += tmpList.get(k) + ',';
            }
            HashMap<String, String> tmpMap = new HashMap<String, String>();
            tmpMap.put("name", tmpList.get(0));
            tmpMap.put("phone", tmpStr);
            items.add(tmpMap);
        }
        return items;
    }

    public static ArrayList<MobileContactInfo> getContactsAsMobileContactInfo(Context context) {
        HashMap<String, ArrayList<String>> hashMap = getData(context);
        Log.d("mobilecontact", "step 1");
        ArrayList<MobileContactInfo> items = new ArrayList<MobileContactInfo>();
        Iterator<Map.Entry<String, ArrayList<String>>> iter = hashMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, ArrayList<String>> entry = iter.next();
            String key = entry.getKey();
            Object val = entry.getValue();
            ArrayList<String> tmpList = (ArrayList<String>) val;
            String tmp_name = tmpList.get(0);
            // One entry per number: the number serves as both id and mobile, and from the second
            // number on the name gets a counter, so [Li,138,139,150] yields Li, Li(1), Li(2).
            for (int k = 1; k < tmpList.size(); k++) {
                MobileContactInfo ifo = new MobileContactInfo();
                ifo.setId(tmpList.get(k));
                ifo.setName((k == 1)?tmp_name:tmp_name + "(" + (k-1) + ")");
                ifo.setMobiles(tmpList.get(k));
                items.add(ifo);
            }
        }
        Log.d("mobilecontact", "step 2");
        return items;
    }

}
