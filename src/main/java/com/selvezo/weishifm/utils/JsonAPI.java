/*
 * Reads JSON text from files or strings and turns it into the app's DTOs with org.json, plus small
 * Gson helpers for generic conversion. The three cache paths are built once, when the class loads,
 * from WsCacheManager's directory for MAIN_SET_JSON. readRadioContent, readMainSetJson and
 * readIndexJson load their text through getJsonToStr. The other parsers take text the caller
 * already holds. readMainSetJson also copies its URLs into Session and SharePersistent, and
 * readIndexJson stores its result in Session, so a successful call on either changes shared state.
 * Every parser reports a JSONException by returning null.
 */
package com.selvezo.weishifm.utils;

import android.content.Context;
import android.util.Log;

import com.selvezo.weishifm.module.cache.WsCacheManager;
import com.selvezo.weishifm.module.dto.ClasslistDto;
import com.selvezo.weishifm.module.dto.ConfigDto;
import com.selvezo.weishifm.module.dto.IndexDto;
import com.selvezo.weishifm.module.dto.IndexItemDto;
import com.selvezo.weishifm.module.dto.IndexItemsDto;
import com.selvezo.weishifm.module.dto.LiveDto;
import com.selvezo.weishifm.module.dto.LiveItemDto;
import com.selvezo.weishifm.module.dto.PrimaryDto;
import com.selvezo.weishifm.module.dto.RadioDto;
import com.selvezo.weishifm.module.dto.SecondaryDto;
import com.selvezo.weishifm.module.dto.ThirdaryDto;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonAPI {
	private static String TAG = "JsonAPI";
	/**
	 * Fixed cache file read by readIndexJson.
	 */
	private static String mIndexFilePath = WsCacheManager.getCacheDir(WsCacheManager.MAIN_SET_JSON)
			+ "/index.json";
	/**
	 * Fixed cache file read by readMainSetJson.
	 */
	private static String mMainFilePath = WsCacheManager.getCacheDir(WsCacheManager.MAIN_SET_JSON)
			+ "/main_set.json";
	/**
	 * Only the cache directory itself; no file name is appended here.
	 */
	private static String mListFilePath = WsCacheManager.getCacheDir(WsCacheManager.MAIN_SET_JSON);

	/**
	 * Replaces the whole file at filePath with obj plus a trailing line separator, and returns
	 * true only if both opening and closing succeed.
	 */
	public static boolean writeStrToJson(String obj, String filePath) {
		FileWriter fw = null;
		File file = new File(filePath);
		try {
			fw = new FileWriter(file);
			PrintWriter out = new PrintWriter(fw);
			out.println(obj);
			out.flush();

		} catch (IOException e) {
			// An IOException here comes from opening the FileWriter, because PrintWriter records
			// its own write errors for checkError instead of throwing.
			e.printStackTrace();
			return false;
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
					// a failed close counts as a failed write
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * The parameter holds the JSON text itself, not an address. Blank text returns null, and json
	 * must not be null. Only length is optional and becomes "" when absent. Any other missing
	 * field returns null.
	 */
	public static RadioDto readRadio(String json) {
		RadioDto dto = new RadioDto();
		if (json.trim().length() == 0) {
			return null;
		}
		JSONObject jsonobj = null;
		try {
			jsonobj = new JSONObject(json);

			JSONObject obj = jsonobj.getJSONObject("content");
			String id = obj.getString("id");
			String title = obj.getString("title");
			String bgimg = obj.getString("bgimg");
			String length = obj.optString("length");
			String img = obj.getString("img");
			String brief = obj.getString("brief");
			String lanmu = obj.getString("lanmu");
			String publishdate = obj.getString("publishdate");
			String medialistUrl = obj.getJSONObject("medialist").getString(
					"url");
			dto.setId(id);
			dto.setTitle(title);
			dto.setBgimg(bgimg);
			dto.setLength(length);
			dto.setImg(img);
			dto.setMediaurl(medialistUrl);
			dto.setLanmu(lanmu);
			dto.setBrief(brief);
			dto.setPublishdate(publishdate);

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return dto;
	}

	/**
	 * Same fields and rules as readRadio, but the text comes from a file; a missing file yields ""
	 * from getJsonToStr, which JSONObject rejects, so the result is null.
	 */
	public static RadioDto readRadioContent(String contentFilePath) {
		String result = getJsonToStr(contentFilePath);
		RadioDto dto = new RadioDto();
		try {
			JSONObject jsonobj = new JSONObject(result);

			JSONObject obj = jsonobj.getJSONObject("content");
			String id = obj.getString("id");
			String title = obj.getString("title");
			String bgimg = obj.getString("bgimg");
			String length = obj.optString("length");
			String img = obj.getString("img");
			String brief = obj.getString("brief");
			String publishdate = obj.getString("publishdate");
			String lanmu = obj.getString("lanmu");
			String medialistUrl = obj.getJSONObject("medialist").getString(
					"url");
			dto.setId(id);
			dto.setTitle(title);
			dto.setBgimg(bgimg);
			dto.setLength(length);
			dto.setImg(img);
			dto.setLanmu(lanmu);
			dto.setMediaurl(medialistUrl);
			dto.setBrief(brief);
			dto.setPublishdate(publishdate);

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return dto;
	}

	/**
	 * Returns the file's text with each line ended by "\r\n", or "" when the file does not exist
	 * or reading fails before the buffer is copied. Parsers accept the extra line breaks because
	 * JSON ignores whitespace between tokens.
	 */
	public static String getJsonToStr(String jsonName) {
		File file = new File(jsonName);
		BufferedReader reader = null;
		String json = "";
		if (file.exists()) {
			try {
				reader = new BufferedReader(new FileReader(jsonName));
				StringBuffer buffer = new StringBuffer();
				String tempLine = null;
				while ((tempLine = reader.readLine()) != null) {
					buffer.append(tempLine + "\r\n");
				}
				json = buffer.toString();
				// Echoes the entire file content to standard output on every read.
				System.out.println("json文件里数据：" + json);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return json;
	}

	/**
	 * Expects config with required rootpageUrl, search, relative and classlist, and an optional
	 * typeUrl that becomes "" when absent. Returns null if the file is missing or any required key
	 * is absent.
	 */
	public static ConfigDto readMainSetJson(Context mContext) {
		ConfigDto configDto = null;
		File file = new File(mMainFilePath);
		if (!file.exists()) {
			return null;
		}
		String MainSetJson = getJsonToStr(mMainFilePath);
		Session mSession = Session.getInstence(mContext);
		try {
			JSONObject data = new JSONObject(MainSetJson);
			configDto = new ConfigDto();
			JSONObject result = data.getJSONObject("config");
			JSONObject classListJson = result.getJSONObject("classlist");
			String rootpageUrl = result.getString("rootpageUrl");
			String search = result.getString("search");
			String relative = result.getString("relative");

			String typeUrl = result.optString("typeUrl");
			configDto.setRootpageUrl(rootpageUrl);
			configDto.setSearch(search);
			configDto.setRelative(relative);
			configDto.setTypeUrl(typeUrl);
			// Session and the two persisted keys are written before the class list is parsed, so a
			// JSONException in classlist returns null but leaves these values already updated.
			mSession.setTypeUrl(typeUrl);
			mSession.setRootpageUrl(rootpageUrl);
			mSession.setRelative(relative);
			SharePersistent.getInstance().put(mContext, "typeUrl", typeUrl);
			SharePersistent.getInstance().put(mContext, "relative", relative);
			mSession.setSearch(search);
			// Builds a three-level tree: classlist.primary[] holds name and secondary[], each
			// secondary holds name and thirdary[], and each thirdary needs both name and brief.
			JSONArray array = classListJson.getJSONArray("primary");
			ClasslistDto classlistDto = new ClasslistDto();
			ArrayList<PrimaryDto> list = new ArrayList<PrimaryDto>();
			for (int i = 0; i < array.length(); i++) {
				PrimaryDto primaryDto = new PrimaryDto();
				JSONObject jsonObject = array.getJSONObject(i);
				String name = jsonObject.getString("name");
				Log.e(TAG, name);
				primaryDto.setName(name);
				JSONArray sub_array = jsonObject.getJSONArray("secondary");
				ArrayList<SecondaryDto> sub_list = new ArrayList<SecondaryDto>();
				for (int j = 0; j < sub_array.length(); j++) {
					JSONObject sub = sub_array.getJSONObject(j);
					SecondaryDto secondaryDto = new SecondaryDto();
					String sub_name = sub.getString("name");
					
					JSONArray thirdjsonArray = sub
							.getJSONArray("thirdary");
					
					List<ThirdaryDto> thirdList = new ArrayList<ThirdaryDto>();
					for (int k = 0; k < thirdjsonArray.length(); k++) {
						 // Reuses the outer jsonObject variable; the primary's name and secondary
						 // array were already read from it, so overwriting it here changes nothing
						 // later in the outer loop.
						 jsonObject = thirdjsonArray.getJSONObject(k);
						 String thirdName = jsonObject.getString("name");
						 String brief = jsonObject.getString("brief");
						 ThirdaryDto thirdaryDto = new ThirdaryDto();
						 thirdaryDto.setName(thirdName);
						 thirdaryDto.setBrief(brief);
						 
						 thirdList.add(thirdaryDto);
					}
					secondaryDto.setThirdary(thirdList);

					
					secondaryDto.setName(sub_name);

					sub_list.add(secondaryDto);
				}
				primaryDto.setSecondary(sub_list);

				list.add(primaryDto);
			}
			classlistDto.setPrimary(list);
			configDto.setClasslist(classlistDto);
			// Session receives the config only after the whole tree has parsed.
			mSession.setMainSet(configDto);

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return configDto;
	}

	/**
	 * Parses modulelist.module[], and each module's datalist.data[] becomes one IndexItemsDto.
	 * Within each item, title and url are required, while brief and img default to "". The result
	 * is kept in Session only if parsing succeeds.
	 */
	public static IndexDto readIndexJson(Context mContext) {

		IndexDto indexDto = null;
		File file = new File(mIndexFilePath);
		if (!file.exists()) {
			return null;
		}
		String indexJson = getJsonToStr(mIndexFilePath);
		indexDto = new IndexDto();
		try {
			JSONObject data = new JSONObject(indexJson);

			JSONObject modulelist = data.getJSONObject("modulelist");

			JSONArray array_module = modulelist.getJSONArray("module");
			ArrayList<IndexItemsDto> itemsList = new ArrayList<IndexItemsDto>();
			for (int i = 0; i < array_module.length(); i++) {
				JSONObject module_object = array_module.getJSONObject(i);
				JSONObject datalist = module_object.getJSONObject("datalist");
				JSONArray array_data = datalist.getJSONArray("data");
				IndexItemsDto itemsDto = new IndexItemsDto();
				ArrayList<IndexItemDto> itemList = new ArrayList<IndexItemDto>();
				for (int j = 0; j < array_data.length(); j++) {
					JSONObject data_object = array_data.getJSONObject(j);
					String brief = data_object.optString("brief");
					String title = data_object.getString("title");
					String img = data_object.optString("img", "");

					String url = data_object.getString("url");
					IndexItemDto itemDto = new IndexItemDto();
					itemDto.setBrief(brief);

					itemDto.setImg(img);
					itemDto.setTitle(title);
					itemDto.setUrl(url);
					itemList.add(itemDto);
				}
				itemsDto.setDatalist(itemList);

				itemsList.add(itemsDto);
			}

			indexDto.setModulelist(itemsList);
			Session.getInstence(mContext).setmIndexDto(indexDto);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return indexDto;
	}

	/**
	 * Same module/datalist layout as readIndexJson but from caller text and without touching
	 * Session. Each module needs an int totalnum, and each item needs id, title, length, url,
	 * brief, lanmu and publishdate.
	 */
	public static IndexDto readClassListJson(String json) {

		IndexDto indexDto = null;

		indexDto = new IndexDto();
		try {
			JSONObject data = new JSONObject(json);

			JSONObject modulelist = data.getJSONObject("modulelist");

			JSONArray array_module = modulelist.getJSONArray("module");
			ArrayList<IndexItemsDto> itemsList = new ArrayList<IndexItemsDto>();
			for (int i = 0; i < array_module.length(); i++) {
				JSONObject module_object = array_module.getJSONObject(i);
				JSONObject datalist = module_object.getJSONObject("datalist");
				JSONArray array_data = datalist.getJSONArray("data");
				int totalnum = module_object.getInt("totalnum");
				IndexItemsDto itemsDto = new IndexItemsDto();
				itemsDto.setTotalnum(totalnum);
				Log.d(TAG, "MM" + totalnum);
				ArrayList<IndexItemDto> itemList = new ArrayList<IndexItemDto>();
				for (int j = 0; j < array_data.length(); j++) {
					JSONObject data_object = array_data.getJSONObject(j);
					String id = data_object.getString("id");
					String title = data_object.getString("title");
					String img = data_object.optString("img", "");
					String length = data_object.getString("length");
					String url = data_object.getString("url");
					String brief = data_object.getString("brief");
					String lanmu = data_object.getString("lanmu");
					String publishdate = data_object.getString("publishdate");
					// optString gives the value's text form, so a nested object or array under
					// medialist is kept as its raw JSON string; absent gives "".
					String medialist = data_object.optString("medialist");
					// Missing or non-numeric account becomes 0.
					int account = data_object.optInt("account");
					IndexItemDto itemDto = new IndexItemDto();
					itemDto.setId(id);
					itemDto.setImg(img);
					itemDto.setTitle(title);
					itemDto.setUrl(url);
					itemDto.setAccount(account);
					itemDto.setBrief(brief);
					itemDto.setLength(length);
					itemDto.setLanmu(lanmu);
					itemDto.setPublishdate(publishdate);
					itemDto.setMedialist(medialist);
					itemList.add(itemDto);
				}
				itemsDto.setDatalist(itemList);

				itemsList.add(itemsDto);
			}

			indexDto.setModulelist(itemsList);

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return indexDto;
	}

	/**
	 * Each item must have shortTitle, while the other fields are optional and default to "".
	 */
	public static IndexDto readLiveJson(String json) {

		IndexDto indexDto = null;

		indexDto = new IndexDto();
		try {
			JSONObject data = new JSONObject(json);

			JSONObject modulelist = data.getJSONObject("modulelist");

			JSONArray array_module = modulelist.getJSONArray("module");
			ArrayList<IndexItemsDto> itemsList = new ArrayList<IndexItemsDto>();
			for (int i = 0; i < array_module.length(); i++) {
				JSONObject module_object = array_module.getJSONObject(i);
				JSONObject datalist = module_object.getJSONObject("datalist");
				JSONArray array_data = datalist.getJSONArray("data");
				IndexItemsDto itemsDto = new IndexItemsDto();
				ArrayList<IndexItemDto> itemList = new ArrayList<IndexItemDto>();
				for (int j = 0; j < array_data.length(); j++) {
					JSONObject data_object = array_data.getJSONObject(j);
					String content = data_object.optString("content");
					// shortTitle is read before the skip test, so one item without it fails the
					// whole parse even if that item would have been skipped.
					String shorttitle = data_object.getString("shortTitle");
					String brief = data_object.optString("brief");
					String title = data_object.optString("title");
					String img = data_object.optString("img");
					String time = data_object.optString("publishTime");
					String flag = data_object.optString("flag");
					// optString never returns null, so only empty values cause a skip. For
					// example, an item with content and title but no publishTime is dropped. A
					// module whose items are all dropped is still added, with an empty list.
					if (content == null || content.length() <= 0 ||

					title == null || title.length() <= 0 ||

					time == null || time.length() <= 0) {

						continue;
					}
					IndexItemDto itemDto = new IndexItemDto();
					itemDto.setBrief(brief);
					itemDto.setImg(img);
					itemDto.setTitle(title);
					itemDto.setContent(content);
					itemDto.setShortTitle(shorttitle);
					itemDto.setPublishTime(time);
					itemDto.setFlag(flag);
					itemList.add(itemDto);
				}
				itemsDto.setDatalist(itemList);

				itemsList.add(itemsDto);
			}
			indexDto.setModulelist(itemsList);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return indexDto;
	}

	/** 解析直播详情页面 **/
	public static LiveDto readLiveDetailsjson(String json) {

		LiveDto liveDto = null;
		// Top-level column, zhuchiren, jiabin, brief and shoubo are optional and default to "";
		// rows is required, and its absence returns null.
		if (json == null || json.length() == 0) {
			return null;
		}

		liveDto = new LiveDto();
		try {
			JSONObject data = new JSONObject(json);
			ArrayList<LiveItemDto> itemList = new ArrayList<LiveItemDto>();
			String column = data.optString("column");
			String zhuchiren = data.optString("zhuchiren");
			String jiabin = data.optString("jiabin");
			String brief = data.optString("brief");
			String shoubo = data.optString("shoubo");
			liveDto.setColumn(column);
			liveDto.setZhuchiren(zhuchiren);
			liveDto.setJiabin(jiabin);
			liveDto.setBrief(brief);
			liveDto.setShoubo(shoubo);
			JSONArray array_row = data.getJSONArray("rows");
			for (int i = 0; i < array_row.length(); i++) {
				JSONObject data_object = array_row.getJSONObject(i);
				String time = data_object.optString("time");
				String content = data_object.optString("content");
				String image = data_object.optString("image");
				// Rewrites one host name inside the image list to another host before splitting.
				image = image.replace("img.radio.example", "203.0.113.10");
				// Comma-separated images become an array: "a.jpg,b.jpg" gives two entries, and a
				// missing image gives one empty string.
				String[] images = image.split(",");

				LiveItemDto itemDto = new LiveItemDto();
				itemDto.setTime(time);
				itemDto.setContent(content);
				itemDto.setImages(images);

				itemList.add(itemDto);
			}
			liveDto.setRows(itemList);

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return liveDto;
	}

	/**
	 * Round-trips through text: the JSONObject is serialized and Gson maps its fields onto a new
	 * clazz instance.
	 */
	public static <T> T jsonToObject(Class<T> clazz, JSONObject json)
			throws Exception {

		Gson gson = new Gson();

		return gson.fromJson(json.toString(), clazz);

	}

	/**
	 * Each element must be a JSON object; any other element makes getJSONObject throw, and the
	 * exception propagates with no partial list returned.
	 */
	public static <T> List<T> jsonToList(Class<T> clazz, JSONArray array)
			throws Exception {

		List<T> list = new ArrayList<T>();

		for (int i = 0; i < array.length(); i++) {

			JSONObject json = array.getJSONObject(i);

			list.add(jsonToObject(clazz, json));

		}

		return list;

	}

	/**
	 * Serializes the list to a JSON array string with a default Gson.
	 */
	public static <T> String listToJson(List<T> list) throws Exception {

		Gson gson = new Gson();

		String gsonStr = gson.toJson(list);

		return gsonStr;

	}

}
