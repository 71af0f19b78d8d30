/*
 * Fetches a recommendation config, keeps it as the shared recommendObj, and shows a dialog
 * suggesting another app when every condition holds: the server flag isShow is "1", Wi-Fi is
 * active, the package is not installed, the interval since the last recommendation has passed, and
 * no "_isInstalled" marker is stored for the package. isLocalShow and isThreeDays read the cached
 * object rather than a parameter, so setRecommendObj must run before them. The dialog's positive
 * button stores the current time under packageName + "_recommendTime", and isThreeDays reads that
 * value to throttle later dialogs.
 */
package com.iflytek.ggread.recommend;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.config.IflytekConfigs;
import com.iflytek.ggread.config.IflytekConfigs.CallBack;
import com.iflytek.ggread.config.PreferenceUtils;
import com.iflytek.ggread.net.Network;
import com.iflytek.ggread.net.Network.NetworkType;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.dialog.AlertDialog.OnClickListener;

import java.util.List;

public class RecommendAppManager {
	private Context context;
	
	private RecommendObj recommendObj;
	
	private static RecommendAppManager recommendAppManager;
	
	public RecommendAppManager(Context context) {
		this.context = context;
	}
	
	/**
	 * Only the context from the first call is kept; later calls return the same instance whatever
	 * context they pass.
	 */
	public static RecommendAppManager  getIntence(Context context) {
		if(recommendAppManager==null) {
			recommendAppManager = new RecommendAppManager(context);
		}
		
		return recommendAppManager;
	}
	
	/**
	 * 获取配置信息
	 * 
	 */
	public void getRecommendData() {
		IflytekConfigs.getRecommendData(new CallBack() {
			@Override
			public void onResult(Object obj) {
				final RecommendObj temp= (RecommendObj) obj;
				if(temp!=null) {
					if(obj!=null) {
						setRecommendObj(temp);
					}
					// isLocalShow reads the object cached just above, so the order of these two
					// steps matters.
					if("1".equals(temp.getIsShow())&&isLocalShow()&&!PreferenceUtils.getInstance().getBoolean(temp.getPackageName()+"_isInstalled")) {
						// 需要显示、本地可显示且未记录安装成功时才弹出
						showRecommendDialog(temp);
					}
				}
			
			}
			
		});

	}
	/**
	 * 获取应用推荐信息
	 */
	public RecommendObj getRecommendObj() {
		return recommendObj;
	}
	/**
	 * 本地是否已安装推荐的应用
	 * 
	 */
	public boolean isLocalHaveRecommend(String packagName) {
		if(packagName!=null) {
			PackageManager packageManager = context.getPackageManager();
			List<PackageInfo> packageInfos= null;
			if(packageManager!=null) {
				// Flag 0 asks for basic package info only; the list is scanned linearly for an
				// exact package-name match.
				packageInfos= packageManager.getInstalledPackages(0);
			}
			if(packageInfos!=null&&packageInfos.size()>0) {
				for(int i=0;i<packageInfos.size();i++) {
					if(packageInfos.get(i).packageName.equals(""+packagName)) {
						return true;
					}
				}
			}
		}
		
		
		return false;
	}
		
	/**
	 * 本地是否显示
	 * 
	 */
	public boolean isLocalShow() {
		boolean isShow = false;
		RecommendObj object = getRecommendObj();
		if(object!=null) {
			// The dialog is offered only on Wi-Fi; any other network type, or none, gives false.
			boolean isWifi = (Network.getNetworkType(context)== NetworkType.NETWORK_TYPE_WIFI);
			boolean isLocalHaveGrade = isLocalHaveRecommend(object.getPackageName());
			
			boolean isToucet = isThreeDays();
			if(isWifi&&!isLocalHaveGrade&&isToucet) {
				isShow= true;
			}
		}
		return isShow;
	}
	/**
	 * 是否显示推荐
	 * 
	 */
	public boolean isShowRecommend() {
		RecommendObj recommendObj = getRecommendObj();
		return recommendObj!=null&& recommendObj.getIsShow().equals("1");
	}
	
	/**
	 * 距离上次推荐是否已超过推荐间隔
	 * 
	 */
	public boolean isThreeDays() {
		boolean isRecommendThreeDays = true;
		if(getRecommendObj()!=null) {
			long time = System.currentTimeMillis();
			long lastRecomendTime = PreferenceUtils.getInstance().getLong((getRecommendObj().getPackageName()+"_recommendTime"));
			// These two stored values always count as due, whatever the clock says.
			if(lastRecomendTime==999||lastRecomendTime==1000) {
				// 某些标志位
				isRecommendThreeDays= true;
			}else {
				// Example: recommend_time 259200000 ms with the last time stored 100000000 ms ago
				// gives 100000000 <= 259200000, so the interval has not passed and the result is
				// false.
				if(time-lastRecomendTime<=getRecommendObj().getRecommend_time()) {
					isRecommendThreeDays= false;
				}
			}
			
		}
		return isRecommendThreeDays;
	}
	/**
	 * 跳转到浏览器里面
	 * 
	 */
	public void jumpToBrowser(String downloadUrl) {
		SystemInfo.startBrowser(context, downloadUrl);
	}
	
	public void setRecommendObj(RecommendObj obj) {
		this.recommendObj = obj; 
	}
	/**
	 * 展现推荐对话框
	 * 
	 */
	public void showRecommendDialog(final RecommendObj obj) {
		if(obj!=null) {
			final AlertDialog dialog = new AlertDialog(context);
			dialog.setTitle(obj.getTitle()+"");
			dialog.setMessage(obj.getContent()+"");
			// The right-button text goes on the negative button, which opens the download URL and
			// does not record a time, so the dialog can reappear on the next fetch.
			dialog.setNegativeButton(obj.getRightBtContent(), new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					jumpToBrowser(obj.getDownloadUrl());
				}
				
			});
			dialog.setHighlight(1);
			// The time key is built from the cached recommendObj, not the obj argument;
			// getRecommendData sets both to the same object.
			dialog.setPositiveButton(obj.getLeftBtContent(),  new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// 记录本次推荐时间
					PreferenceUtils.getInstance().putLong((getRecommendObj().getPackageName()+"_recommendTime"), System.currentTimeMillis());
				}
					
				});
			dialog.show();
		}
	}


}
