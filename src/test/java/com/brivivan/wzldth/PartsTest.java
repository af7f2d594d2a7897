/*
 * Tests two parts of the app against the Robolectric application from AppTestBase: the province
 * and city JSON parser in AppJsonFileReader, and a paged list screen driven by a
 * TwinklingRefreshLayout. The parser test builds JSON arrays by hand, including a province with no
 * cities and truncated input, and reads the parsed models back. The list test starts the activity
 * and triggers refresh and load-more on the layout. It waits on the layout's busy flags, then
 * checks the adapter's page counter and rows.
 */
package com.brivivan.wzldth;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.brivivan.wzldth.activity.T_RefreshTwinkling_Activity;
import com.brivivan.wzldth.areachoice.AppJsonFileReader;
import com.brivivan.wzldth.areachoice.entity.ProvinceModel;
import com.brivivan.wzldth.utils.AAComAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class PartsTest extends AppTestBase {

    @Test
    public void provinceAndCityParsing() {
        String bj = "{\"area_id\":1,\"area_name\":\"北京\",\"city\":[{\"area_id\":11,\"area_name\":\"东城\"}]}";
        String gd = "{\"area_id\":2,\"area_name\":\"广东\",\"city\":[{\"area_id\":21,\"area_name\":\"广州\"},"
                + "{\"area_id\":22,\"area_name\":\"深圳\"}]}";
        List<ProvinceModel> all = AppJsonFileReader.setProvinceData("[" + bj + "," + gd + "]");
        assertEquals(2, all.size());
        assertEquals("广东", all.get(1).getAreaName());
        assertEquals(2, all.get(1).getAreaId());
        assertEquals(22, all.get(1).getCityList().get(1).getAreaId());
        assertEquals("深圳", all.get(1).getCityList().get(1).getAreaName());
        // The second province has no city array. The expected size of 1 shows that such a province
        // is dropped, not kept with an empty city list.
        List<ProvinceModel> partial = AppJsonFileReader.setProvinceData("[" + bj + ",{\"area_id\":2,\"area_name\":\"广东\"}]");
        assertEquals(1, partial.size());
        assertEquals("东城", partial.get(0).getCityList().get(0).getAreaName());
        // Leaving out the closing bracket makes the input malformed, and the reader is expected to
        // return an empty list rather than throw.
        assertEquals(0, AppJsonFileReader.setProvinceData("[" + bj + "," + gd).size());
        assertEquals("", AppJsonFileReader.getJson(RuntimeEnvironment.getApplication(), "province.json"));
    }

    @Test
    public void refreshTwinklingListAndPages() throws Exception {
        T_RefreshTwinkling_Activity a = start(T_RefreshTwinkling_Activity.class);
        AAComAdapter<T_RefreshTwinkling_Activity.ListItem> adapter =
                (AAComAdapter<T_RefreshTwinkling_Activity.ListItem>) ((ListView) a.findViewById(R.id.lv_list)).getAdapter();
        TwinklingRefreshLayout refresh = a.findViewById(R.id.refresh);
        assertEquals(10, adapter.getCount());
        assertEquals("9项目", adapter.getItem(9).myitem);
        refresh.startRefresh();
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(1, adapter.nextpage);
        assertEquals("代金券1", adapter.getItem(0).myitem);
        refresh.startLoadMore();
        // nextpage is already 2 right after startLoadMore and before the wait, so the counter
        // moves as soon as loading begins.
        assertEquals(2, adapter.nextpage);
        waitFor(() -> !refresh.isLoadingMore());
        assertEquals(20, adapter.getCount());
        assertEquals("代金券11", adapter.getItem(10).myitem);
        refresh.startRefresh();
        // A refresh resets nextpage to 1 at once. When the refresh finishes, the 20 rows shrink
        // back to a single page of 10.
        assertEquals(1, adapter.nextpage);
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(10, adapter.getCount());
    }
}
