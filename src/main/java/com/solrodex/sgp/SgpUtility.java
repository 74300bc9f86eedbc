package com.solrodex.sgp;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.regex.Pattern;

public class SgpUtility {
    private static int serverNo = 0;// ログ出力のフラグ(、０ 以外を設定するとデバッグログを出力)

    static {
        System.loadLibrary("SgpUtility");
    }

    // 注意！！必ずメインで呼び出して引数のサーバー No を設定してください。
    // 設定しないとログは出力されません。
    // serverNo を0以外を設定しないとログは出力されません。
    public static void SetServerNo(int bServerNo) {
        // The value is also handed to every native read and write made by loadData and saveData,
        // and to the delete made by deleteFile, so it is more than a logging switch.
        serverNo = bServerNo;
    }

    /**
     * Each of the four helpers below checks serverNo first; they differ only in the
     * android.util.Log level they forward to.
     */
    private static void Logd(final String tag, final String msg) {
        if (serverNo == 0) {
            return;
        }
        Log.d(tag, msg);
    }

    private static void Logi(final String tag, final String msg) {
        if (serverNo == 0) {
            return;
        }
        Log.i(tag, msg);
    }

    private static void Logw(final String tag, final String msg) {
        if (serverNo == 0) {
            return;
        }
        Log.w(tag, msg);
    }

    private static void Loge(final String tag, final String msg) {
        if (serverNo == 0) {
            return;
        }
        Log.e(tag, msg);
    }

    // ******************* 非公開 static-native **********************
    private static native String nativeReadFile(Context context, String dataFileName, boolean commonRegion, int serverNo);

    /**
     * saveData treats a return of 0 as success, and only in that case verifies the write by
     * reading it back.
     */
    private static native int nativeWriteFile(Context context, String dataFileName, boolean commonRegion, int serverNo,
                                              String data);

    private static native int nativeDeleteFile(Context context, String dataFileName, boolean commonRegion, int serverNo);

    public static native String nativeTest(Context context);

    /**
     * The method is synchronized on the class, so a load cannot interleave with a save or delete
     * running on another thread.
     */
    public static synchronized String loadData(Context context, String dataFileName, boolean commonRegion)
            throws Exception {
        // For the common region the method returns an empty string at once, with no storage check
        // and no native read, so callers see that region as empty.
        if (commonRegion == true) {
            return "";
        }

        // checkStorage throws an IOException when storage is not mounted, and then no native read
        // takes place.
        checkStorage(context, commonRegion);
        return nativeReadFile(context, dataFileName, commonRegion, serverNo);
    }

    public static synchronized int saveData(Context context, String dataFileName, boolean commonRegion, String data) throws Exception {
        // For the common region this returns 0, the success code, without writing anything.
        if(commonRegion == true){
            return 0;
        }

        checkStorage(context, commonRegion);
        // 保存されたデータが正しいか読出して確認

        int ret = nativeWriteFile(context, dataFileName, commonRegion, serverNo, data);
        // The file is re-read only when the native write reports 0. Text that differs from data in
        // any character turns the result into -1. Any other non-zero code from the write is
        // returned unchanged.
        if (ret == 0) {
            String checkData = nativeReadFile(context, dataFileName, commonRegion, serverNo);
            if (data.compareTo(checkData) != 0) {
                ret = -1;
            }
        }
        return ret;
    }

    /**
     * The native call uses the serverNo parameter, which shadows the static field of the same
     * name.
     */
    public static synchronized int deleteDataFile(Context context, String dataFileName, boolean commonRegion,
                                                  int serverNo) throws Exception {
        if (commonRegion == true) {
            return 0;
        }

        checkStorage(context, commonRegion);
        return nativeDeleteFile(context, dataFileName, commonRegion, serverNo);
    }

    /**
     * This public overload always checks the app-private region.
     */
    public static void checkStorage(Context context) throws Exception {
        checkStorage(context, false);
    }

    protected static void checkStorage(Context context, boolean isCommon) throws Exception {
        String state = Environment.getExternalStorageState();
        // Even the app-private region is looked at only when external storage reports
        // MEDIA_MOUNTED; any other state throws before a directory is resolved.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File applicationDataDirectory = null;
            // With a null context no directory is resolved, so a mounted state on its own passes
            // the check.
            if (context != null) {
                // ストレージ領域を確認
                if (isCommon) {
                    applicationDataDirectory = Environment.getExternalStorageDirectory();
                } else {
                    applicationDataDirectory = context.getFilesDir();
                }
                if (applicationDataDirectory == null) {
                    String message = "check android.permission.WRITE_EXTERNAL_STORAGE of uses-permission";
                    throw new IOException(message);
                }
            }
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // Read-only and every other unmounted state throw the same message, so a caller cannot
            // tell them apart.
            throw new IOException("can not use ExternalStorage");
        } else {
            throw new IOException("can not use ExternalStorage");
        }
    }

    public static void deleteFile() throws Exception {
        // This deletes the app-region file with a null file name, using the current Unity activity
        // and the static serverNo.
        deleteDataFile(UnityPlayer.currentActivity, null, false, serverNo);
    }

    public static boolean IsOverAndroidQ()
    {
        // Q is API level 29, so the result is true on Android 10 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return true;

        return false;
    }

    // ******************* SPG独自端末ID用 変数 **********************
    private static final String TAG = "SgpUtility";
    /**
     * The regex is compiled lazily on first use and then cached for the life of the process.
     */
    private static Pattern pat = null;

    private static boolean checkPattern(String data) {
        if (pat == null) {
            // Only ASCII letters and digits are allowed. Because of the "*", an empty string also
            // matches. For example "ab12" passes, while "ab-12" and "ab 12" fail.
            String ptn = "^[0-9a-zA-Z]*$";
            pat = Pattern.compile(ptn);
        }
        return pat.matcher(data).matches();
    }


    // SPG独自端末ID取得 (ファイル読み)
    public static String getTermId() throws Exception {
        // termId stays "" on every path that finds no ID or hits an exception.
        String termId = "";
        Context context = UnityPlayer.currentActivity;
        Logw(TAG, "getTermId");
        /*
         * ファイル仕様 先頭行 : 端末IDデータ
         *
         * 2行目以降は SGPのアプリID と認証コードのセットが 任意行数 例: [com.solrodex.game.*=123456...]
         */
        String[] arrStrApp = null;
        String[] arrStrCmn = null;
        String strIdApp = null;
        String strIdCmn = null;
        String strApp = null;
        String strCmn = null;
        try {
            Logd(TAG, "loadData");
            // --- アプリ領域
            strApp = loadData(context, null, false);
            // 認証コードを含むため内容は出力しない
            Logi(TAG, "getTermId アプリ領域から取得 strApp.length = " + (strApp != null ? strApp.length() : 0));
            // split("\n") drops trailing empty strings, so "abc123\nfoo=1\n" gives two lines. A
            // leading newline gives an empty first line, which the blank check then rejects.
            if (strApp != null && strApp.length() > 0) {
                arrStrApp = strApp.split("\n");
                // 端末ID格納 先頭行
                if (arrStrApp != null && arrStrApp.length > 0) {
                    strIdApp = arrStrApp[0];
                    // 空白のみの場合は無効
                    if (strIdApp.trim().length() == 0)
                        strIdApp = null;
                    // 形式チェック破棄
                    if (strIdApp != null && checkPattern(strIdApp) == false) {
                        arrStrApp[0] = "";
                        strIdApp = null;
                    }
                }
            }
            // --- 共通領域
            strCmn = loadData(context, null, true);
            Logi(TAG, "getTermId 共通領域から取得 strCmn.length = " + (strCmn != null ? strCmn.length() : 0));
            if (strCmn != null && strCmn.length() > 0) {
                arrStrCmn = strCmn.split("\n");
                // 端末ID格納 先頭行
                if (arrStrCmn != null && arrStrCmn.length > 0) {
                    strIdCmn = arrStrCmn[0];
                    // 空白のみの場合は無効
                    if (strIdCmn.trim().length() == 0)
                        strIdCmn = null;
                    // 形式チェック破棄
                    if (strIdCmn != null && checkPattern(strIdCmn) == false) {
                        arrStrCmn[0] = "";
                        strIdCmn = null;
                    }
                }
            }

            // --- 整合設定
            if (strIdApp == null && strIdCmn == null) {
                // 両方無い場合
                Logi(TAG, "getTermId 端末IDの確認 双方共にデータなし");
                // Nothing is written when neither region yields a usable ID.
                return "";
            }
            Logi(TAG, "getTermId 端末IDの確認 データ有り strIdApp = " + strIdApp + " strIdCmn = " + strIdCmn);

            boolean bAppChange = false;
            boolean bCmnChange = false;
            if (strIdApp != null && strIdCmn != null) {
                // 両方ある場合 (不一致なら共通領域の値で両方を書き直す)
                if (strIdApp.compareTo(strIdCmn) != 0) {
                    strIdApp = null;
                    bAppChange = true;
                    bCmnChange = true;
                }
                termId = strIdCmn;
            }

            if (strIdApp == null) {
                // アプリでない場合
                if (strIdCmn == null) {
                    // 共通にもない場合
                    termId = "";
                } else {
                    termId = strIdCmn;
                    // 共通はある場合
                    if (arrStrApp != null && arrStrApp.length > 0) {
                        arrStrApp[0] = strIdCmn;
                    } else {
                        // When the app file had no lines, the rewritten file holds only the ID.
                        arrStrApp = new String[1];
                        arrStrApp[0] = strIdCmn;
                    }
                    bAppChange = true;
                }
            } else {
                // アプリにある場合
                if (strIdCmn == null) {
                    // 共通はない場合
                    termId = strIdApp;
                    if (arrStrCmn != null && arrStrCmn.length > 0) {
                        arrStrCmn[0] = strIdApp;
                    } else {
                        arrStrCmn = new String[1];
                        arrStrCmn[0] = strIdApp;
                    }
                    bCmnChange = true;
                }
            }
            // アプリ側に書かないといけない
            if (bAppChange == true) {
                // Each line is rejoined with a trailing newline, so lines such as auth code
                // entries are kept in their order and the text ends in "\n".
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < arrStrApp.length; i++) {
                    sb.append(arrStrApp[i]);
                    sb.append("\n");
                }
                int reSaveResultData = saveData(context, null, false, sb.toString());
                // A failed or unverified save is only logged, and the reconciled termId is still
                // returned.
                if (reSaveResultData != 0) {
                    Loge(TAG, String.format(Locale.US, "saveData [%d]", reSaveResultData));
                }
            }
            // 共通領域にも書かないといけない
            if (bCmnChange == true) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < arrStrCmn.length; i++) {
                    sb.append(arrStrCmn[i]);
                    sb.append("\n");
                }
                int reSaveResultData = saveData(context, null, true, sb.toString());
                if (reSaveResultData != 0) {
                    Loge(TAG, String.format(Locale.US, "saveData [%d]", reSaveResultData));
                }
            }
        } catch (Exception e) {
            // Exceptions from checkStorage or the native calls end here, and the method returns
            // "".
            e.printStackTrace();
            termId = "";
        }

        return termId;
    }

    // SPG独自端末ID設定
    public static void setTermId(String termId) throws Exception {
        Context context = UnityPlayer.currentActivity;
        Logw(TAG, "setTermId termId = " + termId);
        try {
            // Validation errors are thrown inside the try and caught below. An invalid termId
            // therefore only prints a stack trace and never reaches the caller.
            if (termId == null || termId.trim().length() == 0) {
                throw new IllegalArgumentException("termId is null");
            }
            if (checkPattern(termId) == false) {
                throw new IllegalArgumentException("termId is error");
            }
            String[] arrStr = null;
            // 1.ファイルを読む

            // --- アプリ領域
            String strApp = loadData(context, null, false);
            // 認証コードを含むため内容は出力しない
            Logw(TAG, "setTermId アプリ領域から取得 strApp.length = " + (strApp != null ? strApp.length() : 0));
            if (strApp != null && strApp.length() > 0) {
                arrStr = strApp.split("\n");
                // 端末ID格納 先頭行
                if (arrStr != null && arrStr.length > 0) {
                    arrStr[0] = termId;
                } else {
                    arrStr = new String[1];
                    arrStr[0] = termId;
                }
            } else {
                arrStr = new String[1];
                arrStr[0] = termId;
            }
            {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < arrStr.length; i++) {
                    sb.append(arrStr[i]);
                    sb.append("\n");
                }
                // 2.ファイル保存
                int reSaveResultData = saveData(context, null, false, sb.toString());
                // The save result is only logged, and a non-zero value does not stop the
                // common-region write that follows.
                Logw(TAG, "setTermId saveData = " + reSaveResultData);
            }

            // --- 共通領域
            String strCmn = loadData(context, null, true);
            Logw(TAG, "setTermId 共通領域から取得 strCmn.length = " + (strCmn != null ? strCmn.length() : 0));
            // The same replace-line-0 rule applies to the common region.
            if (strCmn != null && strCmn.length() > 0) {
                arrStr = strCmn.split("\n");
                // 端末ID格納 先頭行
                if (arrStr != null && arrStr.length > 0) {
                    arrStr[0] = termId;
                } else {
                    arrStr = new String[1];
                    arrStr[0] = termId;
                }
            } else {
                arrStr = new String[1];
                arrStr[0] = termId;
            }
            {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < arrStr.length; i++) {
                    sb.append(arrStr[i]);
                    sb.append("\n");
                }
                // 2.ファイル保存
                int reSaveResultData = saveData(context, null, true, sb.toString());
                Logw(TAG, "setTermId saveData = " + reSaveResultData);
            }

        } catch (Exception e) {
            // Every failure ends here, including validation errors, and nothing is rethrown.
            e.printStackTrace();
        }
    }

    // 認証コード取得 (認証コード, Google, Facebook の順)
    static String[] getAuthCode() throws Exception {
        // Returns the code entry for this package as up to three values, or null when neither
        // region holds one. Along the way it repairs the term ID line and any missing or differing
        // entry in either region.
        Context context = UnityPlayer.currentActivity;
        String[] ret = null;
        try {
            // 自分のアプリ名
            String appName = context.getPackageName();
            // Entries are matched by this prefix at the start of a line. For package "p.q", the
            // line "p.q=abc\t\t" yields the code text "abc\t\t".
            String prefix = appName + "=";

            String ref = null;
            String[] arrStrApp = null;
            String[] arrStrCmn = null;
            String strAuthCodeApp = null;
            String strAuthCodeCmn = null;
            int appPos = 0;
            int cmnPos = 0;
            // --- アプリ領域
            boolean bChangeApp = false;
            String strApp = loadData(context, null, false);
            if (strApp != null && strApp.length() > 0) {
                arrStrApp = strApp.split("\n");
                if (arrStrApp != null && arrStrApp.length > 0) {
                    // 認証コードが存在する
                    for (int i = 0; i < arrStrApp.length; i++) {
                        // indexOf(prefix) == 0 is a starts-with test, and only the first matching
                        // line is used.
                        if (arrStrApp[i].indexOf(prefix) == 0) {
                            strAuthCodeApp = arrStrApp[i].substring(prefix.length());
                            // 空白のみの場合は無効
                            if (strAuthCodeApp.trim().length() == 0)
                                strAuthCodeApp = null;
                            // The index is kept so that a differing entry can be overwritten in
                            // place later.
                            appPos = i;
                            break;
                        }
                    }
                }
            }

            // --- 共通領域
            boolean bChangeCmn = false;
            String strCmn = loadData(context, null, true);
            if (strCmn != null && strCmn.length() > 0) {
                // 共通領域確認
                arrStrCmn = strCmn.split("\n");
                if (arrStrCmn != null && arrStrCmn.length > 0) {
                    // 認証コードが存在する
                    for (int i = 0; i < arrStrCmn.length; i++) {
                        if (arrStrCmn[i].indexOf(prefix) == 0) {
                            strAuthCodeCmn = arrStrCmn[i].substring(prefix.length());
                            // 空白のみの場合は無効
                            if (strAuthCodeCmn.trim().length() == 0)
                                strAuthCodeCmn = null;
                            cmnPos = i;
                            break;
                        }
                    }
                }
            }

            // 新しい端末IDを取得
            String termId = null;
            if (arrStrCmn != null && arrStrCmn.length > 0) {
                if (checkPattern(arrStrCmn[0]) == false) {
                    bChangeCmn = true;
                } else {
                    termId = arrStrCmn[0];
                }
            }
            if (arrStrApp != null && arrStrApp.length > 0) {
                if (checkPattern(arrStrApp[0]) == false) {
                    bChangeApp = true;
                } else {
                    if (termId == null) {
                        termId = arrStrApp[0];
                    }
                }
            }
            if (termId == null) {
                termId = "";
            }

            // 先頭行に端末IDを設定
            if (arrStrCmn == null || arrStrCmn.length == 0) {
                arrStrCmn = new String[1];
                arrStrCmn[0] = termId;
            } else {
                arrStrCmn[0] = termId;
            }
            if (arrStrApp == null || arrStrApp.length == 0) {
                arrStrApp = new String[1];
                arrStrApp[0] = termId;

            } else {
                arrStrApp[0] = termId;
            }

            // When neither region holds a non-blank code, ret stays null and only the term ID
            // repairs are saved.
            if (strAuthCodeApp == null && strAuthCodeCmn == null) {
                // 双方に認証コードが無い場合は null を返す
            } else {
                // Example: app "x1" and common "y2" give ref "y2". The app entry is rewritten to
                // "y2" and the app region is flagged. Equal codes set ref and flag nothing.
                if (strAuthCodeApp != null && strAuthCodeCmn != null) {
                    // 両方アリ場合
                    if (strAuthCodeApp.compareTo(strAuthCodeCmn) != 0)
                        strAuthCodeApp = null;

                    ref = strAuthCodeCmn;
                }
                if (strAuthCodeApp == null) {
                    // アプリにない場合
                    if (strAuthCodeCmn == null) {
                        // 共通にもない場合
                    } else {
                        // 共通はある場合
                        ref = strAuthCodeCmn;
                        bChangeApp = true;
                        if (appPos > 0) {
                            arrStrApp[appPos] = prefix + strAuthCodeCmn;
                        }
                    }
                } else {
                    // アプリにある場合
                    if (strAuthCodeCmn == null) {
                        // 共通はない場合
                        ref = strAuthCodeApp;
                        bChangeCmn = true;
                        if (cmnPos > 0)
                            arrStrCmn[cmnPos] = prefix + strAuthCodeApp;
                    }
                }
                String[] authCodes = null;
                // A tab marks the stored form "code\tgoogle\tfacebook". String.split drops
                // trailing empty fields, so "abc\t\t" yields a one-element array. Without a tab,
                // the value becomes element 0 of a three-element array with two nulls.
                if (ref.indexOf((int) '\t') >= 0) {
                    authCodes = ref.split("\t");
                } else {
                    authCodes = new String[3];
                    authCodes[0] = ref;
                    authCodes[1] = null;
                    authCodes[2] = null;
                }
                ret = authCodes;
            }
            // アプリ領域を反映
            if (bChangeApp == true) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < arrStrApp.length; i++) {
                    sb.append(arrStrApp[i]);
                    sb.append("\n");
                }
                // No existing code line was found, so the code, if there is one, is appended as a
                // new line after the copied data.
                if (appPos == 0 && ref != null) {
                    sb.append(prefix);
                    sb.append(ref);
                    sb.append("\n");
                }
                // The result of saveData is ignored here.
                saveData(context, null, false, sb.toString());
            }
            // 共通領域を反映
            if (bChangeCmn == true) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < arrStrCmn.length; i++) {
                    sb.append(arrStrCmn[i]);
                    sb.append("\n");
                }
                // The common region follows the same rule as the app region above.
                if (cmnPos == 0 && ref != null) {
                    sb.append(prefix);
                    sb.append(ref);
                    sb.append("\n");
                }
                saveData(context, null, true, sb.toString());
            }

        } catch (Exception e) {
            // ret is assigned before the saves, so a save that throws still lets the code array be
            // returned.
            e.printStackTrace();
        }
        return ret;
    }

    // 認証コード設定
    public static void setAuthCode(String authCode) throws Exception {
        setAuthCode(authCode, null, null);
    }

    // 認証コード設定
    static void setAuthCode(String authCode, String googleAuthCode, String facebookAuthCode) throws Exception {
        Context context = UnityPlayer.currentActivity;
        String[] arrStr = null;
        // 1.ファイルを読む

        try {
            // Only the primary code is pattern-checked. The other two values are not validated,
            // and a null one becomes "".
            if (authCode == null || authCode.trim().length() == 0) {
                throw new IllegalArgumentException("authCode is null");
            }
            if (checkPattern(authCode) == false) {
                throw new IllegalArgumentException("authCode is error");
            }
            if (googleAuthCode == null) {
                googleAuthCode = "";
            }
            if (facebookAuthCode == null) {
                facebookAuthCode = "";
            }

            // Example: ("abc", null, null) becomes "abc\t\t", which is stored as
            // "package=abc\t\t".
            authCode = String.format("%s\t%s\t%s", authCode, googleAuthCode, facebookAuthCode);

            // 自分のアプリ名
            String appName = context.getPackageName();
            String prefix = appName + "=";

            int appPos = 0;
            int cmnPos = 0;
            // --- アプリ領域
            String strApp = loadData(context, null, false);
            if (strApp != null && strApp.length() > 0) {
                arrStr = strApp.split("\n");
                // 自分の認証コード格納行を検索
                if (arrStr != null && arrStr.length > 0) {
                    for (int i = 0; i < arrStr.length; i++) {
                        if (arrStr[i].indexOf(prefix) == 0) {
                            // The existing entry is replaced in place, and appPos keeps its index
                            // so that no duplicate line is appended.
                            arrStr[i] = prefix + authCode;
                            appPos = i;
                            break;
                        }
                    }
                }
            }

            // --- 共通領域
            String strCmn = loadData(context, null, true);
            String[] arrStrCmn = null;
            if (strCmn != null && strCmn.length() > 0) {
                arrStrCmn = strCmn.split("\n");
                // 自分の認証コード格納行を検索
                if (arrStrCmn != null && arrStrCmn.length > 0) {
                    for (int i = 0; i < arrStrCmn.length; i++) {
                        if (arrStrCmn[i].indexOf(prefix) == 0) {
                            arrStrCmn[i] = prefix + authCode;
                            cmnPos = i;
                            break;
                        }
                    }
                }
            }
            if (arrStr == null || arrStr.length == 0) {
                // 端末IDがアプリにない場合
                if (arrStrCmn == null || arrStrCmn.length == 0) {
                    throw new Exception("termId not found");
                } else {
                    // 共通領域にある場合
                    arrStr = new String[1];
                    arrStr[0] = arrStrCmn[0]; // 共通領域の端末ID
                }
            } else {
                if (arrStrCmn == null || arrStrCmn.length == 0) {
                    arrStrCmn = new String[1];
                    arrStrCmn[0] = arrStr[0];
                } else {
                    arrStr[0] = arrStrCmn[0]; // 共通領域の端末ID
                }
            }

            // 新セットの認証コードをファイルにセットする

            // アプリ領域
            {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < arrStr.length; i++) {
                    sb.append(arrStr[i]);
                    sb.append("\n");
                }
                // appPos stays 0 when the search above replaced nothing, and then a new entry line
                // is appended after the copied lines.
                if (appPos == 0) {
                    sb.append(prefix);
                    sb.append(authCode);
                    sb.append("\n");
                }
                // 2.ファイル保存
                saveData(context, null, false, sb.toString());
            }

            // 共通領域
            {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < arrStrCmn.length; i++) {
                    sb.append(arrStrCmn[i]);
                    sb.append("\n");
                }
                if (cmnPos == 0) {
                    sb.append(prefix);
                    sb.append(authCode);
                    sb.append("\n");
                }
                // 2.ファイル保存
                saveData(context, null, true, sb.toString());
            }

        } catch (Exception e) {
            // Unlike the other three methods, this one rethrows, so validation errors and "termId
            // not found" reach the caller.
            e.printStackTrace();
            throw e;
        }
    }

    // ANDROID_ID の SHA-1 ハッシュ (16進数40桁)
    public static String getAndroidIdHash() {
        // "" is returned on any failure, for example a null ANDROID_ID, which fails at getBytes.
        String sha1 = "";
        Context context = UnityPlayer.currentActivity;
        try {
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            MessageDigest m = MessageDigest.getInstance("SHA-1");
            // getBytes uses the platform default charset.
            byte[] bytes = deviceId.getBytes();
            byte[] digest = m.digest(bytes);
            // BigInteger(1, digest) reads the 20 bytes as unsigned. %040x pads with leading zeros,
            // so a digest that starts with 0x00 still gives 40 hex digits.
            sha1 = String.format("%040x", new BigInteger(1, digest));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sha1;
    }

}
