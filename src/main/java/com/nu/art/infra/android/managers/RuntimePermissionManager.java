/*
 * Checks runtime permissions and requests them through an activity from the stack. Both
 * requestPermission overloads store a single listener and post an action. That action registers
 * this manager for results, records the permissions in requestedPermissions and asks with request
 * code 100. onPermissionsResult handles only that code: it reports any denied permissions to the
 * stored listener, or on full grant tells that listener and also dispatches a manager event. The
 * overload that takes an activity may skip the dialog and call onCheckDontAskAgain instead.
 */
package com.nu.art.infra.android.managers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.nu.art.infra.android.core.Tools;
import com.nu.art.infra.android.core.infraApi.ActivityStackAction;
import com.nu.art.infra.android.core.infraApi.BaseActivity;
import com.nu.art.infra.android.core.infraApi.BaseManager;
import com.nu.art.infra.android.core.interfaces.OnSystemPermissionsResultListener;
import com.nu.art.infra.android.interfaces.Processor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class RuntimePermissionManager
	extends BaseManager
	implements OnSystemPermissionsResultListener
{

	/**
	 * Only one listener is kept. A second request made before the first result replaces it, and
	 * the result then goes to the newer listener.
	 */
	private PermissionResultListener listener;

	/**
	 * Permissions the system dialog was asked for in this run; before that the rationale flag is
	 * false too, and says nothing of "don't ask again".
	 */
	private final HashSet<String> requestedPermissions = new HashSet<>();

	public static final int PERMISSION_DENIED_MESSAGE_DIALOG = 205;

	@Override
	protected void init()
	{

	}

	public final String[] getRejectedPermissions(String... permissions)
	{
		ArrayList<String> rejectedPermissions = new ArrayList<>();
		for (String permission : permissions)
		{
			// Each permission is checked on its own in input order, so the rejected permissions
			// keep that order.
			if (!isGranted(permission))
				rejectedPermissions.add(permission);
		}
		return Tools.toArray(rejectedPermissions, String.class);
	}

	public final boolean isGranted(String permission)
	{
		int result = ContextCompat.checkSelfPermission(getApplication(), permission);
		return result == PackageManager.PERMISSION_GRANTED;
	}

	public void requestPermission(Activity activity,
																final PermissionResultListener listener,
																final String... permissions)
	{
		this.listener = listener;
		// Only the first permission's rationale flag decides the path, and permissions must not be
		// empty. The flag is also false before the first request, so a permission never asked for
		// gets the dialog.
		if (!requestedPermissions.contains(permissions[0]) || ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0]))
		{
			// The request is deferred to an activity from the stack, and the manager adds itself
			// as result listener there before asking.
			postActivityAction(new ActivityStackAction()
			{
				@Override
				public void execute(BaseActivity activity)
				{
					activity.addPermissionResultListener(RuntimePermissionManager.this);
					Collections.addAll(requestedPermissions, permissions);
					ActivityCompat.requestPermissions(activity, permissions, 100);
				}
			});
		}
		else
		{
			listener.onCheckDontAskAgain();
		}
	}

	public void openAppSettings()
	{
		// The package URI of this app selects its details page in system settings.
		Uri packageURI = Uri.fromParts("package", getApplication().getApplicationContext().getPackageName(), null);
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(packageURI);
		// Needed because the activity is started from the application context, not from an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplication().getApplicationContext().startActivity(intent);
	}

	public void requestPermission(PermissionResultListener listener,
																final String... permissions)
	{
		this.listener = listener;
		// Unlike the overload that takes an activity, this one always shows the system dialog,
		// with no rationale or don't-ask-again check.
		postActivityAction(new ActivityStackAction()
		{
			@Override
			public void execute(BaseActivity activity)
			{
				activity.addPermissionResultListener(RuntimePermissionManager.this);
				Collections.addAll(requestedPermissions, permissions);
				ActivityCompat.requestPermissions(activity, permissions, 100);
			}
		});
	}

	@Override
	public boolean onPermissionsResult(int requestCode,
																		 @NonNull String[] permissions,
																		 @NonNull int[] grantResults)
	{
		// Code 100 is the one both request methods use; returning false leaves other codes to
		// other listeners.
		if (requestCode != 100)
			return false;

		ArrayList<String> permissionList = new ArrayList<>();
		// grantResults and permissions are parallel arrays. An empty result is a cancelled request,
		// and is reported as a rejection.
		for (int i = 0; i < grantResults.length; i++)
		{
			if (grantResults[i] == PackageManager.PERMISSION_DENIED)
				permissionList.add(permissions[i]);
		}
		if (permissionList.size() > 0 || grantResults.length == 0)
		{
			// For example, permissions A and B with results granted and denied report only B as
			// rejected.
			listener.onPermissionsRejected(Tools.toArray(permissionList, String.class));
		}
		else
		{
			// The stored listener is called directly, and every registered
			// PermissionResultListener also gets the manager event; rejections reach only the
			// stored listener.
			listener.onAllPermissionsGranted();
			dispatchManagerEvent("On all permissions granted", PermissionResultListener.class, new Processor<PermissionResultListener>()
			{
				@Override
				public void process(PermissionResultListener listener)
				{
					listener.onAllPermissionsGranted();
				}
			});
		}
		return true;
	}

	public enum Permission
	{

		/**
		 * Each constant wraps a manifest permission string, which getPermissionName returns for
		 * use with isGranted or requestPermission.
		 */
		Contacts("android.permission.READ_CONTACTS"),
		Location("android.permission.ACCESS_FINE_LOCATION"),
		Microphone("android.permission.RECORD_AUDIO"),
		PhoneState("android.permission.READ_PHONE_STATE");

		String permissionName;

		Permission(String permissionName)
		{
			this.permissionName = permissionName;
		}

		public String getPermissionName()
		{
			return permissionName;
		}
	}

	public interface PermissionResultListener
	{

		void onPermissionsRejected(String[] permissions);

		void onCheckDontAskAgain();

		void onAllPermissionsGranted();
	}
}
