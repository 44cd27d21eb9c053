/*
 * Lists purchase offers whose gem packet is at least the requested count, priced from the currency
 * column named in the launching intent. onCreate reads the extras and posts the query to a
 * Handler, so it runs after onCreate returns, against HauptActivity's static database. BuildTable
 * adds a grey header row to one table and one row per offer to a second table, both inflated from
 * the same row layout.
 */
package org.soltaria.gems_cr;

import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class payGemsActivity extends AppCompatActivity {
    static final String TAG = ">>>> payGemsActivity";
    /**
     * A column name such as Price_EUR, used both in the SQL and as a header label.
     */
    String currency;
    TableLayout table_body_buy;

    private void BuildTable(Cursor mCursor) {
        TableRow row_header;
        // The field first points at the header table and is reassigned to the body table below, so
        // it ends up holding the body.
        table_body_buy = findViewById(R.id.table_header_buy);

        row_header = (TableRow) LayoutInflater.from(this).inflate(R.layout.table_win_layout, null, false);
        TextView col_setup1 = row_header.findViewById(R.id.col1);
        col_setup1.setText("PACKET");
        TextView col_setup2 = row_header.findViewById(R.id.col2);
        col_setup2.setText(String.valueOf(currency));
        TextView col_setup3 = row_header.findViewById(R.id.col3);
        col_setup3.setText("GEMS");
        row_header.setBackgroundColor(Color.LTGRAY);

        table_body_buy.addView(row_header);

        table_body_buy = findViewById(R.id.table_body_buy);
        table_body_buy.setStretchAllColumns(true);

        try {
            // getCount guards the empty result, which leaves only the header row.
            if (mCursor.getCount() > 0 && mCursor.moveToFirst()) {
                do {
                    TableRow dataRow = (TableRow) LayoutInflater.from(this).inflate(R.layout.table_win_layout, null, false);
                    dataRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT));

                    String offerName = mCursor.getString(mCursor.getColumnIndex("OFFER_NAME"));
                    // Price is read as text rather than a number, so it is shown as SQLite renders
                    // it.
                    String offerPrice = mCursor.getString(mCursor.getColumnIndex("PRICE"));
                    int offerGems = mCursor.getInt(mCursor.getColumnIndex("GEMS_PACKET"));

                    TextView col_obtained1 = dataRow.findViewById(R.id.col1);
                    col_obtained1.setText(offerName);
                    TextView col_obtained2 = dataRow.findViewById(R.id.col2);
                    col_obtained2.setText(offerPrice);
                    TextView col_obtained3 = dataRow.findViewById(R.id.col3);
                    col_obtained3.setText(String.valueOf(offerGems));
                    table_body_buy.addView(dataRow);

                } while (mCursor.moveToNext());
            }
        } catch (SQLException mSQLException) {
            Log.v(TAG, " BuildTable()  mSQLException !!!");
            throw mSQLException;
        }

    } // buildTable

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_gems);

        //--------------- Google  Ads  ---------------------------------------------
        mAdView = findViewById(R.id.adViewBuy);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // ------------------------------------------------------------------------
        Intent intent = getIntent();
        // Gems_wish is the raw input text; parseInt throws NumberFormatException if it is not a
        // whole number in int range.
        int gems_wish = Integer.parseInt(intent.getStringExtra("Gems_wish"));

        currency = intent.getStringExtra("Currency");
        Handler actionHandler = new Handler();

        // Posting defers the query and table build until after onCreate has returned.
        actionHandler.post(new Runnable() {
            @Override
            public void run() {
                // With gems_wish 500 and currency Price_USD this selects rows where GEMS_PACKET
                // >=500, aliased to the column names BuildTable reads.
                String gems_purchase_query = "SELECT Offer as OFFER_NAME, " +
                        currency + " as PRICE, Gems as GEMS_PACKET" +
                        " from offers_money WHERE GEMS_PACKET >=" + gems_wish;

                Log.v(TAG, "   Query Price: " + gems_purchase_query);
                // Relies on the static handle opened by HauptActivity, null if that failed.
                if (HauptActivity.database == null) return;
                Cursor mCursor = HauptActivity.database.rawQuery(gems_purchase_query, null);
                BuildTable(mCursor);
                mCursor.close();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult(HauptActivity.REQUEST_CODE_BUY, new Intent());
    }
}
