/*
 * Shows SweetAlertDialog popups built from string resources of the injected context. Two fields
 * hold dialogs: sweetAlertDialog keeps the latest confirm, warning, error or progress dialog, so
 * later calls can change it in place, and loadingDialog keeps a separate spinner. In a typical
 * flow, confirming a showConfirmDialog hides it, puts up a progress dialog and calls the listener.
 * The caller then ends the flow with changeToSuccessfulProcessing or showErrorDialog, and both of
 * these act on that same progress dialog. Success, failed-processing and question dialogs are not
 * stored, so no later call can change them.
 */
package sk.ixrenex.android.groupin.core.helper.ui;

import android.content.Context;
import android.graphics.Color;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.inject.Inject;

/**
 * Helper class for easy showing of alert dialog
 */
public class AlertDialogHelper {

    //region Interfaces
    public interface AlertDialogListener {
        /**
         * Runs after the confirm dialog is hidden and the non-cancelable progress dialog is shown,
         * so the implementation must later change that dialog into a success or error state.
         */
        void onConfirmClicked();
    }
    //endregion

    //region Fields
    final Context context;
    //endregion

    SweetAlertDialog sweetAlertDialog;
    /**
     * Kept apart from sweetAlertDialog so a spinner from showLoadingIndicator does not replace the
     * dialog that the change methods modify.
     */
    SweetAlertDialog loadingDialog;

    //region Constructor
    @Inject
    public AlertDialogHelper(Context context) {
        this.context = context;
    }
    //endregion

    //region Public Confirm Methods
    public void showConfirmDialog(int titleId, int subTitleId, int confirmTextResId,
                                  final AlertDialogListener alertDialogListener) {
        sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(context.getString(titleId))
                .setContentText(context.getString(subTitleId))
                .setConfirmText(context.getString(confirmTextResId))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.hide();
                        // Replaces the field with a new progress dialog, so the success or error
                        // change methods called later act on the spinner, not on the hidden
                        // confirm dialog.
                        changeToLoadingIndicator();
                        // Called last, so the spinner is already on screen when the caller's work
                        // starts.
                        alertDialogListener.onConfirmClicked();
                    }
                });
        sweetAlertDialog.show();
    }
    //endregion

    //region Public Warning Methods
    public void showWarningDialog(int titleId, int subTitleId, int confirmTextResId) {
        sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(context.getString(titleId))
                .setContentText(context.getString(subTitleId))
                .setConfirmText(context.getString(confirmTextResId))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // Uses the field rather than the sDialog parameter, so it hides whatever
                        // dialog the field holds at click time.
                        sweetAlertDialog.hide();
                        // Also hides a spinner from showLoadingIndicator, so one dismissal of this
                        // warning clears both.
                        AlertDialogHelper.this.hideLoadingIndicator();
                    }
                });
        sweetAlertDialog.show();
    }

    /**
     * The caller's listener replaces the default behaviour completely, so hiding the dialog is up
     * to that listener.
     */
    public void showWarningDialog(int titleId, int subTitleId, int confirmTextResId,
                                  SweetAlertDialog.OnSweetClickListener onSweetClickListener) {
        sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(context.getString(titleId))
                .setContentText(context.getString(subTitleId))
                .setConfirmText(context.getString(confirmTextResId))
                .setConfirmClickListener(onSweetClickListener);
        sweetAlertDialog.show();
    }

    //endregion

    //region Public Error Methods

    /**
     * Shows an error dialog, or turns the currently shown dialog into one.
     */
    public void showErrorDialog(int titleResId, int errorTextResId, int confirmTextResId, final SweetAlertDialog.OnSweetClickListener onConfirmClickListener) {
        // A dialog that is showing, for example the spinner from changeToLoadingIndicator, is
        // turned into an error in place. In this branch onConfirmClickListener is never used,
        // because changeToFailedProcessing installs a listener that only hides.
        if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
            changeToFailedProcessing(titleResId, errorTextResId, confirmTextResId);
        } else {
            sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(context.getString(titleResId))
                    .setContentText(context.getString(errorTextResId))
                    .setConfirmText(context.getString(confirmTextResId))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // A null listener is allowed; the dialog is still hidden.
                            if (onConfirmClickListener != null) {
                                onConfirmClickListener.onClick(sweetAlertDialog);
                            }
                            sweetAlertDialog.hide();
                        }
                    });
            sweetAlertDialog.show();
        }
    }

    /**
     * Shows an error dialog, or turns the currently shown dialog into one.
     */
    public void showErrorDialog(int titleResId, String subtitle, int confirmTextResId, final SweetAlertDialog.OnSweetClickListener onConfirmClickListener) {
        // Behaves like the resource-id overload, but the subtitle is used as given instead of
        // being looked up.
        if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
            changeToFailedProcessing(titleResId, subtitle, confirmTextResId);
        } else {
            sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(context.getString(titleResId))
                    .setContentText(subtitle)
                    .setConfirmText(context.getString(confirmTextResId))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            if (onConfirmClickListener != null) {
                                onConfirmClickListener.onClick(sweetAlertDialog);
                            }
                            sweetAlertDialog.hide();
                            // Clears the field after confirm, so the next showErrorDialog or
                            // change call does not find this dialog.
                            AlertDialogHelper.this.sweetAlertDialog = null;
                        }
                    });
            sweetAlertDialog.show();
        }
    }

    //endregion

    /**
     * Replaces the current dialog with a new, non-cancelable loading indicator.
     */
    public void changeToLoadingIndicator() {
        // Builds a new dialog instead of changing the current one. The previous dialog is not
        // hidden here; showConfirmDialog hides it in its click handler first.
        sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        sweetAlertDialog.setTitleText("Loading...")
                .setConfirmClickListener(null);
        sweetAlertDialog.setContentText(null);
        sweetAlertDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        // The spinner cannot be dismissed with back or an outside tap. It stays until it is
        // changed to success or error, and it keeps this setting after such a change.
        sweetAlertDialog.setCancelable(false);
        if (!sweetAlertDialog.isShowing()) {
            sweetAlertDialog.show();
        }
    }

    /**
     * Shows a separate, non-cancelable loading dialog.
     */
    public void showLoadingIndicator() {
        // Each call replaces loadingDialog. hideLoadingIndicator, showFailedProcessing and the
        // default warning confirm all hide only the most recent one.
        loadingDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText("Loading")
                .setConfirmClickListener(null);
        loadingDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public void hideLoadingIndicator() {
        // Does nothing if showLoadingIndicator has never run.
        if (loadingDialog != null) {
            loadingDialog.hide();
        }
    }

    //region Success Processing
    public void changeToSuccessfulProcessing(int title, int text, int confirmText, SweetAlertDialog.OnSweetClickListener onSweetClickListener) {
        // Requires sweetAlertDialog to have been set by an earlier show or change call. Title,
        // text, button, listener and alert type change on the dialog already on screen, without
        // opening a new one.
        sweetAlertDialog.setTitleText(context.getString(title))
                .setContentText(context.getString(text))
                .setConfirmText(context.getString(confirmText))
                .setConfirmClickListener(onSweetClickListener)
                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
    }

    public void showSuccessfulDialog(int title, int text , int buttonResId, SweetAlertDialog.OnSweetClickListener onConfirmClickListener) {
        // Not stored in a field, so the change methods and showErrorDialog can never reach it.
        new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(context.getString(title))
                .setContentText(context.getString(text))
                .setConfirmText(context.getString(buttonResId))
                .setConfirmClickListener(onConfirmClickListener)
                .show();
    }
    //endregion

    //region Failed Processing
    public void changeToFailedProcessing(int title, int text, int buttonResId) {
        // The listener set here replaces any earlier one, including a caller's listener, so
        // confirming the error only hides it.
        sweetAlertDialog.setTitleText(context.getString(title))
                .setContentText(context.getString(text))
                .setConfirmText(context.getString(buttonResId))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.hide();
                    }
                })
                .changeAlertType(SweetAlertDialog.ERROR_TYPE);
    }

    /**
     * Same as the overload above, but the error text is used as given instead of being looked up.
     */
    public void changeToFailedProcessing(int title, String text, int buttonResId) {
        sweetAlertDialog.setTitleText(context.getString(title))
                .setContentText(text)
                .setConfirmText(context.getString(buttonResId))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.hide();
                    }
                })
                .changeAlertType(SweetAlertDialog.ERROR_TYPE);
    }

    public void showFailedProcessing(int title, int subTitle, int buttonResId) {
        // The spinner is hidden first so the error does not appear together with it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.hide();
        }
        // A new error dialog is built even when sweetAlertDialog is showing, so it is never
        // changed in place or stored.
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(context.getString(title))
                .setContentText(context.getString(subTitle))
                .setConfirmText(context.getString(buttonResId))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.hide();
                    }
                })
                .show();
    }
    //endregion

    //region Question Dialog
    public void showQuestionDialog(
            int questionTitleRes,
            int questionInfoRes,
            int buttonPositive,
            int buttonNegative,
            SweetAlertDialog.OnSweetClickListener positiveButtonClickListener,
            SweetAlertDialog.OnSweetClickListener negativeButtonClickListener) {
        // Both listeners are passed on unwrapped and the dialog is not stored, so closing it is
        // left to the listeners or to the library's default click handling.
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(context.getString(questionTitleRes))
                .setContentText(context.getString(questionInfoRes))
                .setCancelText(context.getString(buttonNegative))
                .setConfirmText(context.getString(buttonPositive))
                .showCancelButton(true)
                .setCancelClickListener(negativeButtonClickListener)
                .setConfirmClickListener(positiveButtonClickListener)
                .show();
    }
    //endregion
}
