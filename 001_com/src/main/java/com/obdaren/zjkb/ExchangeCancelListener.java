/*
 * Negative-button handler of the exchange dialog; a click does nothing beyond the dialog's own
 * dismissal.
 */
package com.obdaren.zjkb;

import android.content.DialogInterface;

/**
 * 取消兑换
 * 
 */
class ExchangeCancelListener implements android.content.DialogInterface.OnClickListener {

    final WebPageClient webClient;

    ExchangeCancelListener(WebPageClient webPageClient) {
        webClient = webPageClient;
    }

    public void onClick(DialogInterface dialog, int which) {
    }

}
