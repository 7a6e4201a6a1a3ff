/*
 * Turns a DialogBase subclass and its data into a dialog shown by a DialogFragment inside
 * QBU_DialogActivity. setCustomDialog must come before onCreateDialog, which builds the subclass
 * by reflection, hands it the host as NoticeDialogListener plus two callback objects, and lets it
 * build its view from the data. DialogBase never shows itself: its show builds an inner dialog
 * from its BuilderExt, or a transparent loading dialog, and shows that, routing show, dismiss and
 * cancel to the host and to listeners set on the builder. mIsDialogShowing, set once the inner
 * dialog shows, stops a later show from building another.
 */
package com.lanmetro.base.ui.widget.dialogFrag;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.widget.dialog.QBU_TransparentDialog;
import com.lanmetro.base.ui.widget.dialogFrag.builder.QBU_DialogBuilderBase;
import com.lanmetro.debugtools.DebugLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class QBU_DialogActivityFragment extends DialogFragment {

	private DialogBase mCustomDialog = null;
	private Class mCustomDialogClass = null;
	private Object mCustomDialogData = null;

	protected void setCustomDialog(Class customDialogClass, Object customDialogData) {
		this.mCustomDialogClass = customDialogClass;
		this.mCustomDialogData = customDialogData;
	}

	protected Class getDialogClass() {
		return mCustomDialogClass;
	}

	/**
	 * Inflates a fresh footer on each call, and a null or empty title or subtitle hides its line.
	 * Showing adds the footer only when at least one text is present: title "A" with subtitle null
	 * adds a title-only footer, while both empty adds nothing. Hiding removes the footer stored by
	 * the last show. Nothing happens until onCreateDialog has set mDialogRootView.
	 */
	protected void showHideMultiItemDialogListItemFootView(boolean bShow, String szTitle, String szSubTitle) {
		Activity activity = getActivity();
		if(mDialogRootView == null) return;
		ListView listView = mDialogRootView.findViewById(R.id.listView_Items);
		if(listView != null) {
			boolean isItemInflate = false;
			View footView = View.inflate(activity, R.layout.qbu_choice_twoline_title, null);
			TextView txtTitle = footView.findViewById(R.id.txtTitle);
			if (szTitle == null || szTitle.isEmpty()) {
				txtTitle.setVisibility(View.GONE);
			} else {
				isItemInflate = true;
				txtTitle.setText(szTitle);
			}
			TextView txtSubTitle = footView.findViewById(R.id.txtSubTitle);
			if (szSubTitle == null || szSubTitle.isEmpty()) {
				txtSubTitle.setVisibility(View.GONE);
			} else {
				isItemInflate = true;
				txtSubTitle.setText(szSubTitle);
			}
			if (bShow) {
				if (isItemInflate) {
					listView.addFooterView(footView);
					mDialogFootView = footView;
				}
			} else {
				if (mDialogFootView != null) {
					listView.removeFooterView(mDialogFootView);
				}
				mDialogFootView = null;
			}
		}
	}

	/* The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks. */
	interface NoticeDialogListener {
		void onDialogPositiveClick(DialogInterface dialog, int which);
		void onDialogNegativeClick(DialogInterface dialog, int which);
		void onDialogMiddleClick(DialogInterface dialog, int which);
		void onDialogDismiss();
		void onDialogShow(Dialog dialog);
	}

	/**
	 * Runs before onCreateDialog, so mListener is set by the time it is passed to the custom
	 * dialog; a host that does not implement NoticeDialogListener fails here with a clearer
	 * ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the NoticeDialogListener so we can send events to the host
			mListener = (NoticeDialogListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement NoticeDialogListener");
		}
	}
    private NoticeDialogListener mListener;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the flag that DialogBase.show checks, since this fragment no longer shows a
		// dialog.
		mIsDialogShowing = false;
	}

	/**
	 * Stores the given string resource id under the "title" argument; QBU_DialogActivity passes
	 * R.string.ok.
	 */
	public static QBU_DialogActivityFragment newInstance(int title) {

		QBU_DialogActivityFragment frag = new QBU_DialogActivityFragment();
		Bundle args = new Bundle();
		args.putInt("title", title);
		frag.setArguments(args);
		return frag;
	}

	// This interface is used for QBU_DialogActivityFragment to interact with DialogBase.
	public interface DialogOperation {
		boolean isDialogShow();
		View getDialogView();
		View getDialogFootView();
	}

	// This interface is used for DialogBase to tell QBU_DialogActivityFragment that the dialog is shown.
	private interface DialogSetOperation {
        void onDialogShow();
	}
	
	/**
	 * Base for custom dialogs. A subclass needs a constructor that takes only Context, because
	 * both the fragment and QBU_DialogMgr build it by reflection, and builder must be set before
	 * show, or show returns without displaying anything.
	 */
	public abstract static class DialogBase extends AlertDialog {
		private Class<?> dialogClass;
		protected NoticeDialogListener mListener;

        public void setDialogClass(Class<?> dialogClass) {
            this.dialogClass = dialogClass;
        }

        public Class<?> getDialogClass() {
            return dialogClass;
        }
		/**
		 * Records the dismiss and cancel listeners it is given, because DialogBase.show replaces
		 * the inner dialog's listeners with its own and then calls these recorded ones after its
		 * own bookkeeping.
		 */
		protected class BuilderExt extends Builder {

		    private boolean isTransparentDialog = false;
		    private QBU_DialogDef.DialogTransparentData transparentData;

            /**
             * Defaults to false, so a builder dialog ignores touches outside unless the subclass
             * opts in; create applies it to each dialog it makes.
             */
            private boolean canceledOnTouchOutside = false;

            public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside){
                this.canceledOnTouchOutside = canceledOnTouchOutside;
            }

            @Override
            public Builder setOnDismissListener(OnDismissListener onDismissListener) {
		        dialogBaseOnDismissListener = onDismissListener;
                return super.setOnDismissListener(onDismissListener);
            }

            @Override
            public Builder setOnCancelListener(OnCancelListener onCancelListener) {
                dialogBaseOnCancelListener = onCancelListener;
                return super.setOnCancelListener(onCancelListener);
            }

            public BuilderExt(Context context) {
				super(context);
			}
			/**
			 * Makes show build the transparent loading dialog from transparentData instead of
			 * calling create, so the normal builder content is not used.
			 */
			public void setTransparentDialog(QBU_DialogDef.DialogTransparentData transparentData){
                this.isTransparentDialog = true;
                this.transparentData = transparentData;
            }

			@Override
			public final AlertDialog create() {
				AlertDialog dialog = super.create();
				dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
				return dialog;
			}
		}

		protected BuilderExt builder = null;
		protected Context context = null;

        protected DialogBase(Context context){
			super(context);
			this.context = context;
        }

		/**
		 * Builds the dialog's content from data and returns its root view, which the fragment
		 * keeps for footer changes; dialogOperation is null when QBU_DialogMgr shows the dialog
		 * directly on the main looper.
		 */
		public abstract View newDialogInstance(Object data, DialogOperation dialogOperation);

		private void setCallbackListener(NoticeDialogListener listener){
			mListener = listener;
        }

		private void setDialogOperation(DialogOperation dialogOperation) {
			this.dialogOperation = dialogOperation;
		}

		private void setDialogSetOperation(DialogSetOperation dialogSetOperation) {
            this.dialogSetOperation = dialogSetOperation;
		}

		protected DialogOperation dialogOperation = null;
        private DialogSetOperation dialogSetOperation = null;
        private QBU_DialogBuilderBase.OnDialogInstCallback onDialogInstCallback = null;

        public void setOnDialogShowInstCallback(QBU_DialogBuilderBase.OnDialogInstCallback onDialogInstCallback) {
            this.onDialogInstCallback = onDialogInstCallback;
        }

        /**
         * True from the moment the inner dialog shows until its dismiss or cancel.
         */
        private boolean isShow = false;
		public boolean isShow() {
			return isShow;
		}

        private DialogInterface.OnDismissListener dialogBaseOnDismissListener = null;
        private DialogInterface.OnCancelListener dialogBaseOnCancelListener = null;

        /**
         * The dialog that is actually displayed; getDialog yields null before show or when this
         * dialog is not an AlertDialog.
         */
        private Dialog mAlertDialog = null;
		protected AlertDialog getDialog() {
			return mAlertDialog instanceof AlertDialog ? (AlertDialog)mAlertDialog : null;
		}

        @Override
		public void show() {
			// Without a builder there is nothing to show. Returning when the fragment already
			// shows a dialog keeps repeated show calls from creating a duplicate inner dialog.
			if(builder == null) return;
			if(dialogOperation != null && dialogOperation.isDialogShow() && mAlertDialog != null) return;

			Dialog alertDialog = null;
			if(builder.isTransparentDialog) {
			    final boolean cancelableByKeyBack = builder.transparentData.cancelableByKeyBack;
			    final OnKeyListener onKeyListener = builder.transparentData.onKeyListener;
                alertDialog = new QBU_TransparentDialog(context, R.style.Theme_AppCompat_NoActionBar);
                TextView loadingText = alertDialog.findViewById(R.id.load_wording);
                loadingText.setText(builder.transparentData.message);

                alertDialog.setCancelable(builder.transparentData.cancelable);
                alertDialog.setCanceledOnTouchOutside(builder.transparentData.canceledOnTouchOutside);

                alertDialog.setOnKeyListener(new OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Only the back key with cancelableByKeyBack set cancels and reaches the
                        // caller's key listener; returning false leaves the event to default
                        // handling either way.
                        if(cancelableByKeyBack && keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.cancel();
                            if(onKeyListener != null) {
                                onKeyListener.onKey(dialog, keyCode, event);
                            }
                        }
                        return false;
                    }
                });
            } else {
            	alertDialog = builder.create();
            }
			mAlertDialog = alertDialog;

            try {
                // These replace any listeners the builder set on the inner dialog; the builder's
                // own ones are called after the host is told and isShow is cleared.
                alertDialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // On the fragment path this reaches QBU_DialogActivity.onDialogDismiss,
                        // which finishes the activity.
                        if (mListener != null) {
                            mListener.onDialogDismiss();
                        }
                        isShow = false;
                        if(dialogBaseOnDismissListener != null)
                            dialogBaseOnDismissListener.onDismiss(dialog);
                    }
                });
                alertDialog.setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mListener != null) {
                            mListener.onDialogDismiss();
                        }
                        isShow = false;
                        if(dialogBaseOnCancelListener != null)
                            dialogBaseOnCancelListener.onCancel(dialog);
                    }
                });
                alertDialog.setOnShowListener(new OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // Sets the fragment's mIsDialogShowing, which later show calls check.
                        if(dialogSetOperation != null) {
                            dialogSetOperation.onDialogShow();
                        }
                        isShow = true;
                    }
                });

            } catch (Exception e) {
                DebugLog.log(e);
            }
			if(alertDialog != null) {
				// Main-looper path from QBU_DialogMgr: there is no fragment, so the show callback
				// is called here directly. On the fragment path the host is notified instead and
				// passes the dialog on to the caller's callback.
				if(dialogOperation == null) {
					alertDialog.show();
					if(onDialogInstCallback != null) {
						onDialogInstCallback.onShowDialog(alertDialog);
					}
					isShow = true;
				} else if(dialogOperation != null && !dialogOperation.isDialogShow()) {
					alertDialog.show();
					isShow = true;
					if(mListener != null) {
						mListener.onDialogShow(alertDialog);
					}
				}
			}
        }

		@Override
		public void dismiss() {
			// Tells the host, which finishes QBU_DialogActivity, and then closes the inner dialog;
			// that last step and the release of mAlertDialog happen only when called on the main
			// thread.
			super.dismiss();
			isShow = false;
			if (mListener != null) {
				mListener.onDialogDismiss();
			}
			if(Looper.myLooper() == Looper.getMainLooper() && mAlertDialog != null) {
				mAlertDialog.dismiss();
                mAlertDialog = null;
			}
		}

		@Override
		public void cancel() {
            // Cancels the inner dialog first, on the main thread only, then the outer one; the
            // host hears of it only through the inner dialog's cancel listener.
            if(Looper.myLooper() == Looper.getMainLooper() && mAlertDialog != null) {
                mAlertDialog.cancel();
                mAlertDialog = null;
            }
			super.cancel();
			isShow = false;
		}


    }

	/**
	 * Shared with DialogBase through mDialogOperation: the root view from newDialogInstance, the
	 * current footer, and whether the inner dialog has shown.
	 */
	private View mDialogFootView = null;
	private View mDialogRootView = null;
	private boolean mIsDialogShowing = false;

	private DialogOperation mDialogOperation = new DialogOperation() {
		@Override
		public boolean isDialogShow() {
			return mIsDialogShowing;
		}

		@Override
		public View getDialogView() {
			return mDialogRootView;
		}

		@Override
		public View getDialogFootView() {
			return mDialogFootView;
		}
	};

	private DialogSetOperation mDialogSetOperation = new DialogSetOperation() {
		@Override
		public void onDialogShow() {
			mIsDialogShowing = true;
		}
	};

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// The class must extend DialogBase and declare a constructor taking Context; any
		// reflection failure is printed and the method falls back to the plain dialog from
		// super.onCreateDialog.
		if(mCustomDialogClass != null) {
			try {
				Constructor c = mCustomDialogClass.getDeclaredConstructor(Context.class);
				mCustomDialog = (DialogBase) c.newInstance(getActivity());

				if(mCustomDialog != null){
					// Wired before newDialogInstance so the subclass can already reach the host
					// and the fragment state while it builds.
					mCustomDialog.setCallbackListener(mListener);
					mCustomDialog.setDialogOperation(mDialogOperation);
					mCustomDialog.setDialogSetOperation(mDialogSetOperation);
					// Without data no view is built, so mDialogRootView stays null and footer
					// requests do nothing.
					if(mCustomDialogData != null) {
						mDialogRootView = mCustomDialog.newDialogInstance(mCustomDialogData, mDialogOperation);
					}
				}

			} catch (java.lang.InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}

		if (mCustomDialog != null) {
			return mCustomDialog;
		}

		return super.onCreateDialog(savedInstanceState);
	}

	/**
	 * Only drops the reference to the custom dialog; nothing is dismissed here.
	 */
	protected void closeDialog() {
		if(mCustomDialog != null) {
			mCustomDialog = null;
		}
	}
}
