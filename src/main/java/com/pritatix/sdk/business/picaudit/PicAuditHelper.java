/*
 * Uploads an image file named by the game for audit and reports the outcome through a callback on
 * the UI thread. A lazily built singleton reads the upload URL, game and channel once. uploadPic
 * parses the caller's JSON, checks the file size, reads the bytes and builds the form fields with
 * getUploadParams. It then hands a multipart POST (uploadFile) to a background executor. Outcomes
 * go to notifyGame, which posts a JSON object with status and result to the Activity last passed
 * to getInstance, so getInstance must run before uploadPic.
 */
package com.pritatix.sdk.business.picaudit;

import android.app.Activity;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

//图片审核插件
public class PicAuditHelper {
    /**
     * Set only in the constructor, so later config changes are not picked up by the singleton.
     */
    private String mUploadUrl;
    private String mGame;
    private String mChannelNo;

    /**
     * Static and overwritten on every getInstance call, so notifyGame posts to whichever Activity
     * was passed most recently.
     */
    private static Activity mActivity;

    /**
     * Stores the Activity before touching the holder, so on the first call the constructor runs
     * after mActivity is set; later calls return the same instance whatever Activity they pass.
     */
    public static PicAuditHelper getInstance(Activity activity) {
        mActivity = activity;
        return PicAuditHolder.INSTANCE;
    }

    /**
     * Holder class initialization runs once, which makes the constructor run at most once and only
     * on first use.
     */
    private static class PicAuditHolder {
    	private static final PicAuditHelper INSTANCE = new PicAuditHelper();
    }

    /**
     * When the plugin config has no usable picAuditUrl, the URL falls back to the result of
     * AesUtil.aesDecrypt on a fixed string.
     */
    private PicAuditHelper(){
        try {
            Map<String,Object> config = SdkConfigManager.getInstanse().getPlugConfig("picAudit");
            mUploadUrl = String.valueOf(config.get("picAuditUrl"));
            if(PreCheck.isAnyBlankOrNull(mUploadUrl)){
                mUploadUrl = AesUtil.aesDecrypt("WNciSr0Fw0tnjTURzfc7O0ocxa6YWeH7%2B1NFvNHiDjqPkKvRQjXNnAz0317ZXI%2BEMgkcpKjuRVdBZsYudDegPg==");
            }
            mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
            mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
            BaseUtil.logDebugMsg(TAG,"初始化图片审核插件完成："+mGame+"|"+mChannelNo);
        }catch (Exception e){
            e.printStackTrace();
            BaseUtil.logErrorMsg(TAG,"初始化图片审核插件异常");
            if(PreCheck.isAnyBlankOrNull(mUploadUrl)){
                mUploadUrl = AesUtil.aesDecrypt("WNciSr0Fw0tnjTURzfc7O0ocxa6YWeH7%2B1NFvNHiDjqPkKvRQjXNnAz0317ZXI%2BEMgkcpKjuRVdBZsYudDegPg==");
            }
        }
    }

    /**
     * Created lazily by uploadPic with core size 0, no upper bound and a SynchronousQueue, so each
     * task gets a thread at once and idle threads end after 60 seconds.
     */
    private static ThreadPoolExecutor mExecutor;

    private static final String TAG = "com.pritatix.sdk.picaudit";

    public void uploadPic(String params, final Callable callback) {
        BaseUtil.logDebugMsg(TAG,"研发传入参数："+params);
        try {
            Map<String,Object> map = JsonUtil.getInstance()
                    .fromJson(params,Map.class);
            String filePath = String.valueOf(map.get("file"));
            // -1 covers a blank path, a missing file, a non-file path or any read error.
            int fileSize = getFileSize(filePath);
            if(fileSize == -1){
                notifyGame("-1","读取图片文件失败",callback);
                return;
            }
            // 20971520 is 20 × 1024 × 1024 bytes, so files up to exactly 20 MiB pass.
            if(fileSize > 20971520){
                notifyGame("-1","图片文件不可超过20M",callback);
                return;
            }
            // The file is read on the calling thread before submission, so the worker only does
            // network work.
            final byte[] bytesByFile = getBytesByFile(filePath);
            // Takes the text after the last slash, e.g. "/sdcard/pic/a.png" gives "a.png"; with no
            // slash lastIndexOf is -1 and the whole path is used.
            final String fileName = filePath.substring(filePath.lastIndexOf("/")+1);
            final Map<String,Object> requestMap = getUploadParams(map);
            BaseUtil.logDebugMsg(TAG,"上传服务端参数："+requestMap);
            if(mExecutor==null){
                mExecutor = new ThreadPoolExecutor(0,Integer.MAX_VALUE,
                        60L, TimeUnit.SECONDS,new SynchronousQueue<Runnable>());
            }
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String result = uploadFile(mUploadUrl, fileName, requestMap, bytesByFile);
                        if(result == null || result.length() < 1){
                            throw new Exception("上传图片异常，服务端无返回数据");
                        }
                        Map<String,Object> resultMap = new Gson().fromJson(result,Map.class);
                        // Gson turns JSON numbers into Double when the target is a plain Map,
                        // hence the cast, e.g. 1 becomes 1.0 and then 1; a missing status throws
                        // and ends in the "-1" callback.
                        int status = ((Double) resultMap.get("status")).intValue();
                        String content = (String) resultMap.get("message");
                        // Only status 1 counts as success; for either branch a blank server
                        // message is replaced by a default text.
                        if(status == 1){
                            if(PreCheck.isAnyBlankOrNull(content)){
                                content = "图片上传成功";
                            }
                        }else{
                            if(PreCheck.isAnyBlankOrNull(content)){
                                content = "图片上传失败";
                            }
                        }
                        notifyGame(status+"",content,callback);
                    }catch (Exception e){
                        e.printStackTrace();
                        BaseUtil.logDebugMsg(TAG,"图片上传异常");
                        notifyGame("-1","图片上传异常",callback);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(TAG,"图片加载失败");
            notifyGame("-1","图片加载失败",callback);
        }
    }

    /**
     * Copies a fixed set of keys into a new map. A key absent from the input becomes the text
     * "null" through String.valueOf. Blank game and channelNo fall back to the constructor values.
     * If such a fallback is null, ConcurrentHashMap.put throws and the catch returns the fields
     * added so far.
     */
    private Map<String,Object> getUploadParams(Map<String, Object> inParams){
        Map<String,Object> map = new ConcurrentHashMap<>();
        try{
            String game = String.valueOf(inParams.get("game"));
            String channelNo = String.valueOf(inParams.get("channelNo"));
            String userId = String.valueOf(inParams.get("userId"));
            String token = String.valueOf(inParams.get("token"));
            String systemName = String.valueOf(inParams.get("systemName"));
            String mid = String.valueOf(inParams.get("mid"));
            String callBackUrl = String.valueOf(inParams.get("callBackUrl"));
            String configSign = String.valueOf(inParams.get("configSign"));
            String gid = String.valueOf(inParams.get("gid"));
            String zoneId = String.valueOf(inParams.get("zoneId"));
            String auditType = String.valueOf(inParams.get("auditType"));

            map.put("userId",userId);
            map.put("token",token);
            map.put("systemName",systemName);
            map.put("mid",mid);
            map.put("callBackUrl",callBackUrl);
            map.put("configSign",configSign);
            map.put("gid",gid);
            if(PreCheck.isAnyBlankOrNull(game)){
                game = mGame;
            }
            map.put("game",game);
            if(PreCheck.isAnyBlankOrNull(channelNo)){
                channelNo = mChannelNo;
            }
            map.put("channelNo",channelNo);
            map.put("zoneId",zoneId);
            map.put("auditType",auditType);
        }catch (Exception e){
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Reads the whole file into memory in 1 KB chunks; returns null on any exception.
     */
    private byte[] getBytesByFile(String fileName) {
        try {
            File f = new File(fileName);
            FileInputStream fin = new FileInputStream(f);
            ByteArrayOutputStream bout = new ByteArrayOutputStream(1024);
            byte[] buf = new byte[1024];
            int length = 0;
            while((length = fin.read(buf)) != -1) {
                bout.write(buf, 0, length);
            }
            fin.close();
            byte[] content = bout.toByteArray();
            bout.close();
            return content;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses available() on a freshly opened stream as the size; the FileInputStream constructor
     * throws for a missing file, which the catch turns into -1.
     */
    private int getFileSize(String file) {
        if(PreCheck.isAnyBlankOrNull(file)){
            return -1;
        }
        FileInputStream fis = null;
        try
        {
            File f = new File(file);
            fis = new FileInputStream(f);
            if (f.exists() && f.isFile())
            {
                return fis.available();
            }
            return -1;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }finally {
            // The stream is closed on every path, including the early returns inside the try.
            if (fis != null){
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }

    /**
     * Sends the params as text parts and the bytes as a part named "file" in one
     * multipart/form-data POST, returning the trimmed response body or null on any exception.
     */
    public String uploadFile(String requestUrl, String fileName, Map<String, Object> params,
                             byte[] fileContent) {
        try {
            BaseUtil.logDebugMsg(TAG,requestUrl+"\r\n"+fileName+"\r\n"+params);
            // The boundary is built from the current time in milliseconds, so each request gets
            // its own marker.
            String BOUNDARY = String.format("=========%s", System.currentTimeMillis());
            HttpURLConnection conn = (HttpURLConnection) new URL(requestUrl).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(60 * 1000);
            conn.setReadTimeout(60 * 1000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            byte[] fileDivider = ("--" + BOUNDARY + "\r\n").getBytes();
            // Each field is written as a divider line, a Content-Disposition header, a blank line,
            // the value and CRLF.
            if (params != null && params.size() > 0) {
                Iterator<Map.Entry<String, Object>> ite = params.entrySet().iterator();
                byte[] dataBytes =null;
                while (ite.hasNext()) {
                    Map.Entry<String, Object> e = ite.next();
                    StringBuffer strBuf = new StringBuffer();
                    strBuf.append("Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n");
                    strBuf.append(e.getValue() + "\r\n");
                    dataBytes = strBuf.toString().getBytes();
                    out.write(fileDivider);
                    out.write(dataBytes);
                }
            }

            // The file part comes last and is followed by the closing boundary, marked by the
            // trailing "--".
            String fileBoundary = "--" + BOUNDARY+"\r\n";
            String fileBegin = "Content-Disposition: form-data;name=\"file\";filename=\"" +
                    fileName+"\"\r\nContent-Type:application/octet-stream\r\n\r\n";
            String fileEnd = "\r\n";
            String endBoundary = "--" + BOUNDARY + "--\r\n";
            out.write(fileBoundary.getBytes());
            out.write(fileBegin.getBytes());
            out.write(fileContent);
            out.write(fileEnd.getBytes());
            out.write(endBoundary.getBytes());
            out.flush();
            out.close();
            StringBuffer sb = new StringBuffer();
            // Response lines are joined without separators, so a multi-line JSON body still parses
            // as one string.
            InputStream is = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String temp = null;
            while ((temp = reader.readLine()) != null) {
                sb.append(temp);
            }
            reader.close();
            conn.disconnect();
            return sb.toString().trim();
        } catch (Exception e) {
            System.out.println("发送POST请求出现异常！" + e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Wraps status and result in a JSON object and calls the callback on the UI thread of the
     * stored Activity; a null callback is skipped.
     */
    public void notifyGame(final String status, final String result, final Callable<Object> callback){
        try{
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        Map<String,String> map = new ConcurrentHashMap<>();
                        map.put("status", status);
                        map.put("result",result);
                        if(callback!=null){
                            String data = new Gson().toJson(map);
                            callback.call(data);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        Map<String,String> map = new ConcurrentHashMap<>();
                        map.put("status", "-5");
                        map.put("result","回调异常，数据解析失败");
                        if(callback!=null){
                            String data = new Gson().toJson(map);
                            callback.call(data);
                        }
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            Map<String,String> map = new ConcurrentHashMap<>();
            map.put("status", "-5");
            map.put("result","回调异常，请检查是否传入的context是否是Activity或者重试");
            if(callback!=null){
                String data = new Gson().toJson(map);
                callback.call(data);
            }
        }
    }
}
