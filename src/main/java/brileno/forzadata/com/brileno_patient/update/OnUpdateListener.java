package brileno.forzadata.com.brileno_patient.update;

/**
 * 类描述：检测是否有新版本的监听接口
 */
public interface OnUpdateListener {

	/**
	 * 开始检测
	 */
	public void onStartCheck();

	/**
	 * 检测结束
	 * 
	 * @param info
	 *            版本信息数据实体，其内部包含了版本信息
	 */
	public void onFinishCheck(UpdateInfo info);

	/**
	 * 开始下载
	 */
	public void onStartDownload();

	/**
	 * 正在下载
	 * 
	 * @param percent
	 *            当前下载进度百分比
	 */
	public void onDownloading(int percent);

	/**
	 * 结束下载
	 */
	public void onFinshDownload();
}
