/*
 * Persists app state in Android SharedPreferences through static helpers that read and write fixed
 * keys. Most settings live in the private file named by SHARE_NAME. Whole objects go to the
 * default preferences as Base64 text of Java serialization. The string list goes to its own
 * "EnvironDataList" file. Each getter supplies a default when its key is absent, so callers never
 * need to have called the matching setter first.
 */
package com.pelnolia.cheza.chargingpile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.pelnolia.cheza.chargingpile.vo.AccountVo;
import com.pelnolia.cheza.chargingpile.vo.Login;
import com.pelnolia.cheza.chargingpile.vo.RigestVo;
import com.pelnolia.cheza.chargingpile.vo.SelecteVo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SharePreUtil {

    /**
     * Name of the private preferences file shared by every method here except the object and list
     * helpers.
     */
    private final static String SHARE_NAME = "meijiawang";

    /**
     * 是否是第一次充电
     */

    public static void setFirstSell(Context context, boolean issell) {
        SharedPreferences share = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putBoolean("isSell", issell);
        editor.apply();
    }

    /**
     * Returns false until setFirstSell has stored a value, then whatever was last stored.
     */
    public static boolean isFisrtSell(Context context) {
        SharedPreferences share = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
        return share.getBoolean("isSell", false);
    }

    /**
     * 是否第一次打开---根据版本号
     */

    public static Boolean isFirstTimeOpen(Context context) {
        SharedPreferences share = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
        String first_open_version = share.getString("isFirstOpen", "");
        String cur_app_version = SystemUtils.getVersionName(context);
        return !first_open_version.equals(cur_app_version);
    }

    public static void setFirstTimeOpen(Context context) {
        SharedPreferences share = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        // Records the current version name, which makes isFirstTimeOpen return false for this
        // version only.
        editor.putString("isFirstOpen", SystemUtils.getVersionName(context));
        editor.apply();
    }


    /**
     * 设置用户类型
     */

    public static void setUserType(Context context, String t) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("type", t);
        editor.apply();

    }

    /**
     * 获取用户类型
     */

    public static String getUserType(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_NAME,
                Context.MODE_PRIVATE);
        return sharedPreferences.getString("type", "");

    }

    /**
     * 存储对象到SharedPreferences中；
     */

    public static boolean setObjectToShare(Context context, Object object, String mKey) {
        // Uses the default preferences file, not SHARE_NAME, so getObjectFromShare must read from
        // the same place.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // A null object removes the key, so a later getObjectFromShare for it returns null.
        if (object == null) {
            return sharedPreferences.edit().remove(mKey).commit();
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos;
        try {
            oos = new ObjectOutputStream(baos);
            // Throws an IOException (NotSerializableException) when the object graph is not
            // Serializable, which makes this method return false without writing anything.
            oos.writeObject(object);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // Base64.DEFAULT may insert line breaks; the same flag on decode accepts them.
        String objectVal = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));

        try {
            baos.close();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(mKey, objectVal);
        // commit writes synchronously and reports whether the write succeeded, unlike the apply
        // calls elsewhere in this class.
        return editor.commit();
    }


    /**
     * 从SharePreferences中获取指对象；
     */

    public static Object getObjectFromShare(Context context, String mKey) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        try {
            String objectVal = sharedPreferences.getString(mKey, "");

            //为空则直接返回null
            if (objectVal == null || objectVal.equals("")) {
                return null;
            }

            byte[] buffer = Base64.decode(objectVal.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            ObjectInputStream ois = new ObjectInputStream(bais);
            Object mobject = ois.readObject();
            bais.close();
            ois.close();

            return mobject;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }



    /**
     * 打开APP时间校验
     */

    public static void setNowOpenTime(Context context, long time) {
        SharedPreferences shared = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        // The key is the version name itself, so each app version keeps its own timestamp and a
        // new version reads 0 until this is called.
        editor.putLong(SystemUtils.getVersionName(context), time);
        editor.apply();
    }

    public static long getPreOpenTime(Context context) {
        SharedPreferences shared = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
        return shared.getLong(SystemUtils.getVersionName(context),0);
    }

    public static void setLoginOpenTime(Context context, long time) {
        SharedPreferences shared = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putLong("loginTime", time);
        editor.apply();
    }

    /**
     * Returns 0 when no login time has been stored.
     */
    public static long getLoginOpenTime(Context context) {
        SharedPreferences shared = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
        return shared.getLong("loginTime",0);
    }

    /**
     * 充电筛选状态设置-充电经营
     */

    public static void setSelecteInfo(Context context, SelecteVo selecteVo) {
        SharedPreferences shared = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt("cityStatus", selecteVo.getCityStatus());
        editor.putInt("fanweiStatus", selecteVo.getFanweiStatus());
        editor.putInt("freeStatus", selecteVo.getFreeStatus());
        editor.putInt("moneyStatus", selecteVo.getMoneyStatus());
        editor.apply();
    }

    /**
     * Always returns a new SelecteVo; on first use all statuses are 0 except freeStatus, which
     * defaults to 1.
     */
    public static SelecteVo getSelecteInfo(Context context) {
        SelecteVo selecteVo = new SelecteVo();
        SharedPreferences shared = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
        selecteVo.setCityStatus(shared.getInt("cityStatus", 0));
        selecteVo.setFanweiStatus(shared.getInt("fanweiStatus", 0));
        selecteVo.setFreeStatus(shared.getInt("freeStatus", 1));
        selecteVo.setMoneyStatus(shared.getInt("moneyStatus", 0));
        return selecteVo;
    }

    /**
     * 储存用户信息
     */

    public static void setUserInfo(Context context, Login login) {
        SharedPreferences shared = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        // login.getUser() and login.getAccount() must both be non-null or these calls throw a
        // NullPointerException.
        editor.putString("username", login.getUser().getNickname());
        editor.putString("headImg", login.getUser().getHeadImg());
        editor.putString("token", login.getUser().getToken());
        editor.putString("createTime", login.getUser().getCreateTime());
        editor.putString("phone", login.getUser().getPhone());
        // The balance is kept as a float, so the read back in getUserInfo is a float too.
        editor.putFloat("blance", login.getAccount().getBalance());
        editor.putString("authentication", login.getUser().getAuthentication());
        editor.apply();
    }

    /**
     * 获取用户信息
     */

    public static Login getUserInfo(Context context) {
        Login login=new Login();
        RigestVo user=new RigestVo();
        AccountVo account=new AccountVo();
        SharedPreferences shared = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
        user.setNickname(shared.getString("username", ""));
        user.setHeadImg(shared.getString("headImg",""));
        user.setToken(shared.getString("token", ""));
        user.setCreateTime(shared.getString("createTime", ""));
        user.setPhone(shared.getString("phone", ""));
        user.setAuthentication(shared.getString("authentication", "0"));
        account.setBalance(shared.getFloat("blance", 0f));
        login.setUser(user);
        login.setAccount(account);
        return login;
    }



    /**
     * 存储环保数据
     */

    public static void putListToShare(Context context, List<String> list) {
        SharedPreferences preferences = context.getSharedPreferences("EnvironDataList", Context
                .MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Stores the count separately because preferences cannot hold a list; entries go under
        // keys item_0 to item_(n-1).
        editor.putInt("EnvironNums", list.size());
        // Keys from an earlier, longer list are not removed, but getListByShare ignores them
        // because it reads only up to the stored count.
        for (int i = 0; i < list.size(); i++) {
            editor.putString("item_" + i, list.get(i));
        }
        editor.commit();
    }

    public static List<String> getListByShare(Context context) {
        List<String> list = new ArrayList<>();
        SharedPreferences preferences = context.getSharedPreferences("EnvironDataList", Context
                .MODE_PRIVATE);
        int listSize = preferences.getInt("EnvironNums", 0);
        // An absent entry within the count is added as null, so the returned list always has
        // exactly the stored count of elements; with no stored list it is empty.
        for (int i = 0; i < listSize; i++) {
            String data = preferences.getString("item_" + i, null);
            list.add(data);
        }
        return list;
    }
}
