/*
 * Checks READ_PHONE_STATE and, when it isn't granted, shows a white-on-black explanation dialog
 * whose buttons report the user's choice to a PermissionResultListener. The class itself never
 * asks the system for the permission.
 */
package app.launch;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class PermissionHelper {
    private String tag = "PermissionHelp";
    private final Context context;

    public PermissionHelper(Context context) {
        this.context = context;
    }

    /**
     * At most one method fires per requestPhonePermission call: onGranted at once, or onContinue
     * or onCancel from a button.
     */
    public interface PermissionResultListener {
        void onCancel();
        void onContinue();
        void onGranted();
    }

    /**
     * 申请读取手机状态权限
     */
    public void requestPhonePermission(PermissionResultListener listener) {
        // 如果已经有权限，直接回调并返回
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            // listener must not be null; it is called without a check.
            listener.onGranted();
            return;
        }

        // 显示权限说明对话框
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("权限申请")
                .setMessage("我们需要获取设备信息来提供更精准的广告服务，此信息仅用于广告归因和反作弊")
                .setPositiveButton("继续", (dialog1, which) -> {
                    listener.onContinue();
                })
                .setNegativeButton("取消", (dialog1, which) -> {
                    listener.onCancel();
                })
                .setCancelable(false)
                .create();

        dialog.show();

        // Styling runs after show() because the window, title, message and buttons exist only once
        // the dialog is shown; getButton returns null before that.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.black);

        TextView titleView = dialog.findViewById(android.R.id.title);
        // The null checks cover dialog layouts that lack these ids.
        if (titleView != null) {
            titleView.setTextColor(Color.WHITE);
        }

        TextView messageView = dialog.findViewById(android.R.id.message);
        if (messageView != null) {
            messageView.setTextColor(Color.WHITE);
        }

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.WHITE);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
    }

}
