/*
 * Static builders for AlertDialogs that share an alert or info icon and an OK button, with Cancel
 * added in the query variants. Each returns the dialog without showing it, except
 * showExceptionAndFinish, which shows it and ends the activity on OK.
 */
package com.minevex.qiwei.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.util.Log;

import com.minevex.qiwei.R;

public class Dialogs {

	/**
	 * Logs the exception when given but shows only the generic message resource. A null exception
	 * is allowed.
	 */
	public static AlertDialog generalException(Context context,
			Exception exception, OnClickListener okListener) {
		if (exception != null)
			Log.e("QiWei", "General Exception: ", exception);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.title_exception)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.msg_general_exception)
				.setPositiveButton(context.getString(android.R.string.ok),
						okListener);
		return builder.create();
	}

	/**
	 * Shows the generic error dialog, and pressing OK finishes the activity. Dismissing the dialog
	 * any other way does not call finish.
	 */
	public static void showExceptionAndFinish(final Activity activity,
			Exception exception) {
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		};

		Dialogs.generalException(activity, exception, listener).show();
	}

	/**
	 * Shows the exception's toString, followed by a Cause section only when there is one. Unlike
	 * generalException, a null exception throws here.
	 */
	public static AlertDialog debugException(Context context,
			Exception exception, OnClickListener okListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.title_exception)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(
						exception.toString()
								+ (exception.getCause() != null ? "\nCause:\n"
										+ exception.getCause().toString() : ""))
				.setPositiveButton(context.getString(android.R.string.ok),
						okListener);
		return builder.create();
	}

	/**
	 * This alert takes a message resource id. The String overload below differs only in message
	 * type.
	 */
	public static AlertDialog textAlert(Context context, int msgId,
			OnClickListener okListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.title_alert)
				.setIcon(android.R.drawable.ic_dialog_alert).setMessage(msgId)
				.setPositiveButton(context.getString(android.R.string.ok),
						okListener);
		return builder.create();
	}

	public static AlertDialog textAlert(Context context, String message,
			OnClickListener okListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.title_alert)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(message)
				.setPositiveButton(context.getString(android.R.string.ok),
						okListener);
		return builder.create();
	}

	/**
	 * Same as textAlert but with the info title and info icon.
	 */
	public static AlertDialog textInfo(Context context, int msgId,
			OnClickListener okListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.title_info)
				.setIcon(android.R.drawable.ic_dialog_info).setMessage(msgId)
				.setPositiveButton(context.getString(android.R.string.ok),
						okListener);
		return builder.create();
	}

	public static AlertDialog textInfo(Context context, String msgId,
			OnClickListener okListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.title_info)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(msgId)
				.setPositiveButton(context.getString(android.R.string.ok),
						okListener);
		return builder.create();
	}

	/**
	 * Cancel calls cancelListener, and OK calls okListener. Either may be null, in which case the
	 * button just closes the dialog.
	 */
	public static AlertDialog okCancelQuery(Context context, int titleId,
			int questionId, OnClickListener okListener,
			OnClickListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titleId).setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(questionId)
				.setPositiveButton(context.getString(android.R.string.ok),
						okListener)
				.setNegativeButton(context.getString(android.R.string.cancel),
						cancelListener);
		return builder.create();
	}

	public static AlertDialog okCancelQuery(Context context, int titleId,
			String question, OnClickListener okListener,
			OnClickListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titleId).setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(question)
				.setPositiveButton(context.getString(android.R.string.ok),
						okListener)
				.setNegativeButton(context.getString(android.R.string.cancel),
						cancelListener);
		return builder.create();
	}

	/**
	 * Like textAlert, but the caller picks the title.
	 */
	public static AlertDialog textAlert(Context context, int titleId,
			int msgId, OnClickListener okListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titleId).setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(msgId)
				.setPositiveButton(context.getString(android.R.string.ok),
						okListener);
		return builder.create();
	}

}
