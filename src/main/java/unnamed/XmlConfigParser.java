/*
 * Reads small XML documents with the standard DOM parser and copies the values of known elements
 * into a reading-settings object, a book record, a product record, a title-to-link map, or static
 * fields of SystemInfo and ConstantConfigs. Each method parses the whole input first, checks the
 * root element's name, then walks its child elements and matches each by tag name, taking the text
 * of the first child node as the value; unknown tags are ignored. The file loaders return 1 when
 * the root matches and every value parsed, and 0 otherwise. Errors are logged through Logger, not
 * thrown. The static fields are shared state, so the last call to write a field sets what other
 * code reads.
 */
package unnamed;

import android.content.Context;

import com.iflytek.business.common.serverinterface.ContentProductInfo;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.config.ReadingConfigs;
import com.iflytek.ggread.mvp.bean.GuGuBook;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlConfigParser {

	/**
	 * 加载阅读器配置文件
	 * 
	 * @param configs
	 *            配置项
	 * @param strFile
	 *            配置文件路径
	 * @return 根节点为ReadSetting时返回1，否则返回0
	 */
	public static int loadReadSettings(ReadingConfigs configs, String strFile) {
		// Fields of configs are assigned as each matching element is met, so a document that fails
		// part-way through leaves the earlier fields changed while the method still returns 0; a
		// missing or unreadable file returns 0 with configs untouched.
		int nRet = 0;
		InputStream inputXml = null;
		FileInputStream inputFile = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			inputFile = new FileInputStream(strFile);
			Document dom = builder.parse(inputFile);
			Element root = dom.getDocumentElement();
			String strRoot = root.getNodeName();
			// The child list also holds whitespace text and comment nodes between tags, which is
			// why each node's type is tested before its name.
			NodeList settings = root.getChildNodes();
			// The root name is compared case-sensitively, so a root of readSetting is rejected and
			// the method returns 0.
			if (settings != null && strRoot != null
					&& strRoot.equals("ReadSetting")) {
				// Only direct children of the root are examined, and a tag that appears twice is
				// applied twice, so the later value wins.
				for (int i = 0; i < settings.getLength(); ++i) {
					Node setting = settings.item(i);
					if (setting.getNodeType() == Node.ELEMENT_NODE) {
						if (setting.getNodeName().equals("fontSize")) {
							// An empty element such as <fontSize/> has no first child and leaves
							// the current value in configs.
							if (null != setting.getFirstChild()) {
								// The first child's value is the element's text only when that
								// child is a text node, e.g. <fontSize>24</fontSize> gives "24"
								// and nFontHeight becomes 24; text with surrounding spaces makes
								// parseInt throw, which ends the loop in the outer catch.
								String strFontSize = setting.getFirstChild()
										.getNodeValue();
								if (null != strFontSize) {
									configs.nFontHeight = Integer
											.parseInt(strFontSize);
								}
							}
							// Skips the remaining name tests once a tag has matched.
							continue;
						}

						if (setting.getNodeName().equals("backImgType")) {
							if (null != setting.getFirstChild()) {
								String strBackImg = setting.getFirstChild()
										.getNodeValue();
								if (null != strBackImg) {
									configs.nBackImgType = Integer
											.parseInt(strBackImg);
								}
							}
							continue;
						}

						if (setting.getNodeName().equals("brightValue")) {
							if (null != setting.getFirstChild()) {
								String strLightValue = setting.getFirstChild()
										.getNodeValue();
								if (null != strLightValue) {
									configs.nLight = Integer
											.parseInt(strLightValue);
								}
							}
							continue;
						}

						if (setting.getNodeName().equals("screen_time_out")) {
							if (null != setting.getFirstChild()) {
								String strTimeOut = setting.getFirstChild()
										.getNodeValue();
								if (null != strTimeOut) {
									configs.screen_time_out = Integer
											.parseInt(strTimeOut);
								}
							}
							continue;
						}

						if (setting.getNodeName().equals("nd")) {
							if (null != setting.getFirstChild()) {
								String strNd = setting.getFirstChild()
										.getNodeValue();
								if (null != strNd) {
									configs.nd = Integer.parseInt(strNd);
								}
							}
							continue;
						}

						if (setting.getNodeName().equals("autoChangeMode")) {
							if (null != setting.getFirstChild()) {
								String strMode = setting.getFirstChild()
										.getNodeValue();
								if (null != strMode) {
									configs.autoChangeMode = Integer
											.parseInt(strMode);
								}
							}
							continue;
						}

						if (setting.getNodeName()
								.equals("changePageByVolumeKey")) {
							if (null != setting.getFirstChild()) {
								String strUseVolumePageUpDown = setting
										.getFirstChild().getNodeValue();
								if (null != strUseVolumePageUpDown) {
									configs.volumeKeyChangePage = Integer
											.parseInt(strUseVolumePageUpDown);
								}
							}
							continue;
						}

					}
				}
				// Reached only when every value parsed, and also when the root holds no known tag
				// at all.
				nRet = 1;
			}

		} catch (Exception ex) {
			// Missing files, malformed XML and non-numeric values all end up here and are only
			// logged.
			Logger.logException(ex);
		} finally {
			// Only one stream is ever open at a time, so at most one is closed; here inputXml is
			// always null and inputFile is the one closed.
			if (null != inputXml) {
				try {
					inputXml.close();
				} catch (IOException ex) {
					Logger.logException(ex);
				}
			} else if (null != inputFile) {
				try {
					inputFile.close();
				} catch (IOException ex) {
					Logger.logException(ex);
				}
			}
		}

		return nRet;
	}

	/**
	 * 加载书籍信息
	 * 
	 * @param context
	 *            不为空时从assets中读取，否则从文件读取
	 * @param strFile
	 *            书籍信息文件路径
	 * @return 书籍信息，无法读取时返回null
	 */
	public static GuGuBook loadBookInfo(Context context, String strFile) {
		// item stays null unless the root is DownloadItemInfo with at least one child node; once
		// created it is returned even if a later value fails to parse, holding only the fields set
		// before the failure.
		GuGuBook item = null;
		InputStream inputXml = null;
		FileInputStream inputFile = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = null;
			// With a context, strFile is opened as an asset path through AssetManager; a missing
			// asset throws IOException, which is caught and yields null.
			if (null != context) {
				inputXml = context.getResources().getAssets().open(strFile);
				dom = builder.parse(inputXml);
				inputFile = null;

			} else {
				File file = new File(strFile);
				// Returns null before any stream is opened; the finally block still runs and finds
				// both streams null.
				if (!file.exists()) {
					return item;
				}
				inputFile = new FileInputStream(strFile);
				dom = builder.parse(inputFile);
				inputXml = null;
			}

			Element root = dom.getDocumentElement();
			String strRoot = root.getNodeName();
			NodeList settings = root.getChildNodes();
			if (settings != null && strRoot != null
					&& strRoot.equals("DownloadItemInfo")) {
				// Tests for any child node, whitespace text included: <DownloadItemInfo/> yields
				// null, while a root holding only whitespace yields a GuGuBook with no fields set
				// by this loop.
				if (settings.item(0) != null) {
					item = new GuGuBook();

					for (int i = 0; i < settings.getLength(); ++i) {
						Node setting = settings.item(i);
						if (setting.getNodeType() == Node.ELEMENT_NODE) {
							// String fields receive the raw node value, which is null when the
							// first child is not a text node.
							if (setting.getNodeName().equals("contentURL")) {
								if (null != setting.getFirstChild()) {
									item.setContentURL(setting.getFirstChild()
											.getNodeValue());
								}
								continue;
							}

							if (setting.getNodeName().equals("coverURL")) {
								if (null != setting.getFirstChild()) {
									item.setCoverURL(setting.getFirstChild()
											.getNodeValue());
								}
								continue;
							}

							if (setting.getNodeName().equals("fileName")) {
								if (null != setting.getFirstChild()) {
									item.setFileName(setting.getFirstChild()
											.getNodeValue());
								}
								continue;
							}

							if (setting.getNodeName().equals("contentID")) {
								if (null != setting.getFirstChild()) {
									item.setContentID(setting.getFirstChild()
											.getNodeValue());
								}
								continue;
							}

							if (setting.getNodeName().equals("contentName")) {
								if (null != setting.getFirstChild()) {
									item.setContentName(setting.getFirstChild()
											.getNodeValue());
								}
								continue;
							}

							if (setting.getNodeName().equals("contentType")) {
								if (null != setting.getFirstChild()) {
									// Integer.valueOf throws on non-numeric or null text and there
									// is no local catch, so the walk stops here and the later tags
									// are skipped.
									item.setContentType(Integer
											.valueOf(setting.getFirstChild()
													.getNodeValue()));
								}
								continue;
							}

							if (setting.getNodeName().equals("itemType")) {
								if (null != setting.getFirstChild()) {
									item.setItemType(Integer.valueOf(setting
											.getFirstChild().getNodeValue()));
								}
								continue;
							}

							if (setting.getNodeName().equals(
									"contentDescription")) {
								if (null != setting.getFirstChild()) {
									item.setContentDescription(setting
											.getFirstChild().getNodeValue());
								}
								continue;
							}

							if (setting.getNodeName().equals("chapterIndex")) {
								if (null != setting.getFirstChild()) {
									String strIndex = setting.getFirstChild()
											.getNodeValue();
									// A value that does not parse falls back to chapter 1 and the
									// walk continues.
									try {
										item.setChapterIndex(Integer
												.parseInt(strIndex));
									} catch (Exception ex) {
										item.setChapterIndex(1);
										ex.printStackTrace();
									}
								}
								continue;
							}

							if (setting.getNodeName().equals("chapterName")) {
								if (null != setting.getFirstChild()) {
									item.setChapterName(setting.getFirstChild()
											.getNodeValue());
								}
								continue;
							}

							if (setting.getNodeName().equals("chapterListSize")) {
								if (null != setting.getFirstChild()) {
									item.setChapterListSize(Integer
											.valueOf(setting.getFirstChild()
													.getNodeValue()));
								}
								continue;
							}

							if (setting.getNodeName().equals("writerID")) {
								if (null != setting.getFirstChild()) {
									item.setWriterID(setting.getFirstChild()
											.getNodeValue());
								}
								continue;
							}

							if (setting.getNodeName().equals("writerName")) {
								if (null != setting.getFirstChild()) {
									item.setWriterName(setting.getFirstChild()
											.getNodeValue());
								}
								continue;
							}

							if (setting.getNodeName().equals(
									"writerDescription")) {
								if (null != setting.getFirstChild()) {
									item.setWriterDescription(setting
											.getFirstChild().getNodeValue());
								}
								continue;
							}

							if (setting.getNodeName().equals("downloadState")) {
								if (null != setting.getFirstChild()) {
									item.setDownloadState(Integer
											.valueOf(setting.getFirstChild()
													.getNodeValue()));
								}
								continue;
							}

							// The two length fields are parsed as Long, so values beyond the int
							// range are accepted.
							if (setting.getNodeName().equals("contentTotalLen")) {
								if (null != setting.getFirstChild()) {
									item.setContentTotalLen(Long
											.valueOf(setting.getFirstChild()
													.getNodeValue()));
								}
								continue;
							}

							if (setting.getNodeName().equals("contentCurrentLen")) {
								if (null != setting.getFirstChild()) {
									item.setContentCurrentLen(Long
											.valueOf(setting.getFirstChild()
													.getNodeValue()));
								}
								continue;
							}

							if (setting.getNodeName().equals("transactionID")) {
								if (null != setting.getFirstChild()) {
									item.setTransactionID(setting
											.getFirstChild().getNodeValue());
								}
								continue;
							}

							if (setting.getNodeName().equals("downloadTime")) {
								if (null != setting.getFirstChild()) {
									item.setDownloadTime(setting
											.getFirstChild().getNodeValue());
								}
								continue;
							}

							// Parsed with Integer.valueOf like contentType, so a bad value stops
							// the walk the same way.
							if (setting.getNodeName().equals("bookmarkpos")) {
								if (null != setting.getFirstChild()) {
									item.setBookmarkOffset(Integer
											.valueOf(setting.getFirstChild()
													.getNodeValue()));
								}
								continue;
							}

							if (setting.getNodeName()
									.equals("feeChapterIndex")) {
								if (null != setting.getFirstChild()) {
									String strIndex = setting.getFirstChild()
											.getNodeValue();
									// A bad value is printed and feeChapterIndex keeps what
									// GuGuBook already holds; the walk continues.
									try {
										item.setFeeChapterIndex(Integer
												.parseInt(strIndex));
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
								continue;
							}

							if (setting.getNodeName().equals("isSerial")) {
								if (null != setting.getFirstChild()) {
									String strSerial = setting.getFirstChild()
											.getNodeValue();
									// Any case of "true" gives true; every other text, including
									// "1" or "yes", gives false.
									if (strSerial
											.equalsIgnoreCase("true")) {
										item.setSerial(true);

									} else {
										item.setSerial(false);
									}
								}

								continue;
							}

							if (setting.getNodeName().equals(
									"isToShowUpdateStauts")) {
								if (null != setting.getFirstChild()) {
									String strShow = setting.getFirstChild()
											.getNodeValue();
									if (strShow.equalsIgnoreCase("true")) {
										item.setToShowUpdateStauts(true);
									} else {
										item.setToShowUpdateStauts(false);
									}

								}
								continue;
							}
							if (setting.getNodeName().equals("isFinish")) {
								if (null != setting.getFirstChild()) {
									String strFinish = setting.getFirstChild()
											.getNodeValue();
									if (strFinish
											.equalsIgnoreCase("true") ) {
										item.setIsFinish(true);
									} else {
										item.setIsFinish(false);
									}

								}
								continue;
							}

							if (setting.getNodeName().equals(
									"isReadToFinalPage")) {
								if (null != setting.getFirstChild()) {
									String strReadToFinalPage = setting
											.getFirstChild().getNodeValue();
									if (strReadToFinalPage
											.equalsIgnoreCase("true") ) {
										item.setReadToFinalPage(true);
									} else {
										item.setReadToFinalPage(false);
									}

								}
								continue;
							}

							if (setting.getNodeName().equals("isOrdered")) {
								if (null != setting.getFirstChild()) {
									String strOrdered = setting.getFirstChild()
											.getNodeValue();
									// Only the text "false" in any case is written; "true" or
									// anything else leaves the value GuGuBook already holds.
									if (strOrdered
											.equalsIgnoreCase("false") ) {
										item.setIsOrdered(false);
									}
								}
								continue;
							}

							if (setting.getNodeName().equals(
									"latestChapterIndex")) {
								if (null != setting.getFirstChild()) {
									String strLatestIndex = setting
											.getFirstChild().getNodeValue();
									// Same recovery as feeChapterIndex: a bad value is printed and
									// skipped.
									try {
										item.setLatestChapterIndex(Integer
												.parseInt(strLatestIndex));
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
								continue;
							}

							if (setting.getNodeName().equals(
									"latestChapterName")) {
								if (null != setting.getFirstChild()) {
									item.setLatestChapterName(setting
											.getFirstChild().getNodeValue());
								}
								continue;
							}

							if (setting.getNodeName().equals(
									"latestUpdateInfo")) {
								if (null != setting.getFirstChild()) {
									item.setLatestUpdateInfo(setting
											.getFirstChild().getNodeValue());
								}
								continue;
							}
							
							if (setting.getNodeName().equals("isListenLastTime")) {
								if (null != setting.getFirstChild()) {
									// Boolean.parseBoolean never throws: any case of "true" gives
									// true, anything else false.
									item.setListenLastTime(Boolean.parseBoolean(setting.getFirstChild().getNodeValue()));
								}
								continue;
							}
							
							if (setting.getNodeName().equals("bookSource")) {
								if (null != setting.getFirstChild()) {
									// parseInt has no local catch, so a non-numeric source ends
									// the walk, but the partly filled item is still returned.
									item.setBookSource(Integer.parseInt(setting.getFirstChild().getNodeValue()));
								}
								continue;
							}

						}
					}
				}
			}

		} catch (Exception ex) {
			Logger.logException(ex);
		} finally {
			if (null != inputXml) {
				try {
					inputXml.close();
				} catch (IOException ex) {
					Logger.logException(ex);
				}
			} else if (null != inputFile) {
				try {
					inputFile.close();
				} catch (IOException ex) {
					Logger.logException(ex);
				}
			}
		}

		return item;
	}

	/**
	 * Parses an XML string and copies the first userID and msisdn elements into SystemInfo; a tag
	 * that is absent or empty leaves the old static value in place. Parser, SAX and I/O errors are
	 * logged and leave both fields as they were, while a null info throws NullPointerException to
	 * the caller because only those three exceptions are caught.
	 */
	public static void parseUserIdentity(String info) {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			// getBytes encodes with the platform default charset, and the parser then decodes the
			// bytes, using any encoding given in the XML declaration.
			ByteArrayInputStream bais = new ByteArrayInputStream(info.getBytes());

			Document dom = builder.parse(bais);

			Element primayNode = dom.getDocumentElement();
			// getElementsByTagName searches every descendant in document order with an exact,
			// case-sensitive name, so a userId element is not matched; item(0) is null when no
			// element has the name.
			Node item = primayNode.getElementsByTagName("userID").item(0);
			if (item != null && item.getFirstChild() != null) {
				SystemInfo.userId = item.getFirstChild().getNodeValue();
			}

			item = primayNode.getElementsByTagName("msisdn").item(0);
			if (item != null && item.getFirstChild() != null) {
				SystemInfo.msisdn = item.getFirstChild().getNodeValue();
			}
		} catch (ParserConfigurationException ex) {
			Logger.logException(ex);
		} catch (SAXException ex) {
			Logger.logException(ex);
		} catch (IOException ex) {
			Logger.logException(ex);
		}
	}

	/**
	 * 用户信息
	 * 
	 * @param strFile
	 *            用户信息文件
	 * @return 根节点为UserInfo时返回1，否则返回0
	 */
	public static int loadUserInfo(String strFile) {
		// Writes straight into static SystemInfo fields, so fields applied before a failing tag
		// stay changed even though the method returns 0.
		int nRet = 0;
		InputStream inputXml = null;
		FileInputStream inputFile = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			inputFile = new FileInputStream(strFile);
			Document dom = builder.parse(inputFile);
			Element root = dom.getDocumentElement();
			String strRoot = root.getNodeName();
			NodeList items = root.getChildNodes();
			if (items != null && strRoot != null
					&& strRoot.equals("UserInfo")) {
				for (int i = 0; i < items.getLength(); ++i) {
					Node item = items.item(i);
					if (item.getNodeType() == Node.ELEMENT_NODE) {
						if (item.getNodeName().equals("userId")) {
							if (null != item.getFirstChild()) {
								SystemInfo.userId = item.getFirstChild()
										.getNodeValue();
							}
							continue;
						}

						if (item.getNodeName().equals("userAccount")) {
							if (null != item.getFirstChild()) {
								SystemInfo.userAccount = item.getFirstChild()
										.getNodeValue();
							}
							continue;
						}

						if (item.getNodeName().equals("userPassword")) {
							if (null != item.getFirstChild()) {
								SystemInfo.userPassword = item.getFirstChild()
										.getNodeValue();
							}
							continue;
						}

						if (item.getNodeName().equals("msisdn")) {
							if (null != item.getFirstChild()) {
								SystemInfo.msisdn = item.getFirstChild()
										.getNodeValue();
							}
							continue;
						}

						if (item.getNodeName().equals("simsi")) {
							if (null != item.getFirstChild()) {
								SystemInfo.simsi = item.getFirstChild()
										.getNodeValue();
							}
							continue;
						}

						if (item.getNodeName().equals("stoken")) {
							if (null != item.getFirstChild()) {
								SystemInfo.stoken = item.getFirstChild()
										.getNodeValue();
							}
							continue;
						}

						// A non-numeric counter throws, ends the walk and leaves the later tags
						// unread.
						if (item.getNodeName().equals("counter")) {
							if (null != item.getFirstChild()) {
								SystemInfo.counter = Integer.parseInt(item
										.getFirstChild().getNodeValue());
							}
							continue;
						}

						if (item.getNodeName().equals("pluginUserId")) {
							if (null != item.getFirstChild()) {
								SystemInfo.pluginUserlID = item
										.getFirstChild().getNodeValue();
							}
							continue;
						}

						// Only the text "false" in any case changes the flag; "true" or other text
						// leaves the current value, so this file can turn the flag off but never
						// on.
						if (item.getNodeName().equals("showUpdateMessage")) {
							if (null != item.getFirstChild()) {
								String strshowUpdateMessage = item
										.getFirstChild().getNodeValue();
								if (strshowUpdateMessage != null
										&& strshowUpdateMessage
												.equalsIgnoreCase("false")) {
									SystemInfo.showUpdateMessage = false;
								}
							}
							continue;
						}
						// These last three tests use else-if instead of continue, which has the
						// same effect because they are the final checks in the loop.
						if (item.getNodeName().equals("updateVersion")) {
							if (null != item.getFirstChild()) {
								SystemInfo.updateVersion = item.getFirstChild()
										.getNodeValue();
							}
						} else if (item.getNodeName().equals("resourceVersion")) {
							if (null != item.getFirstChild()) {
								SystemInfo.resourceVersion = item
										.getFirstChild().getNodeValue();
							}
						}
						else if (item.getNodeName().equals("pluginUserType")) {
							if (null != item.getFirstChild()) {
								SystemInfo.pluginUserType = item.getFirstChild()
										.getNodeValue();
								// An empty value is stored as null, so code that reads
								// pluginUserType only needs a null test.
								if (SystemInfo.pluginUserType != null
										&& SystemInfo.pluginUserType.length() == 0) {
									SystemInfo.pluginUserType = null;
								}
							}
						}
					}
				}

				// Set to 1 also when the root holds none of the known tags.
				nRet = 1;
			}

		} catch (Exception ex) {
			Logger.logException(ex);
		} finally {
			if (null != inputXml) {
				try {
					inputXml.close();
				} catch (IOException ex) {
					Logger.logException(ex);
				}
			} else if (null != inputFile) {
				try {
					inputFile.close();
				} catch (IOException ex) {
					Logger.logException(ex);
				}
			}
		}

		return nRet;
	}

	/**
	 * 加载全局信息
	 * 
	 * @param strFile
	 *            全局信息文件
	 * @return 根节点为GlobalParams时返回1，否则返回0
	 */
	public static int loadGlobalParams(String strFile) {
		// Results go into static ConstantConfigs fields, and those set before a failing value keep
		// their new values while 0 is returned.
		int nRet = 0;
		InputStream inputXml = null;
		FileInputStream inputFile = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			inputFile = new FileInputStream(strFile);
			Document dom = builder.parse(inputFile);
			Element root = dom.getDocumentElement();
			String strRoot = root.getNodeName();
			NodeList items = root.getChildNodes();
			if (items != null && strRoot != null
					&& strRoot.equals("GlobalParams")) {
				for (int i = 0; i < items.getLength(); ++i) {
					Node item = items.item(i);
					if (item.getNodeType() == Node.ELEMENT_NODE) {
						// The name is read once and tested in an else-if chain, so each element
						// matches at most one branch.
						String strNodeName = item.getNodeName();
						if (strNodeName.equals("pluginWidth")) {
							Node node = item.getFirstChild();
							if (null != node) {
								String strValue = node.getNodeValue();
								// For <pluginWidth>480</pluginWidth> nPluginWidth becomes 480;
								// non-numeric text throws, ends the loop and returns 0.
								if (null != strValue) {
									ConstantConfigs.nPluginWidth = Integer
											.parseInt(node.getNodeValue());
								}
							}

						} else if (strNodeName.equals("pluginHeight")) {
							Node node = item.getFirstChild();
							if (null != node) {
								String strValue = node.getNodeValue();
								if (null != strValue) {
									ConstantConfigs.nPluginHeight = Integer
											.parseInt(node.getNodeValue());
								}
							}
						} else if (strNodeName.equals("pluginStatusHeight")) {
							Node node = item.getFirstChild();
							if (null != node) {
								String strValue = node.getNodeValue();
								if (null != strValue) {
									ConstantConfigs.nPluginStatusHeight = Integer
											.parseInt(node.getNodeValue());
								}
							}
						} else if (strNodeName
								.equals("pluginWebPageGlobalParam")) {
							// The value is stored as is, including null when the first child is
							// not a text node.
							Node node = item.getFirstChild();
							if (null != node) {
								ConstantConfigs.webPageGlobalParam = node
										.getNodeValue();
							}
						}

					}
				}
				nRet = 1;
			}

		} catch (Exception ex) {
			Logger.logException(ex);
		} finally {
			if (null != inputXml) {
				try {
					inputXml.close();
				} catch (IOException ex) {
					Logger.logException(ex);
				}
			} else if (null != inputFile) {
				try {
					inputFile.close();
				} catch (IOException ex) {
					Logger.logException(ex);
				}
			}
		}

		return nRet;
	}

	/**
	 * Returns null only when parsing fails, because the object is created after the parse; a
	 * document with none of the three tags still yields an object whose fields keep
	 * ContentProductInfo's defaults.
	 */
	public static ContentProductInfo parseProductInfo(String info) {
		/*
		 * 读取 isOrdered、chargeMode 以及 ProductInfo 下的 productID
		 */
		ContentProductInfo productInfo = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			ByteArrayInputStream bais = new ByteArrayInputStream(info.getBytes());

			Document dom = builder.parse(bais);

			Node item;
			Element primayNode = dom.getDocumentElement();
			productInfo = new ContentProductInfo();
			if (productInfo != null) {

				// Takes the first isOrdered element anywhere in the document; only "true" in any
				// case sets the flag, and any other text leaves the default.
				NodeList items = primayNode.getElementsByTagName("isOrdered");
				if (items != null) {
					item = items.item(0);
					if (item != null && item.getFirstChild() != null) {
						String strOrdered = item.getFirstChild().getNodeValue();
						if (strOrdered != null
								&& strOrdered.equalsIgnoreCase("true")) {
							productInfo.isOrdered = true;
						}
					}
				}

				items = primayNode.getElementsByTagName("chargeMode");
				if (items != null) {
					item = items.item(0);
					if (item != null && item.getFirstChild() != null) {
						String strChargMode = item.getFirstChild()
								.getNodeValue();
						if (strChargMode != null) {
							try {
								// A bad number is logged and skipped, and the lookup of
								// ProductInfo below still runs.
								productInfo.chargMode = Integer
										.parseInt(strChargMode);
							} catch (NumberFormatException ex) {
								Logger.logException(ex);
							}
						}
					}
				}

				// Only the direct children of the first ProductInfo element are walked, through
				// sibling links; a productID nested deeper is not found.
				items = primayNode.getElementsByTagName("ProductInfo");
				if (items != null) {
					item = items.item(0);
					if (item != null
							&& item.getNodeType() == Node.ELEMENT_NODE) {

						// For <ProductInfo><name>a</name><productID>p1</productID></ProductInfo>
						// the walk skips name and stores "p1", then the break ignores any later
						// productID.
						Node node = item.getFirstChild();
						while (node != null) {
							if (node.getNodeType() == Node.ELEMENT_NODE
									&& node.getNodeName().equals("productID")) {
								if (null != node.getFirstChild()) {
									productInfo.productID = node
											.getFirstChild().getNodeValue();
								}
								break;
							}
							node = node.getNextSibling();
						}
					}
				}
			}

		} catch (ParserConfigurationException ex) {
			Logger.logException(ex);
		} catch (SAXException ex) {
			Logger.logException(ex);
		} catch (IOException ex) {
			Logger.logException(ex);
		}
		return productInfo;
	}

	/**
	 * Collects the href of every a element found under wml, card and p elements, in that direct
	 * nesting, into a map from link title to href in document order. Returns null when parsing
	 * fails or when no href is found, never an empty map.
	 */
	public static LinkedHashMap<String, String> parseWmlLinks(String info) {
		LinkedHashMap<String, String> wapLinks = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			ByteArrayInputStream bais = new ByteArrayInputStream(info.getBytes());

			Document dom = builder.parse(bais);

			Element root = dom.getDocumentElement();
			String strRoot = root.getNodeName();
			NodeList cards = root.getChildNodes();
			// The root and every tag name below are matched case-insensitively, so WML, Card and A
			// are accepted.
			if (cards != null && strRoot != null
					&& strRoot.equalsIgnoreCase("wml")) {
				for (int i = 0; i < cards.getLength(); ++i) {
					Node card = cards.item(i);
					if (card.getNodeType() == Node.ELEMENT_NODE) {
						String strNodeName = card.getNodeName();
						if (strNodeName != null
								&& strNodeName.equalsIgnoreCase("card")) {
							// An a element is found only as a direct child of p; one wrapped in
							// another element inside p is skipped.
							NodeList ps = card.getChildNodes();
							if (ps != null) {
								for (int j = 0; j < ps.getLength(); ++j) {
									Node p = ps.item(j);
									if (p.getNodeType() == Node.ELEMENT_NODE) {
										String strNodeP = p.getNodeName();
										if (strNodeP != null
												&& strNodeP
														.equalsIgnoreCase("p")) {
											NodeList links = p.getChildNodes();
											for (int k = 0; k < links
													.getLength(); ++k) {
												Node link = links.item(k);
												if (link.getNodeType() == Node.ELEMENT_NODE) {
													String strNodeLink = link
															.getNodeName();
													if (strNodeLink != null
															&& strNodeLink
																	.equalsIgnoreCase("a")) {

														// 链接没有子节点时以标签名作为标题
														String strTitle = strNodeLink;

														// getTextContent joins the text of all descendants,
														// so <a href="x">Next <b>page</b></a> gives "Next
														// page"; with no children the title stays the tag
														// name as written, e.g. "a" or "A".
														if (link.getFirstChild() != null) {
															strTitle = link
																	.getTextContent();
														}

														NamedNodeMap attributes = link
																.getAttributes();
														// Every attribute is checked, so the href name is
														// matched in any case.
														if (attributes != null) {
															for (int m = 0; m < attributes
																	.getLength(); ++m) {
																Node att = attributes
																		.item(m);
																String strAttName = att
																		.getNodeName();
																if (strAttName != null
																		&& strAttName
																				.equalsIgnoreCase("href")) {
																	String strValue = att
																			.getNodeValue();
																	if (strValue != null) {
																		if (wapLinks == null) {
																			// Created lazily on the first href, which is why the
																			// result stays null when the document holds no link.
																			wapLinks = new LinkedHashMap<String, String>();
																		}
																		if (wapLinks != null) {
																			if (strTitle == null) {
																				strTitle = "";
																			}
																			// Titles are the keys: two links both titled "Next"
																			// with hrefs x then y leave one entry "Next" to y,
																			// kept at the first link's position.
																			wapLinks.put(
																					strTitle,
																					strValue);
																		}
																	}
																}
															}
														}

													}
												}

											}
										}

									}

								}
							}

						}

					}
				}
			}

		} catch (ParserConfigurationException ex) {
			Logger.logException(ex);
		} catch (SAXException ex) {
			Logger.logException(ex);
		} catch (IOException ex) {
			Logger.logException(ex);
		}

		// Iteration order of the map follows the order in which titles first appeared in the
		// document.
		return wapLinks;
	}

}
