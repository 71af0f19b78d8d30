package com.iflytek.ggread.recommend;

/**
 * 更多应用推荐MODEL
 * 
 *
 */

public class RecommendObj {
	/**
	 * Compared as text; only the value "1" means the recommendation should be shown.
	 */
	private String isShow;// 是否显示
	private String title;// 标题
	private String content;// 内容
	private String leftBtContent;// 左按钮内容
	private String rightBtContent;// 右按钮内容

	/**
	 * Used both to check installation and as the prefix for preference keys ending in
	 * _recommendTime and _isInstalled.
	 */
	private String packageName;// 包名信息
	private String downloadUrl;// 下载链接
	private String installSuccessContent;// 安装成功显示内容
	// 距离上次提示推荐时间大于指定时间时才弹出推荐对话框
	private long recommend_time;// 推荐间隔(毫秒)

	/**
	 * Every string defaults to empty rather than null, while recommend_time stays 0, which makes
	 * the interval check in RecommendAppManager always pass.
	 */
	public RecommendObj() {
		isShow="";// 是否显示
		title="";// 标题
		content="";// 内容
		leftBtContent="";// 左按钮内容
		rightBtContent="";// 右按钮内容

		packageName="";// 包名信息
		downloadUrl="";// 下载链接
		installSuccessContent="";// 安装成功显示内容
	}

	/**
	 * This constructor keeps any nulls it is given, unlike the no-argument constructor, which
	 * fills every string with empty text.
	 */
	public RecommendObj(String isShow, String title, String content, String leftBtContent, String rightBtContent,
			String packageName, String downloadUrl,String installSuccessContent, long recommend_time) {
		super();
		this.isShow = isShow;
		this.title = title;
		this.content = content;
		this.leftBtContent = leftBtContent;
		this.rightBtContent = rightBtContent;
		this.packageName = packageName;
		this.downloadUrl = downloadUrl;
		this.installSuccessContent= installSuccessContent;
		this.recommend_time = recommend_time;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @return the downloadUrl
	 */
	public String getDownloadUrl() {
		return downloadUrl;
	}
	
	/**
	 * 获取安装成功提示内容
	 */
	public String getInstallSuccessContent() {
		return installSuccessContent;
	}

	/**
	 * @return the isShow
	 */
	public String getIsShow() {
		return isShow;
	}

	/**
	 * @return the leftBtContent
	 */
	public String getLeftBtContent() {
		return leftBtContent;
	}

	/**
	 * @return the packageName
	 */
	public String getPackageName() {
		return packageName;
	}

	/**
	 * @return the recommend_time
	 */
	public long getRecommend_time() {
		return recommend_time;
	}

	/**
	 * @return the rightBtContent
	 */
	public String getRightBtContent() {
		return rightBtContent;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param content
	 *            the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * @param downloadUrl
	 *            the downloadUrl to set
	 */
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	
	
	/**
	 * @param installSuccessContent
	 *            the installSuccessContent to set
	 */
	public void setInstallSuccessContent(String installSuccessContent) {
		this.installSuccessContent = installSuccessContent;
	}


	/**
	 * @param isShow
	 *            the isShow to set
	 */
	public void setIsShow(String isShow) {
		this.isShow = isShow;
	}

	/**
	 * @param leftBtContent
	 *            the leftBtContent to set
	 */
	public void setLeftBtContent(String leftBtContent) {
		this.leftBtContent = leftBtContent;
	}

	/**
	 * @param packageName
	 *            the packageName to set
	 */
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * @param recommend_time
	 *            the recommend_time to set
	 */
	public void setRecommend_time(long recommend_time) {
		this.recommend_time = recommend_time;
	}

	/**
	 * @param rightBtContent
	 *            the rightBtContent to set
	 */
	public void setRightBtContent(String rightBtContent) {
		this.rightBtContent = rightBtContent;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

}
