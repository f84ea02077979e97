package ai.over.messages.managers.contacts;

import ai.over.messages.managers.AddressBookContact;
import ai.over.messages.managers.DataItem;

import android.Manifest;
import android.content.res.Resources;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;

import com.gardavo.uinfra.device.ApplicationPermissions;
import com.gardavo.uinfra.device.ContactObject;
import com.gardavo.uinfra.device.ContactsUtils;
import com.nu.art.infra.android.core.infraApi.BaseManager;
import com.nu.art.infra.android.managers.threads.ThreadsManager;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Copies the phone's contacts that have a phone number into Realm (AddressBookContact with its
 * numbers as DataItem) and searches them.
 */
public class ContactsSyncManager
	extends BaseManager {

	private Handler handler;

	@Override
	protected void init() {
		handler = getManager(ThreadsManager.class).getDefaultHandler("ContactsSyncManager");
	}

	/**
	 * Runs on a background thread and replaces the stored contacts; does nothing without
	 * READ_CONTACTS.
	 */
	public void syncContacts() {
		if (!ApplicationPermissions.hasPermission(getApplication(), Manifest.permission.READ_CONTACTS))
			return;

		handler.post(() -> {
			List<ContactObject> phoneContacts = ContactsUtils.getAllWithPhones(getApplication());
			if (phoneContacts == null)
				return;

			Resources res = getApplication().getResources();
			Realm.getDefaultInstance().executeTransaction(realm -> {
				realm.delete(DataItem.class);
				realm.delete(AddressBookContact.class);
				for (ContactObject phoneContact : phoneContacts) {
					// Search results show the first number, so only contacts with one are kept.
					if (phoneContact.getPhoneNumberCount() == 0)
						continue;

					AddressBookContact contact = new AddressBookContact(phoneContact.getId(), phoneContact.getContactName(), res);
					for (Map.Entry<String, Integer> phone : phoneContact.getAllPhoneNumbers().entrySet())
						contact.addPhone(new DataItem(phoneContact.getId(), phone.getKey(), phone.getValue()));
					for (Map.Entry<String, Integer> email : phoneContact.getAllEmails().entrySet())
						contact.addEmail(email.getValue(), email.getKey());
					if (phoneContact.getThumbPhotoUri() != null)
						contact.setPicUri(phoneContact.getThumbPhotoUri().toString());
					realm.insertOrUpdate(contact);
				}
			});
			logInfo("Synced contacts: " + phoneContacts.size());
		});
	}

	/**
	 * Detached copies of the synced contacts whose name contains the query (ignoring case) or
	 * one of whose numbers contains the query's digits or is the same number in another form.
	 */
	public List<AddressBookContact> searchForContact(String query) {
		String text = query.toLowerCase(Locale.getDefault());
		String digits = query.replaceAll("\\D", "");
		List<AddressBookContact> found = new ArrayList<>();

		Realm realm = Realm.getDefaultInstance();
		for (AddressBookContact contact : realm.copyFromRealm(realm.where(AddressBookContact.class).findAll())) {
			if (contact.getName() != null && contact.getName().toLowerCase(Locale.getDefault()).contains(text)) {
				found.add(contact);
				continue;
			}

			if (digits.isEmpty() || contact.getPhones() == null)
				continue;

			for (DataItem phone : contact.getPhones()) {
				if (phone.data != null && (phone.data.replaceAll("\\D", "").contains(digits) || PhoneNumberUtils.compare(phone.data, query))) {
					found.add(contact);
					break;
				}
			}
		}
		return found;
	}
}
