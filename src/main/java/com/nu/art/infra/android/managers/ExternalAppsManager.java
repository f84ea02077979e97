/*
 * Builds a send intent for one email recipient, with a subject, a plain or HTML body and optional
 * file attachments. It then launches the intent through a chooser. The attachment count decides
 * both the intent action and how the files are attached.
 */
package com.nu.art.infra.android.managers;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import com.nu.art.infra.android.core.infraApi.BaseManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Hands work to other apps through a chooser started from the application context.
 */
public class ExternalAppsManager
	extends BaseManager {

	/**
	 * Each constant carries the MIME type that is set on the intent.
	 */
	public enum EmailBodyType {
		Html("text/html"),
		Text("text/plain"),
		;

		private final String mimeType;

		EmailBodyType(String mimeType) {
			this.mimeType = mimeType;
		}
	}

	@Override
	protected void init() {}

	public void openEmailActivity(String chooserTitle, String email, String subject, String body) {
		// Plain text with no attachments, so this always sends ACTION_SEND with no EXTRA_STREAM.
		openEmailActivity(chooserTitle, email, subject, body, EmailBodyType.Text);
	}

	/**
	 * Null attachments are skipped; more than one file is sent with ACTION_SEND_MULTIPLE.
	 */
	public void openEmailActivity(String chooserTitle, String email, String subject, String body, EmailBodyType type, File... attachments) {
		// File URIs are gathered before the intent is built because the action depends on how many
		// there are.
		ArrayList<Uri> uris = new ArrayList<>();
		if (attachments != null)
			for (File attachment : attachments) {
				if (attachment != null)
					uris.add(Uri.fromFile(attachment));
			}

		// For example, zero or one file gives ACTION_SEND, and two files give
		// ACTION_SEND_MULTIPLE.
		Intent intent = new Intent(uris.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
		intent.setType(type.mimeType);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// For HTML, the body is converted with Html.fromHtml into styled text rather than sent as
		// raw markup.
		if (type == EmailBodyType.Html)
			intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
		else
			intent.putExtra(Intent.EXTRA_TEXT, body);

		// A single URI goes in as one parcelable, several go in as a list, and none leaves
		// EXTRA_STREAM unset.
		if (uris.size() == 1)
			intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		else if (uris.size() > 1)
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

		Intent chooser = Intent.createChooser(intent, chooserTitle);
		// The chooser is started from the application context rather than an activity, and Android
		// requires FLAG_ACTIVITY_NEW_TASK for that.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplication().startActivity(chooser);
	}
}
