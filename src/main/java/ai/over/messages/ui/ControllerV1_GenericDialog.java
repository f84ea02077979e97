/*
 * Shows a dialog screen built from the DialogModelObject passed as the controller's parameter,
 * hiding the title, body or either button whose text is null. A button click runs the listener set
 * for that button or, if none, posts a DialogActionListener event carrying the dialogId, the
 * clicked view id and the extra object. Either way it then marks the dialog dismissed and calls
 * the activity's onBackPressed. A back press on a cancelable dialog that no button dismissed posts
 * the same event with view id -1.
 */
package ai.over.messages.ui;

import ai.over.messages.R;

import android.view.View;
import android.widget.TextView;

import com.nu.art.infra.android.core.exceptions.BadImplementationException;
import com.nu.art.infra.android.core.infraApi.Controller;
import com.nu.art.infra.android.interfaces.Processor;

public final class ControllerV1_GenericDialog
		extends Controller
		implements View.OnClickListener {

	/**
	 * Read from the controller parameter in onCreate; onClick, onBackPressed and the event
	 * dispatch all read it, so they assume onCreate has run.
	 */
	private DialogModelObject dialogModel;

	/**
	 * Set after a button is handled, so the back press that follows returns false without posting
	 * a second, -1 event.
	 */
	private boolean dismissed;

	protected ControllerV1_GenericDialog() {
		super(R.layout.controller_v1__generic_dialog);
	}

	@Override
	public void onCreate() {
		dialogModel = getParam();

		// Zero is the field's default, so a model built without setDialogId is rejected here.
		if (dialogModel.dialogId == 0)
			throw new BadImplementationException("MUST specify a dialogId!!");

		TextView tvTitle = findViewById(R.id.GenericDialog_Title);
		if (dialogModel.title == null)
			tvTitle.setVisibility(View.GONE);
		else
			tvTitle.setText(dialogModel.title);

		TextView tvBody = findViewById(R.id.GenericDialog_Body);
		if (dialogModel.body == null)
			tvBody.setVisibility(View.GONE);
		else
			tvBody.setText(dialogModel.body);

		TextView tvPositive = findViewById(R.id.GenericDialog_ButtonPositive);
		tvPositive.setText(dialogModel.positive);
		tvPositive.setOnClickListener(this);
		// Text and listener are set even when the label is null; only the visibility reflects
		// whether a label was given.
		tvPositive.setVisibility(dialogModel.positive != null ? View.VISIBLE : View.GONE);

		TextView tvNegative = findViewById(R.id.GenericDialog_ButtonNegative);
		tvNegative.setText(dialogModel.negative);
		tvNegative.setOnClickListener(this);
		tvNegative.setVisibility(dialogModel.negative != null ? View.VISIBLE : View.GONE);

		// Runs when at most one button shows; both then take the same alternate background.
		if (tvNegative.getVisibility() != View.VISIBLE || tvPositive.getVisibility() != View.VISIBLE) {
			 tvNegative.setBackgroundResource(R.drawable.dialog_bottom_btn_selector);
			 tvPositive.setBackgroundResource(R.drawable.dialog_bottom_btn_selector);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.GenericDialog_ButtonPositive:
				// With no listener given, activity listeners receive the button's view id instead.
				if (dialogModel.positiveListener == null) {
					dispatchDialogActionEvent(v.getId());
					break;
				}

				dialogModel.positiveListener.onClick(v);
				break;

			case R.id.GenericDialog_ButtonNegative:
				if (dialogModel.negativeListener == null) {
					dispatchDialogActionEvent(v.getId());
					break;
				}

				dialogModel.negativeListener.onClick(v);
				break;
		}

		// Reached after either button, whichever route handled it.
		dismissed = true;
		activity.onBackPressed();
	}

	/**
	 * Posts to the UI thread, then calls onDialogAction on each DialogActionListener the activity
	 * dispatches to; viewId is a button id, or -1 when it comes from onBackPressed.
	 */
	protected final void dispatchDialogActionEvent(final int viewId) {
		postOnUI(new Runnable() {
			@Override
			public void run() {
				activity.dispatchEvent("On dialog action - dialogId: " + dialogModel.dialogId + " Extra: " + dialogModel.extra, DialogActionListener.class, new Processor<DialogActionListener>() {
					@Override
					public void process(DialogActionListener listener) {
						listener.onDialogAction(dialogModel.dialogId, viewId, dialogModel.extra);
					}
				});
			}
		});
	}

	@Override
	public boolean onBackPressed() {
		if (dismissed)
			return false;

		// A non-cancelable dialog returns true and posts no event.
		if (!dialogModel.cancelable)
			return true;

		dispatchDialogActionEvent(-1);
		return false;
	}

	@Override
	protected void extractViews(View view) {

	}

	/**
	 * Builder for the dialog whose setters return this for chaining. Unset strings stay null and
	 * hide their view, cancelable defaults to true, and dialogId must be set non-zero.
	 */
	public static class DialogModelObject {

		private String body;

		private String title;

		private String positive;

		private String negative;

		private View.OnClickListener positiveListener;

		private View.OnClickListener negativeListener;

		private int dialogId;

		private Object extra;

		private boolean cancelable = true;

		public DialogModelObject setTitle(String title) {
			this.title = title;
			return this;
		}

		public DialogModelObject setBody(String body) {
			this.body = body;
			return this;
		}

		public DialogModelObject setPositive(String title) {
			this.positive = title;
			return this;
		}

		public DialogModelObject setNegative(String title) {
			this.negative = title;
			return this;
		}

		/**
		 * A listener set here replaces the event dispatch for that button.
		 */
		public DialogModelObject setPositive(String title, View.OnClickListener listener) {
			this.positive = title;
			this.positiveListener = listener;
			return this;
		}

		public DialogModelObject setNegative(String title, View.OnClickListener listener) {
			this.negative = title;
			this.negativeListener = listener;
			return this;
		}

		public DialogModelObject setExtra(Object extra) {
			this.extra = extra;
			return this;
		}

		public DialogModelObject setDialogId(int dialogId) {
			this.dialogId = dialogId;
			return this;
		}

		public DialogModelObject setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}
	}

	public interface DialogActionListener {

		void onDialogAction(int dialogId, int buttonClickedId, Object extra);
	}

	public interface ShowGenericMessage {

		int NO_STAGES_ON = 200;

		int NO_VIRTUAL_NUMBERS = 300;

		void showDialog(DialogModelObject dialog);
	}
}
