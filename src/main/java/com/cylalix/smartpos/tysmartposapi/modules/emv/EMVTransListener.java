package com.cylalix.smartpos.tysmartposapi.modules.emv;

import java.util.List;

/** What a transaction asks of the caller on its way (EMVDevice.emvProcess, tradeResponse, getEmvCardLog). */
public interface EMVTransListener {

    /** The card holds several matching applications: the index of the one the cardholder picks. */
    int onSelectApplication(List<String> labels);

    /** The cardholder's PIN (tries left on the card given), or null when the PIN is bypassed. */
    String onRequestPin(int triesLeft);

    /** The card asked to go online (ARQC): send 55 field and answer with tradeResponse. */
    void onRequestOnline();

    /** The end: a cryptogram type (EmvHelper.TC approved, AAC declined) or an EmvHelper error code. */
    void onTransResult(int result);
}
