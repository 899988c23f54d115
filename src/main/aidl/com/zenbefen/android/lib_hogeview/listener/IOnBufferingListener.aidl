package com.zenbefen.android.lib_hogeview.listener;

interface IOnBufferingListener {
    void onBufferingStart();
    void onBufferingEnd();
}
