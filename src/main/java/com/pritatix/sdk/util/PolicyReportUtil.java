/*
 * Sends policy reports to a server and keeps two lists of failed report texts. report resets the
 * static TIMES_PUSH budget, and doReport queues the post on a single-thread executor. Its callback
 * either finishes with "success" or a failure text, or queues the same post again and counts the
 * budget down. getPolicyReportParams assembles the parameter map, with an MD5 sign and device
 * identifiers encrypted through AesUtil. The failure lists are stored in SharedPreferences as JSON
 * arrays and mirrored in memory: the get methods reload them, the set methods append and rewrite
 * the whole stored array, and the clean methods empty both copies.
 */
package com.pritatix.sdk.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.PolicyReportTypeItemBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PolicyReportUtil {


    /**
     * Kept only in encrypted form in the source and decrypted by AesUtil when the class is
     * initialized.
     */
    public static final String POLICY_REPORT_URL_XIEYI = AesUtil.decrypt("uZKU6SHD6d9cpsypvyEqOTf7wvFkxKurW0QoPaqmeiU=");
    public static final String POLICY_REPORT_URL = "/api/policy/report";
    /**
     * In-memory copies of the two stored lists; they are null until a get method loads them or a
     * set method starts a new one, and the clean methods set them back to null.
     */
    private List<String> mFailDatas;           // 本地保存失败记录
    private List<String> mFailLoginDatas;           // 本地保存失败记录
    /**
     * Assigned in the private constructor, which runs once for the singleton; because it is
     * single-threaded, queued reports and their retries run one at a time, in the order they were
     * submitted.
     */
    private static ExecutorService mExecutor = null;
    /**
     * Retry budget shared by all reports. From 3, failing answers see 3, 2, 1 and 0 before
     * TIMES_PUSH-- < 1 is true, so one report gets the first post plus three retries before "fail
     * 3 times", and the log then shows -1.
     */
    private static int TIMES_PUSH = 3;

    /**
     * @Title PolicyReportUtil
     * @Description get instance
     * @Param NULL
     * @Return instance
     */
    public static PolicyReportUtil getInstance() {
        return PolicyReportUtilHolder.INSTANCE;
    }

    private static class PolicyReportUtilHolder {
        private static final PolicyReportUtil INSTANCE = new PolicyReportUtil();
    }

    /**
     * @Title PolicyReportUtil
     * @Description private construct
     * @Param NULL
     * @Return NULL
     */
    private PolicyReportUtil() {
        mExecutor = Executors.newSingleThreadExecutor();
    }

    public void report(Context context, String url, String params, final Callable<String> callable) {
        // Because the budget is static, resetting it here also refills it for any report that is
        // still retrying.
        TIMES_PUSH = 3;
        doReport(url, params, callable);
    }

    /**
     * A retry calls doReport again, which queues a new task instead of posting inline, so other
     * queued reports can run between attempts.
     */
    private void doReport(final String url, final String params, final Callable<String> callable) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUtilsNew.asyncPostPolicyReport(url, params, new Callable<String>() {
                        @Override
                        public void call(String result) {
                            // A blank result ends the report with "fail" and no retry.
                            if (PreCheck.isAnyBlank(result)) {
                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "policyReport report result is null ! ");
                                if (callable != null) {
                                    callable.call("fail");
                                }
                            } else {
                                // A result carrying this weak-network message is retried against
                                // the budget, in the same way as a non-zero status.
                                if (result.contains("您当前网络不佳，请稍后再试")) {
                                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "policyReport report network weak! ");
                                    if (TIMES_PUSH-- < 1) {
                                        if (callable != null) {
                                            callable.call("fail 3 times");
                                        }
                                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "policyReport report fail " + TIMES_PUSH);
                                    } else {
                                        doReport(url, params, callable);
                                    }
                                } else {
                                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "doReport call: result=" + result);
                                    try {
                                        // Only a status whose text equals "0" counts as success. A
                                        // missing status becomes the text "null" through
                                        // String.valueOf, which is not blank, so such an answer is
                                        // retried until the budget runs out.
                                        Map<String, Object> response = JsonUtil.fromJson(result);
                                        String status = String.valueOf(response.get("status"));
                                        if (!PreCheck.isAnyBlank(status)) {
                                            if ("0".equals(status)) {
                                                if (callable != null) {
                                                    callable.call("success");
                                                }
                                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "policyReport report success");
                                            } else {
                                                if (TIMES_PUSH-- < 1) {
                                                    if (callable != null) {
                                                        callable.call("fail 3 times");
                                                    }
                                                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "policyReport report fail " + TIMES_PUSH);
                                                } else {
                                                    doReport(url, params, callable);
                                                }
                                            }
                                        } else {
                                            // A blank status ends the report here with neither a
                                            // callback nor a retry, and a parse failure caught
                                            // below does the same.
                                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "policyReport report result is error !");
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the report's parameter map; any exception while collecting the values returns null,
     * so callers must handle a null map.
     */
    public static Map getPolicyReportParams(
            Context context,
            String gameCode,
            String channelCode,
            int operationType,
            UserBean userBean,
            List<PolicyReportTypeItemBean> typesArr) {

        try {
            Map<String, Object> params = new HashMap<>();
            String nowTime = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
            // The account comes from userBean when one is given, otherwise from the SDK's login
            // sid, otherwise from the value stored under policy_report_account_key, with an empty
            // string as the default.
            String rawSid = "";
            if (userBean != null) {
                rawSid = userBean.getSid();
            } else {
                if (!PreCheck.isAnyBlank(SdkConfigManager.getInstanse().getLoginSid())) {
                    rawSid = SdkConfigManager.getInstanse().getLoginSid();
                } else {
                    rawSid = (String) SharedPreferencesUtil.get(context, "policy_report_account_key", "");
                }
            }

            // For gameCode "2001", channelCode "c1" and account "abc", the signed text is
            // "2001c1abc#SIGN_SALT#"; a null sid from userBean is concatenated as the text "null".
            String sourceSignStr = gameCode + channelCode + rawSid + "#SIGN_SALT#";
            String sign = MD5Util.getMd5(sourceSignStr);

            String propertiesSdkCp = PropertiesUtil.getPropertiesValue("sdkCp");
            // Worked cases: numeric "2001" gives 3, numeric "1001" gives 2, and a non-numeric code
            // gives 3 when the sdkCp property is "demo", else 1.
            int gameType;
            if (PreCheck.isNum(gameCode)) {
                if (gameCode.startsWith("2")) {
                    gameType = 3;
                } else {
                    gameType = 2;
                }
            } else {
                if ("demo".equals(propertiesSdkCp)) {
                    gameType = 3;
                } else {
                    gameType = 1;
                }
            }
            params.put("account", rawSid);
            params.put("channelCode", channelCode);
            params.put("client", 1);
            params.put("gameCode", gameCode);
            params.put("gameType", gameType);
            params.put("operationTime", nowTime);
            params.put("operationType", operationType);
            params.put("sign", sign);
            params.put("types", typesArr);
            // Device identifiers are passed through AesUtil.aesEncrypt before they go into the
            // map.
            params.put("androidId", AesUtil.aesEncrypt(PhoneUtil.getAndroidId(context)));
            // The "wd" game code reads IMEI and MAC through its own PhoneUtil methods; all other
            // codes use getImei and getMac.
            if ("wd".equals(gameCode)) {
                params.put("imei", AesUtil.aesEncrypt(PhoneUtil.getWdImei(context)));
                params.put("mac", AesUtil.aesEncrypt(PhoneUtil.getLocalMacAddressFromWifiInfo(context)));
            } else {
                params.put("imei", AesUtil.aesEncrypt(PhoneUtil.getImei(context)));
                params.put("mac", AesUtil.aesEncrypt(PhoneUtil.getMac(context)));
            }
            params.put("oaid", AesUtil.aesEncrypt(SdkConfigManager.getInstanse().getOaid()));

            params.put("osVer", AesUtil.aesEncrypt(PhoneUtil.getOsVersion()));
            params.put("terminInfo", AesUtil.aesEncrypt(PhoneUtil.getDeviceMODEL()));
            Map<String, Object> extendParams = new HashMap<>();
            extendParams.put("encode", "1");
            // extend is a JSON string nested inside the map, so it is sent as text rather than as
            // an object.
            params.put("extend", JsonUtil.getInstance().toJson(extendParams));
            return params;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }


    /**
     * Returns the stored list and replaces mFailDatas with it; when nothing is stored or parsing
     * fails, it returns null and leaves mFailDatas as it was.
     */
    public List<String> getFailDatas(Context context) {
        try {
            String failDatas = (String) SharedPreferencesUtil.get(context, "deal_policy_report_fail_data_key", "");
            if (!PreCheck.isAnyBlank(failDatas)) {
                mFailDatas = JsonUtil.getInstance().fromJson(failDatas, new TypeToken<List<String>>() {
                }.getType());
                return mFailDatas;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Works like getFailDatas, reading the login failure list into mFailLoginDatas.
     */
    public List<String> getFailLoginDatas(Context context) {
        try {
            String failDatas = (String) SharedPreferencesUtil.get(context, "deal_policy_report_login_fail_data_key", "");
            if (!PreCheck.isAnyBlank(failDatas)) {
                mFailLoginDatas = JsonUtil.getInstance().fromJson(failDatas, new TypeToken<List<String>>() {
                }.getType());
                return mFailLoginDatas;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Appends to the in-memory list and writes the whole list back; blank data is ignored. If
     * mFailDatas is null because no get has run, a new list is started and overwrites what is
     * stored, so entries stored earlier survive only if getFailDatas was called first.
     */
    public void setFailDatas(Context context, String data) {
        if (PreCheck.isAnyBlank(data)) {
            return;
        }
        try {
            if (mFailDatas == null) {
                mFailDatas = new ArrayList<>();
            }
            mFailDatas.add(data);
            String dataStr = new Gson().toJson(mFailDatas);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "setFailDatas: data = " + dataStr);
            SharedPreferencesUtil.put(context, "deal_policy_report_fail_data_key", dataStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Follows the same rules as setFailDatas, for the login list and its own key;
     * getFailLoginDatas must run first to keep entries stored earlier.
     */
    public void setFailLoginDatas(Context context, String data) {
        if (PreCheck.isAnyBlank(data)) {
            return;
        }
        try {
            if (mFailLoginDatas == null) {
                mFailLoginDatas = new ArrayList<>();
            }
            mFailLoginDatas.add(data);
            String dataStr = new Gson().toJson(mFailLoginDatas);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "setFailLoginDatas: data = " + dataStr);
            SharedPreferencesUtil.put(context, "deal_policy_report_login_fail_data_key", dataStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the stored value and the in-memory list, so the next setFailDatas starts a new list.
     */
    public void cleanFailDatas(Context context) {
        SharedPreferencesUtil.put(context, "deal_policy_report_fail_data_key", "");
        mFailDatas = null;
    }

    /**
     * Same as cleanFailDatas, for the list of failed login reports.
     */
    public void cleanFailLoginDatas(Context context) {
        SharedPreferencesUtil.put(context, "deal_policy_report_login_fail_data_key", "");
        mFailLoginDatas = null;
    }
}
