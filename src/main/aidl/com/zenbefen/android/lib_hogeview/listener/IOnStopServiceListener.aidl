package com.zenbefen.android.lib_hogeview.listener;

interface IOnStopServiceListener {
    void onStopService();
}
