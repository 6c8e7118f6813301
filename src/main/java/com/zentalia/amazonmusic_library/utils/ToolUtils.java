/*
 * Static helpers shared across the library. Two showProgDlg overloads drive one shared,
 * non-cancellable loading dialog on the UI thread; the timed overload also dismisses it after a
 * countdown. Token JSON, login name, email and the explicit flag are kept in the private
 * preference file PRIME_MUSIC, and RetrofitServiceManager reads the token from there. There is
 * also string encryption and decryption with zero padding to 16-byte blocks, plus font loading,
 * chunked logging, cache clearing and navigation to the login fragment.
 */
package com.zentalia.amazonmusic_library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.util.Base64;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zentalia.amazonmusic_library.R;
import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.custom.DlgLoadingProgress;
import com.zentalia.amazonmusic_library.view.account.AMLogin;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ToolUtils {
    /**
     * Created only by the timed showProgDlg and kept across calls so a later call can restart it.
     */
    private static CountDownTimer dialogCountDownTimer;
    /**
     * A single dialog shared by both showProgDlg overloads; the boolean overload sets it back to
     * null after dismissing.
     */
    private static DlgLoadingProgress progressDialog = null;

    /**
     * Work runs on the UI thread. If a dialog is already showing and shouldShow is true, only its
     * title changes. shouldShow false dismisses a showing dialog. Exceptions, for example from a
     * finishing activity, are printed and ignored.
     */
    public static void showProgDlg(final Activity cxt, final boolean shouldShow, final String message) {
        if (cxt == null) {
            return;
        }
        cxt.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (shouldShow) {
                        if ((progressDialog != null) && progressDialog.isShowing()) {
                            progressDialog.setDlgTitle(message);
                            return;
                        }
                        progressDialog = new DlgLoadingProgress(cxt);
                        progressDialog.setDlgTitle(message);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    } else if ((progressDialog != null) && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * checkTime is in milliseconds. A call while a dialog is showing restarts the existing timer,
     * so repeated calls push the dismissal back: with 5000, the dialog closes 5 seconds after the
     * last call.
     */
    public static void showProgDlg(final Activity cxt, final long checkTime, final String message) {
        if (cxt == null) {
            return;
        }
        cxt.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if ((progressDialog != null) && progressDialog.isShowing()) {
                        if (dialogCountDownTimer != null) {
                            dialogCountDownTimer.cancel();
                            dialogCountDownTimer.start();
                        }
                        progressDialog.setDlgTitle(message);
                        return;
                    }
                    progressDialog = new DlgLoadingProgress(cxt);
                    progressDialog.setDlgTitle(message);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // Ticks every second, but only onFinish acts.
                    dialogCountDownTimer = new CountDownTimer(checkTime, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    };
                    dialogCountDownTimer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Cuts at the first '#', so "a/b#c#d" gives "a/b"; text without '#' is returned whole and null
     * gives "".
     */
    public static String GetUrlByDesc(String urls) {
        if (urls != null) {
            if (urls.contains("#")) {
                return urls.substring(0, urls.indexOf("#"));
            } else {
                return urls;
            }
        } else {
            return "";
        }
    }

    /*跳转到登录界面*/
    public static void gotoLogin(FragmentActivity activity) {
        // The login fragment gets the device UUID and container id from Constants. It replaces the
        // container's content without a back-stack entry, so Back does not return to the previous
        // fragment.
        AMLogin amLogin = new AMLogin();
        amLogin.setDevice_uuid(Constants.DEVICEUUID);
        amLogin.setFramid(Constants.framid);
        FragTabUtils.replaceFrag(activity, Constants.framid, amLogin, false);
    }

    //存储亚马逊token
    public static void SaveTokenInfo2Local(Context cxt, AMTokenBean bean) {
        Log.d("AmazonToken", "context=" + cxt);
        if (cxt == null) {
            return;
        }
        // Each preference helper here shares the private file PRIME_MUSIC. apply writes in the
        // background, so the value is readable at once but saved later.
        SharedPreferences settings = cxt.getSharedPreferences("PRIME_MUSIC", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = settings.edit();

        Gson gson = new Gson();
        // A null bean stores "", which ReadTokenInfoFromLocal treats as no token and turns into
        // null.
        mEditor.putString("TokenInfo", bean != null ? gson.toJson(bean) : "");
        mEditor.apply();
    }

    //保存用户账号
    public static void saveLoginUserName(Context cxt, String username) {
        if (cxt == null) {
            return;
        }
        SharedPreferences settings = cxt.getSharedPreferences("PRIME_MUSIC", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = settings.edit();
        mEditor.putString("LoginName", username);
        mEditor.apply();
    }

    /**
     * Returns "" when the context is null or no name was saved.
     */
    public static String getLoginUserName(Context cxt) {
        if (cxt == null) {
            return "";
        }
        SharedPreferences settings = cxt.getSharedPreferences("PRIME_MUSIC", Context.MODE_PRIVATE);
        return settings.getString("LoginName", "");
    }

    //保存用户邮箱
    public static void saveLoginUserEmail(Context cxt, String email) {
        if (cxt == null) {
            return;
        }
        SharedPreferences settings = cxt.getSharedPreferences("PRIME_MUSIC", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = settings.edit();
        mEditor.putString("LoginEmail", email);
        mEditor.apply();
    }

    /**
     * Returns "" when the context is null or no email was saved.
     */
    public static String getLoginUserEmail(Context cxt) {
        if (cxt == null) {
            return "";
        }
        SharedPreferences settings = cxt.getSharedPreferences("PRIME_MUSIC", Context.MODE_PRIVATE);
        return settings.getString("LoginEmail", "");
    }

    public static AMTokenBean ReadTokenInfoFromLocal(Context cxt) {
        // Unlike the save helpers there is no null check, so the context must be non-null.
        SharedPreferences settings = cxt.getSharedPreferences("PRIME_MUSIC", Context.MODE_PRIVATE);
        String tokenString = settings.getString("TokenInfo", "");
        if (tokenString.equals("")) {
            return null;
        } else {
            Gson gson = new Gson();
            AMTokenBean bean = null;
            try {
                // Malformed stored JSON is printed and yields null, the same as having no token.
                bean = gson.fromJson(tokenString, AMTokenBean.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            return bean;
        }
    }

    public static void setLocalExplicit(Context contexts, int explicit) {
        SharedPreferences settings = contexts.getSharedPreferences("PRIME_MUSIC", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = settings.edit();
        mEditor.putInt("Explicit", explicit);
        mEditor.apply();
    }

    /**
     * Gives 0 when setLocalExplicit was never called.
     */
    public static int getExplicit(Context contexts) {
        SharedPreferences settings = contexts.getSharedPreferences("PRIME_MUSIC", Context.MODE_PRIVATE);
        return settings.getInt("Explicit", 0);
    }

    /*
     * 加密
     */
    public static String encrypt(String srcContent, String key,Context context) {
        // Encodes with the platform default charset and zero-pads to whole 16-byte blocks. It
        // encrypts with the transformation and algorithm names from string resources and returns
        // single-line Base64. Any failure, such as a key length the algorithm rejects, yields
        // null. For 20 source bytes, secNum is 2 and the buffer is 32 bytes; exactly 16 bytes
        // needs no padding.
        try {
            //把String类型转换为byte类型
            byte[] sourceByte = srcContent.getBytes();
            //截取sourceByte长度在16的整数倍
            int blockSize = 16;
            //分为几段
            int secNum = sourceByte.length % blockSize != 0 ? sourceByte.length / blockSize + 1 : sourceByte.length / blockSize;
            //当前段
            int secRange;
            //应该复制的长度
            int copeLength;
            //新的长度
            byte[] sourceByteNew = new byte[secNum * blockSize];
            for (int i = 0; i < secNum; i++) {
                secRange = (i + 1) * blockSize;
                // Full blocks copy 16 bytes; the last partial block copies the remainder, which is
                // 4 in the 20-byte example, and the rest stays zero.
                copeLength = secRange <= sourceByte.length ? blockSize : sourceByte.length - i * blockSize;
                System.arraycopy(sourceByte, i * blockSize, sourceByteNew, blockSize * i, copeLength);
            }
            //初始化加密对象
            Cipher cipher = Cipher.getInstance(context.getString(R.string.primemusic_transformation));
            //把密钥转换为byte的形式
            byte[] raw = key.getBytes();
            //转换为密钥
            SecretKeySpec skeySpec = new SecretKeySpec(raw, context.getString(R.string.primemusic_algorithm));
            byte[] ivBytes = new byte[16];  //16字节全零IV
            IvParameterSpec usedIVSpec = new IvParameterSpec(ivBytes);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, usedIVSpec);
            byte[] result = cipher.doFinal(sourceByteNew);
            // Base64.DEFAULT inserts line breaks, which are stripped so the result fits on one
            // line.
            return Base64.encodeToString(result, Base64.DEFAULT).replaceAll("\n", "");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reverses encrypt with the same key and resources: Base64-decode, decrypt, then read as
     * UTF-8. Any failure, including bad Base64 or a wrong key, returns null without logging.
     */
    public static String decrypt(String content, String key, Context context) {
        try {
            //原文
            String source;
            //获得密钥对象
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), context.getString(R.string.primemusic_algorithm));
            Cipher cipher = Cipher.getInstance(context.getString(R.string.primemusic_transformation));
            byte[] ivBytes = new byte[16];  //16字节全零IV
            IvParameterSpec usedIVSpec = new IvParameterSpec(ivBytes);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, usedIVSpec);
            //解密
            byte[] con = Base64.decode(content, Base64.DEFAULT);
            byte[] bytes = cipher.doFinal(con);
            source = new String(bytes, "UTF-8");
            // Strips the zero padding from encrypt, along with any NUL characters that were in the
            // original text.
            source = source.replace("\0", "");
            return source;
        } catch (Exception e) {
            return null;
        }
    }

    public static Typeface getPrimeBuyFontTypeFace(Context context) {
        Typeface face = null;
        try {
            // A missing or unreadable font asset is ignored and the method returns null.
            face = Typeface.createFromAsset(context.getAssets(), "fonts/amazon_buy.ttf");
        } catch (Exception e) {
        }

        return face;
    }

    /**
     * 分行打印长数据
     */
    public static void printLongLog(String tag, String msg) {
        // Each chunk is 2001 minus the tag length, so with tag "Net" messages are logged 1998
        // characters at a time and the remainder goes out last. An empty message is logged once.
        int strLength = 2001 - tag.length();
        while (msg.length() > strLength) {
            Log.i(tag, msg.substring(0, strLength));
            msg = msg.substring(strLength);
        }
        Log.i(tag, msg);
    }

    public static void ClearListCacheData() {
        // A new helper is created for each call, so this clears every item it manages.
        PrimeMusicCacheHelper primeMusicCacheHelper = new PrimeMusicCacheHelper();
        primeMusicCacheHelper.removeAllCacheItem();
    }

}
