package com.sobot.chat.listener;

/**
 * Stand-in for the Sobot SDK's listener of links clicked in the chat.
 */
public interface HyperlinkListener {

    void onUrlClick(String url);

    void onEmailClick(String email);

    void onPhoneClick(String phone);
}
