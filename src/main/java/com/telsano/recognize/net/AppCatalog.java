package com.telsano.recognize.net;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up phone numbers by a spoken contact name in the address book. A name matches every
 * contact whose display name contains it; each phone number of those contacts is one choice.
 */
public class AppCatalog {

    private static AppCatalog instance;
    private Context context;

    public static synchronized AppCatalog getInstance() {
        if (instance == null) {
            instance = new AppCatalog();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void release() {
        context = null;
    }

    /**
     * The first number found for the name; number is "" when the name has none.
     */
    public Contact findContact(String name) {
        Contact contact = new Contact();
        List<ChoiceItem> items = getContacts(name);
        contact.number = items.isEmpty() ? "" : items.get(0).text;
        return contact;
    }

    /**
     * The display name of each choice, in the order of getContacts.
     */
    public String[] getAliases(String name) {
        List<ChoiceItem> items = getContacts(name);
        String[] aliases = new String[items.size()];
        for (int i = 0; i < aliases.length; i++) {
            aliases[i] = items.get(i).title;
        }
        return aliases;
    }

    /**
     * title is the contact's display name, text one of its phone numbers.
     */
    public List<ChoiceItem> getContacts(String name) {
        List<ChoiceItem> items = new ArrayList<>();
        if (context == null || name == null || name.length() == 0) {
            return items;
        }
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ?",
                new String[]{"%" + name + "%"},
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ChoiceItem item = new ChoiceItem();
                    item.title = cursor.getString(0);
                    item.text = cursor.getString(1);
                    items.add(item);
                }
            } finally {
                cursor.close();
            }
        }
        return items;
    }

    public static class Contact {
        public String number;
    }

    public static class ChoiceItem {
        public String title;
        public String text;
    }
}
