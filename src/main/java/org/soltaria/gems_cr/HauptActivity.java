/*
 * Lets the user type a gem count and pick a currency (USD or EUR), then opens a table of purchase
 * offers or of achievement rewards for that count. On start it copies the bundled SQLite database
 * from assets into internal storage and opens it into the static database handle that
 * payGemsActivity and winGemsActivity query. The currency choice is saved in shared preferences as
 * the radio button's label and restored on the next start. Buy goes through an interstitial ad
 * when one is loaded: myIntent holds the pending launch, the ad callback starts it, and
 * onActivityResult clears it. A Handler loop fades the input's hint colour while the activity is
 * resumed.
 */
package org.soltaria.gems_cr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HauptActivity extends AppCompatActivity {
    static final String TAG = ">>>> HauptActivity";
    /**
     * Request codes given to startActivityForResult; onActivityResult tells the two child screens
     * apart by these, not by the result codes they set.
     */
    public static final int REQUEST_CODE_BUY = 142; // start request code
    public static final int REQUEST_CODE_WIN = 144; // start request code

    Button button_about;
    Button button_win;
    Button button_buy;
    Button button_share;
    String[] assetsDir;
    /**
     * Name of the database inside the assets folder; it is copied to baseName in the files
     * directory, and that copy is what gets opened.
     */
    final String assetsBaseName = "gems_cc.sqlite";
    public static final String baseName = "gems_cc.db";

    Runnable timingCode;
    Handler timingHandler;

    int color_hint_counter;
    /**
     * Pending launch of a child screen, shared between the click handlers, the ad callbacks and
     * onActivityResult; a dismissed or failed ad starts it if it is still non-null.
     */
    Intent myIntent;

    /**
     * Holds either a currency label saved from the radio group or the sentinel "NONE"; buy and the
     * text watcher check for "NONE" before enabling or launching.
     */
    String last_selected_currency;
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String shared_prefered_currency = "Currency";
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;

    EditText edit_gems_count;
    RadioGroup currency_selector;

    Intent sharingIntent;

    /**
     * Static so the child activities can query the same open connection; set only by
     * copyAndOpenDatabase and stays null if opening failed.
     */
    public static SQLiteDatabase database;

    /**
     * Copies the bundled asset database into the files directory once, then opens it read-write
     * unless the static handle is already open.
     * An existing copy is never overwritten, so a changed asset is not picked up while the old
     * file exists.
     */
    private void copyAndOpenDatabase() throws IOException {
        // getFilesDir is app-private internal storage, so the copy persists across starts and is
        // found by the exists() check.
        File localDb = new File(this.getFilesDir(), baseName);

        if (localDb.exists()) {
            Log.d(TAG, "DB file already exists!"); // Debug
        } else {  // DB data file needs to be copied into appInternalStorage
            // try-with-resources closes both streams even when the copy throws, before the catch
            // removes the partial file.
            try (InputStream inputDb = this.getAssets().open(assetsBaseName);
                 OutputStream outputDb = new FileOutputStream(localDb)) {

                // Copies in 5120-byte chunks; read returns -1 at the end of the stream, which ends
                // the loop.
                byte[] buff = new byte[5120];
                int len;
                while ((len = inputDb.read(buff)) > 0) outputDb.write(buff, 0, len);

                outputDb.flush();
            } catch (IOException err) {
                localDb.delete(); // a partial copy would pass the exists() check on every later start
                throw err;
            }
        }

        if (database != null) return; // a recreated activity keeps the open handle

        try {
            // A SQLiteException is only logged, and database stays null.
            database = SQLiteDatabase.openDatabase(localDb.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            Log.i(TAG, "successfully opened database " + baseName);
        } catch (SQLiteException ex) {
            Log.w(TAG, "could not open database " + baseName + " - " + ex.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_haupt);

        // Must be read before loadAd below, which passes AD_UNIT_ID to the loader.
        AD_UNIT_ID = getString(R.string.interstitial_id);

        //--------------- Google  Ads  -------------------
        mAdView = findViewById(R.id.adViewHaupt);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        loadAd();
        //-----------------------------------------------

        // find handles
        currency_selector = findViewById(R.id.radioCurrency);
        button_buy = findViewById(R.id.button_buy_some);
        button_win = findViewById(R.id.button_win_some);
        button_about = findViewById(R.id.button_about);
        edit_gems_count = findViewById(R.id.editTextNumber_money);
        button_share = findViewById(R.id.button_share);

        // Created on the main thread, so the hint runnable posted to it runs on the UI thread and
        // may touch views.
        timingHandler = new Handler();

        color_hint_counter = 0;

        // prepare currency database parameter -> col. name
        Map<String, String> currency_map = new HashMap<String, String>();
        currency_map.put("USD", "Price_USD");
        currency_map.put("EUR", "Price_EUR");

        // radio-buttons support - stores the currency selection
        sharedpreferences = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        editor = sharedpreferences.edit();

        // restore the user selected currency from shared_preferences
        last_selected_currency = sharedpreferences.getString(shared_prefered_currency, "NONE");
        // check() runs before the change listener is attached, so restoring neither re-saves the
        // value nor touches the buy button.
        switch (last_selected_currency) {
            case "USD":
                currency_selector.check(R.id.radioButtonUSD);
                break;
            case "EUR":
                currency_selector.check(R.id.radioButtonEUR);
                break;
            default:
                currency_selector.clearCheck();
                Log.d(TAG, "radioButton INVALID: " + last_selected_currency);
        }// switch

        // share the App
        sharingIntent = new Intent();
        // ACTION_SEND with type text/plain and EXTRA_TEXT lets any app that accepts shared text
        // receive the message.
        sharingIntent.setAction(Intent.ACTION_SEND);
        String share_package_link = "http://play.google.com/store/apps/details?id=org.soltaria.gems_cr";
        String sharingMsg = "Hey! Clever tool for Clash of Clans: " + share_package_link;
        sharingIntent.putExtra(Intent.EXTRA_TEXT, sharingMsg);
        sharingIntent.setType("text/plain");

        // radio-button support - callback for user-selected currency, saves in shared_preferences
        currency_selector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rGroup, int checkedId) {
                // This will get the radiobutton that has changed in its check state
                Button checkedRadioButton = rGroup.findViewById(checkedId);
                Log.d(TAG, "radioButton changed: " + checkedRadioButton.getText());
                editor.putString(shared_prefered_currency, checkedRadioButton.getText().toString());
                editor.apply();
                last_selected_currency = checkedRadioButton.getText().toString();

                // activate "BUY" button if not empty and not "0"
                if (edit_gems_count.getText().length() > 0
                        && Integer.parseInt(edit_gems_count.getText().toString()) != 0) {
                    button_buy.setClickable(true);
                    button_buy.setEnabled(true);
                }
            }
        });

        // Win needs no currency and shows no ad on the way in; an ad may show when the screen
        // returns, in onActivityResult.
        button_win.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the raw text; winGemsActivity parses it with Integer.parseInt.
                myIntent = new Intent(HauptActivity.this, winGemsActivity.class);
                String gems_count = edit_gems_count.getText().toString();
                myIntent.putExtra("Gems_wish", gems_count);
                startActivityForResult(myIntent, REQUEST_CODE_WIN);
            }
        });

        button_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (last_selected_currency.equals("NONE")) {
                    Toast toast = Toast.makeText(HauptActivity.this, "Select currency first!", Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    myIntent = new Intent(HauptActivity.this, payGemsActivity.class);
                    String gems_count = edit_gems_count.getText().toString();
                    myIntent.putExtra("Gems_wish", gems_count);
                    // Passes the column name, not the label, e.g. Price_USD for "USD".
                    myIntent.putExtra("Currency", currency_map.get(last_selected_currency));
                    // When an interstitial is ready, payGemsActivity starts only after the ad is
                    // dismissed or fails to show, through myIntent in the ad's callback. Otherwise
                    // it starts right away.
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show(HauptActivity.this);
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                        startActivityForResult(myIntent, REQUEST_CODE_BUY);
                    }

                }

            }
        });

        button_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                AboutScrollingFragment aboutDialog = new AboutScrollingFragment();
                aboutDialog.show(fm, "eTAG");
            }
        });


        button_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A chooser lets the user pick the receiving app each time.
                Intent shareIntent = Intent.createChooser(sharingIntent, null);
                startActivity(shareIntent);
            }
        });

        // .....................................................
        edit_gems_count.setText("1");

        edit_gems_count.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Empty text disables both buttons; non-empty enables win, and buy only once a
                // currency is set, so here a value of "0" enables both, unlike the radio listener.
                if (s.length() > 0) {
                    button_win.setClickable(true);
                    button_win.setEnabled(true);

                    if (!(last_selected_currency.equals("NONE"))) {
                        button_buy.setClickable(true);
                        button_buy.setEnabled(true);
                    }
                } else {
                    button_win.setClickable(false);
                    button_win.setEnabled(false);
                    button_buy.setClickable(false);
                    button_buy.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //---------------------------------------------------------

        // ------------------ copy DB in assets to appDir ---------------------------
        try {
            assetsDir = getAssets().list("");
        } catch (final IOException err) {
            err.printStackTrace();
        }

        try {
            // An IOException is only printed; database may then be null, and the query below and
            // the child screens skip their work in that case.
            this.copyAndOpenDatabase();
        } catch (final IOException err) {
            err.printStackTrace();
        }

        // Runs only when the restored currency has a column and the database opened; for "USD" the
        // query reads SELECT Offer as OFFER_NAME, Price_USD as PRICE, Gems as GEMS_PACKET ...
        // WHERE GEMS_PACKET >=200.
        if (currency_map.get(last_selected_currency) != null && database != null) {
            String  gems_purchase_query = "SELECT Offer as OFFER_NAME, " +
                    currency_map.get(last_selected_currency) +
                    " as PRICE, Gems as GEMS_PACKET from offers_money WHERE GEMS_PACKET >=200";

            Log.v(TAG, "   Query Price: " + gems_purchase_query);

            // The first entry is a placeholder, so the list always holds one more item than there
            // are rows.
            ArrayList<String> offers_list = new ArrayList<>();
            offers_list.add("Please select one");

            ArrayMap<Integer, String> price_map = new ArrayMap<>();

            Cursor mCursor = database.rawQuery(gems_purchase_query, null);

            // moveToFirst returns false on an empty result, so the do-while is skipped and the
            // list keeps only its placeholder.
            if (mCursor.moveToFirst()) {
                do {
                    // read
                    String offer = mCursor.getString(mCursor.getColumnIndex("OFFER_NAME"));
                    Integer gems = mCursor.getInt(mCursor.getColumnIndex("GEMS_PACKET"));
                    Integer price = mCursor.getInt(mCursor.getColumnIndex("PRICE"));

                    Log.v(TAG, "   wiersz: " + offer + "gemsCount : " + gems);
                    offers_list.add("Offer: " + offer + " gemsCount: " + gems + " @ " + price);

                    // Keyed by price, so of two offers with the same price only the later one is
                    // kept.
                    price_map.put(price, offer + " " + gems);
                } while (mCursor.moveToNext());
            }
            Log.d(TAG, "::: " + offers_list.toString());
            mCursor.close();
        } else {
            Log.d(TAG, "::: No currency selected or no database");
        }

        // ------------------ color hint send runnable -----------------------------
        timingCode = new Runnable() {
            @Override
            public void run() {
                // Alpha falls by 5 per tick: counter 0 gives 255 and 40 gives 55; after 40 it
                // wraps to 0, so one fade takes 41 ticks of 50 ms, about 2 s.
                edit_gems_count.setHintTextColor(Color.argb(255 - color_hint_counter * 5, 48, 248, 225));
                color_hint_counter++;
                if (color_hint_counter > 40) {
                    color_hint_counter = 0;
                }
                // Reposts itself, so the loop runs until removeCallbacks in onPause.
                timingHandler.postDelayed(this, 50);  //50 msec loop
            }
        };
        //=========================================================

    } // onCreate

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the loop; onCreate only builds the runnable.
        timingHandler.post(timingCode);
    }

    @Override
    protected void onPause() {
        // Removed before pausing, or the self-posting runnable would keep recolouring a hidden
        // view.
        timingHandler.removeCallbacks(timingCode);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult(RESULT_OK, new Intent());
    }

    //==============  Google ADs - block ===========================================
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;
    private String AD_UNIT_ID = null;

    /**
     * Loads a single interstitial. It is called again after each dismissal, or failure to show, so
     * the next buy can show an ad. A failed load leaves mInterstitialAd null, and buy then starts
     * payGemsActivity directly.
     */
    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        // Returns at once and reports through the callback, so a buy pressed before onAdLoaded
        // takes the direct path.
        InterstitialAd.load(HauptActivity.this, AD_UNIT_ID, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        Log.i(TAG, "The ad  - onAdLoaded");

                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Set the ad reference to null so you don't show the ad a second time.
                                mInterstitialAd = null;
                                Log.d(TAG, "The ad was dismissed.");
                                // Reloading first lets the next buy find an ad; myIntent here is
                                // the buy set by the click handler, or null after a win return, in
                                // which case only the ad was shown.
                                loadAd();
                                if (myIntent != null)
                                    startActivityForResult(myIntent, REQUEST_CODE_BUY);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                mInterstitialAd = null;
                                Log.d(TAG, "The ad failed to show.");
                                // As on dismissal: load the next ad and start a pending buy.
                                loadAd();
                                if (myIntent != null)
                                    startActivityForResult(myIntent, REQUEST_CODE_BUY);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                Log.d(TAG, "The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.i(TAG, loadAdError.getMessage());
                        // Keeps buy on its direct path; no retry is made from this callback, so
                        // the next ad only comes from a later loadAd call.
                        mInterstitialAd = null;

                        String error =
                                String.format(
                                        "domain: %s, code: %d, message: %s",
                                        loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
                        Log.d(TAG, "onAdFailedToLoad() with error: " + error);
                    }
                });
    }
    //===========================================================================

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only requestCode is checked; the children's result codes are not read.
        if (requestCode == REQUEST_CODE_BUY) {
            Log.i(TAG, "Back from Intent REQUEST_CODE_BUY");
        }

        if (requestCode == REQUEST_CODE_WIN) {
            // Ad and reset intent
            myIntent = null;
            if (mInterstitialAd != null) mInterstitialAd.show(HauptActivity.this);
            Log.i(TAG, "Back from Intent REQUEST_CODE_WIN");
        }

        // clear pending intent
        myIntent = null;
    }

}// class
