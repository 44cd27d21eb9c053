/*
 * Lists achievements whose gem reward meets the requested count, one row per achievement with its
 * smallest and largest qualifying reward. onCreate parses the Gems_wish extra and posts the query
 * to a Handler, so it runs after onCreate returns, against HauptActivity's static database.
 * BuildTable adds a grey header row to the header table and one row per result to the body table,
 * both inflated from the shared row layout.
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

public class winGemsActivity extends AppCompatActivity {

    static final String TAG = ">>>> winGemsActivity";
    TableLayout table_body_win;

    // ==========================================================================
    private void BuildTable(Cursor mCursor) {

        TableRow row_header;
        // The field first points at the header table and is reassigned to the body table below, so
        // it ends up holding the body.
        table_body_win = findViewById(R.id.table_header_win);

        row_header = (TableRow) LayoutInflater.from(this).inflate(R.layout.table_win_layout, null, false);
        TextView col_setup1 = row_header.findViewById(R.id.col1);
        col_setup1.setText("Achievement");
        TextView col_setup2 = row_header.findViewById(R.id.col2);
        col_setup2.setText("From");
        TextView col_setup3 = row_header.findViewById(R.id.col3);
        col_setup3.setText("To");
        row_header.setBackgroundColor(Color.LTGRAY);

        table_body_win.addView(row_header);

        table_body_win = findViewById(R.id.table_body_win);
        table_body_win.setStretchAllColumns(true);

        try {
            // getCount guards the empty result, which leaves only the header row.
            if (mCursor.getCount() > 0 && mCursor.moveToFirst()) {
                do {
                    TableRow dataRow = (TableRow) LayoutInflater.from(this).inflate(R.layout.table_win_layout, null, false);
                    dataRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT));

                    // Column names are the aliases given in the query in onCreate, not the table's
                    // own columns.
                    String achievName = mCursor.getString(mCursor.getColumnIndex("ACHIEV"));
                    int gemsMin = mCursor.getInt(mCursor.getColumnIndex("GEMS_MIN"));
                    int gemsMax = mCursor.getInt(mCursor.getColumnIndex("GEMS_MAX"));

                    TextView col_obtained1 = dataRow.findViewById(R.id.col1);
                    col_obtained1.setText(achievName);
                    TextView col_obtained2 = dataRow.findViewById(R.id.col2);
                    col_obtained2.setText(String.valueOf(gemsMin));
                    TextView col_obtained3 = dataRow.findViewById(R.id.col3);
                    col_obtained3.setText(String.valueOf(gemsMax));

                    table_body_win.addView(dataRow);

                } while (mCursor.moveToNext());
            }
        } catch (SQLException mSQLException) {
            Log.v(TAG, " BuildTable()  mSQLException !!!");
            throw mSQLException;
        }

    } // buildTable
    // =============================================================================

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_win_gems);

        //--------------- Google  Ads  -------------------------
        mAdView = findViewById(R.id.adViewWin);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        //--------------------------------------------------------------

        Intent intent = getIntent();
        // Gems_wish is the raw input text from HauptActivity; parseInt throws
        // NumberFormatException if it is not a whole number in int range.
        int gems_wish = Integer.parseInt(intent.getStringExtra("Gems_wish"));

        Handler actionHandler = new Handler();

        // Posting defers the query and table build until after onCreate has returned.
        actionHandler.post(new Runnable() {
            @Override
            public void run() {
                // WHERE is applied before grouping, so min and max cover only qualifying rewards:
                // an achievement rewarding 10, 20 and 50 with gems_wish 20 gives GEMS_MIN 20 and
                // GEMS_MAX 50; ordering by GEMS_MAX lists the smallest top reward first.
                String gems_achiev_query = "select Achievement_ as ACHIEV" +
                        ", min(Gems_Rewarded_Gems) as GEMS_MIN" +
                        ", max(Gems_Rewarded_Gems) as GEMS_MAX" +
                        " from achievement  " +
                        " WHERE Gems_Rewarded_Gems >= " + gems_wish +
                        " group by Achievement_" +
                        " order by GEMS_MAX";

                Log.v(TAG, "   Query Price: " + gems_achiev_query);
                // Relies on the static handle opened by HauptActivity, null if that failed.
                if (HauptActivity.database == null) return;
                Cursor mCursor = HauptActivity.database.rawQuery(gems_achiev_query, null);
                BuildTable(mCursor);
                mCursor.close();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult(HauptActivity.REQUEST_CODE_WIN, new Intent());
    }
}
