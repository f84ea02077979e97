/*
 * Manages the Messages stored in the default Realm. addCallLogsToDB replaces the whole Messages
 * store with a server response set, logs a one-time analytics event and builds a caller-to-contact
 * map. The query methods return detached copies sorted or filtered in Realm, with dates converted
 * from UTC to the device zone. updateMsg, deleteMsg and deleteDb change single records or the
 * whole store, and each wraps its work in one transaction.
 */
package ai.over.messages.managers;

import ai.over.messages.R;
import ai.over.messages.managers.analytics.AnalyticsManager;
import ai.over.messages.managers.contacts.ContactsManager;
import ai.over.messages.network.entities.CallLogsResponse;
import ai.over.messages.network.entities.Messages;

import android.annotation.TargetApi;
import android.os.Build;

import com.nu.art.infra.android.core.infraApi.BaseManager;
import com.nu.art.infra.android.core.interfaces.UpdateUIListener;
import com.nu.art.infra.android.managers.preferences.PreferencesManager;
import com.gardavo.uinfra.device.ContactObject;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class CallLogsManager
    extends BaseManager {

    /**
     * Persisted flag under "first-message", true by default; addCallLogsToDB sets it false once
     * the first-message event has been logged.
     */
    private PreferencesManager.BooleanPreference mFirstMessage;
    /**
     * Maps each caller string from addCallLogsToDB to the ContactsManager lookup result; deleteDb
     * does not clear it, and a later response for the same caller overwrites the entry.
     */
    HashMap<String, ContactObject> contactObjectHashMap = new HashMap<>();

    @Override
    protected void init() {
        // init runs before addCallLogsToDB can read this preference.
        mFirstMessage = getManager(PreferencesManager.class).new BooleanPreference(
            "first-message", true);
    }

    @TargetApi(
        Build.VERSION_CODES.LOLLIPOP)
    public ArrayList<CallLogItem> getCallLogs(String startTime) {
        ArrayList<CallLogItem> list = new ArrayList<>();

        return list;
    }

    /**
     * Replaces all stored Messages with the given responses in one transaction. Null or empty
     * input leaves the store unchanged and only notifies the UI listeners; otherwise they are
     * notified after the commit.
     */
    void addCallLogsToDB(CallLogsResponse[] callLogsResponses) {
        if (callLogsResponses == null || callLogsResponses.length == 0) {
            dispatchEvent("no calllogs", UpdateUIListener.class,
                (updateUIListener) -> updateUIListener.onUpdateUI());
            return;
        }
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // The old Messages are deleted first, so after the commit the store holds only this
        // response set.
        realm.delete(Messages.class);
        for (CallLogsResponse logsResponse : callLogsResponses) {
            for (Messages messages : logsResponse.getMessages()) {
                // Messages whose sender equals the R.string.omega text never trigger the
                // first-message event.
                if (!messages.getFrom().equalsIgnoreCase(getString(R.string.omega))) {
                    // The event fires at most once: the persisted flag is set false right after
                    // logging, and only once AnalyticsManager reports isAfterLogin.
                    if (mFirstMessage.get() && getManager(
                        AnalyticsManager.class).isAfterLogin()) {
                        getManager(AnalyticsManager.class).logEvent(
                            AnalyticsManager.FIRST_TIME_MESSAGE);
                        mFirstMessage.set(false);
                    }
                    messages.setFrom(messages.getFrom());
                }
            }
            contactObjectHashMap.put(
                logsResponse.getCaller(),
                getManager(ContactsManager.class).getContact(logsResponse.getCaller()));
            // Each response is inserted inside the same open transaction, so nothing becomes
            // visible until the commit below.
            realm.insert(logsResponse);
        }
        realm.commitTransaction();
        dispatchEvent("added calllogs to db", UpdateUIListener.class,
            (updateUIListener) -> updateUIListener.onUpdateUI());
    }

    /**
     * Sorts by date newest first, then keeps one message per distinct value of field.
     * copyFromRealm returns unmanaged copies, so the date rewrite done by the conversion never
     * reaches the store.
     */
    public Messages[] getMessagesGroupBy(String field) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Messages> messagesList = realm.where(Messages.class)
            .sort("date", Sort.DESCENDING).distinct(field).findAll();
        return convertTimeFromUTC_To_Local(
            realm.copyFromRealm(messagesList).toArray(new Messages[messagesList.size()]));
    }

    /**
     * Same as getMessagesGroupBy, but only messages whose state equals the given string are kept.
     */
    public Messages[] getStateMessages(String field, String state) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Messages> messagesList = realm.where(Messages.class)
            .sort("date", Sort.DESCENDING).equalTo("state", state).distinct(field).findAll();
        return convertTimeFromUTC_To_Local(
            realm.copyFromRealm(messagesList).toArray(new Messages[messagesList.size()]));
    }

    public Messages[] getMessages() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Messages> messagesList = realm.where(Messages.class)
            .sort("date", Sort.DESCENDING).findAll();
        return convertTimeFromUTC_To_Local(
            realm.copyFromRealm(messagesList).toArray(new Messages[messagesList.size()]));
    }

    public Messages[] getMessagesByNumber(String number) {
        Realm realm = Realm.getDefaultInstance();
        // A single leading zero is dropped before a substring match on from, so "0123" becomes
        // "123", which a from of "+44123" contains.
        number = number.startsWith("0") ? number.substring(1, number.length()) : number;
        RealmResults<Messages> messagesList = realm.where(Messages.class)
            .sort("date", Sort.DESCENDING).contains("from", number).findAll();
        return convertTimeFromUTC_To_Local(
            realm.copyFromRealm(messagesList).toArray(new Messages[messagesList.size()]));
    }


    /**
     * Parses each date with the pattern in UTC and formats it back with the same pattern in the
     * default zone, changing the array's objects in place. For example, 10:00:00.00 UTC becomes
     * 12:00:00.00 in a UTC+2 zone. If any date fails to parse, the array is returned with earlier
     * entries converted and later ones left as stored.
     */
    private Messages[] convertTimeFromUTC_To_Local(Messages[] messages) {
        try {
            for (Messages message : messages) {
                String date = message.getDate();
                SimpleDateFormat sourceFormat = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss.SS", Locale.getDefault());
                sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date parsed = sourceFormat.parse(date);// => Date is in UTC now

                sourceFormat.setTimeZone(TimeZone.getDefault());
                date = sourceFormat.format(parsed);
                message.setDate(date);
            }
        } catch (Exception e) {
            return messages;
        }
        return messages;
    }

    /**
     * Returns a detached copy, or null when no message has this id.
     */
    public Messages getMsgById(String id) {
        Realm realm = Realm.getDefaultInstance();
        Messages message = realm.where(Messages.class).equalTo("id", id).findFirst();
        if (message == null) {
            return null;
        } else {
            return realm.copyFromRealm(message);
        }
    }


    /**
     * Matches from by substring with the number as given; unlike getMessagesByNumber, it drops no
     * leading zero.
     */
    public long getCounterOfUnheardMsgByNumber(String number) {
        Realm realm = Realm.getDefaultInstance();
        return realm.where(Messages.class).contains("from", number).and()
            .equalTo("isHeard", false).count();
    }

    /**
     * True when any message whose from contains number has state "2".
     */
    public boolean contactHaveStarredMsgs(String number) {
        Realm realm = Realm.getDefaultInstance();
        return realm.where(Messages.class).contains("from", number).and().equalTo("state", "2")
            .findFirst() != null;
    }

    public long getCounterOfUnheardMsg() {
        Realm realm = Realm.getDefaultInstance();
        return realm.where(Messages.class).equalTo("isHeard", false).count();
    }

    /**
     * Unlike the sorted queries above, these unheard queries keep Realm's result order.
     */
    public Messages[] getUnheardMsg() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Messages> messagesList = realm.where(Messages.class)
            .equalTo("isHeard", false).findAll();
        return convertTimeFromUTC_To_Local(
            realm.copyFromRealm(messagesList).toArray(new Messages[messagesList.size()]));
    }

    public Messages[] getUnheardMsgGroupBy(String field) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Messages> messagesList = realm.where(Messages.class)
            .equalTo("isHeard", false).distinct(field).findAll();
        return convertTimeFromUTC_To_Local(
            realm.copyFromRealm(messagesList).toArray(new Messages[messagesList.size()]));
    }

    /**
     * Returns null for any caller that addCallLogsToDB has not mapped; keys must match the caller
     * string exactly.
     */
    public ContactObject getContactByNumber(String number) {
        return contactObjectHashMap.get(number);
    }

    public void updateMsg(final Messages msg) {
        if (msg == null || msg.getId() == null) {
            return;
        }

        // The replacement runs 500 ms later on the UI thread, and msg is read only then, so
        // changes made to it before that are written too.
        postOnUI(500L, new Runnable() {
            @Override
            public void run() {
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                // A message whose id is no longer stored is not inserted, and the empty
                // transaction is still committed.
                if (realm.where(Messages.class).equalTo("id",
                    msg.getId()).findFirst() != null) {
                    realm.where(Messages.class).equalTo("id",
                        msg.getId()).findFirst().deleteFromRealm();
                    if (!msg.getFrom().equalsIgnoreCase(getString(R.string.omega))) {
                        msg.setFrom(msg.getFrom());
                    }
                    realm.insert(msg);
                }
                realm.commitTransaction();
            }
        });

    }


    /**
     * An id that is no longer stored deletes nothing, and the transaction is still committed.
     */
    public void deleteMsg(final Messages msg) {
        if (msg == null || msg.getId() == null) {
            return;
        }
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Messages stored = realm
            .where(Messages.class)
            .equalTo("id", msg.getId())
            .findFirst();
        if (stored != null) {
            stored.deleteFromRealm();
        }
        realm.commitTransaction();
    }

    /**
     * Clears every stored message, but the caller-to-contact map is left as is.
     */
    public void deleteDb() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(Messages.class);
        realm.commitTransaction();
    }

    /**
     * Maps an ordinal to its MessagesState constant, so 0 gives the first declared constant; a
     * negative or too-large value returns null.
     */
    public MessagesState getMessageState(int orginalState) {
        for (MessagesState messagesState : MessagesState.values()) {
            if (orginalState == messagesState.ordinal()) {
                return messagesState;
            }
        }
        return null;
    }

}
