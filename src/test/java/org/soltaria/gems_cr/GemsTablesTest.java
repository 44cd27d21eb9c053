/*
 * Drives HauptActivity as a user would, keeps the intent its Win or Buy button starts, then
 * launches the win or pay screen with that intent and reads its header and body tables as text
 * rows. intentFromHaupt, open and rows run in that order in each test. Each test compares those
 * rows with expected lists, so it checks both the intent HauptActivity builds and how the target
 * screen reads it.
 */
package org.soltaria.gems_cr;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The win and buy tables, each opened with the intent that HauptActivity builds. */
@RunWith(RobolectricTestRunner.class)
public class GemsTablesTest {

    /**
     * Sets the count, checks a currency unless currencyButton is 0 (the Win test passes 0 and
     * leaves the group unchecked), clicks the given button and returns the intent Robolectric
     * recorded as next started, or null if the click started nothing.
     */
    private static Intent intentFromHaupt(String count, int currencyButton, int button) {
        HauptActivity haupt = HauptActivityTest.start();
        ((EditText) haupt.findViewById(R.id.editTextNumber_money)).setText(count);
        if (currencyButton != 0) ((RadioGroup) haupt.findViewById(R.id.radioCurrency)).check(currencyButton);
        haupt.findViewById(button).performClick();
        return shadowOf(haupt).getNextStartedActivity();
    }

    /**
     * Joins each row's col1, col2 and col3 texts with " | ", so a row holding Sweet Victory!, 450
     * and 450 becomes "Sweet Victory! | 450 | 450". A table with no children gives an empty list,
     * and every child must be a TableRow or the cast fails.
     */
    private static List<String> rows(Activity activity, int tableId) {
        List<String> rows = new ArrayList<>();
        TableLayout table = activity.findViewById(tableId);
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.col1)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.col2)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.col3)).getText());
        }
        return rows;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs the tasks posted to the main looper during setup, so any work the screen posts has
        // finished before its tables are read.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    @Test
    public void winListsQualifyingRewardRangePerAchievementByLargest() {
        winGemsActivity win = open(winGemsActivity.class, intentFromHaupt("100", 0, R.id.button_win_some));

        assertEquals(List.of("Achievement | From | To"), rows(win, R.id.table_header_win));
        // With a count of 100, the body holds exactly these two rows in this order.
        assertEquals(List.of("Sweet Victory! | 450 | 450", "League All-Star | 250 | 2000"),
                rows(win, R.id.table_body_win));
    }

    @Test
    public void winCountAboveEveryRewardLeavesOnlyHeader() {
        // Eleven digits: the field keeps nine, so the count still fits the int that winGemsActivity parses.
        winGemsActivity win = open(winGemsActivity.class, intentFromHaupt("99999999999", 0, R.id.button_win_some));

        // The header keeps its single row even when no reward row qualifies.
        assertEquals(1, rows(win, R.id.table_header_win).size());
        assertEquals(List.of(), rows(win, R.id.table_body_win));
    }

    @Test
    public void buyListsPacksOfAtLeastTheCountInEuro() {
        payGemsActivity pay = open(payGemsActivity.class,
                intentFromHaupt("2500", R.id.radioButtonEUR, R.id.button_buy_some));

        assertEquals(List.of("PACKET | Price_EUR | GEMS"), rows(pay, R.id.table_header_buy));
        // With 2500 gems and EUR, the list starts at the pack of exactly 2500 gems, and the header
        // names the price column Price_EUR.
        assertEquals(List.of("Sack of Gems | 21.99 | 2500", "Box of Gems | 54.99 | 6500",
                "Chest of Gems | 109.99 | 14000"), rows(pay, R.id.table_body_buy));
    }
}
