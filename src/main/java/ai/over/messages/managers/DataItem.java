/*
 * Realm record of one contact data entry, such as a phone number, with its owning contactId and a
 * type code. AddressBookContact holds these in its phones list; toString prints only the data and
 * type.
 */
package ai.over.messages.managers;

import io.realm.RealmObject;

public class DataItem
    extends RealmObject {
    public long contactId;
    public String data;
    int type;

    public DataItem() {
    }

    public DataItem(long contactId, String data, int type) {
        this.contactId = contactId;
        this.data = data;
        this.type = type;
    }

    @Override
    public String toString() {
        return "DataItem{" +
            "data='" + data + '\'' +
            ", type=" + type +
            '}';
    }
}
