/*
 * Fetches video catalogs, episode lists, show details, search results, hot keywords and playable
 * addresses from several HTTP JSON services, and packs each result into an Android Bundle. Every
 * Bundle-returning method writes "Result" as "1" on success, or "0" plus a human-readable "Reason"
 * on failure, and puts its payload under keys specific to that method. Requests go through
 * Network.httpGet, through Network.getResponse followed by inputStreamTOString, or through
 * Network.RequestPost. Some parsers take an already fetched string, so a caller pairs a fetcher
 * such as GetTjVideoList or GetHotWrodsJson with GetTJVideoList, GetVRTJVideoList or getHotWords.
 * The methods are static and read only the static clientId and code.
 */
package com.cylanor.android.file.util;

import android.os.Bundle;

import com.cylanor.android.util.FlvcdUrl;
import com.cylanor.android.util.HotWrodsListParcelable;
import com.cylanor.android.util.KeywordListParcelable;
import com.cylanor.android.util.Network;
import com.cylanor.android.util.ShiPingListParcelable;
import com.cylanor.android.util.UtoVrAdressParcelable;
import com.cylanor.android.util.UtoVrVideoListPl;
import com.cylanor.android.util.VideoAdressListParcelable;
import com.cylanor.android.util.VideoListParcelable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ObjectList {
	private static final String POS = "ObjectList.aspx?";
	private static final String STATUSCOUNT = "StateCount.aspx?";
	/**
	 * Sent as client_id on every request built with String.format below; GetHotWrodsJson writes
	 * the same placeholder text directly into its literal URL instead of reading this field.
	 */
	public static final String clientId = "YOUR_YOUKU_CLIENT_ID";
	/**
	 * Charset used to decode response bodies read as streams in GetVrVideoList,
	 * searchJiemuByKeyword, GetTjVideoList and GetHotWrodsJson; getJllUrl decodes as UTF-8
	 * instead.
	 */
	private static String code = "gbk";
	public int mRecords;
	public static int mPageCount;
	public String mOderState;
	private int sort;
	public int mFilter;
	public String mKey;
	public String mShowCount;
	/**
	 * Reads the stream to its end and decodes it only once all bytes are collected, so a
	 * multi-byte character split across two 1024-byte chunks still decodes intact. The stream is
	 * closed here, also when the read fails, and a null stream throws.
	 */
	public static String inputStreamTOString(InputStream in,String encoding) throws Exception{
        ByteArrayOutputStream outStream=new ByteArrayOutputStream();
        byte[] data=new byte[1024];
        int count=-1;
        try {
            while((count=in.read(data,0,1024))!=-1)
                outStream.write(data,0,count);
        } finally {
            if (in != null)
                in.close();
        }
        // An unsupported encoding name throws UnsupportedEncodingException to the caller, after
        // the stream has already been closed.
        return new String(outStream.toByteArray(),encoding);
    }
	/**
	 * Requests one page of shows for a category, keeps only items whose paid flag is not "1", and
	 * returns them under "videolist", with the server's total under "count".
	 */
	public static Bundle GetVideoList(int p,int psize,int videotype){
		Bundle bundle=new Bundle();
		// The videotype argument indexes this label table directly, so 0 selects the first label
		// and 2 the third. Because the lookup on the next line runs before the try block, an index
		// outside 0..6 throws ArrayIndexOutOfBoundsException to the caller.
		String[] category = { "全部", "电视剧", "电影", "综艺", "动漫", "教育", "体育" };
		String url=String.format("%s?client_id=%s&category=%s&genre=&area=&orderby=view-today-count&page=%d&count=%d&paid=0", "https://openapi.youku.com/v2/shows/by_category.json", clientId, category[videotype], p, psize);
		String detail=Network.httpGet(url);
		try {
			if (detail != null) {		
				try {
					JSONObject object = (JSONObject) new JSONTokener(detail).nextValue();
					JSONArray shows = object.getJSONArray("shows");
					// The total is compared as text, so a numeric 0 from the server is also read
					// as "0" and reported as a load failure without looking at "shows".
					if(!object.get("total").toString().equals("0")){
						bundle.putString("count", object.get("total").toString());
						ArrayList<VideoListParcelable> videolist=new ArrayList<VideoListParcelable>();
						for (int i = 0; i < shows.length(); i++) {
							JSONObject item = (JSONObject)shows.opt(i);
							VideoListParcelable data=new VideoListParcelable();
							// item.get throws JSONException for any missing key, so one incomplete
							// show makes the whole page fail with the parse-failure reason.
							data.id=item.get("id").toString();
							data.name=item.get("name").toString();
							data.link=item.get("link").toString();
							data.play_link=item.get("play_link").toString();
							data.poster=item.get("poster").toString();
							data.thumbnail=item.get("thumbnail").toString();
							data.streamtypes=item.get("streamtypes").toString();
							data.episode_count=item.get("episode_count").toString();
							data.episode_updated=item.get("episode_updated").toString();
							data.view_count=item.get("view_count").toString();
							data.score=item.get("score").toString();
							data.paid=item.get("paid").toString();
							data.released=item.get("released").toString();
							data.published=item.get("published").toString();
							// Paid items are dropped here even though the query already asks for
							// paid=0.
							if (!data.paid.equals("1")) {
								videolist.add(data);
							}
						}
						// A non-zero total whose page holds only paid items still ends as Result
						// "0", with "count" already stored in the bundle.
						if(videolist.size()==0){
							bundle.putString("Result", "0");
							bundle.putString("Reason", "更多数据加载失败");
						}else{
							bundle.putString("Result", "1");
							bundle.putParcelableArrayList("videolist", videolist);
						}
					}else{
						bundle.putString("Result", "0");
						bundle.putString("Reason", "视频加载失败");
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
					bundle.putString("Result", "0");
					bundle.putString("Reason", "解析失败");
				}
			}else{
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败，请检测网络连通性");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}
	/**
	 * Same request and parsing as the other GetVideoList, but it adds genre and area filters and
	 * uses a different category table. Here index 0 is the first label of this four-entry table,
	 * so the same videotype number selects a different category in the two overloads.
	 */
	public static Bundle GetVideoList(int p,int psize,String genre, String area,int videotype){
		Bundle bundle=new Bundle();
		String[] category = { "电影", "电视剧", "综艺", "动漫" };
		// Genre and area are inserted into the query as given, and an empty string leaves that
		// filter blank.
		String url=String.format("%s?client_id=%s&category=%s&genre=%s&area=%s&orderby=view-today-count&page=%d&count=%d&paid=0", "https://openapi.youku.com/v2/shows/by_category.json", clientId, category[videotype], genre, area, p, psize);
		String detail=Network.httpGet(url);
		try {
			if (detail != null) {		
				try {
					JSONObject object = (JSONObject) new JSONTokener(detail).nextValue();
					JSONArray shows = object.getJSONArray("shows");
					if(!object.get("total").toString().equals("0")){
						bundle.putString("count", object.get("total").toString());
						ArrayList<VideoListParcelable> videolist=new ArrayList<VideoListParcelable>();
						for (int i = 0; i < shows.length(); i++) {
							JSONObject item = (JSONObject)shows.opt(i);
							VideoListParcelable data=new VideoListParcelable();
							data.id=item.get("id").toString();
							data.name=item.get("name").toString();
							data.link=item.get("link").toString();
							data.play_link=item.get("play_link").toString();
							data.poster=item.get("poster").toString();
							data.thumbnail=item.get("thumbnail").toString();
							data.streamtypes=item.get("streamtypes").toString();
							data.episode_count=item.get("episode_count").toString();
							data.episode_updated=item.get("episode_updated").toString();
							data.view_count=item.get("view_count").toString();
							data.score=item.get("score").toString();
							data.paid=item.get("paid").toString();
							data.released=item.get("released").toString();
							data.published=item.get("published").toString();
							if (!data.paid.equals("1")) {
								videolist.add(data);
							}
						}
						if(videolist.size()==0){
							bundle.putString("Result", "0");
							bundle.putString("Reason", "更多数据加载失败");
						}else{
							bundle.putString("Result", "1");
							bundle.putParcelableArrayList("videolist", videolist);
						}
					}else{
						bundle.putString("Result", "0");
						// An empty result here carries a "no more information" reason rather than
						// a load failure, which suits a caller that pages until nothing is left.
						bundle.putString("Reason", "没有更多信息了");
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
					bundle.putString("Result", "0");
					bundle.putString("Reason", "解析失败");
				}
			}else{
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败，请检测网络连通性");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}
	/**
	 * Fetches one page of VR videos by type as a stream and decodes it with the shared charset.
	 * The "videos" array must hold a header object at position 0 with "count" and "p", and an
	 * object at position 1 whose "lists" array holds the items.
	 */
	public static Bundle GetVrVideoList(int p,int psize,int videotype, String token){
		Bundle bundle=new Bundle();
		String url=String.format("%s?p=%d&psize=%d&videotype=%d&token=%s",
				"http://vr-videos.example/GetVRVideosByType", p, psize, videotype, token);
		InputStream inputStream=Network.getResponse(url);
		try {
			if (inputStream != null) {	
				String detail=ObjectList.inputStreamTOString(inputStream, ObjectList.code);
				if(detail!=null){
					try {
						JSONObject object = (JSONObject) new JSONTokener(detail).nextValue();
						JSONArray videos = object.getJSONArray("videos");
						// opt returns null for an empty "videos" array, so the next line throws
						// NullPointerException, which the outer catch reports as a conversion
						// failure.
						JSONObject entry=(JSONObject)videos.opt(0);
						if(!entry.get("count").toString().equals("0")){
							bundle.putString("count", entry.get("count").toString());
							bundle.putString("p", entry.get("p").toString());
							// Result is set to "1" before the items are parsed. If an item fails
							// later, the catch overwrites Result with "0", but "count" and "p"
							// stay in the bundle.
							bundle.putString("Result", "1");
							JSONObject listsEntry = (JSONObject)videos.opt(1);	
							JSONArray items = listsEntry.getJSONArray("lists");
							ArrayList<VideoListParcelable> videolist=new ArrayList<VideoListParcelable>();
							for (int i = 0; i < items.length(); i++) {
								// Reuses the header variable for each list item. The header is not
								// read again after this point.
								entry = (JSONObject)items.opt(i);
								VideoListParcelable data=new VideoListParcelable();
								data.id=entry.get("id").toString();
								data.name=entry.get("name").toString();
								data.link=entry.get("playurl").toString();
								data.play_link=entry.get("gplayurl").toString();
								data.poster=entry.get("imgurl").toString();
								// A non-numeric videotype throws NumberFormatException, which is
								// not a JSONException and so falls to the outer catch.
								data.video_type = Integer.parseInt(entry.get("videotype").toString());
								data.published=entry.get("createtime").toString();
								data.released=entry.get("remark").toString();
								videolist.add(data);
							}
							bundle.putParcelableArrayList("videolist", videolist);
						}else{
							bundle.putString("Result", "0");
							bundle.putString("Reason", "没有更多信息了");
						}
					} catch (JSONException ex) {
						ex.printStackTrace();
						bundle.putString("Result", "0");
						bundle.putString("Reason", "没有更多信息了");
					}
				}else{
					bundle.putString("Result", "0");
					bundle.putString("Reason", "解析失败");
				}
			}else{
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}
	/**
	 * Lists the episodes of one show, ordered by videoseq descending and 100 per page, under
	 * "videoadress"; each episode's stage is stored as its order.
	 */
	public static Bundle GetVideoAdress(String videoid,int page){
		Bundle bundle=new Bundle();
		// The page number is joined into the format string by concatenation, while the other
		// values go through %s.
		String url=String.format("%s?client_id=%s&show_id=%s&orderby=videoseq-desc&page="+page+"&count=100", "https://openapi.youku.com/v2/shows/videos.json", clientId, videoid);
		String detail=Network.httpGet(url);
		try {
			if (detail != null) {		
				try {
					JSONObject object = (JSONObject) new JSONTokener(detail).nextValue();
					// "total" is stored before the videos are read, so it stays in the bundle even
					// when the list turns out empty or a later item fails.
					bundle.putString("total", object.getString("total"));
					JSONArray videos = object.getJSONArray("videos");
					ArrayList<VideoAdressListParcelable> videolist=new ArrayList<VideoAdressListParcelable>();
					for (int i = 0; i < videos.length(); i++) {
						JSONObject item = (JSONObject)videos.opt(i);
						VideoAdressListParcelable data=new VideoAdressListParcelable();
						data.id=item.get("id").toString();
						data.url=item.get("link").toString();
						data.order=item.get("stage").toString();
						data.rc_title=item.get("rc_title").toString();
						videolist.add(data);
					}
					if(videolist.size()==0){
						bundle.putString("Result", "0");
						bundle.putString("Reason", "数据加载失败");
					}else{
						bundle.putString("Result", "1");
						bundle.putParcelableArrayList("videoadress", videolist);
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
					bundle.putString("Result", "0");
					bundle.putString("Reason", "解析失败");
				}
			}else{
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败，请检测网络连通性");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}
	/**
	 * Fetches one show's details and copies genre, description, update notice and a short
	 * performer line ("yiyuan") into the bundle.
	 */
	public static Bundle GetVideoJianJie(String videoid){
		Bundle bundle=new Bundle();
		String url=String.format("%s?client_id=%s&show_id=%s", "https://openapi.youku.com/v2/shows/show.json", clientId, videoid);
		String detail=Network.httpGet(url);
		try {
			if (detail != null) {		
				try {
					JSONObject object = (JSONObject) new JSONTokener(detail).nextValue();
					// Result "1" is written first. A missing key further down replaces it with
					// "0", but keys already stored remain in the bundle.
					bundle.putString("Result", "1");
					bundle.putString("genre", object.getString("genre"));
					bundle.putString("description", object.getString("description"));
					bundle.putString("update_notice", object.getString("update_notice"));
					JSONObject attr=object.getJSONObject("attr");
					if(attr.has("performer")){
						// at most the first three performer names, followed by "..."
						JSONArray aPerformer=attr.getJSONArray("performer");
						// A performer array with four names gives "A,B,C...", and one name gives
						// "A...". An empty array writes no "yiyuan" key at all, whereas a missing
						// "performer" attribute writes an empty string.
						if(aPerformer!=null && aPerformer.length()>2){
							bundle.putString("yiyuan", ((JSONObject)aPerformer.opt(0)).getString("name")+","+((JSONObject)aPerformer.opt(1)).getString("name")+","+((JSONObject)aPerformer.opt(2)).getString("name")+"...");
						}else if(aPerformer!=null && aPerformer.length()>1){
							bundle.putString("yiyuan", ((JSONObject)aPerformer.opt(0)).getString("name")+","+((JSONObject)aPerformer.opt(1)).getString("name")+"...");
						}else if(aPerformer!=null && aPerformer.length()>0){
							bundle.putString("yiyuan", ((JSONObject)aPerformer.opt(0)).getString("name")+"...");
						}
					}else{
						bundle.putString("yiyuan", "");
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
					bundle.putString("Result", "0");
					bundle.putString("Reason", "解析失败");
				}
			}else{
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败，请检测网络连通性");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}
	/**
	 * Resolves a playable address for a video id and quality, trying FlvcdUrl.getMiwenUrl first
	 * and the parser server second. The raw text is returned under "url" without JSON parsing.
	 */
	public static Bundle JiexiJianJie(String videoid,String hd){
		Bundle bundle=new Bundle();
		// The fallback URL is built up front but requested only when the local result is null or
		// does not start with "http".
		String url=String.format("http://parser-api.example/GetYouKuM3u8?id=%s&hd=%s", videoid,hd);
		String detail=FlvcdUrl.getMiwenUrl(videoid, hd);
		// fall back to the server when the local parse gives no usable address
		if(detail==null || !detail.startsWith("http")){
			detail=Network.httpGet(url);
		}
		try {
			// Both null and an empty body count as failure here. JiexiAdressForDown rejects the
			// literal text "null" instead.
			if (detail != null && !detail.equals("")) {		
				bundle.putString("Result", "1");
				bundle.putString("url", detail);
			}else{
				bundle.putString("Result", "0");
				bundle.putString("Reason", "地址解析失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}
	/**
	 * Asks the parser server for a download address and returns the response body unchanged under
	 * "url".
	 */
	public static Bundle JiexiAdressForDown(String videoid,String hd){
		Bundle bundle=new Bundle();
		String url=String.format("http://parser-api.example/GetYouKuDownUrl?id=%s&hd=%s", videoid,hd);
		String detail=Network.httpGet(url);
		try {
			// Only null and the literal text "null" are rejected, so an empty body is stored as a
			// successful, empty url.
			if (detail != null && !detail.equals("null")) {		
				bundle.putString("Result", "1");
				bundle.putString("url", detail);
			}else{
				bundle.putString("Result", "0");
				bundle.putString("Reason","连接失败，请检测网络连通性");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}
	/**
	 * Requests a play address from a resource service. It passes the device name, the video id, a
	 * page link built from that id, and the device identifier as query values, then returns the
	 * JSON field "player" under "url".
	 */
	public static Bundle JiexiAdressForDown1(String videoid,String hd,String deviceName,String iemiId){
		Bundle bundle=new Bundle();
		// The pattern contains no format specifiers, so the trailing videoid and hd arguments do
		// not change the result. The query values are concatenated without URL encoding.
		String url=String.format("http://203.0.113.10:8080/beautyideaInterface/api/v1/resources/getPlayAdressByIdAndLink?deviceModel=&version=&plamformVersion=&deviceName="+deviceName+"&plamform=Android&rsId="+videoid+"&link=http://v.youku.com/v_show/id_"+videoid+".html&imieId="+iemiId, videoid,hd);
		String detail=Network.httpGet(url);
		try {
			if (detail != null && !detail.equals("null")) {		
				JSONObject object = new JSONObject(detail);
				// A body that is not a JSON object, or one without "player", throws JSONException.
				// That exception is caught only by the general catch below and reported as a
				// conversion failure.
				String down=object.getString("player");
				bundle.putString("Result", "1");
				bundle.putString("url", down);
			}else{
				bundle.putString("Result", "0");
				bundle.putString("Reason","连接失败，请检测网络连通性");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}
	/**
	 * Fetches keyword completions and returns each suggestion's "c" text as a
	 * KeywordListParcelable under "keywordlist", with the server total under "total".
	 */
	public static Bundle keywordAttention(String keyword){
		Bundle bundle=new Bundle();
		String url=String.format("%s?client_id=%s&keyword=%s&noextra=0", "https://openapi.youku.com/v2/searches/keyword/complete.json",clientId,keyword);
		String detail=Network.httpGet(url);
		try {
			if (detail != null) {		
				try {
					ArrayList<KeywordListParcelable> keywordlist = new ArrayList<KeywordListParcelable>();		
					JSONObject object = new JSONObject(detail);
					bundle.putString("total", object.getString("total"));
					JSONArray array = object.getJSONArray("r");
					// Result "1" is stored before the loop, so a bad entry flips it to "0" through
					// the catch and leaves "keywordlist" unset while "total" remains.
					bundle.putString("Result", "1");
					for (int i = 0; i < array.length(); i++) {
						KeywordListParcelable data = new KeywordListParcelable();
						data.c=array.getJSONObject(i).getString("c");
						keywordlist.add(data);
					}
					bundle.putParcelableArrayList("keywordlist", keywordlist);
				} catch (JSONException ex) {
					ex.printStackTrace();
					bundle.putString("Result", "0");
					bundle.putString("Reason", "解析失败");
				}
			}else{
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败，请检测网络连通性");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("Result", "0");
			// Unexpected errors put the exception's own text into Reason rather than a fixed
			// message, as do the search methods and getHotWords below.
			bundle.putString("Reason", e.toString());
		}
		return bundle;
	}
	/**
	 * Searches videos by keyword, ordered by relevance and excluding paid results on the server
	 * side. Each video becomes a ShiPingListParcelable in "list".
	 */
	public static Bundle searchVideoByKeyword(String keyword,int page,int count){
		Bundle bundle=new Bundle();
		String url=String.format("%s?client_id=%s&keyword=%s&orderby=relevance&paid=0&page=%d&count=%d", "https://openapi.youku.com/v2/searches/video/by_keyword.json",clientId,keyword,page,count);
		String detail=Network.httpGet(url);
		try {
			if (detail != null) {		
				try {
					ArrayList<ShiPingListParcelable> list = new ArrayList<ShiPingListParcelable>();		
					JSONObject object = new JSONObject(detail);
					bundle.putString("total", object.getString("total"));
					JSONArray array = object.getJSONArray("videos");
					bundle.putString("Result", "1");
					for (int i = 0; i < array.length(); i++) {
						ShiPingListParcelable data = new ShiPingListParcelable();
						// getString converts numeric JSON values to text, so counts and durations
						// arrive as strings. Any missing field fails the whole page.
						JSONObject item = array.getJSONObject(i);
						data.id=item.getString("id");
						data.title=item.getString("title");
						data.link=item.getString("link");
						data.thumbnail=item.getString("thumbnail");
						data.duration=item.getString("duration");
						data.category=item.getString("category");
						data.tags=item.getString("tags");
						data.state=item.getString("state");
						data.view_count=item.getString("view_count");
						data.favorite_count=item.getString("favorite_count");
						data.comment_count=item.getString("comment_count");
						data.up_count=item.getString("up_count");
						data.down_count=item.getString("down_count");
						data.published=item.getString("published");
						data.user=item.getString("user");
						data.operation_limit=item.getString("operation_limit");
						data.streamtypes=item.getString("streamtypes");
						list.add(data);
					}
					bundle.putParcelableArrayList("list", list);
				} catch (JSONException ex) {
					ex.printStackTrace();
					bundle.putString("Result", "0");
					bundle.putString("Reason", "解析失败");
				}
			}else{
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败，请检测网络连通性");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", e.toString());
		}
		return bundle;
	}
	/**
	 * Searches shows by keyword, ordered by view count, reading the body as a stream decoded with
	 * the shared charset. Matching free shows go under "list".
	 */
	public static Bundle searchJiemuByKeyword(String keyword,int page,int count){
		Bundle bundle=new Bundle();
		String url=String.format("%s?client_id=%s&keyword=%s&unite=0&paid=0&orderby=view-count&page=%d&count=%d", "https://openapi.youku.com/v2/searches/show/by_keyword.json",clientId,keyword,page,count);
		InputStream in =Network.getResponse(url);
		try {
			// When Network.getResponse returns null, inputStreamTOString throws on the first read,
			// so a lost connection reaches the outer catch with the exception text as Reason.
			String detail= inputStreamTOString(in,code);
			if (detail != null) {		
				try {
					ArrayList<VideoListParcelable> list = new ArrayList<VideoListParcelable>();
					JSONObject object = new JSONObject(detail);
					String total=object.getString("total");
					if(!total.equals("0")){
						bundle.putString("total", total);
						JSONArray array = object.getJSONArray("shows");
						bundle.putString("Result", "1");
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							VideoListParcelable data=new VideoListParcelable();
							data.id=item.get("id").toString();
							data.name=item.get("name").toString();
							data.link=item.get("link").toString();
							data.poster=item.get("poster").toString();
							data.thumbnail=item.get("thumbnail").toString();
							data.streamtypes=item.get("streamtypes").toString();
							data.episode_count=item.get("episode_count").toString();
							data.episode_updated=item.get("episode_updated").toString();
							data.view_count=item.get("view_count").toString();
							data.score=item.get("score").toString();
							data.paid=item.get("paid").toString();
							data.published=item.get("published").toString();
							// Unlike GetVideoList, a page whose items are all paid still reports
							// Result "1", with an empty list.
							if (!data.paid.equals("1")) {
								list.add(data);
							}
						}
						bundle.putParcelableArrayList("list", list);
					}else{
						bundle.putString("Result", "0");
						bundle.putString("Reason", "数据加载失败，请重新点击搜索");
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
					bundle.putString("Result", "0");
					bundle.putString("Reason", "解析失败");
				}
			}else{
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败，请检测网络连通性");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", e.toString());
		}
		return bundle;
	}
	/**
	 * Fetches a JSON array from a caller-supplied URL. It returns the first entry's "title" and
	 * the "furl" of that entry's first file, decoding the body as UTF-8.
	 */
	public static Bundle getJllUrl(String url){
		Bundle bundle = new Bundle();
		InputStream in = Network.getResponse(url);
		try {
			String detail = inputStreamTOString(in, "UTF-8");
			if(detail!=null){
				try{
					JSONArray array = new JSONArray(detail);
					if(array.length()>0){
						// An empty "files" array makes getJSONObject(0) throw JSONException, which
						// is reported as a parse failure just like an empty top-level array.
						array = array.getJSONObject(0).getJSONArray("files");
						JSONObject object = array.getJSONObject(0);
						bundle.putString("Result", "1");
						bundle.putString("title", new JSONArray(detail).getJSONObject(0).getString("title"));
						bundle.putString("url",object.getString("furl"));
					}else{
						bundle.putString("Result", "0");
						bundle.putString("Reason", "解析失败");
					}
				}catch(JSONException e){
					e.printStackTrace();
					bundle.putString("Result", "0");
					bundle.putString("Reason", "解析失败");
				}
			}else{
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败，请检测网络连通性");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", e.toString());
		}
		return bundle;
	}
	/**
	 * Builds a signed request URL for a source page: the page URL is URL-encoded, a timestamp in
	 * whole seconds is taken, and a token is hashed from both. The caller's jllkey text is
	 * appended raw as extra query text. Null is returned only when UTF-8 encoding is unavailable.
	 */
	public static String getJllUrlById(String url,String jllkey){
		try {
			url = URLEncoder.encode(url,"UTF-8");
			// Milliseconds are divided by 1000 with integer division, so 12345678 ms becomes
			// "12345".
			String mLongTimestamp = String.valueOf(System.currentTimeMillis()/1000);
			// The token is the upper-case MD5 hex of the timestamp, an underscore, a fixed text,
			// another underscore, and the MD5 hex of the already encoded URL.
			String token = macplayermd52(mLongTimestamp + "_" + "macplayer" + "1!2@" + "3#4$" + "5%6" + "_" + macplayermd52(url));
			return "http://data.966tv.com/cj_flv.php?url=" + url + "&tm=" + mLongTimestamp + "&token2=" + token.toUpperCase()+"&"+jllkey;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Returns the MD5 of the UTF-8 bytes of str as 32 upper-case hex characters. Empty input is
	 * replaced by a fixed word before hashing, any failure during hashing returns an empty string,
	 * and a null argument throws at isEmpty, outside the try block.
	 */
	public static String macplayermd52(String str) {
        String strDefault ="";
        if (str.isEmpty()) {
            str = "macplayer";
        }
        try {
            MessageDigest md;
            md = MessageDigest.getInstance("MD5");
            byte[] bt = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb =new StringBuilder(2*bt.length);
            for (int i=0;i< bt.length;i++) {
                // Pads bytes below 0x10 with a leading zero so every byte gives two characters; a
                // byte 0x0a becomes "0a" rather than "a", which keeps the digest 32 characters
                // long.
                if ((bt[i] & 0xff) <0x10) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(bt[i] &0xFF));
            }
            return sb.toString().toUpperCase();
        } catch (Exception e) {
        }
        return strDefault;
    }

	/**
	 * Parses a recommendation response previously fetched by GetTjVideoList into "videolist". Each
	 * item's id is read from "videoid", and video_type is parsed as an int.
	 */
	public static Bundle GetTJVideoList(String detail) {
		Bundle bundle = new Bundle();
		try {
			if (detail != null) {
				try {
					// drop the first and last character wrapping the JSON object
					detail = detail.substring(1, detail.length() - 1);
					JSONObject object = new JSONObject(detail);
					JSONArray shows = object.getJSONArray("videos");
					// Result is set before the loop, so a bad item later replaces it with "0" and
					// leaves "videolist" unset.
					bundle.putString("Result", "1");
					ArrayList<VideoListParcelable> videolist = new ArrayList<VideoListParcelable>();
					for (int i = 0; i < shows.length(); i++) {
						JSONObject item = (JSONObject) shows.opt(i);
						VideoListParcelable data = new VideoListParcelable();
						data.id = item.get("videoid").toString();
						data.name = item.get("name").toString();
						data.link = item.get("link").toString();
						data.play_link = item.get("play_link").toString();
						data.poster = item.get("poster").toString();
						data.thumbnail = item.get("thumbnail").toString();
						data.streamtypes = item.get("streamtypes")
								.toString();
						data.episode_count = item.get("episode_count")
								.toString();
						data.episode_updated = item.get("episode_updated")
								.toString();
						data.view_count = item.get("view_count").toString();
						data.score = item.get("score").toString();
						data.paid = item.get("paid").toString();
						data.released = item.get("released").toString();
						data.published = item.get("published").toString();
						data.video_type = Integer.parseInt(item.get(
								"video_type").toString());
						videolist.add(data);
					}
					bundle.putParcelableArrayList("videolist", videolist);
				} catch (JSONException ex) {
					ex.printStackTrace();
					bundle.putString("Result", "0");
					bundle.putString("Reason", "解析失败");
				}
			} else {
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败，请检测网络连通性");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}
	/**
	 * Fetches a URL and decodes the body with the shared charset. It returns null when no stream
	 * is obtained or reading fails, and the parse methods turn that null into a connection-failure
	 * result.
	 */
	public static String GetTjVideoList(String Url) {
		String detail = null;
		InputStream inputStream = Network.getResponse(Url);
		if (inputStream != null) {
			try {
				detail = ObjectList.inputStreamTOString(inputStream, code);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return detail;
	}
	/**
	 * Parses a wrapped VR recommendation response into "videolist", using the same wrapper
	 * stripping as GetTJVideoList and the same item fields as GetVrVideoList.
	 */
	public static Bundle GetVRTJVideoList(String detail) {
		Bundle bundle = new Bundle();
		try {
			if (detail != null) {
				try {
					// drop the first and last character wrapping the JSON object
					detail = detail.substring(1, detail.length() - 1);
					JSONObject object = new JSONObject(detail);
					JSONArray shows = object.getJSONArray("videos");
					bundle.putString("Result", "1");
					ArrayList<VideoListParcelable> videolist = new ArrayList<VideoListParcelable>();
					for (int i = 0; i < shows.length(); i++) {
						JSONObject item = (JSONObject) shows.opt(i);
						VideoListParcelable data = new VideoListParcelable();
						data.id = item.get("id").toString();
						data.name = item.get("name").toString();
						data.link = item.get("playurl").toString();
						data.play_link = item.get("gplayurl").toString();
						data.poster = item.get("imgurl").toString();
						// A non-numeric videotype throws NumberFormatException, which is caught by
						// the outer catch rather than the JSON one.
						data.video_type = Integer.parseInt(item.get(
								"videotype").toString());
						data.published = item.get("createtime").toString();
						data.released = item.get("remark").toString();
						videolist.add(data);
					}
					bundle.putParcelableArrayList("videolist", videolist);
				} catch (JSONException ex) {
					ex.printStackTrace();
					bundle.putString("Result", "0");
					bundle.putString("Reason", "解析失败");
				}
			} else {
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败，请检测网络连通性");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}
	/**
	 * Fetches the weekly top 60 search keywords and returns the raw body, or null on connection or
	 * read failure. getHotWords parses the result.
	 */
	public static String GetHotWrodsJson(){
		String detail=null;
		String Url="https://openapi.youku.com/v2/searches/keyword/top.json?client_id=YOUR_YOUKU_CLIENT_ID&category=&count=60&period=week";
		InputStream in =Network.getResponse(Url);
		if(in!=null){
			try {
				detail = inputStreamTOString(in,code);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return detail;
	}

	/**
	 * Parses the body from GetHotWrodsJson into "wordsList", with one HotWrodsListParcelable per
	 * keyword. A null body is reported with a data-fetch failure reason.
	 */
	public static Bundle getHotWords(String detail) {
		Bundle bundle=new Bundle();
		try {
			if(detail!=null){
				try {
					JSONObject object=new JSONObject(detail);
					JSONArray keywords = object.getJSONArray("keywords");
					bundle.putString("Result", "1");
					ArrayList<HotWrodsListParcelable> wordsList=new ArrayList<HotWrodsListParcelable>();
					for (int i = 0; i < keywords.length(); i++) {
						JSONObject item = (JSONObject)keywords.opt(i);
						HotWrodsListParcelable data=new HotWrodsListParcelable();
						data.keyword=item.getString("keyword");
						// getInt accepts a number or numeric text and throws JSONException for
						// anything else, which fails the whole list.
						data.search_count=item.getInt("search_count");
						data.link=item.getString("link");
						wordsList.add(data);
					}
					bundle.putParcelableArrayList("wordsList", wordsList);
				} catch (JSONException e) {
					e.printStackTrace();
					bundle.putString("Result", "0");
					bundle.putString("Reason", "解析失败");
				}
			}else{
				bundle.putString("Result", "0");
				bundle.putString("Reason", "获取数据失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", e.toString());
		}
		return bundle;
	}

	/**
	 * Parses a response whose top level is a JSON array, not an object, into UtoVrVideoListPl
	 * items under "videolist". The type field must be an integer.
	 */
	public static Bundle GetUtoVRTJVList(String detail) {
		Bundle bundle = new Bundle();
		try {
			if (detail != null) {
				try {
					ArrayList<UtoVrVideoListPl> videolist = new ArrayList<UtoVrVideoListPl>();
					JSONArray shows = new JSONArray(detail);
					bundle.putString("Result", "1");
					for (int i = 0; i < shows.length(); i++) {
						JSONObject item = (JSONObject) shows.opt(i);
						UtoVrVideoListPl data = new UtoVrVideoListPl();
						data.id = item.get("id").toString();
						data.vid = item.get("vid").toString();
						data.title = item.get("title").toString();
						data.sectitle = item.get("sectitle").toString();
						data.img = item.get("img").toString();
						data.type = Integer.parseInt(item.get("type").toString());
						data.remark = item.get("remark").toString();
						videolist.add(data);
					}
					bundle.putParcelableArrayList("videolist", videolist);
				} catch (JSONException ex) {
					ex.printStackTrace();
					bundle.putString("Result", "0");
					bundle.putString("Reason", "解析失败");
				}
			} else {
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败，请检测网络连通性");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}

	/**
	 * Reads Data.video.Addresses from the response and returns one entry per address under
	 * "adresslist", each with its label text, MP4 address and M3U8 address.
	 */
	public static Bundle GetUtoVRVidAdress(String detail) {
		Bundle bundle = new Bundle();
		try {
			if (detail != null) {
				try {
					ArrayList<UtoVrAdressParcelable> videolist = new ArrayList<UtoVrAdressParcelable>();
					JSONObject object = new JSONObject(detail);
					// Each step of this path throws JSONException when a level is missing, so an
					// absent "Data" or "video" is reported as a parse failure.
					JSONArray addresses = object.getJSONObject("Data").getJSONObject("video").getJSONArray("Addresses");
					bundle.putString("Result", "1");
					for (int i = 0; i < addresses.length(); i++) {
						JSONObject item = (JSONObject) addresses.opt(i);
						UtoVrAdressParcelable data = new UtoVrAdressParcelable();
						data.tag = item.get("Text").toString();
						data.mp4 = item.get("MP4").toString();
						data.m3u8 = item.get("M3U8").toString();
						videolist.add(data);
					}
					bundle.putParcelableArrayList("adresslist", videolist);
				} catch (JSONException ex) {
					ex.printStackTrace();
					bundle.putString("Result", "0");
					bundle.putString("Reason", "解析失败");
				}
			} else {
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败，请检测网络连通性");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}

	/**
	 * POSTs a category page request and maps the returned Items into UtoVrVideoListPl entries
	 * under "videolist". It also copies RecordCount as "count" and PageIndex as "p".
	 */
	public static Bundle GetUtoVrVideoList(int p,int psize,int videotype) {
		Bundle bundle = new Bundle();
		// The form value is built by concatenation; for videotype 3, p 2 and psize 20 it is
		// param={"id":3,"index":2,"size":20}.
		String detail=Network.RequestPost("http://www.utovr.com/Ajax/CategoryMore", "param={\"id\":"+videotype+",\"index\":"+p+",\"size\":"+psize+"}");
		try {
			if (detail != null) {		
				try {
					JSONObject object = new JSONObject(detail);
					ArrayList<UtoVrVideoListPl> videolist = new ArrayList<UtoVrVideoListPl>();
					JSONObject obj = object.getJSONObject("Data");
					JSONArray shows = obj.getJSONArray("Items");
					if(shows!=null && shows.length()!=0){
						bundle.putString("count", obj.get("RecordCount").toString());
						bundle.putString("p", obj.get("PageIndex").toString());	
						bundle.putString("Result", "1");								
						for (int i = 0; i < shows.length(); i++) {
							JSONObject item = (JSONObject) shows.opt(i);
							UtoVrVideoListPl data = new UtoVrVideoListPl();
							// Item1 fills both id and vid. Item4 becomes the remark and Item5 the
							// image.
							data.id = item.get("Item1").toString();
							data.vid = item.get("Item1").toString();
							data.title = item.get("Item2").toString();
							data.sectitle = item.get("Item3").toString();
							data.img = item.get("Item5").toString();
							// The item type is not in the response, so the requested videotype is
							// copied onto every item.
							data.type = videotype;
							data.remark = item.get("Item4").toString();
							videolist.add(data);
						}
						bundle.putParcelableArrayList("videolist", videolist);
					}else{
						// An empty Items array is reported as "no more information", which ends
						// paging for the caller.
						bundle.putString("Result", "0");
						bundle.putString("Reason", "没有更多信息了");
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
					bundle.putString("Result", "0");
					bundle.putString("Reason", "没有更多信息了");
				}
			}else{
				bundle.putString("Result", "0");
				bundle.putString("Reason", "解析失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("Result", "0");
			bundle.putString("Reason", "转换失败");
		}
		return bundle;
	}
}
