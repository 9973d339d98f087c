/*
 * Reads one NFC tag's id and hands it back to the caller as an activity result. A tag can arrive
 * in the launching intent, which onCreate checks. While the screen is in front, it can also arrive
 * through foreground dispatch, which onResume enables and onPause disables, and then it reaches
 * onNewIntent. Both paths go through readTag, which finishes the screen as soon as a tag is seen.
 */
package com.zallelio.asphinx;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Waits for the NFC card that Android hands it and returns the card's serial number (the tag id) to
 * PersonnelCardActivity: result code 101 with "ReadNFCResult" and "CardSNR".
 */
public class NFCDealCardActivity extends Activity {

    /**
     * Passed to setResult in place of RESULT_OK, so the caller must test for 101 to find the card
     * id.
     */
    public static final int RESULT_CARDSN = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tip = new TextView(this);
        tip.setGravity(Gravity.CENTER);
        tip.setTextSize(18);
        tip.setText(R.string.gsReadCardTip);
        setContentView(tip);
        readTag(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter != null) {
            // SINGLE_TOP delivers each dispatched tag to this instance's onNewIntent rather than
            // starting a second copy; the PendingIntent is mutable so the system can add the tag
            // extras.
            Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            nfcAdapter.enableForegroundDispatch(this,
                    PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE), null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readTag(intent);
    }

    /**
     * An intent with no tag returns with no result and the screen keeps waiting. Any tag finishes
     * the screen, but ReadNFCResult is true only for an id of four or more bytes, so a 7-byte id
     * gives true and a 2-byte or null id gives false.
     */
    private void readTag(Intent intent) {
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null) {
            return;
        }
        byte[] cardSN = tag.getId();
        Intent result = new Intent();
        result.putExtra("ReadNFCResult", cardSN != null && cardSN.length >= 4);
        result.putExtra("CardSNR", cardSN);
        setResult(RESULT_CARDSN, result);
        finish();
    }
}
