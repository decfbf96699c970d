/*
 * Exercises the fund details screen for company 3. It holds a freight income page and a withdrawal
 * record page in a ViewPager, both fragments using the same list and total ids. The test seeds one
 * 800 income and six withdrawals of 10, then checks totals, paging by five rows, and a calendar
 * date range that finds nothing. page finds a fragment's view by class, and count reads that
 * page's list size.
 */
package com.wt.here.t.wallt;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.wt.here.R;
import com.wt.here.core.HttpService;
import com.wt.here.t.wallt.fragment.FreightIncomeFragment;
import com.wt.here.t.wallt.fragment.WithdrawalRecordFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class CapitalSubsidiaryTTest extends WalletTestCase {

    @Test
    public void listsIncomeAndWithdrawalsByPageAndDateRange() throws Exception {
        String card = paidDriver("13800000002");
        // Six withdrawals of 10 give the later total of 60 and six rows, one more than the first
        // page holds.
        for (int i = 0; i < 6; i++) ok(HttpService.transactionWallerPay(10, card, 3));

        // opened from the fund-detail entry of the 华东钢贸钱包 row
        CapitalSubsidiaryT details = launch(CapitalSubsidiaryT.class, new Intent().putExtra("companyId", 3));
        View in = page(details, FreightIncomeFragment.class);
        // The single income row is the 800 paid for the seed order.
        waitFor("freight income", () -> count(in) == 1);
        assertEquals("800", text(in.findViewById(R.id.freight_income_total_tv)));

        ((ViewPager) details.findViewById(R.id.capital_subsidiary_viewPager)).setCurrentItem(1);
        View out = page(details, WithdrawalRecordFragment.class);
        // Only five rows arrive at first, so reaching six proves a second page was requested.
        waitFor("first page of withdrawals", () -> count(out) == 5);
        assertEquals("60", text(out.findViewById(R.id.freight_income_total_tv)));
        ((TwinklingRefreshLayout) out.findViewById(R.id.freight_income_refresh)).startLoadMore();
        waitFor("second page", () -> count(out) == 6);

        // days 1 and 2 of last month: the calendar's 0-based month is shown and sent 1-based
        out.findViewById(R.id.freight_income_time_tv).performClick();
        // The list's progress dialog can be the latest dialog too, so this waits for an
        // AlertDialog.
        waitFor("calendar", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog); // not the list's progress dialog
        Dialog calendar = ShadowDialog.getLatestDialog();
        View grid = calendar.findViewById(R.id.calendarView);
        // "‹" steps the calendar back one month; days 1 and 2 are then tapped as start and end.
        withText(grid, "‹").performClick();
        withText(grid, "1").performClick();
        withText(grid, "2").performClick();
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        // Builds "year.month." with the 0-based Calendar month made 1-based; a MONTH of 0 becomes
        // 1.
        String month = last.get(Calendar.YEAR) + "." + (last.get(Calendar.MONTH) + 1) + ".";
        assertEquals("开始时间：" + month + "1", text(calendar.findViewById(R.id.star_time)));
        ((AlertDialog) calendar).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // substring(2) drops the first two characters of the year, so a four-digit year shows as
        // two digits in the range label.
        String range = month.substring(2) + "1~" + month.substring(2) + "2";
        waitFor("range " + range, () -> range.equals(text(out.findViewById(R.id.freight_income_time_tv))));
        out.findViewById(R.id.freight_income_query_btn).performClick();
        // All withdrawals were made now, so a range in last month lists none.
        waitFor("no withdrawals last month", () -> count(out) == 0);
    }

    private static View page(CapitalSubsidiaryT details, Class<? extends Fragment> cls) {
        // A one-element array lets the lambda hand the view out.
        View[] found = new View[1];
        waitFor(cls.getSimpleName(), () -> {
            for (Fragment f : details.getSupportFragmentManager().getFragments()) {
                // Fragments of other classes, without an inflated view, or without the list are
                // skipped; if several match, the last one found is returned.
                if (cls.isInstance(f) && f.getView() != null && f.getView().findViewById(R.id.freight_income_listview) != null) {
                    found[0] = f.getView();
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static int count(View page) {
        return ((ListView) page.findViewById(R.id.freight_income_listview)).getAdapter().getCount();
    }
}
