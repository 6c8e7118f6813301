package com.galsaza.view.pagesmsccontent.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.galsaza.jam.R;
import com.galsaza.view.dialog.MessageDialog;

/**
 * 统一对话框辅助类
 * 统一管理 Dialog 的显示
 */
public class DialogHelper {

    /**
     * Only one dialog is tracked. Each show call dismisses the one still on screen before creating
     * a new one. A dialog closed by its own buttons is no longer referenced once it is dismissed.
     */
    private static MessageDialog currentDialog;

    private static void clearOnDismiss(final MessageDialog dialog) {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (currentDialog == dialog) {
                    currentDialog = null;
                }
            }
        });
    }

    /**
     * 显示确认对话框（只有一个按钮）
     *
     * @param context  上下文
     * @param title    标题
     * @param message  消息内容
     * @param btnText  按钮文字
     * @param listener 点击监听器
     */
    public static void showConfirm(Context context, String title, String message,
                                   String btnText, final View.OnClickListener listener) {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
            currentDialog = null;
        }

        currentDialog = new MessageDialog(context, R.style.CustomDialog);
        currentDialog.show();
        currentDialog.setTitleText(title);
        currentDialog.setMessage(message);
        currentDialog.setConfirmText(btnText);
        currentDialog.setTwoButtonMode(false);
        clearOnDismiss(currentDialog);
        // Neither an outside tap nor the back key closes it, so the confirm button is the only way
        // out.
        currentDialog.setCanceledOnTouchOutside(false);
        currentDialog.setCancelable(false);

        currentDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the click then does nothing here.
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    /**
     * 显示选项对话框（两个按钮）
     *
     * @param context      上下文
     * @param title        标题
     * @param message      消息内容
     * @param cancelText   取消按钮文字
     * @param optionText   确认按钮文字
     * @param callback     回调接口
     */
    public static void showOption(Context context, String title, String message,
                                   String cancelText, String optionText,
                                   final MessageDialog.DialogClickListener callback) {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
            currentDialog = null;
        }

        currentDialog = new MessageDialog(context, R.style.CustomDialog);
        currentDialog.show();
        currentDialog.setTitleText(title);
        currentDialog.setMessage(message);
        currentDialog.setCancelText(cancelText);
        currentDialog.setOptionText(optionText);
        currentDialog.setTwoButtonMode(true);
        clearOnDismiss(currentDialog);
        // Unlike showConfirm, setCancelable(false) is not called here.
        currentDialog.setCanceledOnTouchOutside(false);

        currentDialog.setClickListener(new MessageDialog.DialogClickListener() {
            @Override
            public void clickCancel() {
                // A null callback is allowed; both buttons then do nothing here.
                if (callback != null) {
                    callback.clickCancel();
                }
            }

            @Override
            public void clickOption() {
                if (callback != null) {
                    callback.clickOption();
                }
            }
        });
    }

    /**
     * 关闭当前显示的对话框
     */
    public static void dismissCurrent() {
        // Does nothing when no tracked dialog is showing.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }
}
