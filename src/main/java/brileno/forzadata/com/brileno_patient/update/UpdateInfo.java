/*
 * Latest-version bean: the int versionCode that UpdateHelper compares with
 * BuildConfig.VERSION_CODE, plus the versionName and updateLog text shown in its dialog.
 */
package brileno.forzadata.com.brileno_patient.update;

/**
 * 类描述：服务器上的最新版本信息
 */
public class UpdateInfo {
    private int versionCode;
    private String versionName;
    private String updateLog;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }
}
