/*
 * Calls ObjectList's request-and-parse helpers directly, against the StubServer that TestSupport
 * starts before each test, and checks the Bundle each one returns: the Result flag, totals, the
 * parsed parcelable lists and the Reason text on failure. Some checks chain two calls, passing the
 * raw body from one ObjectList call into its parser, such as GetHotWrodsJson into getHotWords and
 * getJllUrlById into getJllUrl.
 */
package com.cylanor.vrvideo;

import android.os.Bundle;

import com.cylanor.android.file.util.ObjectList;
import com.cylanor.android.util.HotWrodsListParcelable;
import com.cylanor.android.util.KeywordListParcelable;
import com.cylanor.android.util.ShiPingListParcelable;
import com.cylanor.android.util.VideoListParcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ObjectListCallsJobTest extends TestSupport {

	/**
	 * Joins the name fields of the list with single spaces so a whole page compares as one string;
	 * trim drops the trailing space, and an empty list gives an empty string.
	 */
	private static String names(ArrayList<VideoListParcelable> list) {
		StringBuilder b = new StringBuilder();
		for (VideoListParcelable v : list) {
			b.append(v.name).append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void eachCallReturnsTheParsedAnswer() {
		// Count comes back as the string "6" while four names are expected from this call; the
		// same call with 5 as its third argument gives the failure Bundle checked below.
		Bundle b = ObjectList.GetVideoList(1, 5, 1);
		assertEquals("1", b.getString("Result"));
		assertEquals("6", b.getString("count"));
		assertEquals("春风十里 星光之恋 暗夜档案 长安月", names(b.<VideoListParcelable>getParcelableArrayList("videolist")));
		assertEquals("视频加载失败", ObjectList.GetVideoList(1, 5, 5).getString("Reason"));

		b = ObjectList.keywordAttention("星");
		assertEquals("2", b.getString("total"));
		assertEquals("星际归途", b.<KeywordListParcelable>getParcelableArrayList("keywordlist").get(0).c);

		// Page 2 of size 5 holds five of the 12 results, and its first title is episode 6, so this
		// page starts after the five on page 1.
		b = ObjectList.searchVideoByKeyword("长安", 2, 5);
		assertEquals("12", b.getString("total"));
		ArrayList<ShiPingListParcelable> videos = b.getParcelableArrayList("list");
		assertEquals(5, videos.size());
		assertEquals("长安月 第6集", videos.get(0).title);

		b = ObjectList.searchJiemuByKeyword("海", 1, 10);
		assertEquals("2", b.getString("total"));
		assertEquals("山海之间", names(b.<VideoListParcelable>getParcelableArrayList("list")));
		// A keyword with no match gives Result "0", not an empty list.
		assertEquals("0", ObjectList.searchJiemuByKeyword("无此节目", 1, 10).getString("Result"));

		b = ObjectList.getHotWords(ObjectList.GetHotWrodsJson());
		ArrayList<HotWrodsListParcelable> words = b.getParcelableArrayList("wordsList");
		assertEquals(60, words.size());
		assertEquals("火焰少年", words.get(0).keyword);
		assertEquals(880000, words.get(0).search_count);

		// The body fetched for the link and the extra query string is handed straight to
		// getJllUrl, which yields the title and a flv URL for id t201v3.
		b = ObjectList.getJllUrl(ObjectList.getJllUrlById("http://v.youku.com/v_show/id_t201v3.html", "uid=cylanor"));
		assertEquals("春风十里 第3集", b.getString("title"));
		assertEquals("http://video.example/yk/t201v3_flv.flv", b.getString("url"));
		// A link with no video id and an empty second argument reaches the parser as a body it
		// cannot read, giving 解析失败.
		assertEquals("解析失败", ObjectList.getJllUrl(ObjectList.getJllUrlById("http://v.youku.com/", "")).getString("Reason"));

		b = ObjectList.JiexiAdressForDown1("t201v3", "", "phone", "0");
		assertEquals("http://video.example/yk/t201v3_mp4.mp4", b.getString("url"));
		// Id t201v99 gets no usable answer, and the call reports the network-failure Reason.
		assertEquals("连接失败，请检测网络连通性", ObjectList.JiexiAdressForDown1("t201v99", "", "phone", "0").getString("Reason"));
	}
}
