package com.pritatix.sdk.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * SDK数据文件读写，文件位于外部存储的 pritatixSdk 目录（BaseConstantUtil.PRITATIX_FILE_PATH），
 * 卸载重装后仍可读取（如游客账号）
 */
public class FileUtil {

    private static File getDir() {
        return new File(Environment.getExternalStorageDirectory(), BaseConstantUtil.PRITATIX_FILE_PATH);
    }

    private static File getFile(String fileName) {
        return new File(getDir(), fileName);
    }

    /**
     * 保存（覆盖）数据
     */
    public static void savePritatixData(String data, String fileName) {
        FileOutputStream out = null;
        try {
            File dir = getDir();
            if (!dir.exists() && !dir.mkdirs()) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "创建目录失败：" + dir.getPath());
                return;
            }
            out = new FileOutputStream(getFile(fileName), false);
            out.write((data == null ? "" : data).getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "保存文件失败：" + fileName, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取数据，文件不存在或读取失败返回null
     */
    public static String loadPritatixData(String fileName) {
        File file = getFile(fileName);
        if (!file.exists()) {
            return null;
        }
        try {
            return HttpUtils.readAll(new FileInputStream(file));
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "读取文件失败：" + fileName, e);
            return null;
        }
    }

    public static void deletePritatixFile(String fileName) {
        File file = getFile(fileName);
        if (file.exists() && !file.delete()) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "删除文件失败：" + fileName);
        }
    }

    public static void saveData(String data, String fileName) {
        savePritatixData(data, fileName);
    }

    public static String loadData(String fileName) {
        return loadPritatixData(fileName);
    }
}
