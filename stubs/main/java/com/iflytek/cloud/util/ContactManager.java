// Stand-in for the iFlytek MSC SDK (com.iflytek.cloud.util): reads the names of the phone's
// contacts (ContactsContract) on a worker thread and hands them, one per line, to the listener.
package com.iflytek.cloud.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.LinkedHashSet;
import java.util.Set;

public class ContactManager {

    public interface ContactListener {
        void onContactQueryFinish(String contactInfos, boolean changeFlag);
    }

    private final Context context;
    private final ContactListener listener;
    private String lastNames;

    private ContactManager(Context context, ContactListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static ContactManager createManager(Context context, ContactListener listener) {
        return new ContactManager(context, listener);
    }

    public void asyncQueryAllContactsName() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String names = queryAllContactsName();
                boolean changed = !names.equals(lastNames);
                lastNames = names;
                if (listener != null) {
                    listener.onContactQueryFinish(names, changed);
                }
            }
        }, "ContactManager").start();
    }

    public String queryAllContactsName() {
        Set<String> names = new LinkedHashSet<String>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(0);
                if (name != null && name.trim().length() > 0) {
                    names.add(name.trim());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            sb.append(name).append('\n');
        }
        return sb.toString();
    }
}
