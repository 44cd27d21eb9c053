/*
 * Starts HauptActivity under Robolectric and checks its start-up state, the stored currency and
 * button enabling. It also checks the intents, toasts, log lines and dialog that its buttons
 * produce. start builds a fresh activity through setup, and logged reads the messages
 * HauptActivity writes under its TAG, which is how the tests see ads being shown.
 * HauptActivity.database is static, so its value carries over between started activities. One test
 * clears it before starting in order to follow the path where the database cannot be opened.
 */
package org.soltaria.gems_cr;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class HauptActivityTest {

    /**
     * GemsTablesTest uses this too; setup() takes the activity through create, start and resume
     * before returning it.
     */
    static HauptActivity start() {
        return Robolectric.buildActivity(HauptActivity.class).setup().get();
    }

    /**
     * Returns only the message text of each entry logged under HauptActivity.TAG, in the order it
     * was logged.
     */
    private static List<String> logged() {
        return ShadowLog.getLogsForTag(HauptActivity.TAG).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void startShowsCountOneAndOpensCopiedDatabase() {
        HauptActivity activity = start();

        assertEquals("1", ((EditText) activity.findViewById(R.id.editTextNumber_money)).getText().toString());
        // The database is expected as a file named baseName in the app's files directory.
        assertTrue(new File(activity.getFilesDir(), HauptActivity.baseName).exists());
        assertTrue(HauptActivity.database.isOpen());
    }

    @Test
    public void databaseThatCannotBeOpenedCrashesNeitherStartNorWin() {
        // Clears the value left by earlier starts, so the assertNull below reflects only this
        // start.
        HauptActivity.database = null;
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(HauptActivity.MyPREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(HauptActivity.shared_prefered_currency, "EUR").commit();
        // A directory at the database path cannot be opened as a database, and EUR is stored first
        // so this start also runs with a saved currency.
        assertTrue(new File(app.getFilesDir(), HauptActivity.baseName).mkdirs()); // a folder can't be opened

        HauptActivity activity = start();
        assertNull(HauptActivity.database);
        activity.findViewById(R.id.button_win_some).performClick();
        // This passes only if building the win screen and running its posted work throw nothing;
        // no assertion follows.
        Robolectric.buildActivity(winGemsActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void chosenCurrencyIsStoredAndCheckedOnNextStart() {
        HauptActivity activity = start();
        ((RadioGroup) activity.findViewById(R.id.radioCurrency)).check(R.id.radioButtonEUR);

        // Checking the radio button is enough to store EUR under shared_prefered_currency, with no
        // click or save step.
        assertEquals("EUR", activity.getSharedPreferences(HauptActivity.MyPREFERENCES, Context.MODE_PRIVATE)
                .getString(HauptActivity.shared_prefered_currency, null));
        // A second activity restores the stored choice as its checked button.
        RadioGroup restored = start().findViewById(R.id.radioCurrency);
        assertEquals(R.id.radioButtonEUR, restored.getCheckedRadioButtonId());
    }

    @Test
    public void gemCountEnablesWinAndBuyOnceCurrencyIsChosen() {
        HauptActivity activity = start();
        EditText count = activity.findViewById(R.id.editTextNumber_money);

        // An empty count disables both buttons; a count enables Win, while Buy also needs a
        // checked currency.
        count.setText("");
        assertFalse(activity.button_win.isEnabled());
        assertFalse(activity.button_buy.isEnabled());

        count.setText("300");
        assertTrue(activity.button_win.isEnabled());
        assertFalse(activity.button_buy.isEnabled());

        ((RadioGroup) activity.findViewById(R.id.radioCurrency)).check(R.id.radioButtonUSD);
        assertTrue(activity.button_buy.isEnabled());
    }

    @Test
    public void shareStartsChooserWithStoreLink() {
        HauptActivity activity = start();
        activity.findViewById(R.id.button_share).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .contains("http://play.google.com/store/apps/details?id=org.soltaria.gems_cr"));
    }

    @Test
    public void buyShowsInterstitialThenStartsPayScreen() {
        HauptActivity activity = start();
        ((EditText) activity.findViewById(R.id.editTextNumber_money)).setText("1200");
        ((RadioGroup) activity.findViewById(R.id.radioCurrency)).check(R.id.radioButtonEUR);
        activity.findViewById(R.id.button_buy_some).performClick();

        // Both log lines are expected right after the click, because this InterstitialAd reports
        // the ad shown and then dismissed inside show.
        assertTrue(logged().containsAll(List.of("The ad was shown.", "The ad was dismissed.")));
        // The pay screen is started for result with REQUEST_CODE_BUY, the typed count as Gems_wish
        // and the currency's column name Price_EUR as Currency.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(HauptActivity.REQUEST_CODE_BUY, started.requestCode);
        assertEquals(payGemsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("1200", started.intent.getStringExtra("Gems_wish"));
        assertEquals("Price_EUR", started.intent.getStringExtra("Currency"));
    }

    @Test
    public void buyWithoutCurrencyOnlyShowsToast() {
        HauptActivity activity = start();
        activity.findViewById(R.id.button_buy_some).performClick();

        // With no currency chosen, the click only shows a toast and starts no screen.
        assertEquals("Select currency first!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backFromWinShowsInterstitialAndStartsNothing() {
        HauptActivity activity = start();
        activity.findViewById(R.id.button_win_some).performClick();
        IntentForResult win = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(winGemsActivity.class.getName(), win.intent.getComponent().getClassName());

        // Delivers a result for REQUEST_CODE_WIN as if the win screen had closed; an ad should
        // then be shown and no further screen started.
        shadowOf(activity).receiveResult(win.intent, HauptActivity.REQUEST_CODE_WIN, new Intent());

        assertTrue(logged().contains("The ad was shown."));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void aboutOpensDialogWithAboutText() {
        HauptActivity activity = start();
        activity.findViewById(R.id.button_about).performClick();
        shadowOf(getMainLooper()).idle();

        // eTAG is the tag under which the About click adds the dialog.
        DialogFragment about = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("eTAG");
        assertTrue(about.getDialog().isShowing());
        TextView text = about.requireView().findViewById(R.id.about_text);
        // The expected text is the about string formatted with this build's version name.
        assertEquals(activity.getString(R.string.about_text, BuildConfig.VERSION_NAME), text.getText().toString());
    }
}
