/*
 * Runs a reading client's login, startup configuration and content-ordering flow over a
 * ServerInterface, whose replies all come back to interfaceNotify. interfaceNotify dispatches on
 * task ID and often sends the next request from there. Order details given to requestSubscription
 * are kept in instance fields so later callbacks can reissue or finish the order, and most of
 * these paths end in PluginPaymentUpdate with "1" or "0". A static pendingOrder holds an order
 * taken while the user is not logged in until an identity reply lets it be replayed. The
 * ProcessListener gets 0 on success, -1 when a step fails, or a server code.
 */
package com.obvelia;

import android.content.Context;

import com.iflytek.business.common.serverinterface.ContentProductInfo;
import com.iflytek.business.common.serverinterface.InterfaceRequest;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.common.serverinterface.ServerInterface.ServerInterfaceDelegate;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.common.serverinterface.SystemInfo.UpdateInfo;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.net.NetworkDelegate.NetworkState;
import com.iflytek.util.common.ZipUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.MenuNode;
import unnamed.ProcessData;
import unnamed.ProcessListener;
import unnamed.Logger;
import unnamed.ServerAddressProvider;
import unnamed.XmlConfigParser;

public class ObveLiaCommonProcess implements ServerInterfaceDelegate {
	
	/**
	 * Static, so it outlives this instance and is shared by all instances; handlePayResult clears
	 * or sets it and a task 2 reply replays and clears it.
	 */
	private static ProcessData pendingOrder = null;
	private ServerInterface serverInterface = null;
	private Context context = null;
	private ProcessListener listener = null;
	/**
	 * These fields are set by requestSubscription and read by later callbacks (payment updates,
	 * the task 6 subscription, the task 10 retry), so a second order started before the first
	 * finishes overwrites them.
	 */
	private String orderSeq = null;
	private String subscribeUrl = null;
	private String bookId = null;
	private String contentId = null;
	private String chapterId = null;
	private String chapterNum = null;
	private String productId = null;
	/**
	 * Its negation is passed as a display flag to the re-authentication requests in the task 2
	 * reply, so with the default true those requests go out with false.
	 */
	private boolean silentLogin = true;
	/**
	 * Only task 10 replies read it: when it is 1 they report to the listener instead of retrying,
	 * and a 7071 server code resets it to 0.
	 */
	private int authState = 0;
	
	public ObveLiaCommonProcess(Context context, ProcessListener listener)
	{
		this.context = context;
		this.listener = listener;
		
		// The delegate is this object, so every reply to a request made through serverInterface is
		// delivered to interfaceNotify.
		serverInterface = new ServerInterface(this.context, this);
	}
	
	/**
	 * Returns at most four channels and, when it returns, has stored the list in
	 * ObveLiaMainActivity.storeChannels; parse errors in a given or cached reply are thrown to the
	 * caller.
	 */
	public static ArrayList<MenuNode> loadChannels(JSONObject datas) throws Exception {
		ArrayList<MenuNode> channels = new ArrayList<MenuNode>();
		boolean needCache = false;
		
		// A reply passed in is written to the cache, while a null argument means the cached copy
		// is read back; a missing or unreadable cache leaves datas null, so the defaults below are
		// used.
		if(datas != null) {
			needCache = true;
		} else {
			FileInputStream fis = null;
			
			try {
				String cacheFile = ConstantConfigs.pageCachePath + "/" + "channelDatas.cache";
				fis = new FileInputStream(cacheFile);
				
				byte[] buffer = new byte[fis.available()];
				fis.read(buffer);
				
				String json = new String(buffer, "UTF-8");
				datas = new JSONObject(json);
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				if(fis != null) {
					try {
						fis.close();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		// This is the fallback when there is neither a reply nor a readable cache: four fixed
		// channels with empty values.
		if(datas == null) {
			channels.add(new MenuNode("推荐", ""));
			channels.add(new MenuNode("男频", ""));
			channels.add(new MenuNode("女频", ""));
			channels.add(new MenuNode("分类", ""));
		} else {
			try {
				JSONArray channelArray = null;
				// getJSONObject and getJSONArray throw when the key is absent, so a reply without
				// data or channels reaches the caller as a JSONException.
				JSONObject channelDatas = datas.getJSONObject("data");
				
				if(channelDatas != null) {
					channelArray = channelDatas.getJSONArray("channels");
					
					if(channelArray != null) {
						// Only fresh replies are cached, so reading the cache back never rewrites
						// it.
						if(needCache) {
							FileOutputStream fos = null;
							
							try {
								String fileName = ConstantConfigs.pageCachePath + "/" + "channelDatas.cache";
								// Kept as the reply's shape, {"data":{"channels":…}}, which loadChannels(null) reads back.
								String json = "{\"data\":{\"channels\":" + channelArray.toString() + "}}";
								fos = new FileOutputStream(fileName);
								fos.write(json.getBytes());
							} catch(Exception e) {
								e.printStackTrace();
							} finally {
								if(fos != null) {
									try {
										fos.close();
										fos = null;
									} catch(Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
						
						// 开始解析缓存数据中的频道信息
						JSONObject channelJsonData = null;
						JSONArray areaInfoJson = null;
						JSONObject areaInfo = null;
						MenuNode channel = null;
						int channelCount = channelArray.length();
						
						// 每个频道下面挂载分区信息
						for(int i = 0; i < channelCount; ++i) {
							channel = new MenuNode();
							channelJsonData = (JSONObject)channelArray.opt(i);
							// Every channel needs an areas array, and each area in it becomes a
							// child node holding its areaname and url.
							areaInfoJson = channelJsonData.getJSONArray("areas");
							
							if(areaInfoJson != null) {
								for(int j = 0; j < areaInfoJson.length(); ++j) {
									areaInfo = (JSONObject)areaInfoJson.opt(j);
									channel.addChild(areaInfo.getString("areaname"), areaInfo.getString("url"));
								}
							}
							
							String name = channelJsonData.getString("channelname");
							String value = channelJsonData.getString("url");
							
							// An empty channelname or url leaves the node's name and value as the
							// MenuNode constructor set them.
							if(name != null && value != null && name.length() > 0 && value.length() > 0) {
								channel.setName(name);
								channel.setValue(value);
							}
							
							// The search channel is left out and the list stops growing at four,
							// though later entries are still parsed; with six entries where the
							// second is named 搜索, the first, third, fourth and fifth are kept.
							if(!name.equalsIgnoreCase("搜索") && channels.size() < 4) {
								channels.add(channel);
							}
						}
					}
				}
			} catch(Exception e) {
				throw e;
			}
		}
		
		// The store channels are kept for the page caches (RegHelper and reg.ajax below write the
		// first channel's page from homepageData) and for the retry below when they are missing.
		ObveLiaMainActivity.storeChannels = channels;
		return channels;
	}
	
	/**
	 * Takes either an archive path or in-memory zip bytes; the archive file is deleted whether or
	 * not extraction worked, and resourceInfo is cleared on every call.
	 */
	private void unzipResources(String archiveName, byte[] datas) {
		if(archiveName != null || datas != null) {
			File resourceFile = null;
			String targetDir = context.getFilesDir().getAbsolutePath();
			// Extraction into the app's files directory runs only after every entry has been
			// checked to resolve inside that directory.
			boolean entriesValid = entriesStayInside(archiveName, datas, targetDir);
			
			if(entriesValid)
				entriesValid = ZipUtils.UnZipFolder(archiveName, datas, targetDir);
			
			if(archiveName != null) {
				resourceFile = new File(archiveName);
				resourceFile.delete();
			}
			
			// The stored resource version advances only when both the check and the unzip succeed,
			// so after a failure authenticate keeps sending the old version.
			if(entriesValid) {
				if(SystemInfo.resourceInfo != null)
					SystemInfo.resourceVersion = SystemInfo.resourceInfo.resourceVersion;
				
				SystemInfo.saveUserInfo(context);
			}
		}
		
		SystemInfo.resourceInfo = null;
	}
	
	/**
	 * Returns true only when every entry name, resolved against baseDir and made canonical, is
	 * baseDir itself or lies below it; any read error returns false.
	 */
	private static boolean entriesStayInside(String archiveName, byte[] datas, String baseDir) {
		ZipInputStream zis = null;
		
		try {
			InputStream in = (archiveName != null) ? new FileInputStream(archiveName) : new ByteArrayInputStream(datas);
			zis = new ZipInputStream(in);
			String basePath = new File(baseDir).getCanonicalPath();
			ZipEntry entry = null;
			
			while((entry = zis.getNextEntry()) != null) {
				String path = new File(baseDir, entry.getName()).getCanonicalPath();
				
				// The separator is appended so a sibling such as /data/files2 does not pass as
				// lying under /data/files; an entry named ../x resolves to /data/x and fails.
				if(!path.equals(basePath) && !path.startsWith(basePath + File.separator))
					return false;
			}
			
			return true;
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if(zis != null) {
				try {
					zis.close();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns true when the status is not an accepted one, and interfaceNotify turns that into a
	 * -1 listener notification.
	 */
	private boolean handlePayResult(JSONObject pay, long status) {
		boolean isError = false;
		
		String url= null;
		String orderSeq = null;
		String bookId = null;
		String bookName = null;
		String bookChapterId = null;
		String bookNo = null;
		
		// Both keys are read in one try, so a missing servOrderSeq also leaves url null, and a
		// missing url sends the code on to the content fields below.
		try {
			orderSeq = pay.getString("servOrderSeq");
			url = pay.getString("url");
		} catch(Exception e) {}
		
		if(url == null) {
			// These are read only for orders without a url; the first missing key stops the reads
			// and leaves the rest null.
			try {
				bookId = pay.getString("contentId");
				bookName = pay.getString("name");
				bookChapterId = pay.getString("chapterId");
				bookNo = pay.getString("chapterNum");
			} catch(Exception e) {}
		}
		
		// Any earlier pending order is dropped before deciding whether to queue this one.
		pendingOrder = null;
		
		// 1000 and 1011 are the accepted statuses; with either of them but no servOrderSeq,
		// nothing is ordered and false is still returned.
		if(status == 1000 || status == 1011) {
			if(orderSeq != null) {
				if(SystemInfo.isCMCCLogined) {
					// name goes into the productId argument, which requestSubscription stores as
					// bookId when no url is given.
					requestSubscription(orderSeq, url, bookName, bookId, bookChapterId, bookNo, false, true);
				} else {
					// 未登录时先保存订购信息，身份查询成功后再发起
					pendingOrder = new ProcessData(this);
					if(pendingOrder != null) {
						pendingOrder.orderSeq = orderSeq;
						pendingOrder.subscribeUrl = url;
						pendingOrder.productId = bookName;
						pendingOrder.contentId = bookId;
						pendingOrder.chapterId = bookChapterId;
						pendingOrder.chapterNum = bookNo;
					}
				}
			}
		} else
			isError = true;
		
		return isError;
	}
	
	/**
	 * Only serverInterface is released; the fields and pendingOrder keep their values.
	 */
	public void destroy() {
		if(serverInterface != null)
			serverInterface.destroy();
	}
	
	/** 
	 * 发起订购支付请求
	 * @param orderSeq - 计费请求序列号
	 * @param subscribeURL -	计费URL，不为空时直接请求该地址
	 * @param productId -	产品ID
	 * @param contentId -	内容ID
	 * @param chapterId -	章ID
	 * @param chapterNo -	章节编号
	 * @param cancelable -	是否允许终止请求过程
	 * @param showSuccessTip - 是否显示请求成功提示
	 */
	public void requestSubscription(String orderSeq, String subscribeURL, 
			String productId, String contentId, 
			String chapterId, String chapterNo, 
			boolean cancelable, boolean showSuccessTip) {
		// With a url the WAP subscription path is taken; without one the stored fields are updated
		// and a content product-info request is sent instead.
		if(serverInterface != null) {
			this.orderSeq = orderSeq;
			this.contentId = contentId;
			
			if(subscribeURL != null) {
				// Only the cookie text before the first ';' is used.
				String sLastCookie = SystemInfo.cookie;
				
				if(sLastCookie != null) {
					int index = sLastCookie.indexOf(";");
					
					if(index != -1)
						sLastCookie = sLastCookie.substring(0, index);
				}
				
				// When the url holds "jsessionid=", that marker is cut out and the cookie segment
				// put in its place with the rest kept, so "a;jsessionid=b" with cookie "K=v;
				// Path=/" gives "a;K=vb"; without the marker the segment is appended at the end.
				int nStartIndex = subscribeURL.indexOf("jsessionid=");
				
				if(nStartIndex != -1) {
					subscribeUrl = subscribeURL.substring(0, nStartIndex);
					subscribeUrl += sLastCookie;
					subscribeUrl += subscribeURL.substring(nStartIndex + "jsessionid=".length());
				} else 
					subscribeUrl = subscribeURL + sLastCookie;
				
				// The patched url is kept in subscribeUrl, which the task 10 reply passes back
				// into this method.
				InterfaceRequest.PluginWapSubscribe(serverInterface, this, subscribeUrl, false, cancelable, showSuccessTip);
			} else {
				this.bookId = productId;
				this.chapterId = chapterId;
				this.chapterNum = chapterNo;
				
				boolean needPayFirst = false;
				String chapterID = this.chapterId;
				
				// chapterNum must be null, empty or an integer string, because parseInt throws on
				// anything else; a value above 1, such as "3", makes the request use chapter "-1",
				// while "1" keeps the given chapterId.
				if(this.chapterNum != null && this.chapterNum.length() > 0) {
					if(Integer.parseInt(this.chapterNum) > 1)
						needPayFirst = true;
				}
				
				if(needPayFirst)
					chapterID = "-1";
				
				InterfaceRequest.GetContentProductInfo(serverInterface, this, contentId, chapterID, cancelable, showSuccessTip);
			}
		}
	}
	
	/**
	 * 用户认证操作请求
	 * @param cancelable -	是否允许终止请求过程
	 */
	public void authenticate(boolean cancelable) {
		if(serverInterface != null) {
			// The cancel flag is set on the interface itself here, whereas requestSubscription
			// passes it along with each request.
			serverInterface.setCanCancel(cancelable);
			
			// "0" is sent when no resource version has been stored yet; unzipResources advances
			// the version after a successful resource update.
			String clientVersion = "0";
			
			if(SystemInfo.resourceVersion != null)
				clientVersion = SystemInfo.resourceVersion;
			
			InterfaceRequest.PluginAuthenticate(serverInterface, this, SystemInfo.msisdn, SystemInfo.userPassword, clientVersion, null, false, false);
		}
	}
	
	/** 
	 * 获取服务（后台）操作接口
	 * @return - 服务接口对象句柄
	 */
	public ServerInterface getServerInterface() {
		return serverInterface;
	}
	
	/** 
	 * 网络操作通知消息接口
	 * @param requester - 发起请求的接口对象句柄
	 * @param messageCode - 消息类型码
	 * @param serverRespCode - 服务端返回结果码（仅在操作正常完成时有效）
	 * @param taskID - 请求操作的Task ID
	 * @param respDatas -- 操作请求返回的数据（仅在操作正常完成时有效）
	 * @param respDataLen -- 操作请求返回的数据长度（仅在操作正常完成时有效）
	 * @param tempFile -- 操作请求返回数据所在的临时文件地址
	 * @param headers -- http操作请求返回的头信息
	 */
	@Override
	public void interfaceNotify(ServerInterface requester, NetworkState messageCode, 
			int serverRespCode, int taskID, 
			byte[] respDatas, int respDataLen, 
			String tempFile, Header[] headers) {
		// Set when a step fails; at the end it makes the listener get -1 for this task.
		boolean bHandled = false;
		
		switch(messageCode) {
			case COMPLETE:
				String content = null;
				
				// Non-zero server codes skip this block and go to the second taskID switch below.
				if(serverRespCode == 0) {
					// Task 903 delivers its data as a file in tempFile, so its body is not
					// decoded; a decoding failure marks the task failed but still runs the switch
					// with content null.
					if(respDatas != null && respDataLen > 0 && taskID != 903) {
						try {
							content = new String(respDatas, "UTF-8");
						} catch(Exception e) {
							bHandled = true;
						}
					}
					
					switch(taskID) {
						case 1:
							if(listener != null) {
								try {
									listener.ProcessNotify(this, taskID, 0);
								} catch(Exception e) {
									e.printStackTrace();
								}
							}
							break;
						case 2:
							if(content != null) {
								String oldMSISDN = SystemInfo.msisdn;
								
								SystemInfo.msisdn = null;
								// msisdn is cleared first so that a value present afterwards can
								// only come from this reply; if the reply sets none, the previous
								// number is restored.
								XmlConfigParser.parseUserIdentity(content);
								if(SystemInfo.msisdn != null) {
									SystemInfo.saveUserInfo(context);
									SystemInfo.isCMCCLogined = true;
								} else
									SystemInfo.msisdn = oldMSISDN;
								
								// Without a plugin user ID the user is authenticated again, by
								// account and password for login type 3 and by msisdn with an
								// empty password otherwise; the pending order is not replayed on
								// this path.
								if(SystemInfo.pluginUserlID == null || SystemInfo.pluginUserlID.length() == 0) {
									if(SystemInfo.loginType == 3) {
										InterfaceRequest.PluginAuthenticate(serverInterface, this, SystemInfo.userAccount, SystemInfo.userPassword, 
												null, null, !silentLogin, false);
									} else {
										InterfaceRequest.PluginAuthenticate(serverInterface, this, SystemInfo.msisdn, "", 
												null, null, !silentLogin, false);
									}
								} else {
									// This replays the order saved by handlePayResult while the
									// user was not logged in, then clears it so it runs once.
									if(pendingOrder != null) {
										requestSubscription(pendingOrder.orderSeq, pendingOrder.subscribeUrl, pendingOrder.productId, 
												pendingOrder.contentId, pendingOrder.chapterId, pendingOrder.chapterNum, false, true);
										pendingOrder = null;
									}
									
									if(listener != null) {
										listener.ProcessNotify(this, taskID, 0);
									}
								}
							} else {
								if(taskID == 2)
									ObveLiaMainActivity.showPayHint = false;
							}
							break;
						case 5:
							// A successful task 5 reports the order as paid with "1".
							InterfaceRequest.PluginPaymentUpdate(serverInterface, this, "1", orderSeq, serverRespCode, false, false);
							break;
						case 6:
							if(content != null) {
								// Content that is already ordered is reported paid; otherwise it
								// is subscribed with the product ID and the fields saved by
								// requestSubscription, and with no product info or no ID the order
								// is reported unpaid.
								ContentProductInfo productInfo = XmlConfigParser.parseProductInfo(content);
								
								if(productInfo != null) {
									if(productInfo.isOrdered)
										InterfaceRequest.PluginPaymentUpdate(serverInterface, this, "1", orderSeq, serverRespCode, false, false);
									else {
										productId = productInfo.productID;
										
										if(productId != null)
											InterfaceRequest.SubscribeContent(serverInterface, this, bookId, productId, contentId, chapterId, chapterNum, false, false);
										else
											InterfaceRequest.PluginPaymentUpdate(serverInterface, this, "0", orderSeq, serverRespCode, false, false);
									}
								} else
									InterfaceRequest.PluginPaymentUpdate(serverInterface, this, "0", orderSeq, serverRespCode, false, false);
							}
							break;
						case 10:
							// In authState 1 the listener gets the server code, which is 0 here;
							// otherwise the subscription is retried with the saved fields, not
							// cancelable and without a success tip.
							if(authState == 1) {
								if(listener != null)
									listener.ProcessNotify(this, taskID, serverRespCode);
								
								break;
							}
							
							requestSubscription(orderSeq, subscribeUrl, bookId, contentId, chapterId, chapterNum, false, false);
							break;
						case 101:
							try {
								// A parse failure or any missing required key (status, data,
								// token, pushSwitch, storeSwitch, loginImage, schemeId) jumps to
								// the catch below, marking the task failed and skipping the caches
								// and the status check.
								JSONObject json = new JSONObject(content);
								long status = json.getLong("status");
								JSONObject data = json.getJSONObject("data");
								
								if(data != null) {
									JSONArray constDatas = null;
									JSONObject constData = null;
									
									// The reply is passed on so its channels are cached and
									// published before homepageData is written below under the
									// first channel's value.
									loadChannels(json);
									
									try {
										// Only the first const entry is read, and a missing key
										// silently stops the remaining const fields.
										constDatas = data.getJSONArray("const");
										
										if(constDatas != null) {
											if(constDatas.length() > 0) {
												constData = (JSONObject)constDatas.opt(0);
												VersionInfo.API_VERSION = constData.getString("apiversion");
												SystemInfo.channelID = constData.getString("channelCode");
												VersionInfo.CLIENT_PASSWORD = constData.getString("clientPassword");
												
												if(VersionInfo.CLIENT_PASSWORD != null)
													VersionInfo.CLIENT_PASSWORD = SystemInfo.makePluginDecode(VersionInfo.CLIENT_PASSWORD, "mobileVersion");
												
												VersionInfo.CMCC_SERVER_URL = constData.getString("clientUrl");
											}
										}
									} catch(Exception e) {}
									
									SystemInfo.pluginToken = data.getString("token");
									
									try {
										JSONObject ret = data.getJSONObject("update");
										
										if(ret != null) {
											UpdateInfo updateInfo = new UpdateInfo();
											SystemInfo.updateInfo = updateInfo;
											// Any isForce other than "0" forces the update; a
											// missing update block leaves SystemInfo.updateInfo as
											// it was.
											String flag = ret.getString("isForce");
											
											if(flag != null && !flag.equalsIgnoreCase("0"))
												updateInfo.forceUpdate = true;
											
											updateInfo.updateUrl = ret.getString("url");
											updateInfo.updateVersion = ret.getString("versionNo");
											updateInfo.updateMessage = ret.getString("message");
										}
									} catch(Exception e) {}
								
									SystemInfo.pushSwitch = data.getInt("pushSwitch");
									// The push switch is also written to the private "PushState"
									// preferences.
									context.getSharedPreferences("PushState", 0).edit().putInt("pushSwitch", SystemInfo.pushSwitch).apply();
									SystemInfo.storeSwitch = data.getInt("storeSwitch");
									SystemInfo.startImageUrl = data.getString("loginImage");
									SystemInfo.schemeId = data.getString("schemeId");
								}
								
								try {
									// ISO-8859-1 maps each character 0 to 255 back to one byte, so
									// binary zip data carried in the JSON string is recovered byte
									// for byte before it is unzipped from memory.
									byte[] resBuf = json.getString("resourceData").getBytes("ISO-8859-1");
									
									unzipResources(null, resBuf);
								} catch(Exception e) {}
								
								String fileName = null;
								String cacheData = null;
								CRC32 crc = new CRC32();
								
								// The cache name is the decimal CRC32 of the first channel's
								// value, so the same value always gives the same file; with no
								// channels nothing is written.
								try {
									cacheData = json.getString("homepageData");
									
									if(ObveLiaMainActivity.storeChannels != null && ObveLiaMainActivity.storeChannels.size() > 0) {
										fileName = ObveLiaMainActivity.storeChannels.get(0).getValue();
										
										if(fileName != null && fileName.length() > 0) {
											FileOutputStream fos = null;
											
											crc.update(fileName.getBytes());
											fileName = ConstantConfigs.pageCachePath + "/" + String.valueOf(crc.getValue()) + ".cache";
											fos = new FileOutputStream(fileName);
											fos.write(cacheData.getBytes("ISO-8859-1"));
											fos.close();
										}
									}
								} catch(Exception e) {}
								
								// loginReward is cached under a fixed name, and a missing key just
								// skips it.
								try {
									cacheData = json.getString("loginReward");
									fileName = ConstantConfigs.pageCachePath + "/" + "loginReward.cache";
									FileOutputStream fos = new FileOutputStream(fileName);
									fos.write(cacheData.getBytes("ISO-8859-1"));
									fos.close();
								} catch(Exception e) {}
								
								// Only STATUS_OK marks the user authenticated and saves that; any
								// other status reports failure.
								if(status == InterfaceRequest.STATUS_OK) {
									SystemInfo.isAuthenticated = true;
									SystemInfo.saveUserInfo(context);
									
									if(listener != null) {
										listener.ProcessNotify(this, taskID, 0);
									}
								} else
									bHandled = true;
							} catch(Exception e) {
								bHandled = true;
								Logger.logException(e);
							}
							
							break;
						case 110:
							// A pay status that is not accepted makes handlePayResult return true,
							// which is reported as failure.
							if(content != null) {
								try {
									JSONObject json = new JSONObject(content);
									
									if(json != null) {
										long status = json.getLong("status");
										JSONObject data = json.getJSONObject("data");
										
										if(data != null) {
											JSONObject pay = data.getJSONObject("pay");
											
											if(pay != null)
												bHandled = handlePayResult(pay, status);
										}
									}
								} catch(Exception e) {
									bHandled = true;
									Logger.logException(e);
								}
							}
							break;
						case 123:
							// A usable address switches the server and restarts authentication
							// without cancel; an empty one reports failure.
							String url = ServerAddressProvider.getServerAddress();
							
							if(url != null && url.length() > 0) {
								VersionInfo.setSeverAddress(url);
								authenticate(false);
							} else
								bHandled = true;
							break;
						case 901:
							LinkedHashMap<String, String> wmlLinks;
							boolean hasError = false;
							
							if(content != null) {
								// Only the first link is used, and LinkedHashMap iterates in the
								// order its entries were inserted.
								if((wmlLinks = XmlConfigParser.parseWmlLinks(content)) != null) {
									Iterator<String> iterator = wmlLinks.keySet().iterator();
									
									if(iterator.hasNext()) {   
										String link = wmlLinks.get(iterator.next());
										
										if(link != null && link.length() > 0) {
											// A link containing order.jsp has at least nine
											// characters, so taking its first seven stays in
											// range; relative links get a host prefix and are
											// subscribed through WAP, and other links count as
											// paid.
											if(link.indexOf("order.jsp") != -1) {
												if(link.substring(0, 7).compareToIgnoreCase("http://") == 0)
													subscribeUrl = link;
												else	
													subscribeUrl = "http://wap.cmread.com" + link;
												InterfaceRequest.PluginWapSubscribe(serverInterface, this, subscribeUrl, true, false, false);
											} else
												InterfaceRequest.PluginPaymentUpdate(serverInterface, this, "1", orderSeq, serverRespCode, false, false);
										} else
											hasError = true;
									} else
										hasError = true;
								} else
									hasError = true;
							} else
								hasError = true;
							
							// Missing content, no links or an empty first link all report the
							// order unpaid.
							if(hasError) {
								InterfaceRequest.PluginPaymentUpdate(serverInterface, this, "0", orderSeq, serverRespCode, false, false);
							}
							break;
						case 902:
							// Any body counts as paid, and none counts as unpaid.
							if(content != null)
								InterfaceRequest.PluginPaymentUpdate(serverInterface, this, "1", orderSeq, serverRespCode, false, false);
							else
								InterfaceRequest.PluginPaymentUpdate(serverInterface, this, "0", orderSeq, serverRespCode, false, false);
							break;
						case 903:
							// The listener gets 0 even when the archive failed the entry check or
							// did not unzip.
							unzipResources(tempFile, null);
							
							if(listener != null) {
								listener.ProcessNotify(this, taskID, 0);
							}
							break;
						default:
							break;
					}
					
					break;
				}
				
				// This switch is reached for COMPLETE with a non-zero server code.
				switch(taskID) {
					case 2:
		    	    case 6:
		    	    case 10:
		    	    	// 7071 on tasks 2, 6 or 10 only resets authState, with no payment update
		    	    	// and no listener call; other codes report unpaid, except task 10 in
		    	    	// authState 1, which is reported as failure.
		    	    	if(serverRespCode == 7071)
		    	    		authState = 0;
		    	    	else {
		    	    		if(taskID == 10 && authState == 1)
		    	    			bHandled = true;
		    	    		else
		    	    			InterfaceRequest.PluginPaymentUpdate(serverInterface, this, "0", orderSeq, serverRespCode, false, false);
		    	    	}
		    	    	break;
		    	    case 5:
		    	    	String payStatus = "0";
		    	    	
		    	    	// For task 5, server code 2017 still counts as paid.
		    	    	if(serverRespCode == 2017)
		    	    		payStatus = "1";
		    	    	
		    	    	InterfaceRequest.PluginPaymentUpdate(serverInterface, this, payStatus, orderSeq, serverRespCode, false, false);
		    	    	break;
		    	    default:
		    	    	break;
				}
				
				break;
			case ERROR:
				// Every network error is reported as failure, and a failed resource download also
				// drops resourceInfo.
				bHandled = true;
				switch(taskID) {
					case 903:
						SystemInfo.resourceInfo = null;
						break;
					default:
						break;
				}
				break;
			default:
				break;
		};
		
		// This runs for every outcome of task 101, errors included, so the channel list falls back
		// to the cache or the defaults when the reply gave none.
		if(taskID == 101) {
			if(ObveLiaMainActivity.storeChannels == null || ObveLiaMainActivity.storeChannels.size() == 0) {
				try {
					loadChannels(null);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			// A user type left from an unauthenticated attempt is dropped together with the
			// account.
			if(SystemInfo.pluginUserType != null && (!SystemInfo.isAuthenticated)) {
				SystemInfo.pluginUserType = null;
				SystemInfo.userAccount = null;
			}
		}
		
		if(bHandled && listener != null) {
			listener.ProcessNotify(this, taskID, -1);
		}
	}
}
