/*
 * Opens the 资讯 tab and checks the news list: a first page of ten rows with videos at set places,
 * and one more row after scrolling to the end. A pull to refresh must bring it back to ten, and a
 * row tap must open the detail with the item's id. The detail screen is then started with that
 * same intent and shows the title, time and body from the server.
 */
package com.caldalix.qinliangmall.ui.news;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.caldalix.qinliangmall.AppTest;
import com.caldalix.qinliangmall.R;
import com.caldalix.qinliangmall.ui.main.MainActivity;
import com.caldalix.qinliangmall.ui.news.activity.NewsDetailActivity;
import com.caldalix.qinliangmall.ui.news.adapter.NewsListAdapter;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class NewsTest extends AppTest {
    /** The row types the list holds: 4 news, 2 video. */
    private static List<Integer> types(NewsListAdapter adapter) {
        List<Integer> out = new ArrayList<>();
        // Counts up from 0 until getItem returns null, so the loop relies on getItem giving null
        // past the last item.
        for (int i = 0; adapter.getItem(i) != null; i++) out.add(adapter.getItem(i).getItemType());
        return out;
    }

    @Test
    public void listsNewsAndVideosPagesAndARowOpensItsDetail() {
        MainActivity activity = start(MainActivity.class);
        View tab = tab(activity, 2, NewsFragment.class).getView();
        RecyclerView list = tab.findViewById(R.id.recycleView);
        NewsListAdapter adapter = (NewsListAdapter) list.getAdapter();
        // The child-count part makes sure at least two rows are laid out before they are read.
        waitFor(() -> types(adapter).size() == 10 && list.getChildCount() > 1);
        // Rows 1, 6 and 8 are video rows (type 2), and the rest are news rows (type 4).
        assertEquals(asList(4, 2, 4, 4, 4, 4, 2, 4, 2, 4), types(adapter));
        List<String> first = texts(list.getChildAt(0));
        assertEquals(asList("春季水果上新，脐橙限时特惠", "2024-03-12 09:00:00"), first.subList(0, 2));
        // Only the suffix of the read count is fixed; the number itself isn't asserted.
        assertTrue(first.get(2).endsWith("次阅读"));
        assertNotNull(list.getChildAt(1).findViewById(R.id.videoplayer));

        list.scrollToPosition(adapter.getItemCount() - 1);
        // Reaching the last row loads the next page, which adds one item, so 10 becomes 11.
        waitFor(() -> types(adapter).size() == 11);
        list.scrollToPosition(0);
        SwipeRefreshLayout swipe = tab.findViewById(R.id.swipeRefreshLayout);
        pullToRefresh(swipe);
        // A refresh replaces the list with the first page, so the count drops from 11 back to 10,
        // and the spinner must have stopped.
        waitFor(() -> types(adapter).size() == 10 && !swipe.isRefreshing() && list.getChildCount() > 1);

        list.getChildAt(0).performClick();
        Intent intent = nextStarted(activity);
        assertEquals("1", intent.getStringExtra("id"));
        NewsDetailActivity detail = start(NewsDetailActivity.class, intent);
        waitFor(() -> text(detail, R.id.tv_title).length() > 0);
        assertEquals(asList("春季水果上新，脐橙限时特惠", "2024-03-12 09:00:00", "本周起赣南脐橙、海南芒果陆续上新，会员下单满99元包邮。"),
                asList(text(detail, R.id.tv_title), text(detail, R.id.tv_time), text(detail, R.id.tv_content)));
    }
}
