/*
 * Exercises MainActivity's rates tab once the local rates table has data. setUp signs in and
 * requests a token. In the token callback it asks Utils to load the rates, then waits until the
 * DataBase rates table has rows before building MainActivity. It then clicks the fourth tab, idles
 * the main looper and clicks the search hint. search() sets the query without submitting it and
 * reads country names from the adapter in adapter order, which the tests compare as list strings.
 */
package com.cyvivan.calling;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.cyvivan.calling.common.api.GetAccessToken;
import com.cyvivan.calling.common.api.IAccessToken;
import com.cyvivan.calling.common.api.model.FlagModel;
import com.cyvivan.calling.common.api.preferences.AppPreferences;
import com.cyvivan.calling.common.api.stickylist.StickyListHeadersListView;
import com.cyvivan.calling.common.api.utils.Utils;
import com.cyvivan.calling.database.DataBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Rates tab: the local rates table, the country search and RateListIndividualActivity. */
@RunWith(RobolectricTestRunner.class)
public class RatesTest {

    /**
     * The activity after setUp, with the fourth tab selected and the search hint clicked.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StartHelper.startHosts();
        AppPreferences p = AppPreferences.instance();
        p.setIsLoginSucess(true);
        p.setAccountId("100234");
        p.setMobileNumber("447700900123");
        p.setCurrencySymbol("£");
        // As the launcher and sign-in do: a token, then the rates go into the local table.
        GetAccessToken.getAccessToken(new IAccessToken() {
            @Override
            public void onTokenRecieved(String token) {
                Utils.getInstance().getRates(RuntimeEnvironment.getApplication());
            }
        });
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any row at all ends the wait; the test does not wait for a particular country.
                return DataBase.getInstance(RuntimeEnvironment.getApplication()).getRatesRecordsCount() > 0;
            }
        }, 20000);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.main_tab_layout)).getChildAt(0)).getChildAt(3).performClick();
        // Lets the tab switch run on the main looper before the search hint inside the tab is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.contact_search_hint_layout).performClick();
    }

    /** Types into the tab's search box and returns the countries listed. */
    private List<String> search(String text) {
        ((SearchView) main.findViewById(R.id.country_searchview)).setQuery(text, false);
        // Reads the adapter right after setQuery, so the tests rely on the filter applying without
        // any idling of the looper.
        ListAdapter adapter = ((StickyListHeadersListView) main.findViewById(R.id.country_list)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item must be a FlagModel; any other item type would fail this cast.
            names.add(((FlagModel) adapter.getItem(i)).getCountryName());
        }
        return names;
    }

    @Test
    public void searchedCountryOpensItsRatesAndTheComparison() throws Exception {
        // A lowercase name prefix is enough to match: "sri" gives Sri Lanka alone.
        assertEquals("[Sri Lanka]", search("sri").toString());
        StickyListHeadersListView list = (StickyListHeadersListView) main.findViewById(R.id.country_list);
        // The StickyListHeadersListView's first child is its inner ListView, and item clicks go
        // there with a view built by the adapter for position 0.
        ListView inner = (ListView) list.getChildAt(0);
        inner.performItemClick(inner.getAdapter().getView(0, null, inner), 0, 0);
        final RateListIndividualActivity rates = StartHelper.startNext(main, RateListIndividualActivity.class);
        // The three costs are shown at once, taken from the local table that setUp filled.
        assertEquals("0.09", ((TextView) rates.findViewById(R.id.mobile_cost)).getText().toString());
        assertEquals("0.08", ((TextView) rates.findViewById(R.id.landline_cost)).getText().toString());
        assertEquals("0.06", ((TextView) rates.findViewById(R.id.sms_cost)).getText().toString());
        // The comparison rows arrive after the screen opens, so the test waits for this text to
        // become visible before reading the list.
        StartHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rates.findViewById(R.id.country_name_rates_text_sms1234).getVisibility() == View.VISIBLE;
            }
        }, 20000);
        ListView compare = (ListView) rates.findViewById(R.id.listview_displayrates);
        // Two rows are expected; row 1 is EE with a rate shown to two decimals.
        assertEquals(2, compare.getAdapter().getCount());
        View ee = compare.getAdapter().getView(1, null, compare);
        assertEquals("EE", ((TextView) ee.findViewById(R.id.rate_display_compare1)).getText().toString());
        assertEquals("2.00", ((TextView) ee.findViewById(R.id.rate_display_compare2)).getText().toString());
    }

    @Test
    public void searchMatchesCodesWithOrWithoutPlusAndNamePrefixes() {
        // A code matches with or without a leading '+'.
        assertEquals("[Sri Lanka]", search("94").toString());
        assertEquals("[Sri Lanka]", search("+94").toString());
        // A shorter code acts as a prefix, so "+9" lists several countries, of which these four
        // are checked.
        assertTrue(search("+9").containsAll(Arrays.asList("Afghanistan", "Pakistan", "Sri Lanka", "Turkey")));
        assertEquals("[Canada, United States]", search("1").toString());
        // Names match as case-insensitive prefixes: "SW" gives Sweden and Switzerland, and "ind"
        // gives India and Indonesia.
        assertEquals("[Sweden, Switzerland]", search("SW").toString());
        assertEquals("[India, Indonesia]", search("ind").toString());
        // The no-results text is GONE while matches exist and turns VISIBLE when "xyz" matches
        // nothing.
        assertEquals(View.GONE, main.findViewById(R.id.no_results_found_tv).getVisibility());
        assertEquals("[]", search("xyz").toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_results_found_tv).getVisibility());
    }
}
