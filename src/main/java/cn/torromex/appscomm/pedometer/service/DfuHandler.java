/*
 * Handler that holds a reference to the DFU update service.
 */
package cn.torromex.appscomm.pedometer.service;

import android.os.Handler;

class DfuHandler
        extends Handler {
    final DFUUpdateService service;

    DfuHandler(DFUUpdateService dfuUpdateService) {
        service = dfuUpdateService;
    }
}
