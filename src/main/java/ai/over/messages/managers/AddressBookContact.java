/*
 * Stores one address-book contact in Realm, keyed by contactId, with a name, a picture URI, a list
 * of email strings, a list of DataItem phone entries and a favorite flag. The two lists start out
 * null and are created on the first addEmail or addPhone call, so their getters can return null
 * before then. The Resources reference is kept only in memory.
 */
package ai.over.messages.managers;

import android.content.res.Resources;
import android.text.SpannableStringBuilder;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

public class AddressBookContact
    extends RealmObject {

    @PrimaryKey
    private long contactId;
    private String name;
    private String picUri;
    @Ignore
    private Resources res;
    private RealmList<String> emails;
    private RealmList<DataItem> phones;
    private boolean isFavorite;

    public AddressBookContact(long contactId, String name, Resources res) {
        this.contactId = contactId;
        this.name = name;
        this.res = res;
    }

    /**
     * Realm needs a no-argument constructor to build instances; every field keeps its default
     * until set.
     */
    public AddressBookContact() {
    }

    @Override
    public String toString() {
        return toString(false);
    }

    /**
     * With showFullData the id is added and the name is wrapped in ANSI bold on and off codes;
     * otherwise only the name starts the text.
     */
    public String toString(boolean showFullData) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (showFullData)
            sb.append("contactId: ").append(Long.toString(contactId)).append(", name: ").append("\u001b[1m").append(name).append("\u001b[0m");
        else sb.append(name);
        // Each list section is written only when that list exists, one entry per line.
        if (phones != null) {
            sb.append("\n\tphones: ");
            for (DataItem phone : phones) sb.append("\n" + phone);
        }
        if (emails != null) {
            sb.append("\n\temails: ");
            for (String email : emails) sb.append("\n" + email);
            // The picture URI line is written only inside the emails branch, so a contact with no
            // emails prints no picUri.
            sb.append("\n\tpicUri: " + picUri);
        }
        return sb.toString();
    }

    public void addEmail(int type, String email) {
        // Creates the list on the first call; later calls append, so a repeated address is stored
        // twice.
        if (emails == null)
            emails = new RealmList<>();
        emails.add(email);
    }

    public void addPhone(DataItem phone) {
        if (phones == null)
            phones = new RealmList<>();
        phones.add(phone);
    }

    public void setPicUri(String picUri) {
        this.picUri = picUri;
    }

    public long getContactId() {
        return contactId;
    }

    public Resources getRes() {
        return res;
    }

    public String getName() {
        return name;
    }

    public String getPicUri() {
        return picUri;
    }

    public RealmList<String> getEmails() {
        return emails;
    }

    public RealmList<DataItem> getPhones() {
        return phones;
    }

    /**
     * Setter for the favorite flag; it shares the getter's name and differs only by its boolean
     * parameter.
     */
    public void isFavorite(boolean aFavorite) {
        isFavorite = aFavorite;
    }

    public boolean isFavorite() {
        return isFavorite;
    }
}
