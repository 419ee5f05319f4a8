/*
 * Reads the device contacts provider and returns contacts, their phone numbers and their groups as
 * plain string lists. Each phone lookup goes through getPersonPhoneNumbersWithLabel_arraylist,
 * which yields number and label pairs for one contact id. The keyword search and the group member
 * list then keep only numbers that formatPhoneNumber_all accepts, and drop a contact left with
 * none. The three formatPhoneNumber methods chain: trim strips spaces and dashes, cutto11 keeps
 * the last 11 characters, and all rejects anything not 11 characters long and starting with 1.
 */
package com.renvefen.renvefen.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;

public class SysContacts {
	private Context mContext;

	public SysContacts(Context context) {
		mContext = context;
	}

	public static void main(String[] args) {

	}

	/**
	 * 获得手机联系人中的电话号码的姓名信息
	 * 需要在manifest中申请 <uses-permission 
	 * android:name="android.permission.READ_CONTACTS"/> 的权限。 
	 */
	public ArrayList<String[]> getPersonPhoneNumbersWithLabel_arraylist(
			String contact_id) {
		// Returns one {number, label} array per phone row of the contact, in provider order, with
		// each number passed through formatPhoneNumber_trim. contact_id is placed unquoted in the
		// selection, so it should be a numeric id; a contact with no phone rows gives an empty
		// list.
		ArrayList<String[]> array = new ArrayList<String[]>();
		Cursor phones = mContext.getContentResolver().query(
				Phone.CONTENT_URI, null,
				ContactsContract.Data.CONTACT_ID + " = " + contact_id, null,
				null);
		int phoneCount = phones.getCount();
		if (phoneCount > 0) {
			if (phones.moveToFirst()) {
				int index = phones.getColumnIndex(Phone.NUMBER);
				int typeindex = phones.getColumnIndex(Phone.TYPE);
				int labelindex = phones.getColumnIndex(Phone.LABEL);
				while (!phones.isAfterLast()) {
					String phoneNumber = phones.getString(index);
					phoneNumber = formatPhoneNumber_trim(phoneNumber);
					int phone_type = phones.getInt(typeindex);
					String phoneLabel = "";
					// Type 0 is Phone.TYPE_CUSTOM, whose text is in the LABEL column; other types
					// get the localized standard label from Resources.
					if (phone_type == 0) { // 自定义
						phoneLabel = phones.getString(labelindex);
					} else {
						phoneLabel = (String) Phone.getTypeLabel(
								mContext.getResources(), phone_type, "");
					}
					array.add(new String[] { phoneNumber, phoneLabel });
					phones.moveToNext();
				}
				if (!phones.isClosed()) {
					phones.close();
				}
			}
		}
		return array;
	}

	/**
	 * 搜索名字中包含关键字 (如 “爸爸” “妈妈” “爷爷” “奶奶”) 的联系人信息
	 * 需要在manifest中申请 <uses-permission 
	 * android:name="android.permission.READ_CONTACTS"/> 的权限。 
	 * @return a list of maybe-parents, each of which is a list containing
	 *         contact_name, phone_number_1, phone_label_1, phone_number_2,
	 *         phone_label_2 ...
	 */
	public ArrayList<ArrayList<String>> getProbableParents(
			String[] keywordsList) {
		// Returns one list per matching contact, laid out as name, number, label, number, label
		// and so on.
		ArrayList<ArrayList<String>> persons = new ArrayList<ArrayList<String>>();
		String[] PHONES_PROJECTION = new String[] { Contacts.DISPLAY_NAME,
				Contacts.HAS_PHONE_NUMBER, Contacts._ID };
		String filter_sql = "";
		String[] filter_args = null;
		// Builds one LIKE test per keyword joined with or, and binds each keyword wrapped in % so
		// it matches anywhere in the name. Example: keywords A and B give display_name like ? or
		// display_name like ? with arguments %A% and %B%.
		if (null != keywordsList) {
			filter_args = new String[keywordsList.length];
			for (int i = 0; i < keywordsList.length; i++) {
				filter_sql += (filter_sql.equals("") ? "" : " or ");
				filter_sql += Contacts.DISPLAY_NAME + " like ?";
				filter_args[i] = "%" + keywordsList[i] + "%";
			}
		}

		// 获得联系人列表，然后相对应查询
		long startTime = System.currentTimeMillis();
		
		// A null or empty keyword array leaves filter_sql empty, so selection and arguments are
		// both null and every contact is read, sorted by display name with locale collation.
		Cursor cur = mContext.getContentResolver().query(Contacts.CONTENT_URI,
				PHONES_PROJECTION, TextUtils.isEmpty(filter_sql) ? null : filter_sql,
				TextUtils.isEmpty(filter_sql) ? null : filter_args,
				"display_name COLLATE LOCALIZED ASC");
		if (cur.moveToFirst()) {
			int colidx_haspn = cur.getColumnIndex(Contacts.HAS_PHONE_NUMBER);
			int colidx_id = cur.getColumnIndex(Contacts._ID);
			int colidx_displayname = cur.getColumnIndex(Contacts.DISPLAY_NAME);
			do {
				String contactId = cur.getString(colidx_id);
				String displayName = cur.getString(colidx_displayname);
				int phoneCount = cur.getInt(colidx_haspn);
				KwwLog.i("mydev", "displayName: " + displayName);

				if (phoneCount > 0) {
					ArrayList<String> person = new ArrayList<String>();
					person.add(displayName);

					// 获得对应的电话号码的contactNumbers
					ArrayList<String[]> pns = getPersonPhoneNumbersWithLabel_arraylist(contactId);
					for (int i = 0; i < pns.size(); i++) {
						String phone_number = pns.get(i)[0];
						String phone_label = pns.get(i)[1];
						// A rejected number drops its label too, so the list stays in number and
						// label pairs.
						phone_number = formatPhoneNumber_all(phone_number);
						if (phone_number != null) {
							person.add(phone_number);
							person.add(phone_label);
						}
					}
					// 避免把没有电话号码的contact也加进来
					if (person.size() > 1) {
						persons.add(person);
					}
				}
			} while (cur.moveToNext());

			cur.close();

		}
		long endTime = System.currentTimeMillis();
		KwwLog.i("abc",
				"time used for read " + String.valueOf(persons.size())
						+ " contacts from db: "
						+ String.valueOf(endTime - startTime) + "ms");
		return persons;
	}

	/**
	 * 获得本地的所有联系人组信息 需要在manifest中申请 <uses-permission 
	 * android:name="android.permission.READ_CONTACTS"/> 的权限。 
	 */
	public SparseArray<String> getAllGroupInfo() {
		// Maps group row id to the title, two spaces and the count of members with phones in
		// parentheses; e.g. title Family with 3 such members gives Family  (3). Returns null when
		// the provider gives no cursor, and an empty map when there are no groups.
		SparseArray<String> groupList = new SparseArray<String>();
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(
					ContactsContract.Groups.CONTENT_SUMMARY_URI,
					new String[] { ContactsContract.Groups._ID,
							ContactsContract.Groups.TITLE,
							ContactsContract.Groups.DELETED,
							ContactsContract.Groups.GROUP_VISIBLE,
							ContactsContract.Groups.SUMMARY_COUNT,
							ContactsContract.Groups.SUMMARY_WITH_PHONES },
					null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int colidx_gid = cursor
							.getColumnIndex(ContactsContract.Groups._ID);
					int colidx_gname = cursor
							.getColumnIndex(ContactsContract.Groups.TITLE);
					int colidx_deleted = cursor
							.getColumnIndex(ContactsContract.Groups.DELETED); // Unsigned
																				// flag
																				// indicating
																				// if
																				// a
																				// group
																				// is
																				// deleted
					int colidx_gvisible = cursor
							.getColumnIndex(ContactsContract.Groups.GROUP_VISIBLE); // Unsigned
																					// flag
																					// indicating
																					// if
																					// a
																					// group
																					// should
																					// be
																					// visible
																					// in
																					// the
																					// UI.
					int colidx_summarycount = cursor
							.getColumnIndex(ContactsContract.Groups.SUMMARY_COUNT); // Generic
																					// summary
																					// statistic.
																					// Refer
																					// to
																					// column
																					// definitions
																					// for
																					// details
					int colidx_summarywithphons = cursor
							.getColumnIndex(ContactsContract.Groups.SUMMARY_WITH_PHONES); // Generic
																							// summary
																							// statistic.
																							// Refer
																							// to
																							// column
																							// definitions
																							// for
																							// details
					do {
						int groupId = cursor.getInt(colidx_gid);
						String groupName = cursor.getString(colidx_gname);
						int deleted = cursor.getInt(colidx_deleted);
						int groupVisible = cursor.getInt(colidx_gvisible);
						int summaryCount = cursor.getInt(colidx_summarycount);
						int summaryWithPhones = cursor
								.getInt(colidx_summarywithphons);

						KwwLog.i("mydev", "group id:" + groupId + ">>groupName:"
								+ groupName + ">>deleted:"
								+ Integer.toString(deleted)
								+ ">>groupVisible:"
								+ Integer.toString(groupVisible)
								+ ">>summaryCount:"
								+ Integer.toString(summaryCount)
								+ ">>summaryWithPhones:"
								+ Integer.toString(summaryWithPhones));
						// Only groups not marked deleted and with at least one member having a
						// phone are kept; the visibility and summary count are only logged. A
						// repeated group id replaces the earlier entry.
						if (summaryWithPhones > 0 && deleted == 0) {
							groupList.put(groupId, groupName + "  ("
									+ Integer.toString(summaryWithPhones) + ")");
						}
					} while (cursor.moveToNext());

				}
			} else {
				return null;
			}
		} finally {
            if (cursor != null) {
                cursor.close();
            }
		}
		return groupList;
	}

	/**
	 * 获得同一个群组下的所有成员 需要在manifest中申请 <uses-permission
	 * android:name="android.permission.READ_CONTACTS"/> 的权限。
	 */
	public ArrayList<ArrayList<String>> getAllContactsByGroupId(int group_id) {
		// Returns the group's members in the same name, number, label layout as
		// getProbableParents, reading membership rows from the Data table and then each member's
		// phones.
		ArrayList<ArrayList<String>> persons = new ArrayList<ArrayList<String>>();
		String[] RAW_PROJECTION = new String[] {
				ContactsContract.Data.RAW_CONTACT_ID,
				ContactsContract.Data.DISPLAY_NAME,
				ContactsContract.Data.CONTACT_ID };
		// The group id is bound as a parameter and MIMETYPE is pinned to the group-membership item
		// type, so only membership rows match.
		String RAW_CONTACTS_WHERE = ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID
				+ "=? and " + ContactsContract.Data.MIMETYPE 
				+ "='"
				+ ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE
				+ "'";

		KwwLog.i("mydev", "[ContactsContract.Data.CONTENT_URI: ]"
				+ ContactsContract.Data.CONTENT_URI);
		KwwLog.i("mydev", "[RAW_CONTACTS_WHERE: ]" + RAW_CONTACTS_WHERE);
		Cursor cursor = mContext.getContentResolver().query(
				ContactsContract.Data.CONTENT_URI,
				RAW_PROJECTION,
				RAW_CONTACTS_WHERE,
				new String[] { String.valueOf(group_id)
						+ "" },
				ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID
						+ " asc");
		if (cursor.moveToFirst()) {
			int colidx_rawid = cursor
					.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID);
			int colidx_id = cursor
					.getColumnIndex(ContactsContract.Data.CONTACT_ID);
			int colidx_displayname = cursor
					.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
			do {
				int raw_contact_id = cursor.getInt(colidx_rawid);
				int contact_id = cursor.getInt(colidx_id);
				String display_name = cursor.getString(colidx_displayname);
				KwwLog.i(
						"mydev",
						"raw_contact_id: " + Integer.toString(raw_contact_id)
								+ "contact_id: "
								+ Integer.toString(contact_id)
								+ ", display_name: " + display_name);
				// Phones are looked up by CONTACT_ID, the aggregated contact; RAW_CONTACT_ID is
				// only logged.
				ArrayList<String[]> pns = getPersonPhoneNumbersWithLabel_arraylist(Integer.toString(contact_id));
				if (pns.size() > 0) {
					ArrayList<String> person = new ArrayList<String>();
					person.add(display_name);
					for (int i = 0; i < pns.size(); i++) {
						String phone_number = pns.get(i)[0];
						String phone_label = pns.get(i)[1];
						phone_number = formatPhoneNumber_all(phone_number);
						if (phone_number != null) {
							person.add(phone_number);
							person.add(phone_label);
						}
					}
					if (person.size() > 1) {
						persons.add(person);
					}
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return persons;
	}

	/** 读取联系人的所有电话号码，每项为 (标签, 号码) */
	public ArrayList<ArrayList<String>> getAContactPhones(Cursor cursor) {
		// The cursor must already sit on a row with HAS_PHONE_NUMBER and _ID columns, such as a
		// Contacts row; it is neither moved nor closed here. Each entry is {label, number}, the
		// reverse of the helper's order, and numbers are only trimmed, not checked by
		// formatPhoneNumber_all.
		ArrayList<ArrayList<String>> allPhoneNum = new ArrayList<>();
		int phoneColumn = cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER);
		int phoneNum = cursor.getInt(phoneColumn);
		if (phoneNum > 0) {
			int colidx_id = cursor.getColumnIndex(Contacts._ID);
			String contactId = cursor.getString(colidx_id);

			// 获得对应的电话号码的contactNumbers
			ArrayList<String[]> pns = getPersonPhoneNumbersWithLabel_arraylist(contactId);
			for (int i = 0; i < pns.size(); i++) {
				String phone_number = pns.get(i)[0];
				String phone_label = pns.get(i)[1];
				ArrayList<String> x = new ArrayList<String>();
				x.add(phone_label);
				x.add(phone_number);
				allPhoneNum.add(x);
			}
		}
		return allPhoneNum;
	}

	/**
	 * Removes outer whitespace, then every dash and space; other separators such as dots or
	 * parentheses stay. Example: 139-1234 5678 becomes 13912345678.
	 */
	public String formatPhoneNumber_trim(String phone_number) {
		String pn = phone_number;
		pn = pn.trim();
		pn = pn.replace("-", "");
		pn = pn.replace(" ", "");
		return pn;
	}

	/**
	 * After trimming, keeps only the last 11 characters. Example: 8613912345678 has 13 and becomes
	 * 13912345678; shorter strings pass unchanged.
	 */
	public String formatPhoneNumber_cutto11(String phone_number) {
		String pn = phone_number;
		pn = formatPhoneNumber_trim(pn);
		if (pn.length() > 11) {
			pn = pn.substring(pn.length() - 11);
		}
		return pn;
	}

	/**
	 * Returns an 11-character number starting with 1, or null. The length test first runs on the
	 * raw text, so anything under 11 characters fails before trimming; text that shrinks below 11
	 * after trimming fails at the second test. Example: 139-1234-5678 becomes 13912345678 and is
	 * kept, while 010 1234 5678 becomes 01012345678 and fails on its first digit.
	 */
	public String formatPhoneNumber_all(String phone_number) {
		String pn = phone_number;
		if (pn == null || pn.length() < 11) {
			pn = null;
		} else {
			pn = formatPhoneNumber_trim(pn);
			pn = formatPhoneNumber_cutto11(pn);
			if (pn.length() < 11) {
				pn = null;
			} else if (!pn.substring(0, 1).equals("1")) {
				pn = null;
			}
		}
		return pn;
	}

}
