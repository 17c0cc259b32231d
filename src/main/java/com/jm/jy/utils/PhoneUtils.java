/*
 * Looks up a contact's display name by phone number through the contacts provider.
 */
package com.jm.jy.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * 通讯录查询。
 */
public class PhoneUtils {

    /** 号码在通讯录中的姓名，查不到时为 "" */
    public static String getContactNameFromPhoneNum(Context context, String phoneNum) {
        String name = "";
        // Uri.encode keeps characters such as + or # from breaking the lookup path.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNum));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            // When several contacts share the number, only the first row is used.
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        return name;
    }
}
