/*
 * Shows CustomDialog prompts over a screen with a fixed title and reacts to the chosen button by
 * dismissing, finishing the activity, starting another activity or UpdateService, or calling back
 * into the activity; two small View helpers sit alongside. Each dialog method fills a
 * CustomDialog.CustomDialogBuilder with message and listeners, then creates and shows the dialog,
 * so the listeners run later on button clicks, not during the call. toLogin first wipes the stored
 * session through UserSession.clear, after which JsonUtils envelopes carry empty userCode and
 * token.
 */
package com.dorremex.fanlemeapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.dorremex.fanlemeapp.activity.CheckPhoneActivity;
import com.dorremex.fanlemeapp.activity.LoginActivity;
import com.dorremex.fanlemeapp.activity.MainActivity;
import com.dorremex.fanlemeapp.activity.SelfIntegralActivity;
import com.dorremex.fanlemeapp.service.UpdateService;
import com.dorremex.fanlemeapp.view.CustomDialog;

/**
 * 前台错误提示
 */
public class LoginHelper {

    /**
     * 显示提示框
     */
    public static void showDialogWithNavigation(final Activity context, String preMsg,String okStr,String cancelStr, final Class target) {
        CustomDialog.CustomDialogBuilder builer = new CustomDialog.CustomDialogBuilder(context,true);
        builer.setTitle("乐购宝温馨提示");
        builer.setMessage(preMsg);
        // With a null target the positive button closes the calling activity; with a target it
        // only dismisses.
        builer.setPositiveButton(okStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(target == null)
                    context.finish();
            }
        });

        builer.setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The negative button opens target when one is given; with a null target it only
                // dismisses.
                if (target != null) {
                    Intent intent;
                    intent = new Intent(context, target);
                    context.startActivity(intent);
                }
            }
        });
        builer.create().setCanceledOnTouchOutside(true);
        builer.create().show();
    }

    /**
     * 显示提示框
     */
    public static void showMessageDialog(final Activity context, String preMsg, final boolean isFinish,boolean isCancel) {
        // isCancel goes to the builder unchanged, where the other dialogs here pass a fixed value.
        CustomDialog.CustomDialogBuilder builer = new CustomDialog.CustomDialogBuilder(context,isCancel);
        builer.setTitle("乐购宝温馨提示");
        builer.setMessage(preMsg);
        builer.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // isFinish is captured when the dialog is built; true closes the calling activity
                // once the button is pressed.
                if(isFinish)
                    context.finish();
            }
        });
        builer.create().setCanceledOnTouchOutside(true);
        builer.create().show();
    }
    /**
     * 显示更新提示框
     */
    public static void showUpdateDialog(final Activity context, String preMsg ,final boolean isFinish,boolean isCancel,final String downloadUrl) {
        CustomDialog.CustomDialogBuilder builer = new CustomDialog.CustomDialogBuilder(context,isCancel);
        builer.setTitle("乐购宝温馨提示");
        builer.setMessage(preMsg);
        // The positive button carries the 取消 label and only dismisses; the negative button carries
        // 更新 and starts the download.
        builer.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        builer.setNegativeButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent updateIntent = new Intent(context, UpdateService.class);
                // UpdateService receives the app name and downloadUrl as these two String extras;
                // a null downloadUrl is passed on as is.
                updateIntent.putExtra("Key_App_Name", "乐购宝");
                updateIntent.putExtra("Key_Down_Url", downloadUrl);
                // The service is started before the dialog is dismissed, using the activity
                // captured when the dialog was built.
                context.startService(updateIntent);
                dialog.dismiss();
            }
        });
        builer.create().setCanceledOnTouchOutside(true);
        builer.create().show();
    }

    public static void removeFromParent(View view) {
        ViewParent parent = view.getParent();
        // Only a ViewGroup parent can remove a child; a view with no parent, or a non-ViewGroup
        // one, is left as it is. Detaching first lets the view be added to another parent, which
        // Android refuses while it still has one.
        if (parent != null && parent instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) parent;
            vg.removeView(view);
        }
    }

    public static void setButtonEnabled(View view, boolean enabled) {
        // Both flags move together, so passing true makes the view clickable again as well as
        // enabled.
        view.setEnabled(enabled);
        view.setClickable(enabled);
    }

    /**
     * 显示提示框
     */
    public static void showConfirmDialog(final Activity context, String preMsg,String okStr,String cancelStr) {
        CustomDialog.CustomDialogBuilder builer = new CustomDialog.CustomDialogBuilder(context,true);
        builer.setTitle("乐购宝温馨提示");
        builer.setMessage(preMsg);
        builer.setPositiveButton(okStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builer.setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After dismissal the context is cast to SelfIntegralActivity and togglePriority
                // is called, so this dialog must only be shown from that activity.
                dialog.dismiss();
                ((SelfIntegralActivity)context).togglePriority();
            }
        });
        builer.create().setCanceledOnTouchOutside(true);
        builer.create().show();
    }

    public static void toLogin(final Context context) {
        // The session is cleared before the dialog appears, so stored credentials are already
        // empty whichever button is pressed, or if the dialog is dismissed by touching outside.
        UserSession.clear();
        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(context,false);
        builder.setTitle("乐购宝温馨提示");
        builder.setMessage("系统检查到，您的账号已在其他设备上登录，如非本人操作，请及时修改密码！");
        // 主页 returns to MainActivity; 去登录 below opens LoginActivity.
        builder.setPositiveButton("主页", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent=new Intent(context, MainActivity.class);
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton("去登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent=new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            }
        });
        // The dialog is created once here, and that same instance is configured and shown.
        CustomDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 显示提示框
     */
    public static void showSetPayPasswordDialog(final Activity context, String preMsg,String okStr,String cancelStr) {
        CustomDialog.CustomDialogBuilder builer = new CustomDialog.CustomDialogBuilder(context,true);
        builer.setTitle("乐购宝温馨提示");
        builer.setMessage(preMsg);
        builer.setPositiveButton(okStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builer.setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // All three extras are stored as Strings, including the numeric-looking "2" and
                // "1", so CheckPhoneActivity gets them as String extras.
                Intent intent = new Intent(context, CheckPhoneActivity.class);
                intent.putExtra("from", "2");
                intent.putExtra("title", "设置支付密码");
                intent.putExtra("type", "1");
                context.startActivity(intent);


            }
        });
        builer.create().setCanceledOnTouchOutside(true);
        builer.create().show();
    }
}
