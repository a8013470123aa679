package com.tortetec.nvtkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.tortetec.util.FileItem;
import com.tortetec.util.ParseResult;
import com.tortetec.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class NvtKitApi {
	/**
	 * Holds the handler from the most recent setHandler call. Each call replaces it, but the
	 * notifier thread is started only once.
	 */
	static Handler handler;
	/**
	 * Gates the Log.e tracing inside parseResponse. It is false by default, so the reply contents
	 * are not logged unless it is switched on.
	 */
	private static boolean debugEnabled = false;
	/**
	 * Set to true on the first setHandler call, so later calls only swap the handler and never
	 * start a second HandlerNotifyTask thread.
	 */
	static boolean started = false;
	/**
	 * Marker returned by the command methods when the device reports status "0". Every failure
	 * path returns null instead, so callers can compare against this value or test for null.
	 */
	private static String success = "success";

	/**
	 * Sends cmd=2018 and returns the raw body stream without reading it, so the caller owns the
	 * stream and must close it. It returns null if the body entity is missing or any exception is
	 * thrown. Unlike requestText, it does not check NvtKitInit.isInitialized() first.
	 */
	protected static InputStream fetchStream(Context context) {
		try {
			HttpGet httpRequest = new HttpGet("http://" + Util.getDeciceIP()
					+ "/test.htm?custom=1&cmd=2018");
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(httpRequest);

			HttpEntity entity = response.getEntity();
			if (entity != null) {
				return entity.getContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Appends the integer directly as par. For example, i=5 produces ...&cmd=3001&par=5.
	 */
	protected static String sendIntCommand(int i) {
		String result = null;
		String xmlStr = requestText("http://" + Util.getDeciceIP()
				+ "/test.htm?custom=1&cmd=3001&par=" + i);
		if (xmlStr != null) {
			// The null check is needed because parseResponse returns null for null input. For any
			// non-null text it returns a ParseResult, even one left unfilled after a parse error.
			// An unfilled result has a null status, which fails the "0" comparison and yields
			// null.
			if ("0".equals(parseResponse(xmlStr).getStatus())) {
				result = success;
			}
		}
		return result;
	}

	/**
	 * Shared fetch used by nearly every command. The GET is issued only when
	 * NvtKitInit.isInitialized() is true, and the whole body is decoded as UTF-8. A missing
	 * initialization, a missing body and any thrown exception all produce null, so callers cannot
	 * tell these cases apart.
	 */
	public static String requestText(String url) {
		String result = null;
		if (NvtKitInit.isInitialized()) {
			try {
				HttpGet httpRequest = new HttpGet(url);
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse response = httpClient.execute(httpRequest);
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					result = EntityUtils.toString(entity, "UTF-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e("NVTKiTModel", "NVTKIT init fail");
		}
		return result;
	}

	/**
	 * Each part is encoded on its own before being joined with a colon. For example, ("ab", "c d")
	 * becomes str=ab:c%20d. Uri.encode also escapes ':' inside a part, so only the joining colon
	 * stays literal. This request goes to the root path "/" rather than test.htm.
	 */
	protected static String sendStringPair(String s1, String s2) {
		String result = null;
		String xmlStr = requestText("http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3032&str=" + Uri.encode(s1) + ":" + Uri.encode(s2));
		if (xmlStr != null) {
			if ("0".equals(parseResponse(xmlStr).getStatus())) {
				result = success;
			}
		}
		return result;

	}

	/**
	 * The three values are joined with hyphens and sent unencoded. For example, ("a", "b", "c")
	 * becomes str=a-b-c. Callers must therefore pass URL-safe values without hyphens, or the three
	 * fields cannot be told apart.
	 */
	protected static String sendStringTriple(String s1, String s2, String s3) {
		String result = null;
		String xmlStr = requestText("http://" + Util.getDeciceIP()
				+ "/test.htm?custom=1&cmd=3005&str=" + s1 + "-" + s2 + "-"
				+ s3);
		if (xmlStr != null) {
			if ("0".equals(parseResponse(xmlStr).getStatus())) {
				result = success;
			}
		}
		return result;
	}

	/**
	 * Both branches send cmd=2004, with par=0 for false and par=1 for true, between cmd=2015 par=0
	 * and par=1. The wrapping calls run whatever the 2004 outcome, and their own results are
	 * ignored. On a successful true branch, cmd=2015 par=1 is sent once more, so that path makes
	 * four requests.
	 */
	protected static String setOption2004(boolean bool) {
		String result = null;

		if (!bool) {
			setOption2015(false);
			String xmlStr = requestText("http://" + Util.getDeciceIP()
					+ "/test.htm?custom=1&cmd=2004&par=0");
			setOption2015(true);
			if (xmlStr != null) {
				if ("0".equals(parseResponse(xmlStr).getStatus())) {
					result = success;
				}
			}
		} else {
			setOption2015(false);
			String xmlStr = requestText("http://" + Util.getDeciceIP()
					+ "/test.htm?custom=1&cmd=2004&par=1");
			setOption2015(true);
			if (xmlStr != null) {
				if ("0".equals(parseResponse(xmlStr).getStatus())) {
					setOption2015(true);
					result = success;
				}
			}
		}
		return result;

	}

	/**
	 * Reads the cmd=1001 reply through parseFunctionInfo. The map is returned only when it holds a
	 * NAME entry. A reply without NAME, or one that failed to parse and left the map empty,
	 * therefore yields null rather than an empty map.
	 */
	protected static Map getDeviceInfo() {
		Map result = null;
		String xmlStr = requestText("http://" + Util.getDeciceIP()
				+ "/test.htm?custom=1&cmd=1001");
		if (xmlStr != null) {
			Map map = parseFunctionInfo(xmlStr);
			if (map.get("NAME") != null) {
				result = map;
			}
		}
		return result;
	}

	/**
	 * Always stores the new handler. Only the first call starts the HandlerNotifyTask thread,
	 * because the started flag is flipped before the thread is launched.
	 */
	protected static void setHandler(Handler handler) {
		NvtKitApi.handler = handler;
		if (!started) {
			started = true;
			new Thread(new HandlerNotifyTask()).start();
		}
	}

	/**
	 * Returns the Value text from the cmd=1003 reply when the status is "0". The result can still
	 * be null if the reply has status "0" but no Value element.
	 */
	protected static String getStatusValue() {
		String result = null;
		String xmlStr = requestText("http://" + Util.getDeciceIP()
				+ "/test.htm?custom=1&cmd=1003");
		if (xmlStr != null) {
			ParseResult p = parseResponse(xmlStr);
			if ("0".equals(p.getStatus())) {
				result = p.getValue();
			}
		}
		return result;
	}

	/**
	 * Same fetch as requestText but without the NvtKitInit.isInitialized() check, so it works
	 * before initialization. Any exception is printed and yields null.
	 */
	public static String downloadText(String url) {
		String result = null;
		try {
			HttpGet httpRequest = new HttpGet(url);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(httpRequest);
			HttpEntity entity = response.getEntity();
			if (null != entity) {
				result = EntityUtils.toString(entity, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same hyphen-joined, unencoded format as sendStringTriple, but uses cmd=3006.
	 */
	protected static String sendStringTripleAlt(String s1, String s2, String s3) {
		String result = null;
		String xmlStr = requestText("http://" + Util.getDeciceIP()
				+ "/test.htm?custom=1&cmd=3006&str=" + s1 + "-" + s2 + "-"
				+ s3);
		if (xmlStr != null) {
			if ("0".equals(parseResponse(xmlStr).getStatus())) {
				result = success;
			}
		}
		return result;
	}

	/**
	 * Same wrapping pattern as setOption2004, using cmd=2006. Only the 2006 reply decides the
	 * result.
	 */
	protected static String setOption2006(boolean bool) {
		String result = null;

		if (!bool) {
			setOption2015(false);
			String xmlStr = requestText("http://" + Util.getDeciceIP()
					+ "/test.htm?custom=1&cmd=2006&par=0");
			setOption2015(true);
			if (xmlStr != null) {
				if ("0".equals(parseResponse(xmlStr).getStatus())) {
					result = success;
				}
			}
		} else {
			setOption2015(false);
			String xmlStr = requestText("http://" + Util.getDeciceIP()
					+ "/test.htm?custom=1&cmd=2006&par=1");
			setOption2015(true);
			if (xmlStr != null) {
				if ("0".equals(parseResponse(xmlStr).getStatus())) {
					setOption2015(true);
					result = success;
				}
			}
		}
		return result;
	}

	/**
	 * Handles two reply shapes. If the document contains any LIST element, it fills the record,
	 * file and WiFi fields from every LIST and returns at once, ignoring Function elements.
	 * Otherwise it reads the Cmd, Status, Value and String of each Function element. Single-valued
	 * fields are overwritten by later elements, so the last LIST or Function wins. Parse errors
	 * are printed and the partly filled result is returned, never null, for non-null input.
	 */
	protected static ParseResult parseResponse(String xml) {
		ParseResult result = new ParseResult();
		if (xml == null)
			return null;
		try {
			DocumentBuilder documentBuilder = DocumentBuilderFactory
					.newInstance().newDocumentBuilder();
			Document localDocument = documentBuilder.parse(new InputSource(
					new StringReader(xml)));
			NodeList localNodeList1 = localDocument
					.getElementsByTagName("Function");

			// getElementsByTagName matches LIST elements at any depth, not only top-level ones.
			// The same holds for every lookup below.
			NodeList allFileNodeList = localDocument.getElementsByTagName("LIST");
			if (allFileNodeList.getLength() > 0) {

				for (int i = 0; i < allFileNodeList.getLength(); i++) {

					Node localNode1 = allFileNodeList.item(i);
					if (localNode1.getNodeType() == Node.ELEMENT_NODE) {

						Element localElement1 = (Element) localNode1;

						// Type, Name and Index are paired by position: the j-th Type goes with the
						// j-th Name and the j-th Index, so each LIST must hold them in equal
						// numbers. Only entries with Type "4" are kept. For example, Types 1,4,4
						// keep the Names and Indexes at positions 1 and 2. Tag matching is
						// case-sensitive, so these differ from the NAME tags used for files.
						NodeList fileCheckList = localElement1.getElementsByTagName("Name");
						if (fileCheckList.getLength() > 0) {
							ArrayList<String> recInfoList = new ArrayList<String>();
							ArrayList<String> recIndexList = new ArrayList<String>();
							for (int j = 0; j < fileCheckList.getLength(); j++) {
								String type = localElement1.getElementsByTagName("Type").item(j)
										.getTextContent();
								if(type.equals("4")){
									recInfoList.add(localElement1.getElementsByTagName("Name").item(j).getTextContent());
									recIndexList.add(localElement1.getElementsByTagName("Index").item(j).getTextContent());
								}
							}
							result.setRecIndexList(recIndexList);
							result.setRecInfoList(recInfoList);
						}

						// An ALLFile element anywhere in the LIST triggers file parsing. NAME,
						// FPATH, SIZE, TIMECODE and TIME are taken by the same index j across the
						// whole LIST, so every file entry must carry all five tags for the
						// positions to line up.
						NodeList allFileList = localElement1.getElementsByTagName("ALLFile");
						if (allFileList.getLength() > 0) {
							ArrayList<FileItem> fileList = new ArrayList<FileItem>();
							NodeList name = localElement1.getElementsByTagName("NAME");
							for (int j = 0; j < name.getLength(); j++) {
								FileItem fileItem = new FileItem(localElement1.getElementsByTagName("NAME").item(j).getTextContent(),
										localElement1.getElementsByTagName("FPATH").item(j).getTextContent(), 
										localElement1.getElementsByTagName("SIZE").item(j).getTextContent(), 
										localElement1.getElementsByTagName("TIMECODE").item(j).getTextContent(), 
										localElement1.getElementsByTagName("TIME").item(j).getTextContent());
								fileList.add(fileItem);
							}
							
							result.setFileItemList(fileList);
						}

						// Only the first SSID and PASSPHRASE in each LIST are read. Because the
						// result is shared across the loop, a later LIST replaces values taken
						// from an earlier one.
						if (localElement1.getElementsByTagName("SSID").item(0) != null) {
							if (debugEnabled) {
								Log.e("SSID", localElement1
										.getElementsByTagName("SSID").item(0)
										.getTextContent());
							}
							result.setSSID(localElement1
									.getElementsByTagName("SSID").item(0)
									.getTextContent());
						}

						if (localElement1.getElementsByTagName("PASSPHRASE")
								.item(0) != null) {
							if (debugEnabled) {
								Log.e("PASSPHRASE", localElement1
										.getElementsByTagName("PASSPHRASE")
										.item(0).getTextContent());
							}
							result.setPASSPHRASE(localElement1
									.getElementsByTagName("PASSPHRASE").item(0)
									.getTextContent());
						}
					}
				}
				return result;
				
			}

			for (int i = 0; i < localNodeList1.getLength(); i++) {
				Node localNode1 = localNodeList1.item(i);
				if (localNode1.getNodeType() == Node.ELEMENT_NODE) {
					Element localElement1 = (Element) localNode1;
					NodeList localNodeList2 = localElement1
							.getElementsByTagName("Cmd");
					if (debugEnabled) {
						Log.e("cmdList length", localNodeList2.getLength()
								+ "");
					}
					// With more than one Cmd in a Function, the reply is treated as a status
					// table. Each Cmd is paired with the Status at the same position. For example,
					// Cmd 2001,2002 with Status 0,1 gives {2001=0, 2002=1}, and a repeated Cmd
					// keeps its last status. This branch sets neither Cmd nor Status on the
					// result, so getStatus() stays null for such replies.
					if (localNodeList2.getLength() > 1) {
						Map m = new HashMap();
						for (int j = 0; j < localNodeList2.getLength(); j++) {
							m.put(localElement1.getElementsByTagName("Cmd")
									.item(j).getTextContent(), localElement1
									.getElementsByTagName("Status").item(j)
									.getTextContent());
						}
						result.setDeviceStatusMap(m);
					} else {

						// Zero or one Cmd: each field is set only if its element exists, so a
						// missing element leaves that field at whatever the ParseResult
						// constructor gave it.
						if (localElement1.getElementsByTagName("Cmd").item(0) != null) {
							if (debugEnabled) {
								Log.e("Cmd", localElement1
										.getElementsByTagName("Cmd").item(0)
										.getTextContent());
							}
							result.setCmd(localElement1
									.getElementsByTagName("Cmd").item(0)
									.getTextContent());
						}

						if (localElement1.getElementsByTagName("Status")
								.item(0) != null) {
							if (debugEnabled) {
								Log.e("Status", localElement1
										.getElementsByTagName("Status").item(0)
										.getTextContent());
							}
							result.setStatus(localElement1
									.getElementsByTagName("Status").item(0)
									.getTextContent());
						}

						if (localElement1.getElementsByTagName("Value").item(0) != null) {
							if (debugEnabled) {
								Log.e("Value", localElement1
										.getElementsByTagName("Value").item(0)
										.getTextContent());
							}
							result.setValue(localElement1
									.getElementsByTagName("Value").item(0)
									.getTextContent());
						}

						if (localElement1.getElementsByTagName("String")
								.item(0) != null) {
							if (debugEnabled) {
								Log.e("String", localElement1
										.getElementsByTagName("String").item(0)
										.getTextContent());
							}
							result.setString(localElement1
									.getElementsByTagName("String").item(0)
									.getTextContent());
						}
					}

				}
			}
			return result;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the Value text from the cmd=2009 reply only when the status is "0".
	 */
	protected static String queryValue2009() {
		String result = null;
		String xmlStr = requestText("http://" + Util.getDeciceIP()
				+ "/test.htm?custom=1&cmd=2009");
		if (xmlStr != null) {
			ParseResult p = parseResponse(xmlStr);
			if ("0".equals(p.getStatus())) {
				result = p.getValue();
			}
		}
		return result;
	}

	/**
	 * Same wrapping pattern as setOption2004, using cmd=2007.
	 */
	protected static String setOption2007(boolean bool) {
		String result = null;

		if (!bool) {
			setOption2015(false);
			String xmlStr = requestText("http://" + Util.getDeciceIP()
					+ "/test.htm?custom=1&cmd=2007&par=0");
			setOption2015(true);
			if (xmlStr != null) {
				if ("0".equals(parseResponse(xmlStr).getStatus())) {
					result = success;
				}
			}
		} else {
			setOption2015(false);
			String xmlStr = requestText("http://" + Util.getDeciceIP()
					+ "/test.htm?custom=1&cmd=2007&par=1");
			setOption2015(true);
			if (xmlStr != null) {
				if ("0".equals(parseResponse(xmlStr).getStatus())) {
					setOption2015(true);
					result = success;
				}
			}
		}
		return result;

	}

	/**
	 * Simpler version of parseResponse. It reads only the first Cmd, Status, Value and String of
	 * each Function, with no LIST or multi-Cmd table handling. Unlike parseResponse, it returns
	 * null on any parse failure.
	 */
	protected static ParseResult parseSimpleResponse(String xml) {
		ParseResult result = new ParseResult();
		if (xml == null)
			return null;
		try {
			DocumentBuilder documentBuilder = DocumentBuilderFactory
					.newInstance().newDocumentBuilder();
			Document localDocument = documentBuilder.parse(new InputSource(
					new StringReader(xml)));
			NodeList localNodeList1 = localDocument
					.getElementsByTagName("Function");
			for (int i = 0; i < localNodeList1.getLength(); i++) {
				Node localNode1 = localNodeList1.item(i);
				if (localNode1.getNodeType() == Node.ELEMENT_NODE) {
					Element localElement1 = (Element) localNode1;
					if (localElement1.getElementsByTagName("Cmd").item(0) != null) {
						result.setCmd(localElement1
								.getElementsByTagName("Cmd").item(0)
								.getTextContent());
					}
					if (localElement1.getElementsByTagName("Status").item(0) != null) {
						result.setStatus(localElement1
								.getElementsByTagName("Status").item(0)
								.getTextContent());
					}
					if (localElement1.getElementsByTagName("Value").item(0) != null) {
						result.setValue(localElement1
								.getElementsByTagName("Value").item(0)
								.getTextContent());
					}
					if (localElement1.getElementsByTagName("String").item(0) != null) {
						result.setString(localElement1
								.getElementsByTagName("String").item(0)
								.getTextContent());
					}

				}
			}
			return result;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Plain command with no argument. It succeeds only when cmd=2017 is answered with status "0".
	 */
	protected static String sendAck2017() {
		String result = null;
		String xmlStr = requestText("http://" + Util.getDeciceIP()
				+ "/test.htm?custom=1&cmd=2017");
		if (xmlStr != null) {
			if ("0".equals(parseResponse(xmlStr).getStatus())) {
				result = success;
			}
		}
		return result;
	}
	

	/**
	 * Same wrapping pattern as setOption2004, using cmd=2008.
	 */
	protected static String setOption2008(boolean bool) {
		String result = null;

		if (!bool) {
			setOption2015(false);
			String xmlStr = requestText("http://" + Util.getDeciceIP()
					+ "/test.htm?custom=1&cmd=2008&par=0");
			setOption2015(true);
			if (xmlStr != null) {
				if ("0".equals(parseResponse(xmlStr).getStatus())) {
					result = success;
				}
			}
		} else {
			setOption2015(false);
			String xmlStr = requestText("http://" + Util.getDeciceIP()
					+ "/test.htm?custom=1&cmd=2008&par=1");
			setOption2015(true);
			if (xmlStr != null) {
				if ("0".equals(parseResponse(xmlStr).getStatus())) {
					setOption2015(true);
					result = success;
				}
			}
		}
		return result;

	}

	/**
	 * Returns the Value text from the cmd=2016 reply only when the status is "0".
	 */
	protected static String queryValue2016() {
		String result = null;
		String xmlStr = requestText("http://" + Util.getDeciceIP()
				+ "/test.htm?custom=1&cmd=2016");
		if (xmlStr != null) {
			ParseResult p = parseResponse(xmlStr);
			if ("0".equals(p.getStatus())) {
				result = p.getValue();
			}
		}
		return result;
	}

	/**
	 * Integer.valueOf normalizes the text, so "05" is sent as par=5. Non-numeric or null input
	 * throws NumberFormatException, which is not caught here and reaches the caller.
	 */
	protected static String selectIndex(String index) {
		String result = null;
		String xmlStr = requestText("http://" + Util.getDeciceIP()
				+ "/test.htm?custom=1&cmd=1002&par="
				+ Integer.valueOf(index));
		if (xmlStr != null) {
			if ("0".equals(parseResponse(xmlStr).getStatus())) {
				result = success;
			}
		}
		return result;
	}

	/**
	 * Same wrapping pattern as setOption2004, using cmd=2012.
	 */
	protected static String setOption2012(boolean bool) {
		String result = null;

		if (!bool) {
			setOption2015(false);
			String xmlStr = requestText("http://" + Util.getDeciceIP()
					+ "/test.htm?custom=1&cmd=2012&par=0");
			setOption2015(true);
			if (xmlStr != null) {
				if ("0".equals(parseResponse(xmlStr).getStatus())) {
					result = success;
				}
			}
		} else {
			setOption2015(false);
			String xmlStr = requestText("http://" + Util.getDeciceIP()
					+ "/test.htm?custom=1&cmd=2012&par=1");
			setOption2015(true);
			if (xmlStr != null) {
				if ("0".equals(parseResponse(xmlStr).getStatus())) {
					setOption2015(true);
					result = success;
				}
			}
		}
		return result;

	}

	/**
	 * Sends cmd=2001 with the parsed integer. The same numeric precondition as selectIndex
	 * applies, and there is no cmd=2015 wrapping.
	 */
	protected static String setChannel(String index) {
		String result = null;
		String xmlStr = requestText("http://" + Util.getDeciceIP()
				+ "/test.htm?custom=1&cmd=2001&par="
				+ Integer.valueOf(index));
		if (xmlStr != null) {
			if ("0".equals(parseResponse(xmlStr).getStatus())) {
				result = success;
			}
		}
		return result;
	}

	/**
	 * Base toggle that the other setters use for wrapping; it is not wrapped itself. False sends
	 * par=0 and true sends par=1.
	 */
	protected static String setOption2015(boolean bool) {
		String result = null;
		String xmlStr;
		if (!bool) {
			xmlStr = requestText("http://" + Util.getDeciceIP()
					+ "/test.htm?custom=1&cmd=2015&par=0");

		} else {
			xmlStr = requestText("http://" + Util.getDeciceIP()
					+ "/test.htm?custom=1&cmd=2015&par=1");

		}
		if (xmlStr != null) {
			if ("0".equals(parseResponse(xmlStr).getStatus())) {
				result = success;
			}
		}
		return result;
	}

	/**
	 * Starts a new PollingTask thread on every call. Unlike setHandler, it has no guard flag, so
	 * repeated calls create several threads.
	 */
	public static void startPolling() {
		new Thread(new PollingTask()).start();
	}

	/**
	 * Sends cmd=2002 between the two cmd=2015 calls. The integer is parsed before the request is
	 * built, so invalid text throws after cmd=2015 par=0 has already been sent and before par=1 is
	 * sent.
	 */
	protected static String setSlot2002(String index) {
		String result = null;
		setOption2015(false);

		String xmlStr = requestText("http://" + Util.getDeciceIP()
				+ "/test.htm?custom=1&cmd=2002&par="
				+ Integer.valueOf(index));
		setOption2015(true);
		if (xmlStr != null) {
			if ("0".equals(parseResponse(xmlStr).getStatus())) {
				result = success;
			}
		}
		return result;
	}

	/**
	 * The two branches use different paths: true goes to the root "/" and false goes to test.htm.
	 */
	protected static String setOption3033(boolean bool) {
		String result = null;
		String xmlStr;
		if (bool) {
			xmlStr = requestText("http://" + Util.getDeciceIP()
					+ "/?custom=1&cmd=3033&par=1");
		} else {
			xmlStr = requestText("http://" + Util.getDeciceIP()
					+ "/test.htm?custom=1&cmd=3033&par=0");
		}
		if (xmlStr != null) {
			if ("0".equals(parseResponse(xmlStr).getStatus())) {
				result = success;
			}
		}
		return result;

	}
	
	public static void stop() {
	}

	/**
	 * Wrapped between cmd=2015 par=0 and par=1. Only the cmd=3011 reply decides the result.
	 */
	protected static String setMode3011() {
		String result = null;
		setOption2015(false);
		String xmlStr = requestText("http://" + Util.getDeciceIP()
				+ "/test.htm?custom=1&cmd=3011");
		setOption2015(true);
		if (xmlStr != null) {
			if ("0".equals(parseResponse(xmlStr).getStatus())) {
				result = success;
			}
		}
		return result;
	}

	/**
	 * Same pattern as setSlot2002, using cmd=2003. Invalid text throws after cmd=2015 par=0 has
	 * been sent.
	 */
	protected static String setTimer2003(String index) {
		String result = null;
		setOption2015(false);
		String xmlStr = requestText("http://" + Util.getDeciceIP()
				+ "/test.htm?custom=1&cmd=2003&par="
				+ Integer.valueOf(index));
		setOption2015(true);
		if (xmlStr != null) {
			if ("0".equals(parseResponse(xmlStr).getStatus())) {
				result = success;
			}
		}
		return result;
	}

	/**
	 * Returns the String element, not Value, from the cmd=3012 reply when the status is "0".
	 */
	protected static String queryString() {
		String result = null;
		String xmlStr = requestText("http://" + Util.getDeciceIP()
				+ "/test.htm?custom=1&cmd=3012");
		if (xmlStr != null) {
			ParseResult p = parseResponse(xmlStr);
			if ("0".equals(p.getStatus())) {
				result = p.getString();
			}
		}
		return result;
	}

	/**
	 * Numeric par like setChannel, with no cmd=2015 wrapping.
	 */
	protected static String setLevel2005(String index) {
		String result = null;
		String xmlStr = requestText("http://" + Util.getDeciceIP()
				+ "/test.htm?custom=1&cmd=2005&par="
				+ Integer.valueOf(index));
		if (xmlStr != null) {
			if ("0".equals(parseResponse(xmlStr).getStatus())) {
				result = success;
			}
		}
		return result;
	}

	/**
	 * Plain command with no argument, using cmd=3013.
	 */
	protected static String sendCommand3013() {
		String result = null;
		String xmlStr = requestText("http://" + Util.getDeciceIP()
				+ "/test.htm?custom=1&cmd=3013");
		if (xmlStr != null) {
			if ("0".equals(parseResponse(xmlStr).getStatus())) {
				result = success;
			}
		}
		return result;
	}

	/**
	 * Same pattern as setSlot2002, using cmd=2011.
	 */
	protected static String setSlot2011(String index) {
		String result = null;
		setOption2015(false);

		String xmlStr = requestText("http://" + Util.getDeciceIP()
				+ "/test.htm?custom=1&cmd=2011&par="
				+ Integer.valueOf(index));
		setOption2015(true);
		if (xmlStr != null) {
			if ("0".equals(parseResponse(xmlStr).getStatus())) {
				result = success;
			}
		}
		return result;
	}

	/**
	 * Sends the encoded text with cmd=3003. Only after that succeeds does it send cmd=3021 and
	 * then refresh (cmd=3018). The results of those two follow-up calls are ignored, so success
	 * reflects only the cmd=3003 reply.
	 */
	protected static String applyString(String str) {
		String result = null;
		String xmlStr = requestText("http://" + Util.getDeciceIP()
				+ "/test.htm?custom=1&cmd=3003&str=" + Uri.encode(str));
		if (xmlStr != null) {
			if ("0".equals(parseResponse(xmlStr).getStatus())) {

				sendCommand3021();
				refresh();
				result = success;
			}
		}
		return result;
	}

	/**
	 * Does not check the status. It returns the Cmd-to-Status table only when the reply's Function
	 * has more than one Cmd, and otherwise returns whatever the ParseResult holds for that field.
	 */
	protected static Map getDeviceStatusMap2() {
		Map result = null;
		String xmlStr = requestText("http://" + Util.getDeciceIP()
				+ "/test.htm?custom=1&cmd=3014");
		if (xmlStr != null) {
			result = parseResponse(xmlStr).getDeviceStatusMap();
		}
		return result;
	}

	/**
	 * Returns the whole parsed cmd=3015 reply without checking the status, leaving status and
	 * field checks to the caller. It is null only when the fetch failed.
	 */
	protected static ParseResult fetchResult3015() {
		ParseResult result = null;
		String xmlStr = requestText("http://" + Util.getDeciceIP()
				+ "/test.htm?custom=1&cmd=3015");
		if (xmlStr != null) {
			result = parseResponse(xmlStr);
		}
		return result;
	}

	/**
	 * Like applyString but with cmd=3004, and it follows up only with refresh, whose result is
	 * ignored.
	 */
	protected static String sendStringAndRefresh(String paramString) {
		String result = null;
		String xmlStr = requestText("http://" + Util.getDeciceIP()
				+ "/test.htm?custom=1&cmd=3004&str=" + Uri.encode(paramString));
		if (xmlStr != null) {
			if ("0".equals(parseResponse(xmlStr).getStatus())) {
				refresh();
				result = success;
			}
		}
		return result;
	}

	/**
	 * Uses downloadText, so the request goes out even before NvtKitInit reports initialization.
	 * The request is sent to the root path. Both the URL and the reply are logged, and
	 * String.valueOf logs a null reply as "null".
	 */
	protected static String sendPing() {
		String result = null;
		String cmd = "http://" + Util.getDeciceIP()
				+ "/?custom=1&cmd=3016";
		String xmlStr = downloadText(cmd);
		Log.e("cmd", cmd);
		Log.e("ack2", String.valueOf(xmlStr));
		if (xmlStr != null) {
			if ("0".equals(parseResponse(xmlStr).getStatus())) {
				result = success;
			}
		}
		return result;
	}

	/**
	 * Numeric par with cmd=3007, wrapped by cmd=2015. Same pattern as setSlot2002.
	 */
	protected static String setIndex3007(String index) {
		String result = null;
		setOption2015(false);
		String xmlStr = requestText("http://" + Util.getDeciceIP()
				+ "/test.htm?custom=1&cmd=3007&par="
				+ Integer.valueOf(index));
		setOption2015(true);
		if (xmlStr != null) {
			if ("0".equals(parseResponse(xmlStr).getStatus())) {
				result = success;
			}
		}
		return result;
	}

	/**
	 * Returns the Value text from the cmd=3017 reply only when the status is "0".
	 */
	protected static String queryValue3017() {
		String result = null;
		String xmlStr = requestText("http://" + Util.getDeciceIP()
				+ "/test.htm?custom=1&cmd=3017");
		if (xmlStr != null) {
			ParseResult p = parseResponse(xmlStr);
			if ("0".equals(p.getStatus())) {
				result = p.getValue();
			}
		}
		return result;
	}

	/**
	 * Numeric par with cmd=3008, wrapped by cmd=2015.
	 */
	protected static String setIndex3008(String index) {
		String result = null;
		setOption2015(false);
		String xmlStr = requestText("http://" + Util.getDeciceIP()
				+ "/test.htm?custom=1&cmd=3008&par="
				+ Integer.valueOf(index));
		setOption2015(true);
		if (xmlStr != null) {
			if ("0".equals(parseResponse(xmlStr).getStatus())) {
				result = success;
			}
		}
		return result;
	}

	/**
	 * Numeric par with cmd=3009, wrapped by cmd=2015.
	 */
	protected static String setIndex3009(String index) {
		String result = null;
		setOption2015(false);
		String xmlStr = requestText("http://" + Util.getDeciceIP()
				+ "/test.htm?custom=1&cmd=3009&par="
				+ Integer.valueOf(index));
		setOption2015(true);
		if (xmlStr != null) {
			if ("0".equals(parseResponse(xmlStr).getStatus())) {
				result = success;
			}
		}
		return result;
	}

	/**
	 * Sends cmd=3018 and discards the reply, so a failed request goes unreported.
	 */
	protected static void refresh() {
		requestText("http://" + Util.getDeciceIP()
				+ "/test.htm?custom=1&cmd=3018");

	}

	/**
	 * Logs the raw reply, as "null" if the fetch failed, before returning the Value from a status
	 * "0" reply.
	 */
	protected static String queryValue3019() {
		String result = null;
		String xmlStr = requestText("http://" + Util.getDeciceIP()
				+ "/test.htm?custom=1&cmd=3019");
		Log.e("ack", String.valueOf(xmlStr));
		if (xmlStr != null) {
			ParseResult p = parseResponse(xmlStr);
			if ("0".equals(p.getStatus())) {
				result = p.getValue();
			}
		}
		return result;
	}

	/**
	 * The parameter is appended unencoded and unparsed, so it must already be URL-safe.
	 */
	protected static String sendText3010(String paramStr) {
		String result = null;
		String xmlStr = requestText("http://" + Util.getDeciceIP()
				+ "/test.htm?custom=1&cmd=3010&par=" + paramStr);
		if (xmlStr != null) {
			if ("0".equals(parseResponse(xmlStr).getStatus())) {
				result = success;
			}
		}
		return result;
	}

	/**
	 * Plain command with no argument, using cmd=3021. applyString calls it after a successful
	 * cmd=3003.
	 */
	protected static String sendCommand3021() {
		String result = null;
		String xmlStr = requestText("http://" + Util.getDeciceIP()
				+ "/test.htm?custom=1&cmd=3021");
		if (xmlStr != null) {
			if ("0".equals(parseResponse(xmlStr).getStatus())) {
				result = success;
			}
		}
		return result;
	}

	/**
	 * The path is appended to str without encoding, so spaces or reserved characters in it must
	 * already be escaped by the caller.
	 */
	protected static String sendPath4003(String path) {
		String xmlStr = requestText("http://" + Util.getDeciceIP()
				+ "/test.htm?custom=1&cmd=4003&str=" + path);
		if (xmlStr != null) {
			if ("0".equals(parseResponse(xmlStr).getStatus())) {
				return success;
			}
		}
		return null;
	}

	/**
	 * Returns the raw Status text whatever its value, so "0" and any error code both come back as
	 * non-null. Null means the fetch failed or the reply had no single-Cmd Status.
	 */
	protected static String queryStatus3022() {
		String result = null;
		String xmlStr = requestText("http://" + Util.getDeciceIP()
				+ "/test.htm?custom=1&cmd=3022");
		if (xmlStr != null) {
			result = parseResponse(xmlStr).getStatus();
		}
		return result;
	}

	/**
	 * The url is used as the base in place of the device address and receives its own query
	 * string. It must therefore contain no query, or the result would have two '?' characters.
	 */
	protected static String queryString4005(String url) {
		String result = null;
		String xmlStr = requestText(url + "?custom=1&cmd=4005");
		if (xmlStr != null) {
			ParseResult p = parseResponse(xmlStr);
			if ("0".equals(p.getStatus())) {
				result = p.getString();
			}
		}
		return result;
	}

	/**
	 * Returns a bitmap only for an HTTP 200 response. BitmapFactory.decodeStream returns null for
	 * data it cannot decode. The connection is disconnected in the finally block after decoding
	 * has consumed the stream, and any other response code gives null.
	 */
	protected static Bitmap getThumbnail(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				Bitmap bitmap = null;
				if (is != null) {
					bitmap = BitmapFactory.decodeStream(is);
				}
				return bitmap;
			}
		} catch (Exception e) {
			try {
				conn.disconnect();
				Log.e("getThumbnailImageFromURL", "Error downloading image from " + url);
			} catch (Throwable e1) {
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	/**
	 * Plain command with no argument, using cmd=3023.
	 */
	protected static String sendCommand3023() {
		String result = null;
		String xmlStr = requestText("http://" + Util.getDeciceIP()
				+ "/test.htm?custom=1&cmd=3023");
		if (xmlStr != null) {
			if ("0".equals(parseResponse(xmlStr).getStatus())) {
				result = success;
			}
		}
		return result;
	}

	/**
	 * Requests url plus ?custom=1&cmd=4001 and decodes the body as a bitmap. The finally block
	 * shuts down this call's own client connection manager only after decodeStream has read the
	 * stream. Protocol and I/O errors are printed and yield null.
	 */
	protected static Bitmap fetchBitmap(String url) {

		HttpGet localHttpGet = new HttpGet(url + "?custom=1&cmd=4001");
		DefaultHttpClient localDefaultHttpClient = new DefaultHttpClient();

		try {
			HttpResponse localHttpResponse = localDefaultHttpClient
					.execute(localHttpGet);
			HttpEntity localHttpEntity = localHttpResponse.getEntity();
			InputStream localInputStream = localHttpEntity.getContent();

			Bitmap localBitmap = null;
			if (localInputStream != null)
				localBitmap = BitmapFactory.decodeStream(localInputStream);
			return localBitmap;
		} catch (ClientProtocolException localClientProtocolException) {
			localClientProtocolException.printStackTrace();
		} catch (IOException localIOException) {
			localIOException.printStackTrace();
		} finally {
			localDefaultHttpClient.getConnectionManager().shutdown();
		}

		return null;
	}

	/**
	 * Returns the Value text from the cmd=3024 reply only when the status is "0".
	 */
	protected static String queryValue3024() {
		String result = null;
		String xmlStr = requestText("http://" + Util.getDeciceIP()
				+ "/test.htm?custom=1&cmd=3024");
		if (xmlStr != null) {
			ParseResult p = parseResponse(xmlStr);
			if ("0".equals(p.getStatus())) {
				result = p.getValue();
			}
		}
		return result;
	}

	/**
	 * Same URL as the other test.htm commands, just built in three pieces. It returns the String
	 * element when the status is "0".
	 */
	protected static String queryString3026() {
		String result = null;
		String xmlStr = requestText("http://"
				+ Util.getDeciceIP() + "/"
				+ "test.htm?custom=1&cmd=3026");
		if (xmlStr != null) {
			ParseResult p = parseResponse(xmlStr);
			if ("0".equals(p.getStatus())) {
				result = p.getString();
			}
		}
		return result;
	}

	/**
	 * Builds an Index-to-Name map from Type "4" entries in each LIST. The loop count comes from
	 * Item elements, while Type, Index and Name are read by the same position. Keys are strings,
	 * so the TreeMap orders them as text: "10" sorts before "2". It returns null on any parse
	 * failure.
	 */
	private static TreeMap parseList(String xml) {
		TreeMap result = new TreeMap();
		try {
			DocumentBuilder documentBuilder = DocumentBuilderFactory
					.newInstance().newDocumentBuilder();
			Document localDocument = documentBuilder.parse(new InputSource(
					new StringReader(xml)));
			NodeList localNodeList1 = localDocument
					.getElementsByTagName("LIST");
			if (localNodeList1.getLength() > 0) {

				for (int i = 0; i < localNodeList1.getLength(); i++) {

					Node localNode1 = localNodeList1.item(i);
					if (localNode1.getNodeType() == Node.ELEMENT_NODE) {

						Element localElement1 = (Element) localNode1;

						NodeList localNodeList2 = localElement1
								.getElementsByTagName("Item");
						if (localNodeList2.getLength() > 0) {
							for (int j = 0; j < localNodeList2.getLength(); j++) {
								String type = localElement1
										.getElementsByTagName("Type").item(j)
										.getTextContent();
								if (type.equals("4")) {
									result.put(
											localElement1
													.getElementsByTagName(
															"Index").item(j)
													.getTextContent(),
											localElement1
													.getElementsByTagName(
															"Name").item(j)
													.getTextContent());
								}
							}
						}
					}
				}
				return result;
			}
			return result;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Does not check the status. The map always holds the keys "ssid" and "passphrase", and either
	 * value is null when the reply lacked that element or contained no LIST.
	 */
	protected static Map getWifiInfo() {
		Map result = null;
		String xmlStr = requestText("http://" + Util.getDeciceIP()
				+ "/test.htm?custom=1&cmd=3029");
		if (xmlStr != null) {
			ParseResult p = parseResponse(xmlStr);
			Map wifiInfo = new HashMap();
			wifiInfo.put("ssid", p.getSSID());
			wifiInfo.put("passphrase", p.getPASSPHRASE());
			result = wifiInfo;
		}
		return result;
	}

	/**
	 * Reads only the first Function element and the first NAME, FPATH and FREEPICNUM inside it.
	 * When NAME is present, FPATH and FREEPICNUM are expected to be present too. A parse failure
	 * is printed and returns the empty map, which getDeviceInfo turns into null.
	 */
	private static Map parseFunctionInfo(String xml) {
		Map deviceInfo = new HashMap();
		try {
			DocumentBuilder documentBuilder = DocumentBuilderFactory
					.newInstance().newDocumentBuilder();
			Document localDocument = documentBuilder.parse(new InputSource(
					new StringReader(xml)));
			NodeList localNodeList1 = localDocument
					.getElementsByTagName("Function");
			Element localElement1 = (Element) localNodeList1.item(0);

			NodeList localNodeList2 = localElement1
					.getElementsByTagName("NAME");
			if (localNodeList2.getLength() > 0) {

				deviceInfo.put("NAME", localElement1
						.getElementsByTagName("NAME").item(0).getTextContent());
				deviceInfo.put("FPATH", localElement1
						.getElementsByTagName("FPATH").item(0).getTextContent());
				deviceInfo.put("FREEPICNUM", localElement1
						.getElementsByTagName("FREEPICNUM").item(0)
						.getTextContent());
			}
			return deviceInfo;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return deviceInfo;
	}

	/**
	 * Returns the whole parsed cmd=3030 reply without checking the status. It is null only when
	 * the fetch failed.
	 */
	protected static ParseResult fetchResult3030() {
		ParseResult result = null;
		String xmlStr = requestText("http://" + Util.getDeciceIP()
				+ "/test.htm?custom=1&cmd=3030");
		if (xmlStr != null) {
			result = parseResponse(xmlStr);

		}
		return result;
	}

	/**
	 * Builds a TreeMap from each Item's Cmd to a nested TreeMap of Index to Id, gathered from that
	 * Item's MenuList Option entries. Zero-padding makes indexes 2, 10 and 1 become keys "02",
	 * "10" and "01", which sort as 01, 02, 10. The padding keeps text order numeric only for
	 * indexes 0 to 99. Null is returned when the fetch or the parse fails.
	 */
	protected static TreeMap getMenuMap() {
		TreeMap result = null;
		String xmlStr = requestText("http://" + Util.getDeciceIP()
				+ "/test.htm?custom=1&cmd=3031&str=11223344");
		if (xmlStr != null) {
			result = new TreeMap();
			try {
				DocumentBuilder documentBuilder = DocumentBuilderFactory
						.newInstance().newDocumentBuilder();
				Document localDocument = documentBuilder.parse(new InputSource(
						new StringReader(xmlStr)));
				NodeList localNodeList1 = localDocument
						.getElementsByTagName("Item");
				if (localNodeList1.getLength() > 0) {
					for (int i = 0; i < localNodeList1.getLength(); i++) {

						TreeMap menuIndexMap = new TreeMap();
						Element localElement1 = (Element) localNodeList1.item(i);

						NodeList localNodeList2 = localElement1
								.getElementsByTagName("MenuList");
						if (localNodeList2.getLength() > 0) {
							for (int j = 0; j < localNodeList2.getLength(); j++) {
								Element localElement2 = (Element) localNodeList2.item(j);

								NodeList localNodeList3 = localElement2
										.getElementsByTagName("Option");

								if (localNodeList3.getLength() > 0) {
									for (int k = 0; k < localNodeList3
											.getLength(); k++) {
										// Index and Id are read by the Option position k across
										// the whole MenuList, so each Option needs one Index and
										// one Id. Index text that is not an integer throws
										// NumberFormatException, which the catch blocks here do
										// not handle.
										int val = Integer
												.valueOf(localElement2
														.getElementsByTagName(
																"Index").item(k)
														.getTextContent());
										// indexes below 10 get a leading zero so the TreeMap keeps them ordered
										if (val >= 10) {
											menuIndexMap
													.put(localElement2
															.getElementsByTagName(
																	"Index")
															.item(k)
															.getTextContent(),
															localElement2
															.getElementsByTagName(
																	"Id")
															.item(k)
															.getTextContent());
										} else {
											menuIndexMap
													.put("0"
															+ localElement2
															.getElementsByTagName(
																	"Index")
															.item(k)
															.getTextContent(),
															localElement2
															.getElementsByTagName(
																	"Id")
															.item(k)
															.getTextContent());
										}

									}
								}
							}
						}

						// The Cmd is taken from the document-wide list at the Item's position i,
						// so the i-th Cmd in document order must belong to the i-th Item. A
						// repeated Cmd replaces the menu stored earlier under that key.
						String cmd = localDocument
								.getElementsByTagName("Cmd").item(i)
								.getTextContent();
						result.put(cmd, menuIndexMap);
					}
					return result;
				}
				return result;
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Plain command with no argument. It succeeds only when cmd=4004 is answered with status "0".
	 */
	protected static String sendCommand4004() {
		String result = null;
		String xmlStr = requestText("http://" + Util.getDeciceIP()
				+ "/test.htm?custom=1&cmd=4004");
		if (xmlStr != null) {

			if ("0".equals(parseResponse(xmlStr).getStatus())) {

				result = success;

			}
		}
		return result;
	}

}
