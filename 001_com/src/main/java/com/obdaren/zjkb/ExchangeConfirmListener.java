/*
 * Positive-button handler of the exchange confirmation dialog; a click passes the exchange code it
 * was built with to the activity's checkExchangeable method.
 */
package com.obdaren.zjkb;

import android.content.DialogInterface;

/**
 * 确认兑换
 * 
 */
class ExchangeConfirmListener implements android.content.DialogInterface.OnClickListener {

    private final String exchangeCode;
    final WebPageClient webClient;

    ExchangeConfirmListener(WebPageClient webPageClient, String exchangCode) {
        webClient = webPageClient;
        exchangeCode = exchangCode;
    }

    public void onClick(DialogInterface dialog, int which) {
        webClient.activity.checkExchangeable(exchangeCode);
    }

}
