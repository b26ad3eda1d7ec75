/*
 * Checks a remote JSON descriptor for a newer app build and, when one applies, shows a dialog that
 * starts UpdateService to download it. checkUpdateAuto and checkUpdateManual both route to
 * checkUpdate, which fetches the descriptor asynchronously through ResourceManager and makes every
 * decision in the callback. The private needUpdate compares the server version with the installed
 * version code, saves the server version for the public needUpdate, and applies the forced, normal
 * and postponed rules. State shared with other code includes updateHasChecked,
 * UpdateService.updating and TalreNiaApplication.isDownForceClose.
 */
package com.talrenia.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.talrenia.R;
import com.talrenia.common.TalreNiaApplication;
import com.talrenia.resources.ResourceCallback;
import com.talrenia.resources.ResourceManager;
import com.talrenia.utils.BaseTools;
import com.talrenia.utils.Preference;
import com.talrenia.utils.ProtocolManager;
import com.talrenia.utils.Trace;
import com.talrenia.utils.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {

    // 版本更新状态常量
    private static final int UPDATE_FORCE = 2;

    /**
     * update_level value for an optional update that may be postponed; any other level, including
     * 0 when the field is absent, means no update.
     */
    private static final int UPDATE_NORMAL = 1;

    /**
     * Set true once any response arrives for a check, even a null one; nothing here resets it.
     */
    public static boolean updateHasChecked = false;

    private static final String TAG = "UpdateManager";

    /**
     * Notified when the user starts a forced download from the dialog, or presses back on it.
     */
    public interface OnForceUpdateListener {
        void onForceUpdate();
    }

    /**
     * Called once per check as soon as the request returns, before the result is examined, whether
     * it succeeded or not.
     */
    public interface CheckUpListener {
        void afterCheck();
    }

    /**
     * Automatic check: a normal update is offered only if it was not postponed within the last
     * week, and nothing is shown when no update is due.
     */
    public static void checkUpdateAuto(final Context context, final OnForceUpdateListener listener,
            final CheckUpListener checkUpListener) {
        checkUpdate(context, false, listener, checkUpListener);
    }

    /**
     * Manual check: a normal update is always offered, and the user sees a no-update dialog when
     * none applies.
     */
    public static void checkUpdateManual(final Context context, final OnForceUpdateListener listener,
            final CheckUpListener checkUpListener) {
        checkUpdate(context, true, listener, checkUpListener);
    }

    public static void checkUpdate(final Context context, final boolean manual, final OnForceUpdateListener listener,
            final CheckUpListener checkUpListener) {
        final String updateUrl = ProtocolManager.getUpdateUrl(context);
        Trace.i("hao tag", "hao tag checkupdate:" + updateUrl);

        // All decisions happen in this callback, so checkUpdate returns before any dialog is
        // shown.
        ResourceManager.getJSONObject(context, updateUrl, false, new ResourceCallback() {

            @Override
            public void GetResourceCallback(Object result) {
                Trace.i(TAG, "result:" + result);
                checkUpListener.afterCheck();
                updateHasChecked = true;
                if (result == null) {
                    Trace.i(TAG, "network result null");
                } else {
                    JSONObject jObj = null;
                    try {
                        // Parsing the string form serves as a check; a result that does not parse
                        // is logged and otherwise ignored.
                        jObj = new JSONObject(result.toString());
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    if (jObj != null) {
                        JSONObject jsonObject = (JSONObject) result;
                        boolean needUpdate = needUpdate(context, jsonObject, manual);
                        // For an automatic check this branch is always taken and a dialog appears
                        // only if needed. For example, manual=false with needUpdate=false shows
                        // nothing, while manual=true with needUpdate=false falls to the else
                        // branch and tells the user there is no update.
                        if (jsonObject != null && needUpdate || !manual) {
                            if (needUpdate) {
                                Trace.i(TAG, "needUpdate");
                                showUpdateDialog(context, jsonObject, listener);
                            }
                        } else {
                            ViewUtils.showNoUpdateDialog(context);
                        }

                    }

                }

            }
        });

    }

    /**
     * Reports whether a server version saved by an earlier check is newer than the installed
     * version code, without a network call. A missing or non-numeric stored value leaves 0 and
     * yields false.
     */
    public static boolean needUpdate(Context context) {
        int appVersionCode = BaseTools.getAppVersionCode(context);

        int updateVersion = 0;
        try {
            updateVersion = Integer.parseInt(Preference.getPreferenceInfo("setting", context,
                    "update_version"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (updateVersion > appVersionCode);
    }

    /**
     * Rules in order: no descriptor, or a download already running, means no. The server version
     * is then saved and compared with the installed code. Finally update_level decides: forced is
     * always yes, normal is yes when manual or when not postponed within the last week, and any
     * other level is no.
     */
    private static boolean needUpdate(Context context, JSONObject jsonObject, boolean manual) {
        Trace.i(TAG, "check need update?");
        if (jsonObject == null) {
            return false;
        }
        if (UpdateService.updating) {
            Trace.i(TAG, "already updating");
            return false;
        }

        int currentCode = BaseTools.getAppVersionCode(context);
        String version = jsonObject.optString("app_version", "0");
        // Dots are stripped to form an integer, so app_version "2.3.1" becomes 231 and is compared
        // directly with the installed version code; the default "0" gives 0.
        int newCode = Integer.parseInt(version.replace(".", ""));
        // A zero is not stored, so the last known server version is kept for the public
        // needUpdate.
        if (newCode != 0) {
            Preference.setPreferenceInfo("setting", context, "update_version", ""
                    + newCode);
        }
        if (newCode <= currentCode) {
            Trace.i(TAG, "server version is older");
            return false;
        }

        int updateType = updateType(jsonObject);
        if (updateType == UPDATE_FORCE) {
            Trace.i(TAG, "update force");
            // Marks application-wide that the pending download is forced; the download task clears
            // it when it ends.
            TalreNiaApplication.isDownForceClose = true;
            return true;
        } else if (updateType == UPDATE_NORMAL) {
            Trace.i(TAG, "update normal");
            TalreNiaApplication.isDownForceClose = false;
            if (manual) {
                return true;
            } else {
                // Written by the dialog's later button; when it is absent or empty the user never
                // postponed, so the prompt is shown.
                String cancelTimeStr = Preference.getUserInfo(context, "down_load_cancel_time");
                long cancelTime = 0;

                if (cancelTimeStr != null && !cancelTimeStr.equals("")) {
                    cancelTime = Long.valueOf(cancelTimeStr);
                    // The one-week window is 604,800,000 ms. If the user postponed at time T, a
                    // check at T plus 8 days prompts again, while a check at T plus 2 days stays
                    // silent.
                    long currentTime = System.currentTimeMillis();
                    Trace.i(TAG, "last time:" + cancelTime + " currentTime:" + currentTime);
                    // ask again one week after the user postponed the update
                    if (currentTime > (cancelTime + 7 * 24 * 60 * 60 * 1000)) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return true;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * optInt yields 0 when update_level is missing or not numeric, and needUpdate treats 0 as no
     * update.
     */
    private static int updateType(JSONObject jsonObject) {
        return jsonObject.optInt("update_level");
    }

    private static void showUpdateDialog(final Context context, final JSONObject jsonObject,
            final OnForceUpdateListener listener) {
        final int updateType = updateType(jsonObject);
        Trace.d("sky hao", "download json: " + jsonObject.toString());

        // Server text is preferred; an empty or missing description falls back to the bundled
        // update_confirm string.
        String description = jsonObject.optString("download_description");
        if (TextUtils.isEmpty(description)) {
            description = context.getResources().getString(R.string.update_confirm);
        }
        Trace.d("sky", "description: " + description);
        // Literal backslash-n sequences sent by the server become real line breaks, after ToDBC
        // has been applied.
        description = BaseTools.ToDBC(description).replace("\\n", "\n");

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(R.string.warning);
        // Not cancelable, so touching outside does not dismiss it; the user has to act through a
        // button.
        dialog.setCancelable(false);
        dialog.setMessage(description);
        dialog.setPositiveButton(R.string.download_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The address reaches UpdateService as the APK_URL extra, and the action must be
                // APK_UPDATE because the service ignores any other action.
                String downUrl = jsonObject.optString("download_address");
                Intent updateIntent = new Intent(UpdateService.APK_UPDATE);
                updateIntent.setClass(context, UpdateService.class);
                updateIntent.putExtra(UpdateService.APK_URL, downUrl);
                context.startService(updateIntent);

                // For a forced update the caller is notified right after the download service is
                // started.
                if (updateType == UPDATE_FORCE) {
                    listener.onForceUpdate();
                }

            }
        });
        if (updateType == UPDATE_NORMAL) {
            dialog.setNegativeButton(R.string.download_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Storing the current time starts the one-week suppression that needUpdate
                    // applies to automatic checks.
                    Preference.setUserInfo(context, "down_load_cancel_time", String.valueOf(System
                            .currentTimeMillis()));
                }
            });
        } else {

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean isEventUsed = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        listener.onForceUpdate();
                        isEventUsed = true;
                    }
                    return isEventUsed;
                }
            });
            
            // Returning true for back consumes the key, so it neither dismisses the dialog nor
            // reaches the activity.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
        dialog.show();
        

    }

}
