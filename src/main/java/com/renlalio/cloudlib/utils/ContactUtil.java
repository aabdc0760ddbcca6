/*
 * Reads, adds and removes entries in the device contacts provider through the application's
 * ContentResolver. Each getInstance call builds a new object that holds only that resolver. Reads
 * and deletes walk query cursors over phone rows. insert builds one batch in which every data row
 * points back at the raw contact created by the first operation, so the provider applies them
 * together.
 */
package com.renlalio.cloudlib.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;

/**
 * 手机通讯录：读出所有电话号码，把客户加为联系人，按电话删除联系人。
 */
public class ContactUtil {
	/**
	 * Taken from the application context, so the object keeps the resolver rather than the Context
	 * it was given.
	 */
	private ContentResolver resolver;

	private ContactUtil(Context context) {
		resolver = context.getApplicationContext().getContentResolver();
	}

	public static ContactUtil getInstance(Context context) {
		return new ContactUtil(context);
	}

	/** 通讯录里所有的电话号码（去掉空格和横线） */
	public ArrayList<String> getPhoneContacts() {
		ArrayList<String> phones = new ArrayList<String>();
		Cursor cursor = resolver.query(CommonDataKinds.Phone.CONTENT_URI,
				new String[] { CommonDataKinds.Phone.NUMBER }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String number = cursor.getString(0);
				if (number != null) {
					// Whitespace and hyphens are stripped, so "010 1234-5678" is returned as
					// "01012345678".
					phones.add(number.replaceAll("[\\s-]", ""));
				}
			}
			cursor.close();
		}
		return phones;
	}

	/**
	 * 新建联系人：姓名、手机号，地址和备注（性别等）有值才写，email、company 同样。成功返回 true。
	 */
	public boolean insert(String name, String phone, String address, String note, String email, String company) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Must stay operation 0: every row added by addData back-references index 0 for its raw
		// contact id. No account type or name is set on it.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null).build());
		addData(ops, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, CommonDataKinds.StructuredName.DISPLAY_NAME, name);
		addData(ops, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, CommonDataKinds.Phone.NUMBER, phone);
		addData(ops, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, address);
		addData(ops, CommonDataKinds.Note.CONTENT_ITEM_TYPE, CommonDataKinds.Note.NOTE, note);
		addData(ops, CommonDataKinds.Email.CONTENT_ITEM_TYPE, CommonDataKinds.Email.DATA, email);
		addData(ops, CommonDataKinds.Organization.CONTENT_ITEM_TYPE, CommonDataKinds.Organization.COMPANY, company);
		// applyBatch throws checked provider exceptions; any exception is printed and turned into
		// false.
		try {
			resolver.applyBatch(ContactsContract.AUTHORITY, ops);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void addData(ArrayList<ContentProviderOperation> ops, String mimeType, String column, String value) {
		// A null or empty value adds no operation, so a contact with only a name and phone becomes
		// a batch of three operations.
		if (value == null || value.length() == 0) {
			return;
		}
		// The back reference fills RAW_CONTACT_ID from the id produced by operation 0 of the same
		// batch.
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, mimeType)
				.withValue(column, value).build());
	}

	/** 删除电话号码为 phone 的联系人 */
	public void deleteContactCosumerByPhone(String phone) {
		// NUMBER is compared exactly as stored, so the formatting of phone must match the stored
		// number's spaces and hyphens.
		Cursor cursor = resolver.query(CommonDataKinds.Phone.CONTENT_URI,
				new String[] { CommonDataKinds.Phone.RAW_CONTACT_ID }, CommonDataKinds.Phone.NUMBER + "=?",
				new String[] { phone }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// One delete runs per matching phone row; a raw contact with two matching rows
				// gets a second delete that matches nothing.
				resolver.delete(RawContacts.CONTENT_URI, RawContacts._ID + "=?", new String[] { cursor.getString(0) });
			}
			cursor.close();
		}
	}
}
