/*
 * Holds one call-log entry as a Realm object with public fields for timing, participants, status,
 * media URL and ids. The string-array and Uri fields are @Ignore, so they exist only in memory; of
 * the array-like data, only the RealmList of strings is stored.
 */
package ai.over.messages.managers;

import android.net.Uri;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;

public class CallLogItem extends RealmObject {
    public long id;
    public String name;
    public int statusImg;
    public String startTime;
    public String startTimeInMilli;
    public int duration;
    public long contactId;
    public RealmList<String> activatedIntentsRealm;
    @Ignore
    public String[] activatedIntents;
    public String timeInFormat;
    @Ignore
    public Uri picUri;
    @Ignore
    public Uri thumbPicUri;
    public String direction;
    public String status;
    public String endTime;
    public String sessionId;
    public String parentCallSid;
    public String audioUrl;
    public String dateUpdated;
    public String mNumber;
    public String from;
    public String dateCreated;
    public String sid;
    public String to;
}
